/*
 * Displays a user's avatar through the shared image loader and clears it from the loader's caches.
 * Appending the user id as a uid query makes each user's URL a separate cache key, so removal
 * evicts both that keyed URL and the bare URL from the disk and memory caches.
 */
package com.welbefen.kit;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class AvatarImageUtils {

    public static void displayAvatar(ImageView avatarIV,String avatarURL,int mUID){
        String finalAvatar_url = avatarURL + "?uid=" + mUID;
        // Relative paths get the configured server host prefixed; absolute URLs are loaded as
        // given.
        if(finalAvatar_url.startsWith("/")){
            finalAvatar_url = MXKit.getInstance().getKitConfiguration().getServerHost() + finalAvatar_url;
        }

        ImageLoader.getInstance().displayImage(finalAvatar_url, avatarIV,
                MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
    }

    // remove the cached icon
    public static void removeCachedImages(String avatarURL,int mUID){
        DiskCacheUtils.removeFromCache(avatarURL, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(avatarURL, ImageLoader.getInstance().getMemoryCache());

        String uri = avatarURL + "?uid=" + mUID;
        DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
    }

}
