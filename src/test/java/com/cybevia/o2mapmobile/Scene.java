package com.cybevia.o2mapmobile;

import java.util.ArrayList;
import java.util.List;

import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.camera.BasicCamera;
import com.cybevia.o2mapmobile.gpu.GPUResourceCache;
import com.cybevia.o2mapmobile.light.Light;
import com.cybevia.o2mapmobile.test.TestView;

/** A camera 100 above the origin looking down, an 800x480 view and a draw context, as a frame has them. */
public class Scene {
	public final BasicCamera camera = new BasicCamera();
	public final TestView view = new TestView(camera);
	public final GPUResourceCache cache = new GPUResourceCache();
	public final DrawContext dc = new DrawContext(cache);
	public final List<Light> lights = new ArrayList<Light>();

	public Scene() {
		camera.setDistance(100);
		view.setViewport(800, 480);
		lights.add(new Light());
		dc.setCurrentLights(lights);
		begin();
	}

	public void begin() {
		dc.clear();
		dc.init();
		view.applyTransform(dc);
	}

	/** The collect and draw passes over one model; returns the draw statistics. */
	public Statistics frame(Model model) {
		begin();
		dc.setModelDrawMode(ModelDrawMode.COLLECT_TARGET);
		model.draw(dc);
		dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
		for (Model m : dc.getOrderedDrawModels())
			m.draw(dc);
		for (Object m : dc.getUnodredDrawModels())
			((Model) m).draw(dc);
		return dc.getDrawStatistics();
	}
}
