package net.simonvt.calendarview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
