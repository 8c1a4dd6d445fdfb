/*
 * Draws a scrolling power-spectrum view by calling native drawing functions on each frame. It uses
 * the surface size recorded in onSurfaceChanged, plus nativeHandle and examType, which are set
 * from outside. Nothing is drawn until the width, height, handle and exam type are all set. Heart
 * and vascular exams show a 3.5 second window with a signal line added; every other exam type
 * shows 10 seconds of spectrum only.
 */
package app.gl.spectrum;

import android.opengl.GLSurfaceView;

import app.log.DebugLog;

import com.tallania.stethio.NativeBridge;
import com.tallania.stethio.enums.ExamType;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SpectrumRenderer implements GLSurfaceView.Renderer{



    /**
     * Zero until onSurfaceChanged first runs, which keeps onDrawFrame from drawing.
     */
    public int viewWidth;
    public int viewHeight;

    public  SpectrumRenderer() {
        // Starts white; white is sent to the native side as background code 0 and black as 1.
        this.whiteBackground = true;
        this.windowSettings = new SpectrumWindowSettings();
    }

    public boolean whiteBackground;
    public final SpectrumWindowSettings windowSettings;


    /**
     * Zero means there is no native object yet, so frames are skipped.
     */
    public long nativeHandle;

    public ExamType examType;


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        DebugLog.error("SpectrumGLSurfaceViewRenderer", "onSurfaceCreated ");

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        this.viewWidth= w;
        this.viewHeight = h;
        DebugLog.error("SpectrumGLSurfaceViewRenderer", "onSurfaceChanged " + String.format("%d-%d", w,h));

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Any unset input skips the whole frame, including the clear, so the previous buffer
        // contents remain.
        if(this.viewWidth !=0 && this.viewHeight !=0 && this.nativeHandle !=0 && this.examType != null) {
            DebugLog.debug("SpectrumGLSurfaceViewRenderer", "onDrawFrame start " + this.nativeHandle);


            // Set-up order per frame: prepare, background, viewport, then clear, all before any
            // rendering call.
            NativeBridge.glsteth_prepare_to_draw(this.nativeHandle);
            NativeBridge.glsteth_setBackground(this.nativeHandle,  this.whiteBackground ? 0 : 1);
            NativeBridge.glsteth_setViewPort(this.nativeHandle, this.viewWidth, this.viewHeight);
            NativeBridge.glsteth_clearBuffer(this.nativeHandle);
            NativeBridge.glsteth_setVerticalZoom(this.nativeHandle,1);
            boolean isHeartOrVascular = (this.examType == ExamType.HEART || this.examType == ExamType.VASCULAR);
            // visible time window in seconds
            double lineDisplaySeconds = isHeartOrVascular ? 3.5 : 10.0;
            // Ends just before the native end time; for example, an end time of 12.0 gives endTime
            // ≈ 11.999 and, for a heart exam, startZ ≈ 8.499.
            double endTime = NativeBridge.glsteth_getEndTime(this.nativeHandle) - 0.00099999997;
            double startZ = endTime - lineDisplaySeconds + 0;
            if(isHeartOrVascular) {
                // The signal line is drawn after the colours, over the same time window.
                NativeBridge.glsteth_renderPowerSpectrumColours(this.nativeHandle, startZ, endTime, 0);
                NativeBridge.glsteth_drawSignalLine(this.nativeHandle, startZ, endTime);
            } else {
                NativeBridge.glsteth_renderPowerSpectrumColours(this.nativeHandle, startZ, endTime, 1);
            }

            DebugLog.debug("SpectrumGLSurfaceViewRenderer", "onDrawFrame end " + this.nativeHandle);
        }
    }


}
