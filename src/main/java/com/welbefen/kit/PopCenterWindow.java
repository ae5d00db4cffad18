/*
 * Drop-down popup listing fixed entries and groups, built around a content view the caller
 * inflates and passes in. The constructor finds the fixed list, group list, label and view-all
 * button in that view; the caller must then call setContext before showing or filling it, because
 * the click, inflation and highlight code all read the context field. fillFixLayout and
 * fillGroupsLayout rebuild the two lists from PopCenterEntity items, and showWithGravity places
 * the window under an anchor view and reports it to an optional PopupShownListener.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.view.pop.VioletPopupLayoutGravity;

import java.util.ArrayList;

/**
 * mygroup 弹框
 */

public class PopCenterWindow extends PopupWindow {

    /**
     * Null until setContext is called; nothing in the constructor sets it.
     */
    Context context;

    protected TextView myGroupLabel;
    protected LinearLayout groupsLayout;
    protected TextView viewGroupListBtn;

    LinearLayout fixLayout;

    PopupShownListener popupShownListener;

    public PopCenterWindow(View contentView,int width, int height,
                           boolean focusable){
        super(contentView, width, height, focusable);
        fixLayout = (LinearLayout) contentView.findViewById(R.id.fix_layout);
        myGroupLabel = (TextView) contentView.findViewById(R.id.mygroup_label);
        groupsLayout = (LinearLayout) contentView.findViewById(R.id.groups_layout);
        viewGroupListBtn = (TextView) contentView.findViewById(R.id.view_group_list);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        // The view-all button opens GroupActivity but leaves this popup showing.
        viewGroupListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, GroupActivity.class);
                context.startActivity(it);
            }
        });
    }

    /**
     * 根据位置显示弹框
     */
    public void showWithGravity(View parent, VioletPopupLayoutGravity gravity) {
        // Offsets are measured from the anchor's left edge. CENTER with popup width 300 and anchor
        // 200 gives -(100)/2 = -50; with popup 100 and anchor 200 it gives 50. RIGHT lines up the
        // right edges, giving -100 or 100 for the same widths.
        switch (gravity) {
            case CENTER:
                // getWidth returns the width passed to the constructor, so these offsets are exact
                // only when that width is a pixel size.
                if (getWidth() > parent.getWidth()) {
                    showAsDropDown(parent, -(getWidth() - parent.getWidth())
                            / 2, 0);
                } else {
                    showAsDropDown(parent, (parent.getWidth() - getWidth()) / 2,
                            0);
                }
                break;
            case LEFT:
                showAsDropDown(parent);
                break;
            case RIGHT:
                if (getWidth() > parent.getWidth()) {
                    showAsDropDown(parent, -(getWidth() - parent.getWidth()), 0);
                } else {
                    showAsDropDown(parent, parent.getWidth() - getWidth(), 0);
                }
                break;
        }

        // The listener is told after the window is placed; this class only ever passes true.
        if(popupShownListener != null){
            popupShownListener.onShown(true);
        }
    }

    public void setPopupShownListener(PopupShownListener popupShownListener) {
        this.popupShownListener = popupShownListener;
    }

    /**
     * Used for group rows only; fixed rows get no touch highlight.
     */
    public void highlightOnTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down tints the row light blue and up or cancel clears it. Returning false lets
                // the normal click still fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(context.getResources().getColor(R.color.mx_lightblue));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(context.getResources().getColor(R.color.mx_no_color));
                        break;
                }

                return false;
            }
        });
    }

    public void fillFixLayout(ArrayList<PopCenterEntity> fixEntities) {
        // Each call clears the layout first, so it replaces rather than appends; an empty list
        // leaves the section empty.
        fixLayout.removeAllViews();
        for(int i = 0; i < fixEntities.size(); i++) {
            final PopCenterEntity popCenterEntity = fixEntities.get(i);
            View item = LayoutInflater.from(context).inflate(R.layout.mx_pop_center_item, null);
            TextView name = (TextView)item.findViewById(R.id.name);
            name.setText(popCenterEntity.getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity's listener is looked up at click time, so a listener replaced on
                    // the entity after filling still takes effect.
                    popCenterEntity.getClickListener().onClick(v);
                }
            });
            fixLayout.addView(item);
        }
    }

    public void fillGroupsLayout(ArrayList<PopCenterEntity> groupEntities) {
        groupsLayout.removeAllViews();
        for(int i = 0; i < groupEntities.size(); i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.mx_pop_center_item, null);
            TextView name = (TextView)item.findViewById(R.id.name);
            name.setText(groupEntities.get(i).getName());
            highlightOnTouch(item);
            // Unlike fillFixLayout, the listener is read once at fill time and set directly on the
            // name view.
            name.setOnClickListener(groupEntities.get(i).getClickListener());
            groupsLayout.addView(item);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
