/*
 * Creates one OpenGL ES 2 context when the class loads and makes every context built by
 * createContext share with it, so GL objects can be used across surface views. The static block
 * initializes the default display, picks the first config with 8-bit colour, 16-bit depth and
 * 8-bit stencil, and stores the result in SHARED_CONTEXT. If display setup or config choice fails,
 * SHARED_CONTEXT stays null. destroyContext releases only the per-view context it is given and
 * leaves the shared one alive.
 */
package app.gl.spectrum;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import app.log.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final  class SpectrumEglContextFactory implements GLSurfaceView.EGLContextFactory {

    /**
     * Set at most once, by the static block below, and null if EGL setup or config choice fails.
     */
    public static EGLContext SHARED_CONTEXT;



    static {
        if(SHARED_CONTEXT == null){
            EGL10 egl = (EGL10) EGLContext.getEGL();


            EGLDisplay dpy = egl.eglGetDisplay(EGL11.EGL_DEFAULT_DISPLAY);
            // Only logged: eglInitialize is still tried with this display, and its failure branch
            // covers the rest.
            if(dpy == EGL11.EGL_NO_DISPLAY){
                DebugLog.debug("SpectrumEGLContextFactory", "EGL_NO_DISPLAY");
            }

            int[] version = new int[2];
            // The version array receives the major and minor EGL numbers; on failure only two
            // error codes are logged, and no shared context is created.
            if(!egl.eglInitialize(dpy, version)) {
                int error = egl.eglGetError();
                switch (error) {
                    case EGL10.EGL_BAD_DISPLAY:
                        DebugLog.debug("SpectrumEGLContextFactory", "EGL_BAD_DISPLAY");
                        break;
                    case EGL10.EGL_NOT_INITIALIZED:
                        DebugLog.debug("SpectrumEGLContextFactory", "EGL_NOT_INITIALIZED");

                        break;

                }
            } else {
                // choose a configuration
                int[] config_attr = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 8,
                        EGL10.EGL_NONE
                };
                // Room for one config only, so the first match from eglChooseConfig is the one
                // used.
                EGLConfig[] configs = new EGLConfig[1];
                int[] num_configs = new int[1];
                int[] context_attr = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
                };
                if(egl.eglChooseConfig(dpy, config_attr, configs, configs.length, num_configs)){

                    // Created with no share partner; every later view context shares with this
                    // one.
                    SHARED_CONTEXT =
                            egl.eglCreateContext(dpy, configs[0], EGL10.EGL_NO_CONTEXT, context_attr);
                   DebugLog.debug("SpectrumEGLContextFactory", "new-Context-Shared");
                }
            }

        }

    }

    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // Requests client version 2 to match the shared context.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        // Passing SHARED_CONTEXT as the share argument makes textures and buffers created in one
        // view's context visible to the others.
        return egl.eglCreateContext(display, eglConfig, SpectrumEglContextFactory.SHARED_CONTEXT, attrib_list);
    }

    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {

        DebugLog.debug("SpectrumEGLContextFactory", "destroyContext-req");
        // Only the given context is destroyed; SHARED_CONTEXT is never released here.
        if (egl.eglDestroyContext(display, context)) {
            DebugLog.debug("SpectrumEGLContextFactory", "destroy-Context-current");
        }
    }
}
