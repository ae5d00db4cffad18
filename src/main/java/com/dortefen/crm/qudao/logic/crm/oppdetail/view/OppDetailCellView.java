package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.R;

/**
 * One collapsible section of the opportunity detail list. The first child is the header (title,
 * toggle_img arrow, optional add_btn) and stays visible; the rows live in the item_container
 * child, which is shown by expand() and hidden by collapse().
 * <p>
 * The cell tags itself with its class name, so callers find it inside a list row with
 * findViewWithTag(OppDetailCellView.class.getName()).
 */
public class OppDetailCellView extends LinearLayout {

	private boolean expanded = false;

	public OppDetailCellView(Context context) {
		super(context);
		init();
	}

	public OppDetailCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setTag(OppDetailCellView.class.getName());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout decides the starting look; the adapter then calls expand() or collapse().
		applyState();
	}

	/**
	 * The header row, which takes the click that toggles the cell. Falls back to the cell itself
	 * when it has no children.
	 */
	public View getHeaderLayout() {
		return getChildCount() > 0 ? getChildAt(0) : this;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand() {
		expanded = true;
		applyState();
	}

	public void collapse() {
		expanded = false;
		applyState();
	}

	private void applyState() {
		View content = findViewById(R.id.item_container);
		if (content != null) {
			content.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
	}
}
