package com.draleto.djmixer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
