package com.velrodex.plugin.notify;

/**
 * Where the app was installed from, told by the installer's package name.
 */
enum PackageInfoProvider {
    DEVELOPER(1),
    APP_STORE(4);

    private final int id;

    PackageInfoProvider(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static PackageInfoProvider fromInstallerPackageName(String installerPackageName) {
        if (installerPackageName != null) {
            return APP_STORE;
        }
        return DEVELOPER;
    }
}
