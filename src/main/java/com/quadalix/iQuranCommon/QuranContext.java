/*
 * Keeps one static Application reference for global access; both getters return null until
 * setApplication runs.
 */
package com.quadalix.iQuranCommon;

import android.app.Application;
import android.content.Context;

public class QuranContext {

  private static Application application;

  public static synchronized void setApplication(Application app) {
    application = app;
  }

  public static Application getApplication() {
    return application;
  }

  /**
   * Returns the same stored object as getApplication, typed as Context.
   */
  public static Context getContext() {
    return application;
  }

}
