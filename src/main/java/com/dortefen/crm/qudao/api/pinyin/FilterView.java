/*
 * Compound view that inflates a layout holding a ListView, a TextView dialog and a SideBar, then
 * attaches a FilterAdapter to the list. The three constructors differ only in what they pass to
 * FrameLayout, and each then runs initView, so the child views exist before any public method is
 * called. The selected items are a plain list reference that callers store and read back through
 * the setter and getter.
 */
package com.dortefen.crm.qudao.api.pinyin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.crm.addopp.adapter.FilterAdapter;

import java.util.List;

/**
 * 筛选列表
 *
 */
public class FilterView extends FrameLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Context captured before initView runs, because initView needs it for the inflater and the
     * adapter.
     */
    private Context mCtx;
    private ListView mFilterListView;
    private FilterAdapter mAdapter;
    private SideBar mSidrbar;
    private TextView mFilterDialog;
    /**
     * Handed to the adapter in initView, so whatever this field holds at that moment is what the
     * adapter is built with.
     */
    private List<FilterModel> mFilterListData;
    private List<SortModel> mSelectedData;

    public FilterView(Context context) {
        super(context);
        mCtx = context;
        initView();
    }

    public FilterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mCtx = context;
        initView();
    }

    public FilterView(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        mCtx = context;
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to this
        // FrameLayout, so the findViewById calls below search inside it.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.filterview, this);
        mFilterListView = (ListView) view.findViewById(R.id.filter_listview);
        mFilterDialog = (TextView) view.findViewById(R.id.filter_dialog);
        mSidrbar = (SideBar) view.findViewById(R.id.filter_sidrbar);

        mAdapter = new FilterAdapter(mCtx, mFilterListData);
        mFilterListView.setAdapter(mAdapter);
    }

    /**
     * Passes straight to the ListView, which exists once the constructor has returned.
     */
    public void setChoiceMode(int choiceMode) {
        mFilterListView.setChoiceMode(choiceMode);
    }


    public void setData(final String[] arr) {
    }

    public void setData(List<String> list) {

    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the list last given to setSelectedData, or null if it was never set.
     */
    public List<SortModel> getSelectedData() {
        return mSelectedData;
    }

    public void setSelectedData(final List<SortModel> selectedData) {
        this.mSelectedData = selectedData;
    }
}
