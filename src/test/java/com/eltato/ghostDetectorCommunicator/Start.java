package com.eltato.ghostDetectorCommunicator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric is the host. Does the host's part and no more: creates the lifecycle
 * provider, gives the device a magnetometer, starts the app as a launcher tap would, sends the
 * readings (x y z a line) 20 ms apart, prints the screen's texts and writes a PNG of the window.
 * Usage: mvn test-compile exec:java -Dexec.args="readings.txt [screen.png]"
 * The tests start the app and send readings through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Path readings = args.length > 0 ? Paths.get(args[0]) : null;
        if (readings == null || !Files.isRegularFile(readings) || !Files.isReadable(readings)) {
            System.err.println("Can't read the readings file: " + (readings == null ? "none given" : readings));
            System.exit(2);
        }
        // The sandbox has its own copy of this class: the arguments go through system properties
        System.setProperty("start.readings", args[0]);
        System.setProperty("start.png", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The app's own threads never end
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        ActivityController<MainActivity> app = startApp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.readings")))) {
            String[] xyz = line.trim().split("\\s+");
            if (xyz.length < 3)
                continue;
            sendReading(Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]));
            idle(20);
        }
        // Each TextView (Buttons and Switches among them) that is shown and not collapsed
        for (TextView view : textViews(app.get().findViewById(android.R.id.content)))
            if (view.getId() != View.NO_ID && shown(view))
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + view.getText());
        String png = System.getProperty("start.png");
        if (!png.isEmpty()) {
            View window = app.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0)
                return false;
        return true;
    }

    public static ActivityController<MainActivity> startApp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return app;
    }

    /**
     * The user has paid in the store: the billing stand-in's device store holds the purchase.
     */
    public static void payInStore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE)
                .edit().putBoolean("pro_version", true).apply();
    }

    public static void sendReading(float x, float y, float z) {
        SensorManager sensorManager = sensorManager();
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String text(int id) {
        return ((TextView) MainActivity.i.findViewById(id)).getText().toString();
    }

    /**
     * Every TextView under the view, in layout order.
     */
    public static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView)
            found.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /**
     * Taps the option with this title in the newest dialog that shows it.
     */
    public static void choose(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            for (View option : textViews(dialogs.get(i).getWindow().getDecorView()))
                if (title.contentEquals(((TextView) option).getText())) {
                    while (!option.isClickable())
                        option = (View) option.getParent();
                    option.performClick();
                    return;
                }
        throw new AssertionError("No option " + title);
    }

    /**
     * How many log lines begin with this text.
     */
    public static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(text)).count();
    }
}
