/*
 * Lets the user pick a shader filter and switch it on or off, and hands both choices to the GL
 * renderer. run adds a CustomGLSurfaceView to the layout and wires a chooser and a switch to it.
 * The chooser options and the switch listener write the static filter and useFilter fields, which
 * onFrameDrawing reads to set shader uniforms on each frame.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.opengl.GLES20;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.cameraimage.CustomGLSurfaceView;
import com.eltato.ghostDetectorCommunicator.ui.ChooserDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.Option;

/**
 * Initializes custom GL surface view.
 *
 **/
public class CameraService implements Runnable {
    private static Filter filter;
    private static boolean useFilter;

    @Override
    public void run() {
        ChooserDialog.Builder cb = ChooserDialog.makeBuilderAndRun1stOption("Choose camera filter", new Option[]{
                new Option("Negative", "Regular negative filter", () -> filter = Filter.negative),
                new Option("Contrast", "The color of each pixel is squared", () -> filter = Filter.contrast)
        }, (option) -> ((Switch) MainActivity.i.findViewById(R.id.cameraFilterSwitch)).setText(" Camera: " + option.title));

        MainActivity.i.findViewById(R.id.chooseCameraFilter).setOnClickListener((view) -> cb.build(MainActivity.i).show());

        ((FrameLayout)MainActivity.i.findViewById(R.id.customSurfaceViewHolder)).addView(new CustomGLSurfaceView(MainActivity.i));

        ((Switch)MainActivity.i.findViewById(R.id.cameraFilterSwitch)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            useFilter = isChecked;
        });
    }

    /**
     * Looks up the uniform locations by name on the given program at each call. _userFilter gets 1
     * or 0 from the switch, and _filterNumber gets the filter's ordinal.
     */
    public static void onFrameDrawing(int program) {
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "_userFilter"), useFilter ? 1 : 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "_filterNumber"), filter.ordinal());
    }

    /**
     * The ordinals reach the shader as numbers, negative 0 and contrast 1, so reordering these
     * constants changes which filter is drawn.
     */
    enum Filter {
        negative, contrast
    }
}
