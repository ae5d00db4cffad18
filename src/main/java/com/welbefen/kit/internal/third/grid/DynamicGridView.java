package com.welbefen.kit.internal.third.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welbefen.kit.ColumnMovable;

/**
 * A grid whose cells can be dragged to new places while it is in edit mode. The adapter must be
 * ColumnMovable: while a finger drags a cell over another cell, moveItem(from, to) is called and
 * the drag listener told; taps on the cells themselves do nothing then (a clickable child, such as
 * a delete button, still gets its own). Outside edit mode it is a plain GridView.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private boolean editMode = false;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener dragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A ColumnMovable adapter also sets the number of columns.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ColumnMovable) {
            setNumColumns(((ColumnMovable) adapter).getColumnCount());
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters edit mode with the cell at position picked up (as after a long press on it).
     */
    public void startEditMode(int position) {
        editMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    private void startDrag(int position) {
        dragPosition = position;
        if (position != INVALID_POSITION && dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(position);
                break;
            case MotionEvent.ACTION_MOVE:
                ListAdapter adapter = getAdapter();
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition
                        && adapter instanceof ColumnMovable) {
                    ((ColumnMovable) adapter).moveItem(dragPosition, position);
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(dragPosition, position);
                    }
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        // In edit mode touches only move cells: no click or long click reaches the items.
        return true;
    }
}
