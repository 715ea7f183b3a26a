/*
 * Exposes static native calls, backed by the engine-jni library loaded when the class initializes,
 * that create, upload and remove textures by integer handle.
 */
package com.cybevia.o2mapmobile.texture;

public class NativeTextureService {
    
    static {
        System.loadLibrary("engine-jni");
    }

    public static native void initService();
    
    public static native int getNativeTextureHandle(String path);
    
    public static native void loadNativeTexture(int nativeHandle);
    
    public static native void removeNativeTexture(int nativeHandle);
    
    public static native void destroyService();
}
