/*
 * Fills a grid of the user's own keyword cells from a list of LabelObject, showing each label's
 * category name. Taps, long presses and deletes are reported through
 * KeyWordAdapter.OnKeyWordListener with the group position and cell index. The last cell is an
 * "add" cell with the add background. In edit mode the other cells are disabled and show a delete
 * button. In normal mode all cells are enabled, except that the add cell follows addEnabled and
 * shows a tag icon for each nonzero tag id. Edit mode and the right tag icon are set from outside;
 * changes show on the next getView.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LabelObject;

import java.util.List;

/**
 * 功能：我的关键字的gridView的适配
 */
public class MyKeyWordAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    private Context context = null;

    private List<LabelObject> labels = null;

    private boolean editMode = false;

    /**
     * A value of 0 means no tag icon; only nonzero ids are applied to the add cell.
     */
    private int leftTagResId = 0;

    private int rightTagResId = 0;

    private KeyWordAdapter.OnKeyWordListener listener;

    /**
     * Passed back unchanged with every callback; -1 until setGroupPosition is called.
     */
    private Integer groupPosition = -1;

    /**
     * Only read for the add cell in normal mode; in edit mode the add cell is always enabled.
     */
    private boolean addEnabled = true;

    public void setRightTagResId(int rightTagResId) {
        this.rightTagResId = rightTagResId;
    }

    public void setOnKeyWordListener(KeyWordAdapter.OnKeyWordListener listener) {
        this.listener = listener;
    }

    public MyKeyWordAdapter(Context context) {
        this.context = context;
    }

    public void setLabels(List<LabelObject> labels) {
        this.labels = labels;
    }

    /**
     * getView reads this on every call, so the grid changes only once the adapter is told to
     * redraw, e.g. through notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    @Override
    public int getCount() {
        return labels != null ? labels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are recycled: the holder and listeners are set up only for a newly inflated cell,
        // and the position-dependent state below is reapplied on every call.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.wuba_item_nearby_opp_industry, parent, false);

            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.key_word_name_layout);

            holder.rightTagImg = (ImageView) convertView
                    .findViewById(R.id.key_word_tag_right_img);

            holder.leftTagImg = (ImageView) convertView
                    .findViewById(R.id.key_word_tag_left_img);

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.key_word_name_tv);

            holder.layout.setOnClickListener(this);
            holder.layout.setOnLongClickListener(this);

            holder.deleteBtn = (ImageView) convertView
                    .findViewById(R.id.key_word_delete_btn);
            holder.deleteBtn.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view can show another position, so both clickable views get the current
        // position as a string, which onClick and onLongClick parse back.
        holder.layout.setTag("" + position);
        holder.deleteBtn.setTag("" + position);

        // Every branch sets background, enabled state, delete button and tag visibility, so a
        // recycled cell never keeps the look of the position it showed before.
        if (editMode) {
            // With 4 labels, position 3 is the add cell.
            if (position == getCount() - 1) {

                holder.layout
                        .setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_add_btn);

                if (leftTagResId != 0) {
                    holder.leftTagImg.setBackgroundResource(leftTagResId);
                }
                // In edit mode the tag images get their resources but stay hidden.
                holder.leftTagImg.setVisibility(View.GONE);

                if (rightTagResId != 0) {
                    holder.rightTagImg.setBackgroundResource(rightTagResId);
                }
                holder.rightTagImg.setVisibility(View.GONE);

                holder.deleteBtn.setVisibility(View.GONE);

                holder.layout.setEnabled(true);

            } else {

                holder.layout
                        .setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_btn);

                // A disabled layout ignores taps, so in edit mode only the delete button reacts on
                // ordinary cells.
                holder.layout.setEnabled(false);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.leftTagImg.setVisibility(View.GONE);
                holder.rightTagImg.setVisibility(View.GONE);
            }

        } else {

            // Enabled is set true for all cells first; the add cell then overrides it with
            // addEnabled.
            holder.layout.setEnabled(true);
            holder.deleteBtn.setVisibility(View.GONE);

            if (position == getCount() - 1) {

                holder.layout
                        .setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_add_btn);

                // If addEnabled is false, the add cell ignores taps while the other cells still
                // respond.
                holder.layout.setEnabled(addEnabled);

                if (leftTagResId == 0) {
                    holder.leftTagImg.setVisibility(View.GONE);
                } else {
                    holder.leftTagImg.setBackgroundResource(leftTagResId);
                    holder.leftTagImg.setVisibility(View.VISIBLE);
                }
                if (rightTagResId == 0) {
                    holder.rightTagImg.setVisibility(View.GONE);
                } else {
                    holder.rightTagImg.setBackgroundResource(rightTagResId);
                    holder.rightTagImg.setVisibility(View.VISIBLE);
                }

            } else {

                holder.layout
                        .setBackgroundResource(R.drawable.wuba_nearby_opp_key_word_gv_btn);

                holder.leftTagImg.setVisibility(View.GONE);
                holder.rightTagImg.setVisibility(View.GONE);
            }
        }

        // Shows the category name; KeyWordAdapter shows getWord instead.
        holder.nameText.setText(labels.get(position).getCatName());

        return convertView;
    }

    class ViewHolder {

        LinearLayout layout;
        TextView nameText;
        ImageView rightTagImg;
        ImageView leftTagImg;
        ImageView deleteBtn;
    }

    @Override
    public void onClick(View view) {
        // The view id tells which of the two clickable views in a cell was hit.
        switch (view.getId()) {
            case R.id.key_word_name_layout:
                listener.onKeyWordClick(groupPosition,
                        Integer.parseInt((String) view.getTag()));
                break;

            case R.id.key_word_delete_btn:
                listener.onKeyWordDelete(groupPosition,
                        Integer.parseInt((String) view.getTag()));
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onLongClick(View view) {
        listener.onKeyWordLongClick(groupPosition,
                Integer.parseInt((String) view.getTag()));
        // Returning false leaves the long press unconsumed, so on release the view also performs
        // its normal click and onKeyWordClick follows.
        return false;
    }
}
