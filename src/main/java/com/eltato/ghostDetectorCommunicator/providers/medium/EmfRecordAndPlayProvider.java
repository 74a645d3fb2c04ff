/*
 * Records the magnitudes EmfProvider produces into a file of raw doubles and replays such files
 * through the same main listener, and drives the record, choose and quit buttons. The static state
 * is shared with EmfProvider. RECORD makes EmfProvider call recordFrame, and PLAY makes it ignore
 * the live sensor while a Handler feeds stored values every 20 ms. run must bind the views before
 * any setState call. onProVersionStatusUpdate either installs the real click listeners or makes
 * every child open the purchase dialog.
 */
package com.eltato.ghostDetectorCommunicator.providers.medium;

import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.ProVersionDependentComponent;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.ui.BuyProDialog;
import com.eltato.ghostDetectorCommunicator.ui.ChooserDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.Option;
import com.eltato.ghostDetectorCommunicator.utils.StorageWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A component specialized in data processing related to storing and retrieving emf data
 * It inherits the method from ProVersionDependentComponent
 */
public class EmfRecordAndPlayProvider extends ProVersionDependentComponent implements Runnable {

  public enum State {
    PLAY,
    RECORD,
    NONE
  }

  /**
   * Null until run sets NONE; EmfProvider treats null like NONE, since it only tests for RECORD
   * and PLAY.
   */
  public static State state;
  private Handler handler = new Handler();
  private StorageWrapper storageWrapper = new StorageWrapper();
  private static List<Double> emfDataToSave;
  private static TextView recordingOrPlayingStatus;
  /**
   * EmfProvider.run sets this; playback calls it for each frame, so that run must come first.
   */
  public static EmfProvider.EmfListener emfListenerWhenPlayingRecordedEmfData;
  /**
   * Fired when playback starts and when state moves from PLAY to NONE.
   */
  public static Runnable onEmfSourceChanged;
  private Button recordEmf, quitPlaying, chooseRecord;
  private View playingRecordedEmfLabelOnCameraWidget;
  private DataInputStream emfDataPlaying;

  private void setState(State state) {
    // The old state is checked before it is overwritten, so the callback fires only on a real PLAY
    // to NONE change, not when NONE is set again.
    if(EmfRecordAndPlayProvider.state == State.PLAY && state == State.NONE && onEmfSourceChanged != null) {
      onEmfSourceChanged.run();
    }
    EmfRecordAndPlayProvider.state = state;
    // layouts
    LayoutParams visibleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Hidden buttons get a zero-height layout, and shown ones reuse recordEmf's top margin so the
    // spacing matches.
    visibleLayout.setMargins(0, ((LayoutParams) recordEmf.getLayoutParams()).topMargin, 0, 0);
    LayoutParams invisibleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
    quitPlaying.setLayoutParams(state == State.PLAY ? visibleLayout : invisibleLayout);
    // Choose stays usable during playback so another record can be picked; it is hidden only while
    // recording.
    chooseRecord.setLayoutParams(state == State.NONE || state == State.PLAY ? visibleLayout : invisibleLayout);
    playingRecordedEmfLabelOnCameraWidget.setVisibility(state == State.PLAY ? View.VISIBLE : View.INVISIBLE);
    if(EmfRecordAndPlayProvider.state == State.NONE) {
      recordingOrPlayingStatus.setText("");
    }
  }

  @Override
  public void run() {
    recordingOrPlayingStatus = MainActivity.i.findViewById(R.id.recordingOrPlayingStatus);
    recordEmf = MainActivity.i.findViewById(R.id.recordEmf);
    quitPlaying = MainActivity.i.findViewById(R.id.quitPlaying);
    chooseRecord = MainActivity.i.findViewById(R.id.chooseRecord);
    playingRecordedEmfLabelOnCameraWidget = MainActivity.i.findViewById(R.id.playingRecordedEmfLabelOnCameraWidget);
    setState(State.NONE);
  }

  @Override
  protected void onProVersionStatusUpdate(boolean pro, boolean forTesting) {
    ViewGroup layout = MainActivity.i.findViewById(R.id.recordAndPlayLayout);
    // Without pro the block is dimmed, and in testing it stays visible but every tap opens the
    // purchase dialog instead.
    layout.setAlpha(pro ? 1 : 0.4f);
    if(pro) {
      initClickListeners();
      layout.setVisibility(View.VISIBLE);
    } else {
      for(int i = 0; i < layout.getChildCount(); i++) {
        layout.getChildAt(i).setOnClickListener((view) -> {
          new BuyProDialog(MainActivity.i).show();
        });
      }
      layout.setVisibility(!forTesting ? View.INVISIBLE : View.VISIBLE);
    }
  }

  private void initClickListeners() {
    recordEmf.setOnClickListener((view) -> {
      // The button toggles recording, and its text and red background show that a recording is
      // active.
      if(state == State.RECORD) {
        stopAndSaveRecord();
        recordEmf.setText("Record EMF");
        recordEmf.setBackgroundResource(R.drawable.rounded_rect);
      } else {
        startRecord();
        recordEmf.setText("Stop and save");
        recordEmf.setBackgroundResource(R.drawable.rounded_rect_red);
      }
    });
    chooseRecord.setOnClickListener(l -> showRecordChooserDialog());
    quitPlaying.setOnClickListener(l -> setState(State.NONE));
  }

