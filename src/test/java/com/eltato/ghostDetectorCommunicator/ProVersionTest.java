/*
 * Checks the pro version, bought either before start or from the buy dialog. It verifies that the
 * status reaches the record panel, the consent form and every ad, including the app-open flag. It
 * also covers recording readings to files of doubles, replaying a record through the live EMF
 * pipeline, and the way recording cuts a playback short. The last test shows records listed newest
 * first, after files from the old external folder are copied in without overwriting. Record files
 * are written and read with DataOutputStream and DataInputStream, eight bytes per field.
 */
package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.billing.Billing;
import com.eltato.ghostDetectorCommunicator.openads.AppOpenManager;
import com.eltato.ghostDetectorCommunicator.ui.BuyProDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {

    private MainActivity app;

    /**
     * payInStore comes before start, so the purchases query that Billing.start runs already finds
     * the purchase.
     */
    private void startBought() {
        Start.payInStore();
        app = Start.startApp().get();
    }

    /**
     * Panels are hidden with a layout height of 0 and shown with WRAP_CONTENT, so the height shows
     * their state.
     */
    private int height(int id) {
        return app.findViewById(id).getLayoutParams().height;
    }

    /**
     * Writes each field as an 8-byte double. mkdirs creates the folder when it is missing and does
     * nothing when it exists.
     */
    private static File write(File folder, String name, double... fields) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (double field : fields)
                out.writeDouble(field);
        }
        return file;
    }

    private static double firstField(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return in.readDouble();
        }
    }

    /**
     * In the free version an interstitial comes every four minutes, so nine minutes without one
     * shows that none are scheduled. The banner also shrinks to 0 by 0.
     */
    private void assertNoAds() {
        assertTrue(AppOpenManager.cantShowAdBecausePro);
        ViewGroup.LayoutParams banner = app.findViewById(R.id.bannerAd).getLayoutParams();
        assertEquals(0, banner.width);
        assertEquals(0, banner.height);
        Start.idle(9 * 60000);
        assertEquals(0, Start.logged("interstitial ad shown"));
    }

    @Test
    public void boughtProVersionReachesEveryComponent() {
        startBought();
        // The status is already true right after start.
        assertTrue(Billing.isProVersionBought());
        View recordPanel = app.findViewById(R.id.recordAndPlayLayout);
        assertEquals(View.VISIBLE, recordPanel.getVisibility());
        assertEquals(1f, recordPanel.getAlpha(), 0f);
        // The pro version neither shows the consent form nor offers the button to change it.
        assertEquals(0, Start.logged("consent form shown"));
        assertEquals(View.GONE, app.findViewById(R.id.changeConsent).getVisibility());
        assertEquals(0, Start.logged("banner ad loaded"));
        assertNoAds();
    }

    @Test
    public void purchaseFromTheBuyDialogReachesEveryComponent() {
        // Started unpaid, so the purchase below has to come through the dialog and the purchases
        // listener.
        app = Start.startApp().get();
        assertFalse(AppOpenManager.cantShowAdBecausePro);
        app.findViewById(R.id.chooseChartMode).performClick();
        Start.choose("Deviation square");
        // The user pays in the store
        Start.payInStore();
        BuyProDialog.lastCreated.findViewById(R.id.buyProButton).performClick();
        assertTrue(Billing.isProVersionBought());
        assertEquals(View.VISIBLE, app.findViewById(R.id.recordAndPlayLayout).getVisibility());
        assertEquals(1f, app.findViewById(R.id.recordAndPlayLayout).getAlpha(), 0f);
        // Recording works right away, with no restart.
        app.findViewById(R.id.recordEmf).performClick();
        assertEquals("Stop and save", Start.text(R.id.recordEmf));
        assertNoAds();
    }

    @Test
    public void recordSavesEightBytesAFrame() throws IOException {
        startBought();
        app.findViewById(R.id.recordEmf).performClick();
        assertEquals("Stop and save", Start.text(R.id.recordEmf));
        // The three readings give fields 5, 10 and 2: sqrt(9+16), sqrt(36+64) and sqrt(4).
        Start.sendReading(3, 4, 0);
        Start.sendReading(6, 8, 0);
        Start.sendReading(0, 0, 2);
        assertEquals("Recorded 3 EMF frames", Start.text(R.id.recordingOrPlayingStatus));
        app.findViewById(R.id.recordEmf).performClick();
        assertEquals("Record EMF", Start.text(R.id.recordEmf));
        // Stopping saves the file and clears the status line.
        assertEquals("", Start.text(R.id.recordingOrPlayingStatus));

        File[] records = app.getExternalFilesDir(null).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.emf_record"));
        // Three frames at 8 bytes each make 24 bytes.
        assertEquals(24, records[0].length());
        try (DataInputStream in = new DataInputStream(new FileInputStream(records[0]))) {
            assertEquals(5, in.readDouble(), 0);
            assertEquals(10, in.readDouble(), 0);
            assertEquals(2, in.readDouble(), 0);
        }
    }

    /**
     * Plays a record of the fields 1 to 10 and returns how many frames have been played: the
     * status and the EMF text tell the same frame.
     */
    private int playOneToTen() throws IOException {
        // Ten doubles make an 80-byte record whose frame n holds field n.
        write(app.getExternalFilesDir(null), "2024-01-01 10:00:00.emf_record", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        app.findViewById(R.id.chooseRecord).performClick();
        Start.choose("2024-01-01 10:00:00.emf_record");
        // The dialog's frames take some milliseconds of the clock: a few frames are played
        Start.idle(0);
        return framePlayed();
    }

    /**
     * Reads n from a status such as "Playing 4 / 10". Because frame n holds field n, the EMF text
     * must then read n with two decimals.
     */
    private int framePlayed() {
        String status = Start.text(R.id.recordingOrPlayingStatus);
        assertTrue(status, status.matches("Playing \\d+ / 10"));
        int frame = Integer.parseInt(status.split(" ")[1]);
        assertEquals("EMF = " + frame + ".00", Start.text(R.id.emfTv));
        return frame;
    }

    @Test
    public void playReplaysARecordThroughTheLivePipelineUntilQuit() throws IOException {
        startBought();
        int frame = playOneToTen();
        // Only a few frames have played, so the playback is not over yet.
        assertTrue(frame < 10);
        assertEquals(View.VISIBLE, app.findViewById(R.id.playingRecordedEmfLabelOnCameraWidget).getVisibility());
        // The quit button is shown while a record plays.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, height(R.id.quitPlaying));
        // One frame each 20 ms
        Start.idle(20);
        assertEquals(frame + 1, framePlayed());
        // Live readings wait while a record plays
        Start.sendReading(0, 0, 12);
        // The live reading is ignored: both the frame count and the EMF text stay where they were.
        assertEquals(frame + 1, framePlayed());
        // 300 ms at 20 ms a frame covers the rest of the frames. The playback stops at 10 rather
        // than looping.
        Start.idle(300);
        assertEquals(10, framePlayed());

        // Quitting hides the quit button and the label, clears the status and lets live readings
        // reach the EMF text again.
        app.findViewById(R.id.quitPlaying).performClick();
        assertEquals("", Start.text(R.id.recordingOrPlayingStatus));
        assertEquals(0, height(R.id.quitPlaying));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.playingRecordedEmfLabelOnCameraWidget).getVisibility());
        Start.sendReading(3, 4, 0);
        assertEquals("EMF = 5.00", Start.text(R.id.emfTv));
    }

    @Test
    public void recordingStopsPlaybackAndHidesTheRecordChooser() throws IOException {
        startBought();
        int frame = playOneToTen();
        // Starting a recording mid-playback hides the record chooser and the quit button.
        app.findViewById(R.id.recordEmf).performClick();
        assertEquals(0, height(R.id.chooseRecord));
        assertEquals(0, height(R.id.quitPlaying));
        Start.idle(300);
        // The playback has stopped, so after 300 ms the EMF text still shows the frame it had
        // reached.
        assertEquals("EMF = " + frame + ".00", Start.text(R.id.emfTv));
        Start.sendReading(0, 0, 12);
        // The live reading becomes the recording's first frame.
        assertEquals("Recorded 1 EMF frames", Start.text(R.id.recordingOrPlayingStatus));

        app.findViewById(R.id.recordEmf).performClick();
        // Stopping the recording shows the chooser again.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, height(R.id.chooseRecord));
    }

    @Test
    public void recordsAreListedNewestFirstAndTheOldFolderIsCopiedInWithoutOverwriting() throws IOException {
        // The old folder sits directly in external storage, and the app's own folder already holds
        // two records. One of those shares a name with an old one but has a different first field.
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "EMF Ghost Detector");
        File own = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        write(oldFolder, "2021-05-05 10:00:00.emf_record", 1);
        write(oldFolder, "2023-03-03 10:00:00.emf_record", 3);
        write(oldFolder, "notes.txt", 0);
        write(own, "2022-02-02 10:00:00.emf_record", 2);
        write(own, "2023-03-03 10:00:00.emf_record", 9);
        // The copying is expected to happen during this start, before the chooser is opened.
        startBought();
        app.findViewById(R.id.chooseRecord).performClick();
        List<String> listed = new ArrayList<>();
        // Only options ending in .emf_record are kept, which drops the dialog's other text views.
        for (TextView option : Start.textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
            if (option.getText().toString().endsWith(".emf_record"))
                listed.add(option.getText().toString());
        // Listed newest first by file name, with the old folder's files merged into the list.
        assertEquals(Arrays.asList("2023-03-03 10:00:00.emf_record", "2022-02-02 10:00:00.emf_record",
                "2021-05-05 10:00:00.emf_record"), listed);
        // The own copy keeps field 9, so a file that already exists is not overwritten.
        assertEquals(9, firstField(new File(own, "2023-03-03 10:00:00.emf_record")), 0);
        // A record found only in the old folder is copied in with its contents.
        assertEquals(1, firstField(new File(own, "2021-05-05 10:00:00.emf_record")), 0);
        // Only .emf_record files are copied.
        assertFalse(new File(own, "notes.txt").exists());
        // The old folder keeps its files, because they are copied rather than moved.
        assertTrue(new File(oldFolder, "2021-05-05 10:00:00.emf_record").exists());
    }
}
