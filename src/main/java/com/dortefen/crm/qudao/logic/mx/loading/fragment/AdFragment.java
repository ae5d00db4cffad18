/*
 * Shows a loading-screen ad and reports when the user should leave it. Once the view exists it
 * asks AdTask for an ad, with this fragment as the result listener. On success the returned string
 * is used as an image URL: it is saved to preferences and loaded with ImageLoader, and the bitmap
 * becomes the background of the ad image. The host leaves the ad through
 * adActionListener.onResult(0, 0, null), which fires either when the skip button is pressed or
 * three seconds after startSkipTimer. startSkipTimer is public and is not called inside this
 * class.
 */
package com.dortefen.crm.qudao.logic.mx.loading.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.mx.loading.request.AdTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

public class AdFragment extends Fragment implements BaseResultListener, View.OnClickListener {
    private ImageView adImage;
    private Button jumpButton;
    private ResultCallback adActionListener;
    private AdTask adLoader;

    private void initViews(final View view){
        jumpButton = (Button) view.findViewById(R.id.loading_ad_jump_btn);
        adImage = (ImageView) view.findViewById(R.id.loading_ad_img);
        jumpButton.setOnClickListener(this);
    }

    /**
     * The URL is stored before the download starts, so it is saved even if the image later fails
     * to load.
     */
    private void loadAdImage(String url){
        PrefsUtil.putString("com.dortefen.crm.loading.ads.url", url);
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                BitmapDrawable drawble = new BitmapDrawable(null,loadedImage);
                         // The bitmap is set as the background, not as the image source, so it is
                         // stretched to fill the view.
                         adImage.setBackground(drawble);
                         adLoaded = true;
            }
        });
    }

    private void startAdLoading(){
        adLoader = new AdTask(this);
        adLoader.requestAd();
    }

    /**
     * This flag stays false unless the image load completes; a failed request or a failed download
     * leaves it false.
     */
    public boolean adLoaded = false;
    /**
     * Any message reaches the listener, whatever its what value. The handler binds to the looper
     * of the thread that constructs the fragment.
     */
    Handler skipHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (adActionListener != null) {
                adActionListener.onResult(0, 0, null);
            }
        }
    };

    public void startSkipTimer(){
    	// Posts message 0 with a delay of 3000 ms; the skip button removes it with
    	// removeMessages(0).
    	skipHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void setAdActionListener(ResultCallback adActionListener) {
        this.adActionListener = adActionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loading_ad_jump_btn:
                // Drops the pending timer message first, so a later timeout does not call the
                // listener a second time.
                skipHandler.removeMessages(0);
                if(adActionListener != null){
                    adActionListener.onResult(0, 0, null);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no layout params from the
        // container.
        return inflater.inflate(R.layout.wuba_frag_ad,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        startAdLoading();
    }

    @Override
    public void onSuccess(BaseTaskType taskType, Object data) {
        // The cast assumes AdTask reports a String URL; any other object type throws
        // ClassCastException.
        loadAdImage((String) data);
    }

    /**
     * A failed request shows no image and leaves adLoaded false; only the skip button or the timer
     * move on.
     */
    @Override
    public void onFail(BaseTaskType taskType, BaseTaskError error, String message, Object log) {

    }
}
