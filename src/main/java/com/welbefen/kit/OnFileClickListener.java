package com.welbefen.kit;

import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.FilePO;

/**
 * A tap on a file row that is not downloaded yet; bar is that row's download progress bar.
 */
public interface OnFileClickListener {

    void onFileClick(ProgressBar bar, FilePO po);
}
