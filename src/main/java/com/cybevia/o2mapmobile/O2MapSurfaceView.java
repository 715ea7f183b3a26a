package com.cybevia.o2mapmobile;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

public class O2MapSurfaceView extends GLSurfaceView {
    private O2Map mapInstance;

    public O2Map getO2mapInstance() {
        return this.mapInstance;
    }

    public O2MapSurfaceView(Context context) {
        super(context);

        // The GLES 2 client version must be set before setRenderer, which fixes the context
        // configuration.
        setEGLContextClientVersion(2);

        O2MapInstance instance = new O2MapInstance(this);
        instance.setUseLighting(false);
        this.mapInstance = instance;

        // Set the mapInstance as the renderer of this surface view
        setRenderer(this.mapInstance);

        // Keeps GL resources across pause where the device allows it, so they need not be
        // re-uploaded.
        setPreserveEGLContextOnPause(true);

        // Set to render only when needed. Use the "requestRender()" method
        // to trigger a redraw.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A new handling context is built for each event, with the current size and model.
        HandlingContext context = new HandlingContext();
        context.setEvent(e);
        context.setContext(this.getContext());
        context.setView(this.mapInstance.getView());
        context.setWidth(this.getWidth());
        context.setHeight(this.getHeight());
        context.setModel(this.mapInstance.getModel());

        // lock the renderer to prevent it from executing while the
        // input handler is running
        this.mapInstance.renderLock();
        try {
            this.mapInstance.getInputHandler().onTouchEvent(context);
        } catch (InterruptedException ex) {
            Log.e("o2map", "Exception occurs during handling touch", ex);
        }
        this.mapInstance.renderUnlock();

        // In RENDERMODE_WHEN_DIRTY nothing redraws by itself, so each touch must request a frame.
        this.requestRender();


        // Consumes every event so the later move and up events of the gesture still arrive here.
        return true;
    }



}
