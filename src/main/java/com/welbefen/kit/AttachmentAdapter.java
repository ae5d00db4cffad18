/*
 * Feeds a grid with one cell per circle message attachment, taken from a list that setAttachments
 * swaps in whole. getView inflates or reuses the item layout, fills in the name, and shows the
 * picture for image attachments or a stock icon for anything else. Each cell's click listener
 * turns its attachment into a FilePO and passes it to AppUtils.openOrDownloadFile.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;

import java.util.ArrayList;

/**
 * The files attached to a circle message, as a grid: a thumbnail for images, a file icon
 * otherwise, and the name. A tap opens the file, downloading it first when it is not on the
 * device yet.
 */
class AttachmentAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<WBNormalMessageAttachmentPO> attachments = new ArrayList<WBNormalMessageAttachmentPO>();
    private CircleCallback callback;

    AttachmentAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(CircleCallback callback) {
        this.callback = callback;
    }

    public void setAttachments(ArrayList<WBNormalMessageAttachmentPO> attachments) {
        // A null list becomes an empty one, so getCount and getView never need a null check.
        this.attachments = attachments == null ? new ArrayList<WBNormalMessageAttachmentPO>() : attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_kcircle_attachment_item, parent, false);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.mx_kcircle_attachment_thumb);
        TextView name = (TextView) convertView.findViewById(R.id.mx_kcircle_attachment_name);
        final WBNormalMessageAttachmentPO attachment = attachments.get(position);
        name.setText(attachment.getName());
        // The thumbnail is preferred; the full download URL is the fallback for an image that has
        // no thumbnail.
        String url = attachment.getThumbnail_url() != null ? attachment.getThumbnail_url() : attachment.getDownload_url();
        if (attachment.getFileType() == FileType.IMAGE && url != null && !"".equals(url)) {
            // An address not starting with "http" is treated as relative to the server host, so
            // "/files/a.jpg" becomes the host followed by "/files/a.jpg". Both http and https
            // addresses are used as they are.
            AppUtils.displayImage(url.startsWith("http") ? url
                    : MXKit.getInstance().getKitConfiguration().getServerHost() + url, thumb);
        } else {
            // A reused cell may still show an earlier attachment's picture, so the icon is set on
            // every bind.
            thumb.setImageResource(android.R.drawable.ic_menu_save);
        }
        // The listener is replaced on every bind so that a reused cell opens the attachment now at
        // this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openOrDownloadFile(context, toFile(attachment), true);
            }
        });
        return convertView;
    }

    /**
     * Only the name, both URLs, the content type and the size are copied; any other FilePO fields
     * keep their defaults.
     */
    private static FilePO toFile(WBNormalMessageAttachmentPO attachment) {
        FilePO file = new FilePO();
        file.setName(attachment.getName());
        file.setDownload_url(attachment.getDownload_url());
        file.setThumbnail_url(attachment.getThumbnail_url());
        file.setContent_type(attachment.getContent_type());
        file.setSize(attachment.getSize());
        return file;
    }
}