  private void showRecordChooserDialog() {
    Dialog dialog = new Dialog(MainActivity.i);
    dialog.setContentView(R.layout.record_chooser);
    final LinearLayout layout = dialog.findViewById(R.id.records_list_layout);
    List<String> files = storageWrapper.getEmfRecordFiles();
    int countRecords = files.size();
    Option options[] = new Option[countRecords];
    // Each stored file name serves as both the option label and the file later opened; with no
    // records the chooser gets zero options.
    for (int i = 0; i < countRecords; i++) {
      final String fileToLoad = files.get(i);
      options[i] = new Option(fileToLoad, " ", () -> {
        startPlaying(fileToLoad);
      });
    }
    ChooserDialog chooserDialog = new ChooserDialog(MainActivity.i, "Choose record to play", options, o -> {
    });
    chooserDialog.show();
  }

  private void startRecord() {
    // Going through NONE first fires onEmfSourceChanged for the end of playback, which a direct
    // switch to RECORD would skip.
    if(state == State.PLAY) {
      stopPlaying();
    }
    // recordFrame appends to this list, so it must exist before state becomes RECORD.
    emfDataToSave = new LinkedList<>();
    setState(State.RECORD);
  }

  private void stopAndSaveRecord() {
    // Leaving RECORD first stops EmfProvider from adding frames while the list is written.
    setState(State.NONE);
    recordingOrPlayingStatus.setText("");
    try {
      Date d = new Date();
      String filename = null;
      try {
        // If the SDK is below N or formatting throws, filename stays null and the finally block
        // builds a name from Date.toString, with ':' and '+' replaced by '_' and the current
        // millisecond appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          filename = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(d);
        }
      } catch (Exception ex) {
      } finally {
        if(filename == null) {
          filename = d.toString().replaceAll("\\:", "_").replaceAll("\\+", "_") + "_" + (System.currentTimeMillis() % 1000);
        }
      }
      File file = storageWrapper.openFile(filename + ".emf_record");
      DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
      // Each frame is an 8-byte big-endian double with no header, so the file length divided by 8
      // is the frame count.
      for (Double d1 : emfDataToSave) {
        os.writeDouble(d1);
      }
      os.flush();
      os.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void startPlaying(String fileToLoad) {
    // PLAY is set before the file opens, so EmfProvider stops forwarding live frames at once.
    setState(State.PLAY);
    if(onEmfSourceChanged != null) {
      onEmfSourceChanged.run();
    }
    try {
      // This drops pending frames from an earlier playback so only one runs at a time, and closes
      // its file.
      if (emfDataPlaying != null) emfDataPlaying.close();
      handler.removeCallbacksAndMessages(null);
      Runnable play = new Runnable() {

        DataInputStream emfDataToPlay;
        final double duration;
        final int framesCount;

        {
          emfDataToPlay = emfDataPlaying = loadEmfRecordFromFile(fileToLoad);
          // available() is read before any frame is consumed, so it covers the whole file; a
          // 400-byte file gives 50 frames and 1.0 seconds.
          duration = emfDataToPlay.available() / 8 * 0.02d;
          framesCount = emfDataToPlay.available() / 8;
        }
        int framesPlayed = 0, lastFramesPlayed = 0;
        float[] fields = {0, 0, 0};

        @Override
        public void run() {
          // When the state leaves PLAY, the runnable closes the file without reposting, which ends
          // playback.
          if(state == State.PLAY) {
            try {
              // lastFramesPlayed equals framesPlayed on entry, so each call plays exactly one
              // frame.
              while (emfDataToPlay.available() > 0 && framesPlayed < lastFramesPlayed + 1) {
                // Only the first axis carries the stored magnitude and the others stay 0, so
                // EmfProvider recomputes the same value.
                fields[0] = (float) emfDataToPlay.readDouble();
                emfListenerWhenPlayingRecordedEmfData.onEmfFrameReceived(0, fields);
                framesPlayed++;
              }
              lastFramesPlayed = framesPlayed;
              recordingOrPlayingStatus.setText(String.format(Locale.ENGLISH, "Playing %d / %d", framesPlayed, framesCount));
              if (emfDataToPlay.available() > 0) {
                // Reposts every 20 ms, matching the sampling period EmfProvider requests, until
                // the file is exhausted.
                handler.postDelayed(this, 20L);
              } else {
                emfDataToPlay.close();
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            try {
              emfDataToPlay.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      };
      handler.post(play);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void stopPlaying() {
    setState(State.NONE);
    recordingOrPlayingStatus.setText("");
  }

  private DataInputStream loadEmfRecordFromFile(String fileToLoad) throws IOException {
    File file = storageWrapper.openFile(fileToLoad);
    return new DataInputStream(new FileInputStream(file));
  }

  public static void recordFrame(double field) {
    // Valid only after startRecord has created the list; EmfProvider calls this only in RECORD,
    // which startRecord sets after creating it.
    emfDataToSave.add(field);
    recordingOrPlayingStatus.setText(String.format(Locale.ENGLISH, "Recorded %d EMF frames", emfDataToSave.size()));
  }
}
