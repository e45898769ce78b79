/*
 * Shows a camera preview with OpenGL ES 2 and hands each raw NV21 preview frame to a
 * MediaVideoEncoder while one is attached. On the GL thread the renderer creates an external
 * texture and a SurfaceTexture, then posts the SurfaceTexture to the UI thread. There
 * setSurfaceTexture binds it to the camera. openCamera picks the device by CAMERA_ID, sizes the
 * preview and queues callback buffers. The preview starts once both camera and texture exist,
 * whichever arrives second. Each new camera frame calls requestRender, and onDrawFrame draws a
 * quad rotated, mirrored and scaled by the scale mode. Fields shared with the GL thread are
 * volatile.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import com.syvilin.aikamusiq.controller.videorecorder.encoder.MediaVideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the camera preview through a GL texture and hands each preview frame to the video
 * encoder while one is set. The camera is opened in onResume() and released in onPause().
 */
public class CameraGLView extends GLSurfaceView {
    private static final String TAG = "CameraGLView";
    /** The longest side a recorded frame may have. */
    private static final int MAX_VIDEO_SIDE = 1280;
    /**
     * Each buffer goes back to the camera as soon as frameAvailable returns, so its content can be
     * overwritten by a later frame after that.
     */
    private static final int PREVIEW_BUFFERS = 3;

    /** Facing of the camera in use (CameraInfo.CAMERA_FACING_*), kept between screens. */
    public static int CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /** Whether the back camera's light is on. */
    public static boolean FLASH = false;

    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    private boolean mPreviewing;
    /**
     * Starting at MAX_VIDEO_SIDE means that, without setVideoSize, choosePreviewSize is limited to
     * 1280 on each side.
     */
    private int mRequestedWidth = MAX_VIDEO_SIDE, mRequestedHeight = MAX_VIDEO_SIDE;
    /**
     * These values stand until openCamera sets them to the chosen preview size.
     */
    private volatile int mVideoWidth = 640, mVideoHeight = 480;
    /** Degrees the camera image turns clockwise to stand upright; the recording is hinted the same. */
    private volatile int mRotation;
    private volatile boolean mMirror;
    /**
     * Values other than 1, 2 and 3 leave both scale factors at 1, so they stretch the picture like
     * mode 0.
     */
    private volatile int mScaleMode;
    private volatile MediaVideoEncoder mVideoEncoder;

