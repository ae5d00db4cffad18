/*
 * Builds, in code with no layout resource, a vertical column holding a list of time labels and a
 * separate cancel row beneath it. Each given string gets a unit suffix for display only, and a
 * pick is reported by position, so callers map the position back to their own list. The cancel row
 * passes its tap on as a click on this whole view, so it is handled by whatever click listener is
 * set on the view.
 */
package com.dortefen.crm.qudao.view.widget.remindtimeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of remind times, each entry a number of minutes, with a cancel row below. Picking an
 * entry runs the item click listener with the entry's position; cancel clicks this view itself,
 * which its popup takes as the signal to close.
 */
public class RemindTimeView extends LinearLayout {

    /**
     * Created in initView, which both constructors run, so setOnItemClickListener can rely on it
     * being set.
     */
    private ListView listView;

    /**
     * Constructor for layout XML: it starts from an empty list, so the list shows no rows and only
     * the cancel row has content.
     */
    public RemindTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(new ArrayList<String>());
    }

    /**
     * The times are read once into new label strings and the list itself is not kept, so later
     * changes to it do not show.
     */
    public RemindTimeView(Context context, List<String> times) {
        super(context);
        initView(times);
    }

    private void initView(List<String> times) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f0f0f0"));
        // A separate display list leaves the caller's strings unchanged; an entry "5" shows as "5"
        // followed by the unit suffix.
        List<String> labels = new ArrayList<String>();
        for (String time : times) {
            labels.add(time + "分钟");
        }
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        // simple_list_item_1 with text1 lets ArrayAdapter bind each label; the getView override
        // recentres and recolours every row, including recycled ones.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                android.R.id.text1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.parseColor("#333333"));
                return view;
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(Color.parseColor("#333333"));
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs this view's own click listener, if one is set.
                performClick();
            }
        });
        // 48dp in pixels: at density 2.0 this is 96 px, and the integer top margin below is 96 / 6
        // = 16 px.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams cancelParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        cancelParams.topMargin = height / 6;
        addView(cancel, cancelParams);
    }

    /**
     * The listener gets the list position, which matches the index in the times list given to the
     * constructor.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
