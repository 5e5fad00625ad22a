package com.velrodex.plugin.notify;

/**
 * Where the app was installed from, told by the installer's package name.
 */
enum PackageInfoProvider {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    private static final String BETA_INSTALLER = StringDecoder.decodeString("");

    private final int id;

    PackageInfoProvider(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static PackageInfoProvider fromInstallerPackageName(String installerPackageName) {
        if (BETA_INSTALLER.equals(installerPackageName)) {
            return TEST_DISTRIBUTION;
        }
        if (installerPackageName != null) {
            return APP_STORE;
        }
        return DEVELOPER;
    }
}
