/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): reads the app's assets,
 * asking the app's asset crypt first.
 */
package org.appcelerator.kroll.util;

import java.io.IOException;

public final class KrollAssetHelper {
    private static AssetCrypt assetCrypt;

    public interface AssetCrypt {
        /** The asset at path, when the crypt holds it; else null. */
        String readAsset(String path);
    }

    public static void setAssetCrypt(AssetCrypt crypt) {
        assetCrypt = crypt;
    }

    /** The asset at path, or null when there is none. */
    public static String readAsset(String path) {
        String text = assetCrypt == null ? null : assetCrypt.readAsset(path);
        if (text != null) {
            return text;
        }
        try {
            return KrollAssetCache.get(path);
        } catch (IOException e) {
            return null;
        }
    }
}
