package live.wallpaper.t910001849;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "live.wallpaper.t910001849";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10101;
    public static final String VERSION_NAME = "1.1.1";
}
