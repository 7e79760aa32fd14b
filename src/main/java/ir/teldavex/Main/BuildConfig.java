package ir.teldavex.Main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.teldavex.S105";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "s105Config";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "3.1";
}
