package io.nekohasekai.sagernet;

public final class BuildConfig {
    public static final String APPLICATION_ID = "moe.anytiktok.global.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "fdroid";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
