/*
 * Loads a user's files into a list and handles taps on them. loadFiles bumps a sequence number,
 * clears the list and shows the spinner, then feeds one callback either synchronously from the
 * local FileDao (downloaded files) or asynchronously from MessageApi; a callback whose number is
 * no longer current is dropped. A tap goes to onFileTapped, which asks DownloadManager for the
 * file's state and opens it, hands it to the listener, or starts downloadFile. The row's progress
 * bar is tagged with the file it shows, and both getView and downloadFile rely on that tag to keep
 * download progress on the right row when rows are recycled.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DateUtils;
import com.welbefen.kit.DownloadListener;
import com.welbefen.kit.DownloadManager;
import com.welbefen.kit.FileDao;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.OnFileClickListener;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.FileStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a user's files (see FileQueryType) for a detail screen. The owning screen's spinner
 * and "no data" image are shown while loading and when the list is empty. Tapping a downloaded
 * file opens it; tapping another one goes to the OnFileClickListener (without one it is
 * downloaded), with the row's progress bar.
 */
public class DetailFileListScreen extends LinearLayout {

    private final Context context;

    private final ProgressBar firstloading;

    private final ImageView nodata;

    /**
     * Shared by the adapter and the item click; it is changed only by loadFiles and its callback,
     * each time followed by notifyDataSetChanged, so adapter positions stay valid.
     */
    private final List<FilePO> files = new ArrayList<FilePO>();

    private final FileAdapter adapter = new FileAdapter();

    private OnFileClickListener fileClickListener;

    /**
     * Counts loadFiles calls; a callback acts only if its captured number still equals this, so
     * after loading user A and then user B, A's late reply (seq 1 against loadSeq 2) is ignored.
     */
    private int loadSeq;

    public DetailFileListScreen(Context context, ProgressBar firstloading, ImageView nodata) {
        super(context);
        this.context = context;
        this.firstloading = firstloading;
        this.nodata = nodata;
        setOrientation(VERTICAL);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files directly since the ListView has no header rows; the
                // row's own bar is passed so a download started here shows on that row.
                onFileTapped((ProgressBar) view.findViewById(R.id.mx_file_item_progress), files.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    /**
     * Only forwards to loadFiles.
     */
    public void loadData(int userId, int queryType) {
        loadFiles(userId, queryType);
    }

    /**
     * Replaces the list with the files of userId of the given FileQueryType.
     */
    public void loadFiles(int userId, int queryType) {
        // Captured before any work, so both the database path and the network path compare against
        // the same number.
        final int seq = ++loadSeq;
        // Clearing and notifying first removes the previous user's rows at once instead of after
        // the request returns.
        files.clear();
        adapter.notifyDataSetChanged();
        firstloading.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        ApiCallback callback = new ApiCallback(context) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                if (seq != loadSeq) return;
                firstloading.setVisibility(View.GONE);
                // A null result counts as no files, so the no-data image appears.
                if (result != null) {
                    files.addAll((List<FilePO>) result);
                }
                adapter.notifyDataSetChanged();
                nodata.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(MXError error) {
                // The list was cleared when this load began, so a failed load leaves it empty and
                // shows the no-data image.
                if (seq != loadSeq) return;
                firstloading.setVisibility(View.GONE);
                nodata.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                // String.valueOf shows the text "null" for an error without a message instead of
                // throwing.
                AppUtils.showToast(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
            }
        };
        // Downloaded files are read from the local FileDao and delivered through the same callback
        // before this method returns, so the spinner just shown is hidden again right away.
        if (queryType == FileQueryType.FILE_DOWNLOADED) {
            callback.success(new FileDao(context).getFilesByIdentity(userId));
        } else {
            new MessageApi().loadFiles(userId, queryType, callback);
        }
    }

    /**
     * Opens the file when it is downloaded already, else downloads it into the download folder
     * (asking first when not on Wi-Fi), showing the progress on bar.
     */
    public void downloadFile(final ProgressBar bar, final FilePO po) {
        // The tag marks which file owns this bar now; getView re-tags a recycled row's bar with
        // its new file, after which every callback below sees a different tag and stops touching
        // the bar.
        bar.setTag(po);
        po.setListener(new DownloadListener() {
            @Override
            public void start() {
                if (bar.getTag() != po) return;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long current, long total) {
                if (bar.getTag() != po) return;
                // Percent computed in long before dividing: 5,000 of 20,000 bytes gives 25; a
                // total of 0 or less shows 0 instead of dividing by zero.
                bar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onFinish() {
                if (bar.getTag() != po) return;
                bar.setVisibility(View.GONE);
            }

            @Override
            public void error(String errMsg) {
                if (bar.getTag() != po) return;
                bar.setVisibility(View.GONE);
            }
        });
        AppUtils.openOrDownloadFile(context, po, true);
    }

    private void onFileTapped(ProgressBar bar, FilePO po) {
        // The state comes from the DownloadManager singleton rather than from the row, so it is
        // current at tap time.
        FileStatus status = DownloadManager.getInstance(context).getStatus(po);
        if (status == FileStatus.DOWNLOADED) {
            AppUtils.openOrDownloadFile(context, po, false);
        } else if (status != FileStatus.DOWNLOADING) {
            if (fileClickListener != null) {
                fileClickListener.onFileClick(bar, po);
            } else {
                downloadFile(bar, po);
            }
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every view set below, including the bar's tag and
            // visibility, is overwritten so nothing from the row's previous file stays visible.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.mx_detail_file_item, parent, false);
            FilePO file = files.get(position);
            ((TextView) view.findViewById(R.id.mx_file_item_name)).setText(file.getName());
            ((TextView) view.findViewById(R.id.mx_file_item_info)).setText(AppUtils.formatFileSize(file.getSize())
                    + "  " + DateUtils.formatDateString(file.getCreated_at(), "yyyy-MM-dd HH:mm"));
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.mx_file_item_progress);
            // Re-tagging hands the bar to this file and silences the listeners of the file the row
            // showed before.
            bar.setTag(file);
            // Visibility is recomputed from DownloadManager, so a row scrolled back into view
            // shows its bar again while its file is still downloading.
            bar.setVisibility(DownloadManager.getInstance(context).getStatus(file) == FileStatus.DOWNLOADING
                    ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
