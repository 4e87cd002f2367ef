package com.quadalix.iQuranCommon;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
