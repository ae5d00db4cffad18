package com.dortefen.crm.qudao.api.pinyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

import java.util.List;

/**
 * 按拼音首字母分组的列表（如城市列表）：每组第一行显示字母标题，其余行显示分隔线。
 * 列表需先用 PinyinComparator 排好序，同一字母的行才会相邻。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<SortModel> models;

    public SortAdapter(Context context, List<SortModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.line = convertView.findViewById(R.id.line);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = models.get(position);
        // Both visibilities are set every time, since a recycled row may come from another group.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getSortLetters());
            holder.line.setVisibility(View.GONE);
        } else {
            holder.catalog.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.title.setText(model.getValue());
        return convertView;
    }

    /**
     * The char value of the row's sort letter, e.g. 'B' gives 66.
     */
    @Override
    public int getSectionForPosition(int position) {
        return models.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first row whose sort letter is the given char value, or -1 when none has it.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /** No section array; lookups go through the two position methods. */
    @Override
    public Object[] getSections() {
        return null;
    }

    private static final class ViewHolder {
        TextView catalog;
        View line;
        TextView title;
    }
}