    public CameraGLView(Context context) {
        this(context, null);
    }

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new CameraRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    /** The wanted video size; the camera's nearest preview size not above it is used. */
    public void setVideoSize(int width, int height) {
        mRequestedWidth = width;
        mRequestedHeight = height;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** 0 stretches the picture to the view, 1 fits it whole, 2 fills the view, 3 shows it 1:1. */
    public int getScaleMode() {
        return mScaleMode;
    }

    public void setScaleMode(int mode) {
        mScaleMode = mode;
        // Redraws at once with the new scaling, without waiting for the next camera frame.
        requestRender();
    }

    /** Frames go to this encoder until it is replaced; null detaches. */
    public void setVideoEncoder(MediaVideoEncoder encoder) {
        if (encoder != null) {
            // The hint is the rotation of the camera open at attach time; switchCamera does not
            // update it afterwards.
            encoder.setOrientationHint(mRotation);
        }
        // Volatile, so the preview callback sees the new encoder, or null, on its next frame.
        mVideoEncoder = encoder;
    }

    public void switchCamera() {
        // Front becomes back and back becomes front; any other facing value becomes back.
        CAMERA_ID = CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // With no open camera only CAMERA_ID changes, and the next onResume opens the new facing.
        if (mCamera != null) {
            releaseCamera();
            openCamera();
        }
    }

    /** Applies FLASH to the open camera as its torch. */
    public void refreshCamera() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            applyFlash(params);
            mCamera.setParameters(params);
        }
    }

    private void applyFlash(Camera.Parameters params) {
        // The torch is asked for only on a non-mirrored (back-facing) camera; a front camera
        // always gets FLASH_MODE_OFF.
        String mode = FLASH && !mMirror ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = params.getSupportedFlashModes();
        // A mode the device does not list is left unset, so setParameters is not handed an
        // unsupported value.
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
        }
    }

    private void openCamera() {
        // Makes a second onResume without an onPause a no-op.
        if (mCamera != null) {
            return;
        }
        // the first camera with the wanted facing, else the first camera
        int count = Camera.getNumberOfCameras(), id = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scanning downward leaves id at the lowest matching index. With camera 0 back and 1
        // front, asking for front gives 1; with no match id stays 0.
        for (int i = count - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CAMERA_ID) {
                id = i;
            }
        }
        if (id < 0) {
            Log.e(TAG, "no camera");
            return;
        }
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera:", e);
            return;
        }
        Camera.getCameraInfo(id, info);
        // Records the facing actually opened, so after a fallback CAMERA_ID names the camera in
        // use.
        CAMERA_ID = info.facing;
        mMirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int display = displayDegrees();
        // Example: a back camera with orientation 90 on an upright display (0) gives 90; at
        // display 90 it gives (90 - 90 + 360) % 360 = 0. A front camera with orientation 270 at
        // display 90 gives (270 + 90) % 360 = 0.
        mRotation = mMirror ? (info.orientation + display) % 360 : (info.orientation - display + 360) % 360;

        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
        params.setPreviewSize(size.width, size.height);
        // NV21 takes 12 bits per pixel, which sizes the buffers below at width * height * 3 / 2
        // bytes; for 1280x720 that is 1,382,400 bytes.
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        applyFlash(params);
        mCamera.setParameters(params);
        // The chosen preview size becomes the reported video size and drives the renderer's aspect
        // maths.
        mVideoWidth = size.width;
        mVideoHeight = size.height;

        for (int i = 0; i < PREVIEW_BUFFERS; i++) {
            mCamera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
        }
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                MediaVideoEncoder encoder = mVideoEncoder;
                if (encoder != null) {
                    encoder.frameAvailable(data);
                }
                camera.addCallbackBuffer(data);
            }
        });
        // Does nothing yet if the GL surface has not produced a texture; setSurfaceTexture starts
        // the preview later.
        startPreview();
    }

    /** The largest preview size within the wanted size and MAX_VIDEO_SIDE, else the smallest. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Example: asking for 1920x1080 gives maxLong 1280 and maxShort 1080. 1920x1080 is
        // rejected, and 1280x720 beats 640x480 by area. A size with an odd side is never the best,
        // though it can still come back as the smallest.
        int maxLong = Math.min(Math.max(mRequestedWidth, mRequestedHeight), MAX_VIDEO_SIDE);
        int maxShort = Math.min(mRequestedWidth, mRequestedHeight);
        Camera.Size best = null, smallest = null;
        for (Camera.Size s : sizes) {
            int area = s.width * s.height;
            if (Math.max(s.width, s.height) <= maxLong && Math.min(s.width, s.height) <= maxShort
                    && s.width % 2 == 0 && s.height % 2 == 0 && (best == null || area > best.width * best.height)) {
                best = s;
            }
            if (smallest == null || area < smallest.width * smallest.height) {
                smallest = s;
            }
        }
        return best != null ? best : smallest;
    }

    private int displayDegrees() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 for quarter turns, so multiplying by 90 gives degrees.
        return wm.getDefaultDisplay().getRotation() * 90;
    }

    private void startPreview() {
        // Needs both an open camera and a texture, and skips a preview that is already running.
        if (mCamera == null || mSurfaceTexture == null || mPreviewing) {
            return;
        }
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, "startPreview:", e);
            return;
        }
        mCamera.startPreview();
        mPreviewing = true;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is detached before stopping, so no frame reaches the encoder from a
            // released camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    /** Called on the UI thread with the texture a new GL surface made. */
    private void setSurfaceTexture(SurfaceTexture texture) {
        // A new GL surface brings a new texture, so the one from the previous surface is released
        // here.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = texture;
        // A running preview is still bound to the old texture; stopping it lets startPreview
        // rebind to the new one.
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
        startPreview();
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
            + "uniform mat4 uTex;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvp * aPosition;\n"
            + "    vTexCoord = (uTex * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Four vertices, each an x,y position in clip space followed by a u,v texture coordinate.
     * Drawn as a triangle strip, they cover the whole viewport.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /** Draws the camera texture turned upright, mirrored for the front camera, scaled by mode. */
    private final class CameraRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {
        private final float[] mTexMatrix = new float[16], mMvp = new float[16];
        /**
         * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
         * arrays.
         */
        private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        private SurfaceTexture mTexture;
        /**
         * The view size starts at 1, so onDrawFrame cannot divide by zero before onSurfaceChanged
         * runs.
         */
        private int mProgram, mTextureId, mViewWidth = 1, mViewHeight = 1;

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            // The SurfaceTexture is made on the GL thread so it binds to this context's texture.
            // The camera side is handed to the UI thread through post.
            final SurfaceTexture texture = new SurfaceTexture(mTextureId);
            texture.setOnFrameAvailableListener(this);
            mTexture = texture;
            post(new Runnable() {
                @Override
                public void run() {
                    setSurfaceTexture(texture);
                }
            });
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            mViewWidth = Math.max(width, 1);
            mViewHeight = Math.max(height, 1);
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // updateTexImage must run on the GL thread; it latches the newest camera frame, and
            // the transform fetched next becomes uTex.
            mTexture.updateTexImage();
            mTexture.getTransformMatrix(mTexMatrix);

            float imageWidth = mVideoWidth, imageHeight = mVideoHeight;
            // A 90 or 270 degree turn swaps the sides: a 640x480 preview at rotation 90 is drawn
            // as 480x640, aspect 0.75.
            if (mRotation % 180 != 0) {
                imageWidth = mVideoHeight;
                imageHeight = mVideoWidth;
            }
            float imageAspect = imageWidth / imageHeight, viewAspect = (float) mViewWidth / mViewHeight;
            float sx = 1, sy = 1;
            // With image aspect 0.75 in a 1080x1920 view (aspect 0.5625), mode 1 sets sy = 0.75
            // and leaves bands at top and bottom. Mode 2 sets sx = 1.333 and crops the sides. Mode
            // 3 sets sx = 480/1080 = 0.444 and sy = 640/1920 = 0.333.
            if (mScaleMode == 1) {
                if (imageAspect > viewAspect) sy = viewAspect / imageAspect; else sx = imageAspect / viewAspect;
            } else if (mScaleMode == 2) {
                if (imageAspect > viewAspect) sx = imageAspect / viewAspect; else sy = viewAspect / imageAspect;
            } else if (mScaleMode == 3) {
                sx = imageWidth / mViewWidth;
                sy = imageHeight / mViewHeight;
            }
            Matrix.setIdentityM(mMvp, 0);
            // scaleM and rotateM each multiply on the right, so a vertex is rotated first and then
            // scaled along the view's axes. A negative x scale mirrors the front camera.
            Matrix.scaleM(mMvp, 0, mMirror ? -sx : sx, sy, 1);
            Matrix.rotateM(mMvp, 0, -mRotation, 0, 0, 1);

            GLES20.glUseProgram(mProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMvp"), 1, false, mMvp, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, mTexMatrix, 0);
            int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
            mQuad.position(0);
            // Stride 16 bytes is four floats per vertex; moving the buffer to position 2 points
            // the texture attribute at the u,v pair.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(position);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Each camera frame asks for one redraw, which keeps RENDERMODE_WHEN_DIRTY in step
            // with the camera.
            requestRender();
        }
    }
}
