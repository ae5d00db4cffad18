/*
 * Reads image paths and album names from the external media store once and groups them into
 * albums. The user browses them in two views in the same screen, an album list and an image grid,
 * which swap visibility. images points at the album being shown; the grid adapter and the tap
 * handler both index into it. The selected list drives both the grid highlights and the done
 * button. Single-select returns on the first tap, while multi-select collects taps up to maxSize
 * and returns when the done button is tapped.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks images from the device's media store: first an album ("group"), then its images.
 * Single-select ("is_multi_select" false) answers with the tapped image in "single_path" (and
 * "all_path"); multi-select (the default) with the checked images in "all_path" (String[]) when
 * the done button is tapped, at most "INTENT_KEY_IMAGE_MAX_SIZE" of them when
 * "IS_MAX_SIZE_ENABLE" is set.
 */
public class GalleryGroupActivity extends BaseActivity {

    public static final String EXTRA_MULTI_SELECT = "is_multi_select";
    public static final String EXTRA_MAX_SIZE = "INTENT_KEY_IMAGE_MAX_SIZE";
    public static final String EXTRA_MAX_SIZE_ENABLE = "IS_MAX_SIZE_ENABLE";
    public static final String RESULT_SINGLE_PATH = "single_path";
    public static final String RESULT_ALL_PATH = "all_path";

    /** Album name to its image paths, newest first; albums in the order of their newest image. */
    private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

    /**
     * Paths in the order they were checked. The list can span several albums, because it is kept
     * when the user goes back to the album list.
     */
    private final ArrayList<String> selected = new ArrayList<String>();

    /**
     * Empty until an album is opened. After that it is the very list held in groups, not a copy.
     */
    private List<String> images = new ArrayList<String>();

    private boolean multiSelect;

    /**
     * Integer.MAX_VALUE unless the limit flag is set, so by default there is no limit on the
     * count.
     */
    private int maxSize;

    private TextView titleView;

    private Button doneButton;

    private ListView groupList;

    private GridView imageGrid;

    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_gallery_group);
        multiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, true);
        // The size extra counts only when the enable flag is true. If the flag is set but the size
        // extra is missing, there is still no limit.
        maxSize = getIntent().getBooleanExtra(EXTRA_MAX_SIZE_ENABLE, false)
                ? getIntent().getIntExtra(EXTRA_MAX_SIZE, Integer.MAX_VALUE) : Integer.MAX_VALUE;

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_kc_gallery_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton = (Button) findViewById(R.id.title_right_button);
        doneButton.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        // Before anything is chosen, the button shows 0 and is disabled.
        updateDoneButton();

        groupList = (ListView) findViewById(R.id.mx_gallery_groups);
        imageGrid = (GridView) findViewById(R.id.mx_gallery_images);
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);

        loadGroups();
        // names and labels are built in the same key order, so a list position maps back to its
        // album. For example, position 2 is the third album.
        final List<String> names = new ArrayList<String>(groups.keySet());
        List<String> labels = new ArrayList<String>();
        for (String name : names) {
            labels.add(name + " (" + groups.get(name).size() + ")");
        }
        groupList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(names.get(position));
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageTapped(images.get(position));
            }
        });
        // The empty view shows when the query found no images or returned null.
        findViewById(R.id.mx_gallery_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadGroups() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Images without an album name are grouped under an empty name; rows without a
                // path are skipped.
                String bucket = cursor.getString(1) == null ? "" : cursor.getString(1);
                if (path == null) {
                    continue;
                }
                List<String> paths = groups.get(bucket);
                if (paths == null) {
                    paths = new ArrayList<String>();
                    groups.put(bucket, paths);
                }
                paths.add(path);
            }
        } finally {
            cursor.close();
        }
    }

    private void showGroup(String name) {
        images = groups.get(name);
        titleView.setText(name);
        imageAdapter.notifyDataSetChanged();
        groupList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
    }

    private void onImageTapped(String path) {
        // Single-select ignores the selection list and returns at once, filling both result keys
        // with the one path.
        if (!multiSelect) {
            Intent data = new Intent();
            data.putExtra(RESULT_SINGLE_PATH, path);
            data.putExtra(RESULT_ALL_PATH, new String[] {path});
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // Tapping a checked image unchecks it even at the limit; only adding is refused. For
        // example, with maxSize 3, a fourth new tap shows the toast and changes nothing.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxSize) {
            AppUtils.showToast(this, getString(R.string.mx_kc_gallery_max, maxSize), Toast.LENGTH_SHORT);
            return;
        } else {
            selected.add(path);
        }
        updateDoneButton();
        // Redraws the grid so the frame of the tapped cell matches its new state.
        imageAdapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.mx_kc_gallery_done, selected.size()));
        // The button is disabled while nothing is selected, so the done button never returns an
        // empty multi-select result.
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void finishWith(List<String> paths) {
        Intent data = new Intent();
        // The paths are returned as a String[] in the order they were selected.
        data.putExtra(RESULT_ALL_PATH, paths.toArray(new String[paths.size()]));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * From an album's images back to the album list; from the album list out of the screen.
     */
    @Override
    public void onBackPressed() {
        if (imageGrid.getVisibility() == View.VISIBLE) {
            imageGrid.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
            titleView.setText(R.string.mx_kc_gallery_title);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                // New cells are a third of the screen width tall; recycled cells keep the size
                // they already have.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                view = new ImageView(GalleryGroupActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = images.get(position);
            boolean checked = selected.contains(path);
            // A checked image gets 4 dp of padding over a blue background, which shows as a frame.
            // For example, at density 2 that is 8 px.
            int border = checked ? (int) (4 * getResources().getDisplayMetrics().density) : 0;
            view.setPadding(border, border, border, border);
            view.setBackgroundColor(checked ? Color.rgb(0x1e, 0x88, 0xe5) : Color.TRANSPARENT);
            ImageLoader.getInstance().displayImage("file://" + path, view);
            return view;
        }
    }
}
