/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the app's assets, each
 * read once and then kept.
 */
package org.appcelerator.kroll.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class KrollAssetCache {
    private static AssetManager assets;
    private static final Map<String, String> cache = new HashMap<>();

    public static void init(Context context) {
        assets = context.getAssets();
        cache.clear();
    }

    static String get(String path) throws IOException {
        String text = cache.get(path);
        if (text == null) {
            try (InputStream in = assets.open(path)) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            cache.put(path, text);
        }
        return text;
    }
}
