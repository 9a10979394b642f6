package net.simonvt.datepicker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
