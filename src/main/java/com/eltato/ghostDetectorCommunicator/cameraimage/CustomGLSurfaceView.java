/*
 * Shows the live camera image on an OpenGL surface. onSurfaceCreated makes an external texture,
 * wraps it in a SurfaceTexture, builds the shader program and tries to open the camera into that
 * texture. Each onDrawFrame retries the camera, latches the newest image and its transform, and
 * lets CameraService set the filter uniforms on the program. It then draws one full-screen quad.
 * When the surface is destroyed the camera is released, and the next onSurfaceCreated builds a new
 * texture and program and opens the camera again. Every GL call runs on the render thread.
 */
package com.eltato.ghostDetectorCommunicator.cameraimage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.eltato.ghostDetectorCommunicator.services.CameraService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the back camera's preview through a shader whose filter CameraService sets on each frame.
 */
public class CustomGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Passes each vertex position through unchanged, and maps its texture coordinate through the
     * SurfaceTexture transform, keeping only x and y.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 _position;\n" +
            "attribute vec4 _texCoord;\n" +
            "uniform mat4 _texMatrix;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "  gl_Position = _position;\n" +
            "  texCoord = (_texMatrix * _texCoord).xy;\n" +
            "}\n";

    // _filterNumber: 0 negative, 1 contrast (the color of each pixel is squared)
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES _texture;\n" +
            "uniform int _userFilter;\n" +
            "uniform int _filterNumber;\n" +
            "varying vec2 texCoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(_texture, texCoord);\n" +
            "  if (_userFilter == 1) {\n" +
            "    if (_filterNumber == 0) color.rgb = 1.0 - color.rgb;\n" +
            "    else if (_filterNumber == 1) color.rgb = color.rgb * color.rgb;\n" +
            "  }\n" +
            "  gl_FragColor = color;\n" +
            "}\n";

    // x, y on the view and s, t on the camera image, turned a quarter for a portrait screen
    private static final float[] QUAD = {-1, -1, 1, 0, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 0, 1};

    /**
     * GL reads vertex data from outside the Java heap, so the buffer must be direct and in native
     * byte order. It holds 16 floats, or 64 bytes. put leaves the position at the end, which is
     * why onDrawFrame sets the position before each attribute pointer.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    /**
     * Refilled on every frame from the SurfaceTexture, because the transform can change between
     * camera frames.
     */
    private final float[] texMatrix = new float[16];
    private int program;
    private SurfaceTexture surfaceTexture;
    /**
     * Null whenever no camera is open; openCamera and surfaceDestroyed both rely on that.
     */
    private Camera camera;

    public CustomGLSurfaceView(Context context) {
        super(context);
        // The shaders need an OpenGL ES 2 context, and this must be set before setRenderer.
        setEGLContextClientVersion(2);
        // setRenderer starts the render thread. In the default continuous mode onDrawFrame keeps
        // running, which is what lets openCamera retry.
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The camera writes into an external OES texture, which matches the samplerExternalOES in
        // the fragment shader.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The SurfaceTexture is created on the render thread with this texture, so updateTexImage
        // must also be called there.
        surfaceTexture = new SurfaceTexture(texture[0]);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Comes after the texture exists, because setPreviewTexture needs the SurfaceTexture.
        openCamera();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Opens the back camera once the CAMERA permission is granted; tried again on each frame.
     */
    private void openCamera() {
        // Returns at once while a camera is open, so the per-frame call costs one check. A
        // permission granted after the request in MainActivity is picked up on the next frame.
        if (camera != null || getContext().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
            return;
        // Camera.open() opens the first back-facing camera, and returns null when the device has
        // none.
        camera = Camera.open();
        if (camera == null)
            return;
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Matching the viewport to the surface makes the quad's -1 to 1 coordinates fill the whole
        // view.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        openCamera();
        // Latches the newest camera frame into the texture. The transform matrix is only valid
        // after this call, hence the order.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // Called after glUseProgram because uniforms are set on the program currently in use. It
        // runs before the draw, so each frame uses the filter chosen at that moment.
        CameraService.onFrameDrawing(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "_texMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "_position");
        int texCoord = GLES20.glGetAttribLocation(program, "_texCoord");
        quad.position(0);
        // The stride is 16 bytes, or four floats per vertex. Position reads floats 0 and 1;
        // texture coordinates read floats 2 and 3 after the buffer position moves to 2. For
        // example, the first vertex puts view corner (-1, -1) on image point (1, 0).
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four strip vertices make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The surface goes when the activity stops or the view is detached: the camera is released
     * and opens again with the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Returns once the render thread has stopped drawing
        super.surfaceDestroyed(holder);
        // The camera is released after the render thread has stopped, so no frame can use it
        // mid-release. Setting it to null lets openCamera open it again on the next surface.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
