package com.dortefen.crm.qudao.testing;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's AssetManager.list(dir) returns every file below dir ("a/b/c.txt") where Android
 * returns the names directly in it ("a"). Code that walks the assets folder by folder (the kit's
 * PluginUpgrader copying the bundled apps) needs Android's answer: use with
 * {@code @Config(shadows = ShadowAssetListing.class)}.
 */
@Implements(value = AssetManager.class, minSdk = 35)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 35)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> names = new LinkedHashSet<String>();
        for (String entry : all) {
            int slash = entry.indexOf('/');
            names.add(slash < 0 ? entry : entry.substring(0, slash));
        }
        return names.toArray(new String[0]);
    }
}
