/*
 * Checks the main screen in the free version, with each test starting the app afresh in @Before.
 * It covers the panels and their defaults, the EMF text and the two rows of nine circles driven by
 * readings. It checks the camera filter reaching the shader through RecordingGLES20, the rate and
 * feedback prompts, and the privacy policy link. Timed behaviour is driven by Start.idle, and the
 * circles are checked through their colour filters.
 */
package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.cameraimage.CustomGLSurfaceView;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Replaced by start before each test.
     */
    private MainActivity app;

    @Before
    public void start() {
        app = Start.startApp().get();
    }

    @Test
    public void startShowsEveryPanel() {
        // isShown also requires every parent to be visible, so this checks the whole path to each
        // panel.
        for (int id : new int[]{R.id.emfTv, R.id.emfCircles, R.id.emAnomaliesCircles, R.id.chart,
                R.id.chooseChartMode, R.id.soundSwitch, R.id.soundFilterSwitch, R.id.chooseSoundFilter,
                R.id.customSurfaceViewHolder, R.id.cameraFilterSwitch, R.id.chooseCameraFilter,
                R.id.privacyPolicy, R.id.bannerAd})
            assertTrue(app.findViewById(id).isShown());
        ViewGroup emfCircles = app.findViewById(R.id.emfCircles);
        // Each row is built with nine circles.
        assertEquals(9, emfCircles.getChildCount());
        assertEquals(9, ((ViewGroup) app.findViewById(R.id.emAnomaliesCircles)).getChildCount());
        // Sized from the laid-out row: a ninth of its width less the margins
        assertEquals(emfCircles.getWidth() / 9 - 10, emfCircles.getChildAt(0).getLayoutParams().width);
        // The defaults are the EMF chart mode, the Low Freq sound filter and the Negative camera
        // filter.
        assertEquals("EMF", Start.text(R.id.chartModeTV));
        assertEquals(" Filter: Low Freq", Start.text(R.id.soundFilterSwitch));
        assertEquals(" Camera: Negative", Start.text(R.id.cameraFilterSwitch));
    }

    @Test
    public void emfTextShowsTheFieldOfAReading() {
        // The field is the length of the reading vector: sqrt(3^2 + 4^2 + 0^2) = 5, shown with two
        // decimals.
        Start.sendReading(3, 4, 0);
        assertEquals("EMF = 5.00", Start.text(R.id.emfTv));
    }

    /**
     * Checks the circles in a row from index from to 8. A lit circle i is coloured rgb(28i, 255 -
     * 28i, 0), running from green (0, 255, 0) at circle 0 to (224, 31, 0) at circle 8. Unlit
     * circles are grey 60. PorterDuffColorFilter equality compares colour and mode, so the
     * assertion checks the exact tint.
     */
    private void assertLit(int row, int from, int lit) {
        ViewGroup circles = app.findViewById(row);
        for (int i = from; i < 9; i++) {
            int color = i < lit ? Color.rgb(28 * i, 255 - 28 * i, 0) : Color.rgb(60, 60, 60);
            assertEquals("circle " + i, new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY),
                    ((ImageView) circles.getChildAt(i)).getColorFilter());
        }
    }

    @Test
    public void emfCirclesLightByTheFieldsLevel() {
        // Circle i lights above 13.33 * i: none for a zero field, three for 27, all for 107
        assertLit(R.id.emfCircles, 0, 0);
        // The thresholds are 13.33 i: 27 passes 26.67 for circle 2 but not 40 for circle 3, so
        // circles 0 to 2 light up.
        Start.sendReading(27, 0, 0);
        // Gives the circles 250 ms of clock time to update before checking.
        Start.idle(250);
        assertLit(R.id.emfCircles, 0, 3);
        // 107 passes 106.67, the threshold of circle 8, so all nine circles light up.
        Start.sendReading(0, 107, 0);
        Start.idle(250);
        assertLit(R.id.emfCircles, 0, 9);
    }

    @Test
    public void anomalyCirclesLightByAJumpAgainstTheSmoothedField() {
        // A sudden 50 against a smoothed field still near zero lights the whole anomaly row.
        Start.sendReading(50, 0, 0);
        Start.idle(250);
        assertLit(R.id.emAnomaliesCircles, 0, 9);
        // After ten seconds the smoothed field has settled near 50, so circles 1 to 8 are dark
        // again. Circle 0 is left unchecked.
        Start.idle(10000);
        assertLit(R.id.emAnomaliesCircles, 1, 1);
        // A jump of 4 over the settled 50: 3 * 4^2 = 48 lights circles 0 to 3
        Start.sendReading(54, 0, 0);
        Start.idle(250);
        assertLit(R.id.emAnomaliesCircles, 0, 4);
    }

    /**
     * Keeps the shaders' source and the int uniforms set, by the hash of their name.
     */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Keyed by the hash of the uniform name, because glGetUniformLocation below returns that
         * hash as the location.
         */
        static final Map<Integer, Integer> uniforms = new HashMap<>();
        /**
         * Static and appended to across all shader sources, so it holds every shader compiled in
         * this JVM.
         */
        static String shaders = "";

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            shaders += source;
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Returning the name's hash makes each location map back to its name in uniform().
            return name.hashCode();
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            uniforms.put(location, x);
        }
    }

    private static int uniform(String name) {
        // Unboxing throws if the uniform was never set, which makes a missing uniform fail the
        // test.
        return RecordingGLES20.uniforms.get(name.hashCode());
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void cameraFramesSendTheChosenFilter() throws Exception {
        ViewGroup holder = app.findViewById(R.id.customSurfaceViewHolder);
        // The camera view is the holder's last child.
        CustomGLSurfaceView cameraView = (CustomGLSurfaceView) holder.getChildAt(holder.getChildCount() - 1);
        // Granted before onSurfaceCreated, so openCamera gets past the permission check and opens
        // the camera.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Called directly on the test thread; the view ignores both arguments, so null is enough.
        cameraView.onSurfaceCreated(null, null);
        // The camera field is private, so reflection is used to check that the preview started.
        Field camera = CustomGLSurfaceView.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertTrue(shadowOf((Camera) camera.get(cameraView)).isPreviewing());
        // Both filter branches must be present in the compiled source.
        assertTrue(RecordingGLES20.shaders.contains("if (_filterNumber == 0) color.rgb = 1.0 - color.rgb;"));
        assertTrue(RecordingGLES20.shaders.contains("if (_filterNumber == 1) color.rgb = color.rgb * color.rgb;"));

        // With the filter switch off and Negative chosen, the frame sends _userFilter 0 and
        // _filterNumber 0.
        cameraView.onDrawFrame(null);
        assertEquals(0, uniform("_userFilter"));
        assertEquals(0, uniform("_filterNumber"));

        ((Switch) app.findViewById(R.id.cameraFilterSwitch)).setChecked(true);
        app.findViewById(R.id.chooseCameraFilter).performClick();
        Start.choose("Contrast");
        assertEquals(" Camera: Contrast", Start.text(R.id.cameraFilterSwitch));
        // The next frame picks up the new choice: _userFilter 1 because the switch is on, and
        // _filterNumber 1 for Contrast.
        cameraView.onDrawFrame(null);
        assertEquals(1, uniform("_userFilter"));
        assertEquals(1, uniform("_filterNumber"));
    }

    @Test
    public void ratePromptAfterFourMinutesOpensTheStorePageAndIsAskedOnce() {
        ViewGroup.LayoutParams rateUs = app.findViewById(R.id.rateUsLayout).getLayoutParams();
        // A height of 0 hides the rate prompt at start.
        assertEquals(0, rateUs.height);
        // After four minutes the prompt opens to WRAP_CONTENT.
        Start.idle(4 * 60000);
        rateUs = app.findViewById(R.id.rateUsLayout).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, rateUs.height);
        app.findViewById(R.id.rateUsYes).performClick();
        // The first Yes turns the prompt into the request to rate.
        assertEquals("Do you want to rate this app!", Start.text(R.id.rateUsText));
        app.findViewById(R.id.rateUsYes).performClick();
        // The second Yes opens the store page with ACTION_VIEW and hides the prompt again.
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.example.ghostDetectorCommunicator", rate.getDataString());
        assertEquals(0, app.findViewById(R.id.rateUsLayout).getLayoutParams().height);

        // A second start in the same test sees that the user was already asked, so even five
        // minutes later the prompt stays hidden.
        app = Start.startApp().get();
        Start.idle(5 * 60000);
        assertEquals(0, app.findViewById(R.id.rateUsLayout).getLayoutParams().height);
    }

    @Test
    public void feedbackOpensAMailChooser() {
        // No switches the prompt to the feedback request.
        app.findViewById(R.id.rateUsNo).performClick();
        assertEquals("We need your feedback!", Start.text(R.id.rateUsText));
        app.findViewById(R.id.rateUsYes).performClick();
        // Yes then opens a chooser that wraps a SENDTO intent with a mailto address.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void privacyPolicyIsALink() {
        TextView privacy = app.findViewById(R.id.privacyPolicy);
        // The text carries a URLSpan, and LinkMovementMethod makes that span clickable.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals("https://developer.example/emf-ghost-detector-privacy-policy.html", links[0].getURL());
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
    }
}
