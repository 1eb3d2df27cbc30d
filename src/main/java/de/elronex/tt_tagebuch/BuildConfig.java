package de.elronex.tt_tagebuch;

public final class BuildConfig {
  public static final String BACKEND_BASE_URL = "https://backend.example";
  public static final String SOCKET_BASE_URL = "wss://backend.example:3051";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.example.tt_tagebuch";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.7.10";
}
