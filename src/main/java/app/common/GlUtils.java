/*
 * Clears an Android Surface to opaque black. It creates a throwaway EGL display, context and
 * window surface, draws one cleared frame, and tears everything down again. It also sets the
 * ripple color of a SeekBar background. clearHolder and clearSurface are the null-safe entry
 * points, and clearSurface prints and swallows any exception from the EGL path.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

public class GlUtils {
    public static void clearSurface(Surface surface) {
        if (null == surface) return;
        try {
            clearSurfaceWithEgl(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearSurfaceWithEgl(Surface surface) {
        EGLDisplay mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);

        // Requests an 8-bit-per-channel RGBA config that can render OpenGL ES 2.0. EGL reads
        // attribute pairs up to the first EGL_NONE.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE,
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configs, 0,
                configs.length, numConfigs, 0);
        EGLConfig mEGLConfig = configs[0];
        // Asks for an ES 2.0 context so it matches the config's renderable type.
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext mEGLContext = EGL14.eglCreateContext(mEglDisplay, mEGLConfig,
                EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        EGLSurface mEGLSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEGLConfig, surface, surfaceAttribs, 0);
        // The new context and surface must be current on the calling thread before the GLES20
        // calls below act on this surface.
        EGL14.eglMakeCurrent(mEglDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Swapping buffers presents the cleared black frame on the Surface.
        EGL14.eglSwapBuffers(mEglDisplay, mEGLSurface);

        // Teardown runs in reverse order: the surface, then unbinding from the thread, then the
        // context, and finally the display.
        EGL14.eglDestroySurface(mEglDisplay, mEGLSurface);
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mEglDisplay, mEGLContext);
        EGL14.eglTerminate(mEglDisplay);
    }

    public static void clearHolder(SurfaceHolder mSurfaceHolder) {
        if (mSurfaceHolder != null) {
            GlUtils.clearSurface(mSurfaceHolder.getSurface());
        }
    }

    /**
     * Only a RippleDrawable background is recolored; any other background is left as it is.
     */
    public static void setRippleColor(SeekBar seekBar, int rippleColor) {
        Drawable drawable = seekBar.getBackground();
        if (drawable instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) drawable;
            rippleDrawable.setColor(ColorStateList.valueOf(rippleColor));
        }
    }
}
