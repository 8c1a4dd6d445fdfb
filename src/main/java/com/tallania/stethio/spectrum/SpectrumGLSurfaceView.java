/*
 * A LinearLayout that wraps a full-size OpenGL ES 2.0 surface drawn continuously by a
 * SpectrumRenderer. Callers pass render settings straight into the renderer's public fields: the
 * background choice, a native handle and the exam type. The host must forward onPause and onResume
 * so the GL thread stops and restarts with the screen.
 */
package com.tallania.stethio.spectrum;

import app.gl.spectrum.SpectrumBackground;
import app.gl.spectrum.SpectrumEglContextFactory;
import app.gl.spectrum.SpectrumRenderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tallania.stethio.enums.ExamType;

public class SpectrumGLSurfaceView extends LinearLayout {

    public GLSurfaceView glView;

    public SpectrumRenderer renderer;

    public SpectrumGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public SpectrumGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        glView = new GLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        // Keeps the EGL context across pauses where the device allows it, so GL resources need not
        // be rebuilt on resume.
        glView.setPreserveEGLContextOnPause(true);
        renderer = new SpectrumRenderer();
        glView.setEGLContextFactory(new SpectrumEglContextFactory());
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(params);
        addView(glView);

        setVisibility(VISIBLE);
    }

    public void onPause() {
        glView.onPause();
    }

    public void onResume() {
        glView.onResume();
    }

    public void setBackground(SpectrumBackground background) {
        // Any value other than BLACK, null included, selects the white background.
        renderer.whiteBackground = background != SpectrumBackground.BLACK;
    }

    public void setMap(long heatMap, ExamType examType) {
        renderer.nativeHandle = heatMap;
        renderer.examType = examType;
        // Runs onResume after storing the handle, which restarts the GL thread if it was paused.
        glView.onResume();
    }

    public void setRenderMode(int renderMode) {
        glView.setRenderMode(renderMode);
    }
}
