package com.quadalix.iQuran;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
