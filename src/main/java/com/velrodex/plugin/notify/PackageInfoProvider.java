package com.velrodex.plugin.notify;

/**
 * Where the app was installed from, told by the installer's package name.
 */
enum PackageInfoProvider {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    APP_STORE(3);

    private static final String STORE_INSTALLER = "com.android.vending";

    private final int id;

    PackageInfoProvider(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    static PackageInfoProvider fromInstallerPackageName(String installerPackageName) {
        if (installerPackageName == null || installerPackageName.length() == 0) {
            return DEVELOPER;
        }
        return STORE_INSTALLER.equals(installerPackageName) ? APP_STORE : USER_SIDELOAD;
    }
}
