/*
 * Vertical index strip that draws a column of labels and reports which label a finger is over.
 * Labels come from setData when a non-empty array was given, otherwise from LETTERS.
 * dispatchTouchEvent maps the touch y to a label index, tells the listener and the optional
 * TextView, and stores the index in choose; onDraw reads choose to highlight that label. onDraw
 * also caps the view's own height based on the label count.
 */
package com.dortefen.crm.qudao.api.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;

/**
 * 右侧滑动响应条
 * 
 * 
 */
public class SideBar extends View {
	
	/**
	 * Default labels: 26 letters plus "#", 27 slots. The array is public and non-final, so a
	 * change to it affects every bar.
	 */
	public static String[] LETTERS = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};

	/**
	 * Highlighted index, or -1 for none. It is set while the finger moves and cleared on
	 * ACTION_UP.
	 */
	private int choose = -1;// 选中
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private int maxHeight;
	private String[] customData;

	public void setData(String[] data) {
		this.customData = data;
	}

	/**
	 * Custom data is used only when it is non-null and non-empty. An empty array falls back to
	 * LETTERS, which also keeps the divisions by list length from seeing zero.
	 */
	private String[] getList() {
		if (customData != null && customData.length > 0) {
			return customData;
		}
		return LETTERS;
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SideBar(Context context) {
		super(context);
	}

	/**
	 * 重写这个事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Resolved on each event, so a later setData call takes effect on the next touch.
		String[] list = getList();

		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// With a 540px view and 27 labels, y=110 gives 110/540*27 = 5.5, which truncates to 5,
		// "F". A touch slightly above the top also truncates to 0.
		final int letterIndex = (int) (y / getHeight() * list.length);// 点击y坐标所占总高度的比例*字母表的长度就等于点击的字母下标.

		switch (action) {
		// Lifting the finger clears the highlight and hides the dialog. ACTION_CANCEL is not
		// matched here and falls to the default branch.
		case MotionEvent.ACTION_UP:
			setBackgroundResource(R.drawable.sidebar_background);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener fires only when the finger enters a different slot, not on every move
			// within one. Indices past the end are ignored.
			if (oldChoose != letterIndex) {
				if (letterIndex >= 0 && letterIndex < list.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(list[letterIndex]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(list[letterIndex]);
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = letterIndex;
					invalidate();
				}
			}

			break;
		}
		// Every touch is consumed, so parent views never receive it.
		return true;
	}

	/**
	 * 画出字母列表.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] list = getList();

		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Integer division, e.g. 540px for 27 labels gives 20px per slot.
		int singleHeight = height / list.length;// 获取每一个字母的高度

		int letterHeight = DisplayUtils.dip2px(getContext(), 15.0f);
		int topMagin = DisplayUtils.dip2px(getContext(), 10.0f);
		// Cap is two margins plus one letter height per label. If dip2px returns 20 and 30, then
		// 27 labels give 40 + 810 = 850px.
		maxHeight = topMagin * 2 + letterHeight * list.length; //设置最大高度
		// When the current height is over the cap, this pass only shrinks the layout params and
		// draws no labels. They appear on a later pass once the height fits.
		if (height > maxHeight) {
			// 超过最大高度时，将高度限制为最大高度并重绘
			ViewGroup.LayoutParams params = getLayoutParams();
			// A view without layout params gets new ones sized to its current width and the capped
			// height.
			if (params == null) {
				params = new ViewGroup.LayoutParams(width, maxHeight);
			}
			params.height = maxHeight;
			setLayoutParams(params);
			postInvalidate();
		} else {
			setBackgroundResource(R.drawable.sidebar_background);

			for (int i = 0; i < list.length; i++) {

				// paint is reset at the end of each iteration, so colour, bold typeface,
				// anti-aliasing and the 30px size are reapplied for every label.
				paint.setColor(Color.rgb(51, 51, 51));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				paint.setTextSize(30);

				// 选中项高亮
				if (i == choose) {
					paint.setColor(Color.parseColor("#16dcd1"));
					paint.setFakeBoldText(true);
				}
				// Centres each label horizontally and puts its baseline 5px above the bottom of
				// its slot, e.g. slot 2 at 20px per slot draws at y = 40 + 20 - 5 = 55.
				float xPos = width / 2 - paint.measureText(list[i]) / 2;
				float yPos = singleHeight * i + singleHeight - 5;
				canvas.drawText(list[i], xPos, yPos, paint);
				paint.reset();// 重置画笔

			}
		}
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Only one listener is held: a new one replaces the old, and null stops callbacks.
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Receives the label string of the newly touched slot, taken from the custom data or from
	 * LETTERS.
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
