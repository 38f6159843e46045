package dalranix.liansuo;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dalranix.liansuo";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "46344544453037";
  public static final int VERSION_CODE = 2026082916;
  public static final String VERSION_NAME = "2.87.1";
}
