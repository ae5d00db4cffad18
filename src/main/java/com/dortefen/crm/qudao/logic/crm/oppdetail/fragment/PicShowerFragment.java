/*
 * Shows one image, given as a path or URI, in a zoomable PhotoView as a ViewPager page. The path
 * and context come in through the constructor. Each time the view is created, the display options
 * are built and Universal Image Loader starts loading the image into the view.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.oppdetail.view.photo.PhotoView;

/**
 * Fragment 用于ViewPager 展示图片
 */

@SuppressLint("ValidFragment")
public class PicShowerFragment extends Fragment {

    private PhotoView photoView;
    private Context context;
    private String imagePath;
    /**
     * Rebuilt on every onCreateView, before the load that uses it.
     */
    DisplayImageOptions displayOptions;

    public PicShowerFragment(String imagePath, Context context) {
        this.imagePath = imagePath;
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is inflated without a parent, and the ViewPager attaches the returned view
        // itself.
        View pagerView = inflater.inflate(R.layout.wuba_view_so_imageview, null, false);
        photoView = (PhotoView) pagerView.findViewById(R.id.image_pv);
        // The options must exist before loadImage, which passes them to the loader.
        initDisplayOptions();
        loadImage(imagePath);
        return pagerView;
    }

    private void initDisplayOptions() {
        // Images are cached in memory only, never on disk, and EXIF orientation is applied. The
        // same placeholder is shown while loading, for an empty URI and on failure; showStubImage
        // sets the same loading placeholder again. The finished bitmap is drawn with corners
        // rounded at a 20 pixel radius.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.wuba_shuaidan_loading)
                .showImageOnFail(R.drawable.wuba_shuaidan_loading)
                .showImageOnLoading(R.drawable.wuba_shuaidan_loading)
                .showStubImage(R.drawable.wuba_shuaidan_loading)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    private void loadImage(String path) {
        // The ImageLoader singleton must already be initialised with a configuration, or
        // displayImage throws an IllegalStateException.
        ImageLoader.getInstance().displayImage(path, photoView, displayOptions);
    }
}
