package com.dordanix.frogcam.base.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The build's configuration, as Android's generated BuildConfig would give it: this build is a release
 * candidate (RC), which keeps debug logs, the environment screen and Tag Manager debugging on.
 */
public class BuildConfigUtils {

    private static final BuildConfigUtils INSTANCE = new BuildConfigUtils(DistributionChannel.RC, "com.dordanix.frogcam.fileprovider");

    private final DistributionChannel distributionChannel;
    private final String fileProviderAuthority;

    BuildConfigUtils(DistributionChannel distributionChannel, String fileProviderAuthority) {
        this.distributionChannel = distributionChannel;
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public static BuildConfigUtils getInstance() {
        return INSTANCE;
    }

    /** The installed app's version name, null if the package can't be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public DistributionChannel getDistributionChannel() {
        return distributionChannel;
    }

    public boolean isDebug() {
        return distributionChannel != DistributionChannel.STORE;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
