/*
 * Reads the magnetic field sensor and fans out each sample. The main listener stores the axis
 * values and their vector magnitude in static fields, buffers the magnitude for nextFieldData,
 * notifies registered listeners, and records the magnitude while recording is on. run needs
 * MainActivity.i to be set. It also hands the main listener to EmfRecordAndPlayProvider, so
 * replayed frames take the same path.
 */
package com.eltato.ghostDetectorCommunicator.providers.low;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.eltato.ghostDetectorCommunicator.providers.medium.EmfRecordAndPlayProvider;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * A component that reads the device's magnetic field sensor data
 */
public class EmfProvider implements Runnable {

  public static double x, y, z;
  public static double field = 0;

  private static List<Double> fieldData = new LinkedList<>();
  private static List<EmfListener> emfListeners = new LinkedList<>();

  public interface EmfListener {

    void onEmfFrameReceived(double field, float[] rawFields);
  }

  private static EmfListener emfMainListener = (field, rawFields) -> {
    EmfProvider.x = x = rawFields[0];
    EmfProvider.y = y = rawFields[1];
    EmfProvider.z = z = rawFields[2];
    // The incoming field argument is ignored and replaced by the magnitude; for example, axes 3,
    // 4, 0 give 5.
    EmfProvider.field = field = Math.sqrt(x * x + y * y + z * z);
    fieldData.add(field);
    for (EmfListener listener : emfListeners) {
      listener.onEmfFrameReceived(field, rawFields);
    }
    if (EmfRecordAndPlayProvider.state == EmfRecordAndPlayProvider.State.RECORD) {
      EmfRecordAndPlayProvider.recordFrame(field);
    }
  };

  @Override
  public void run() {
    EmfRecordAndPlayProvider.emfListenerWhenPlayingRecordedEmfData = emfMainListener;
    SensorManager sensorManager = (SensorManager) MainActivity.i.getSystemService(Context.SENSOR_SERVICE);
    Sensor emfSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // The last argument is the sampling period in microseconds, as registerListener defines it:
    // 20 ms, the frame time at which records are replayed.
    sensorManager.registerListener(new SensorEventListener() {

      @Override
      public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
          // Live frames are skipped during playback, so only the replayed stream reaches the
          // listeners.
          if(EmfRecordAndPlayProvider.state != EmfRecordAndPlayProvider.State.PLAY) {
            // values is cloned because the sensor framework may reuse that array for later events.
            emfMainListener.onEmfFrameReceived(0, event.values.clone());
          }
        }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    }, emfSensor, 20000);
  }

  /**
   * Swaps in a fresh list, so the caller gets exactly the frames since the previous call, or an
   * empty list if none arrived.
   */
  public static List<Double> nextFieldData() {
    List<Double> result = fieldData;
    fieldData = new LinkedList<>();
    return result;
  }

  public static void addEmfListener(EmfListener listener) {
    emfListeners.add(listener);
  }
}
