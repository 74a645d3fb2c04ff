/*
 * Exposes the running Application through the static field i, set in onCreate, and holds a static
 * AppOpenManager reference.
 */
package com.eltato.ghostDetectorCommunicator.openads;

import android.app.Application;

/**
 * MyApplication is base application of Android
 */
public class MyApplication extends Application {

  public static MyApplication i;

  public static AppOpenManager appOpenManager;

  @Override
  public void onCreate() {
    super.onCreate();
    i = this;
  }
}
