/*
 * A search bar built inside a LinearLayout from an inflated layout holding an edit field, a
 * magnifier image, a hint label, a search button and an optional clear image. The widget listens
 * to its own field: when the text goes from empty to non-empty the hint slides out to the right
 * and the button slides in, and clearing the text reverses this. The isEmpty flag makes each
 * animation run once per transition rather than on every keystroke. The search button and the
 * keyboard's search action both call SearchListener.doSearch and hide the soft keyboard, and
 * emptied text calls cancelSearch. Text events are also forwarded to one outside watcher.
 */
package com.dortefen.crm.qudao.view.widget.bouncyedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.DisplayUtils;

public class BouncyEditText extends LinearLayout implements TextWatcher,
		View.OnClickListener {

	private Context mCtx = null;
	private RelativeLayout mEdittextLayout = null;
	private ImageView mDrawImage = null;
	private TextView mHintText = null;
	private EditText mEditText = null;
	private Button mSearchBtn = null;
	private ImageView cancelSearchImg = null;

	/**
	 * Built lazily by initAnim and held as Animator, so the calls to playTogether need a cast to
	 * AnimatorSet.
	 */
	private Animator mShowAnim = null;

	private Animator mHideAnim = null;

	private ObjectAnimator mShowHintAnim = null;
	private ObjectAnimator mShowSearchBtnAnim = null;
	private ObjectAnimator mHideHintAnim = null;
	private ObjectAnimator mHideSearchBtnAnim = null;

	/**
	 * Holds at most one outside watcher, which receives every event this widget gets from its own
	 * field.
	 */
	private TextWatcher mWatcher = null;

	private int border;
	private int magnifier;
	private String hintTxt;
	/**
	 * True while the field is empty; compared in onTextChanged so the slide animations run only
	 * when the text crosses between empty and non-empty.
	 */
	private boolean isEmpty;
	private boolean isCancel = false;

	/**
	 * The hint's resting x, captured when initAnim runs, so the hide animation can return the hint
	 * to that spot.
	 */
	private float hideTextX = 0;

	private SearchListener seachListener;

	private InputMethodManager imm;

	public BouncyEditText(Context context) {
		super(context);
		hintTxt = "";
		isEmpty = true;
		init(context);
	}

	/**
	 * Attributes are read before init, so initView can apply the hint, border and magnifier.
	 */
	public BouncyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		hintTxt = "";
		isEmpty = true;
		initAttrs(context, attrs);
		init(context);
	}

	public BouncyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hintTxt = "";
		isEmpty = true;
		initAttrs(context, attrs);
		init(context);
	}

	private void addImeListener() {
		imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true for the search action even when no listener is set, so the keyboard treats
		// that action as handled.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if(seachListener != null){
						seachListener.doSearch();
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					}
					result = true;
				}
				return result;
			}
		});
	}
	
	/**
	 * Inflates with a null parent, so the layout params are built here and passed to addView; the
	 * view is added at a height of 34dp, vertically centered.
	 */
	private void init(Context context) {
		mCtx = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View mainView = inflater.inflate(
				R.layout.wuba_nearby_opp_search_title_bar_edittext, null);
		mEdittextLayout = (RelativeLayout) mainView
				.findViewById(R.id.search_edittext_layout);
		mDrawImage = (ImageView) mainView.findViewById(R.id.search_drawable);
		mHintText = (TextView) mainView.findViewById(R.id.search_hint_tv);
		mEditText = (EditText) mainView.findViewById(R.id.search_edt);
		mSearchBtn = (Button) mainView.findViewById(R.id.search_btn);
		cancelSearchImg = (ImageView) mainView.findViewById(R.id.search_cancel_btn);
		// Must follow the findViewById calls, since it registers listeners on the views they
		// return.
		setListener();

		LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtils.dpToPx(context, 34.0f));
		lp.gravity = Gravity.CENTER_VERTICAL;

		initView();
		addView(mainView, lp);
		// Comes after inflation because it needs mEditText, and it sets imm, which both search
		// paths use.
		addImeListener();
	}

	/**
	 * Runs on the first text change instead of during construction, so getWidth and the hint's x
	 * are read from the laid-out view. Example: with a width of 600 and 50dp equal to 100 px, the
	 * button slides from 600 to 500 and the hint slides from its resting x to 600.
	 */
	private void initAnim() {
		mShowAnim = new AnimatorSet();
		mHideAnim = new AnimatorSet();

		hideTextX = mHintText.getX();
		float hideX = getWidth();

		hideX -= DisplayUtils.dpToPx(mCtx, 50.0f);

		mShowHintAnim = ObjectAnimator.ofFloat(mHintText, "x", hideTextX,
				getWidth());
		mShowSearchBtnAnim = ObjectAnimator.ofFloat(mSearchBtn, "x",
				getWidth(), hideX);
		mShowHintAnim.setInterpolator(new AccelerateInterpolator());
		mShowHintAnim.setDuration(300);
		mShowSearchBtnAnim.setDuration(400);
		((AnimatorSet) mShowAnim).playTogether(mShowHintAnim,
				mShowSearchBtnAnim);

		mHideHintAnim = ObjectAnimator.ofFloat(mHintText, "x", getWidth(),
				hideTextX);
		mHideSearchBtnAnim = ObjectAnimator.ofFloat(mSearchBtn, "x", hideX,
				getWidth());
		mHideHintAnim.setInterpolator(new LinearInterpolator());
		mHideHintAnim.setDuration(300);
		mHideSearchBtnAnim.setDuration(400);
		((AnimatorSet) mHideAnim).playTogether(mHideHintAnim,
				mHideSearchBtnAnim);

	}

	/**
	 * Missing attributes fall back to the default drawables and to false for the cancel flag.
	 */
	private void initAttrs(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx
				.getTheme()
				.obtainStyledAttributes(attrs,
						R.styleable.BouncyEditText, 0, 0);
		try {
			hintTxt = typedArray.getString(R.styleable.BouncyEditText_bouncyHint);
			border = typedArray.getResourceId(R.styleable.BouncyEditText_bouncyBorder,
					R.drawable.wuba_nearby_opp_title_search_bar);
			magnifier = typedArray.getResourceId(R.styleable.BouncyEditText_bouncyMagnifier, R.drawable.wuba_fujin_liebiao_01);
			isCancel = typedArray.getBoolean(R.styleable.BouncyEditText_bouncyCancel, false);
		} catch (Exception e) {
			// keep the values read so far
		} finally {
			// The array is recycled whether or not a read throws.
			typedArray.recycle();
		}
	}

	private void initView() {
		mEdittextLayout.setBackgroundResource(border);
		mHintText.setText(hintTxt);
		mDrawImage.setBackgroundResource(magnifier);
	}

	/**
	 * The argument is true when the text is now empty, so true hides the button and brings the
	 * hint back. Any other value reveals the button and slides the hint away.
	 */
	private void keyWordChanged(boolean show) {
		// Creates the animators on first use, so the widget's width is read at that point.
		if (mShowAnim == null || mHideAnim == null) {
			initAnim();
		}
		if(!show) {
			mSearchBtn.setVisibility(View.VISIBLE);
			mShowAnim.start();
		} else {
			mSearchBtn.setVisibility(View.GONE);
			mHideAnim.start();
		}
		// The clear image appears only when the text is non-empty and the bouncyCancel attribute
		// was set.
		if(!show && isCancel) {
			cancelSearchImg.setVisibility(View.VISIBLE);
		} else {
			cancelSearchImg.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		mEditText.addTextChangedListener(this);
		mSearchBtn.setOnClickListener(this);
		cancelSearchImg.setOnClickListener(this);
	}

	/**
	 * Replaces rather than adds, so a second call drops the first watcher. The name matches
	 * TextView's method, but this one only stores the watcher.
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mWatcher = watcher;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mWatcher != null) {
			mWatcher.afterTextChanged(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (mWatcher != null) {
			mWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	public String getText() {
		return mEditText.getText().toString();
	}
	
	/**
	 * Changes made through the returned field still reach this widget's watcher, so animations and
	 * listener calls still happen.
	 */
	public EditText getmEditText() {
		return mEditText;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			if(seachListener != null){
				seachListener.doSearch();
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
			break;
		case R.id.search_cancel_btn:
			// Clearing goes through onTextChanged, which resets the animations and calls
			// cancelSearch.
			mEditText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// cancelSearch runs on every change that leaves the text empty, even when it was already
		// empty. The animations run only on the transition.
		if (TextUtils.isEmpty(s.toString())) {
			if (!isEmpty) {
				// The argument is always true on this branch, so the hide animation plays.
				keyWordChanged(TextUtils.isEmpty(s.toString()));
				isEmpty = true;
			}
			if(seachListener != null){
				seachListener.cancelSearch();
			}
		} else {
			if (isEmpty) {
				// The argument is always false on this branch, so the search button slides in.
				keyWordChanged(TextUtils.isEmpty(s.toString()));
				isEmpty = false;
			}
		}
		// The outside watcher is called after the widget's own state has been updated.
		if (mWatcher != null) {
			mWatcher.onTextChanged(s, start, before, count);
		}
	}

	public void setDrawable(int resId) {
		mDrawImage.setBackgroundResource(resId);
	}

	public void setEditTextBackground(int resId) {
		mEdittextLayout.setBackgroundResource(resId);
	}

	public void setHintText(int resId) {
		mHintText.setText(resId);
	}

	public void setHintText(String hintText) {
		mHintText.setText(hintText);
	}

	public void setSearchButtonBackground(int resId) {
		mSearchBtn.setBackgroundResource(resId);
	}

	public void setSearchButtonText(int resId) {
		mSearchBtn.setText(resId);
	}

	public void setSearchButtonText(String searchTxt) {
		mSearchBtn.setText(searchTxt);
	}

	public void setSearchButtonTextColor(int color) {
		mSearchBtn.setTextColor(color);
	}

	public void setSearchButtonTextSize(float size) {
		mSearchBtn.setTextSize(size);
	}

	/**
	 * Goes through onTextChanged, so animations and SearchListener calls follow as if the user had
	 * typed the text.
	 */
	public void setSearchTxt(String searchTxt) {
		mEditText.setText(searchTxt);
	}

	/**
	 * Takes a color resource id, while setTextColor takes a color value.
	 */
	public void setSearchTxtColor(int colorResId) {
		mEditText.setTextColor(mCtx.getResources().getColor(colorResId));
	}

	public void setTextColor(int color) {
		mEditText.setTextColor(color);
	}

	public void setSearchListener(SearchListener seachListener) {
		this.seachListener = seachListener;
	}
}
