/*
 * Shows a swipeable gallery of photos whose local paths or URLs arrive in the launch intent, and
 * lets the user delete the current one. onCreate sets up the title bar, content view and pager.
 * onResume then calls handleIntent, which inflates one page per path, loads each image through
 * ImageLoader or by decoding the file, and installs PhotoPagerAdapter. onPageSelected tracks the
 * visible index that the delete button uses. finish() hands the possibly shortened path list back
 * to the caller as the result.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.ImageUtils;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	/**
	 * Photo paths or URLs read from the launch intent. The delete button removes entries, and
	 * finish() returns the list. It stays null until handleIntent runs, which is what onResume
	 * checks.
	 */
	ArrayList<String> paths = null;
	/**
	 * One inflated page per path, built in handleIntent and indexed by the same position as paths.
	 */
	ArrayList<View> photoViews;
	/**
	 * Page index last reported by onPageSelected; the delete button removes the path at this
	 * index.
	 */
	int currentPosition;
	DisplayImageOptions imageOptions;
	PhotoPagerAdapter pagerAdapter;
	private int viewWidth;
	private int viewHeight;
	private boolean imagesSized = false;
	/**
	 * True when paths are URLs loaded through ImageLoader; false means local files decoded with
	 * ImageUtils.
	 */
	private boolean fromNet = false;
	/**
	 * When false, handleIntent hides the right title-bar button, which is the delete button.
	 */
	private boolean editable = true;

	private void setupViews() {
		MisApplication.getInstance().addActivity(this);
		mTitleBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Removes the current photo from paths. If none remain, the activity finishes and returns
		// the empty list. The adapter is then notified, so getItemPosition's POSITION_NONE makes
		// the pager rebuild its pages, and the title is recomputed from the new size.
		mTitleBar.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPosition < photoViews.size()) {
					paths.remove(currentPosition);
					if (paths.isEmpty()) {
						finish();
					}
					pagerAdapter.notifyDataSetChanged();
					mTitleBar.setTitleText((viewPager.getCurrentItem() + 1) + " of " + paths.size());
				}
			}
		});
		mTitleBar.setRightBtnImageResource(R.drawable.wuba_shuaidan_ditu_but_02);
		// This must run before findViewById below, and handleIntent later relies on viewPager
		// being set here.
		setCRMContentView(R.layout.wuba_act_so_photo_show);
		viewPager = (ViewPager) findViewById(R.id.wuba_so_photo_pager);
		viewPager.setOnPageChangeListener(this);
		// Sizes every photo to the pager once its dimensions are known
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// photoViews stays null until handleIntent builds the pages, so layout
						// passes before that do nothing.
						if (photoViews != null && !imagesSized) {
							viewWidth = viewPager.getWidth();
							viewHeight = viewPager.getHeight();
							for (int i = 0; i < photoViews.size(); i++) {
								ImageView img = (ImageView) photoViews.get(i)
										.findViewById(R.id.wuba_so_photo_img);
								ViewGroup.LayoutParams lps = img.getLayoutParams();
								// An image view may not have layout params yet, so new ones of the
								// pager's size are created for it.
								if (lps == null) {
									lps = new ViewGroup.LayoutParams(viewWidth,
											viewHeight);
								} else {
									lps.height = viewHeight;
									lps.width = viewWidth;
								}
								img.setLayoutParams(lps);
							}
						}
					}
				});
	}

	/**
	 * Used only for network photos. It enables the memory cache, disables the disk cache and
	 * honours EXIF orientation. The loading drawable is shown while loading, for an empty URI and
	 * on failure, and corners are rounded with a radius of 20 pixels.
	 */
	private void buildImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.wuba_shuaidan_loading)
				.showImageOnFail(R.drawable.wuba_shuaidan_loading)
				.showImageOnLoading(R.drawable.wuba_shuaidan_loading)
				.showStubImage(R.drawable.wuba_shuaidan_loading)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	/**
	 * Called from onResume until the paths have been loaded, so the pages are built from the
	 * launch intent once. A missing "paths" extra finishes straight away.
	 */
	public void handleIntent(Intent intent) {
		paths = intent.getStringArrayListExtra("paths");
		// With these defaults, a caller that passes only paths gets local files and a visible
		// delete button.
		fromNet = intent.getBooleanExtra("isFromNet", false);
		editable = intent.getBooleanExtra("isEditable", true);
		if (paths == null) {
			finish();
		} else {
			if (!editable) {
				mTitleBar.setRightLayoutVisiable(false);
			}
			if (fromNet) {
				buildImageOptions();
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (photoViews == null) {
				photoViews = new ArrayList<View>();
			}
			// Clearing keeps exactly one view per path if handleIntent runs again.
			photoViews.clear();

			for (int i = 0; i < paths.size(); i++) {
				View v = View.inflate(this, R.layout.wuba_item_so_photo, null);
				ImageView img = (ImageView) v
						.findViewById(R.id.wuba_so_photo_img);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				photoViews.add(v);
				// Each page gets its image here; instantiateItem loads it again whenever the pager
				// attaches that page.
				if (fromNet) {
					imageLoader.displayImage(paths.get(i), img, imageOptions);
				} else {
					img.setImageBitmap(ImageUtils.decodeSampledBitmap(paths
							.get(i)));
				}
			}
			pagerAdapter = new PhotoPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// The pager opens on the first page, so four paths give the title "1 of 4".
			mTitleBar.setTitleText("1 of " + paths.size());
		}
	}

	@Override
	public void finish() {
		// Every finish, including the title bar's left button and deleting the last photo, returns
		// RESULT_OK with the current paths, so the caller sees the deletions.
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", paths);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagesSized = false;
		setupViews();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so selecting the third of five photos shows "3 of 5".
		currentPosition = position;
		mTitleBar.setTitleText((position + 1) + " of " + paths.size());
	}

	/**
	 * Serves the prebuilt views in photoViews by position, while the page count follows paths.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(photoViews.get(position));
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces the pager to rebuild its pages after a photo is removed
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			ImageView img = (ImageView) photoViews.get(position).findViewById(
					R.id.wuba_so_photo_img);
			// Network pages are reloaded here without imageOptions, so ImageLoader's default
			// options apply.
			if (fromNet) {
				imageLoader.displayImage(paths.get(position), img);
			} else {
				img.setImageBitmap(ImageUtils.decodeSampledBitmap(paths
						.get(position)));
			}

			((ViewPager) container).addView(photoViews.get(position), 0);
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return photoViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paths == null) {
			handleIntent(getIntent());
		}
	}

}
