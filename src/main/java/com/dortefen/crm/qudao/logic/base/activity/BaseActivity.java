/*
 * Builds a shared screen frame and common helpers for the app's activities. onCreate assembles a
 * root RelativeLayout with a title bar, a content area filled through setCRMContentView, a hidden
 * error layer and a hidden dimming layer, and tints the status bar unless a subclass turned that
 * off first. One loading dialog and one title-bar menu popup are kept in fields, so the show and
 * dismiss helpers reuse or clear that single instance. Network failures reach the public callback,
 * which posts a toast or dialog through errorHandler and closes a showing loading dialog; dialog
 * buttons come back through the SimpleDialogListener methods, keyed by request code.
 */
package com.dortefen.crm.qudao.logic.base.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;
import com.dortefen.crm.qudao.unit.http.in.NetCallback;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;
import com.dortefen.crm.qudao.view.popwindow.MenuPopWindow;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 统一基类的设置，共有的方法，公用资源统一
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements
		SimpleDialogListener {
	/**
	 * Root view handed to setContentView; children draw in the order onCreate adds them, so the
	 * error and dimming layers sit above the content.
	 */
	public RelativeLayout mBaseLayout;
	public MisTitleBar mTitleBar;
	/**
	 * 界面主体，加载界面内容
	 */
	protected RelativeLayout mContentLayout; // 界面主体，加载界面内容
	/**
	 * Created hidden in onCreate; nothing in this class makes it visible again.
	 */
	protected LinearLayout mErrorLayout; // 错误页面，还能再次触发刷新
	/**
	 * Reusable params built in onCreate: the first letter is width and the second height, F
	 * meaning fill parent and W wrap content, so FW is full width with content height.
	 */
	public LinearLayout.LayoutParams mLayoutParamsFF;
	public LinearLayout.LayoutParams mLayoutParamsFW;
	public LinearLayout.LayoutParams mLayoutParamsWF;
	public LinearLayout.LayoutParams mLayoutParamsWW;
	public LayoutInflater mInflater; // 引用
	/**
	 * Shown by showViewBackground and hidden by hideViewBackground, which the menu popup's dismiss
	 * listener calls.
	 */
	public LinearLayout mViewBg; // 半透明背景
	/**
	 * Read only by updatePopupData, so a subclass fills it before calling that method.
	 */
	public List<String> mMenuList = null;
	/**
	 * Stays -1 until a menu item is clicked, then holds that item's id.
	 */
	public int mSelectId = -1;
	/**
	 * The single loading dialog shared by every showLoadingDialog overload, dismissLoadingDialog
	 * and the error callback; null means none exists yet or it was released.
	 */
	public LoadingDialog mLoadingDialog = null;
	/**
	 * The single title menu popup; reused while non-null and set back to null by
	 * dismissPopupWindow after an item click.
	 */
	public MenuPopWindow mTitleMenuPopu = null;
	private OnMenuItemSelectedListener mMenuItemSelectedListener = null;

	// 登录过期
	private static final int LOGIN_OVER = 1;
	// 服务器更新
	private static final int SERVER_UPDATE = 2;

	// 商机被绑定
	private static final int OPP_BOUNDED = 3;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; this lets
	 * NetErrorCallback show toasts and dialogs there even when onException runs on another thread.
	 */
	protected Handler errorHandler = new Handler();

	/**
	 * This must stay declared after errorHandler. Field initializers run in source order, so moving it
	 * above would pass a null handler.
	 */
	public NetCallback callback = new NetErrorCallback(errorHandler);
	
	/**
	 * Read once in onCreate, so a subclass must call setHandleStatusColor(false) before
	 * super.onCreate to keep the default status bar.
	 */
	private boolean mHandleStatusColor = true;

	/**
	 * Receives the view, text and id of a clicked title menu item, after the popup has already
	 * been closed.
	 */
	public interface OnMenuItemSelectedListener {
		public void onItemSelected(View view, String v, int id);
	}

	/**
	 * Ids of 0 or less give an empty string, which the int showAletDialog uses to leave out a
	 * button, e.g. passing 0 as rightStr shows no negative button.
	 */
	private String getStringById(int id) {
		return id > 0 ? getResources().getString(id) : "";
	}

	/**
	 * On Lollipop and later the translucent flag is cleared and system bar backgrounds enabled,
	 * which setStatusBarColor needs to take effect; older versions are left as they are.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
	}

	/**
	 * A null token does nothing; otherwise the keyboard for that window is hidden unless it was
	 * forced open.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断是否需要隐藏软键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when v is an EditText and the event point lies outside its window
		// rectangle; any other view gives false.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// Comparisons are strict, so a point on an edge counts as outside; e.g. an EditText at
			// (10, 100) sized 200x50 gives right 210 and bottom 150, and a touch at (5, 120)
			// returns true.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	/**
	 * 取消loading界面
	 */
	public void dismissLoadingDialog() {
		// Nulling the field makes the next showLoadingDialog build a fresh dialog with its own
		// message instead of reusing this one.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;// 释放内存
		}
	}

	/**
	 * Nulling forces the next showPopupWindow or updatePopupData to build a new popup with both
	 * listeners attached.
	 */
	public void dismissPopupWindow() {
		if (mTitleMenuPopu != null) {
			mTitleMenuPopu.dismiss();
			mTitleMenuPopu = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Passes every touch straight to the default dispatch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this pair replaces the default close animation, the reverse
		// of the pair used when starting activities.
		overridePendingTransition(R.anim.wuba_enter_scale_anim, R.anim.wuba_exit_trans_anim);
	}

	public MisTitleBar getTitleBar() {
		return mTitleBar;
	}

	public void hideSoftInput() {
		// With no focused view getCurrentFocus returns null and the resulting exception is caught
		// and printed, so the call then does nothing.
		try {
			InputMethodManager controlManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (controlManager.isActive())
				controlManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideViewBackground(Context context) {
		if (mViewBg != null) {
			// Acts only when visible, so repeated calls don't restart the hide animation.
			if (mViewBg.getVisibility() == View.VISIBLE) {
				Animation hide = AnimationUtils.loadAnimation(context,
						R.anim.wuba_view_hide);
				mViewBg.startAnimation(hide);
				mViewBg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tint is applied before any views are built.
		if(mHandleStatusColor) {
			handleStatusBarColor();
		}

		mInflater = LayoutInflater.from(this);
		mLayoutParamsFF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mLayoutParamsFW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParamsWF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mLayoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Title bar is added first; the content and both overlays are placed below it through its
		// id.
		mTitleBar = new MisTitleBar(this);
		mBaseLayout = new RelativeLayout(this);
		mBaseLayout.setBackgroundColor(getResources().getColor(R.color.white));

		mContentLayout = new RelativeLayout(this);
		mContentLayout.setPadding(0, 0, 0, 0);

		mErrorLayout = new LinearLayout(this);
		mErrorLayout.setPadding(0, 0, 0, 0);
		mErrorLayout.setOrientation(LinearLayout.VERTICAL);
		mErrorLayout.setLayoutParams(mLayoutParamsFF);
		mErrorLayout.setBackgroundResource(R.drawable.wuba_empty_list_background);
		mErrorLayout.setGravity(Gravity.CENTER);

		mViewBg = new LinearLayout(this);
		mViewBg.setBackgroundResource(R.drawable.wuba_view_background);
		mViewBg.setOrientation(LinearLayout.VERTICAL);
		mViewBg.setLayoutParams(mLayoutParamsFF);
		mViewBg.setPadding(0, 0, 0, 0);

		mBaseLayout.addView(mTitleBar, mLayoutParamsFW);
		// Content height wraps its child, while the two overlay layers share emptyLayoutParams and
		// fill all space under the title bar.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, mTitleBar.getId());
		mBaseLayout.addView(mContentLayout, contentLayoutParams);
		RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		emptyLayoutParams.addRule(RelativeLayout.BELOW, mTitleBar.getId());
		mBaseLayout.addView(mErrorLayout, emptyLayoutParams);
		// Added last so the dimming layer draws over the content and the error layer.
		mBaseLayout.addView(mViewBg, emptyLayoutParams);
		mErrorLayout.setVisibility(View.GONE);
		mViewBg.setVisibility(View.GONE);
		// The frame becomes the window content; subclasses put their UI in through
		// setCRMContentView, since a plain setContentView would replace the whole frame.
		setContentView(mBaseLayout, mLayoutParamsFF);
		setTheme(R.style.DefaultLightTheme);
	}

	/**
	 * 点击取消按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * 点击取消按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Serializable serializable) {

	}

	/**
	 * 点击中间个按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * 点击中间个按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onNeutralButtonClicked(int requestCode, Serializable serializable) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume report so the analytics session spans only the time the screen
		// is in front.
		MobclickAgent.onPause(this);
	}

	/**
	 * 点击确定按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Handles the confirm button of dialogs raised by NetErrorCallback; any other request code
		// does nothing, so subclasses can override and call super.
		boolean finish = false;
		switch (requestCode) {
		// 返回登录界面
		case LOGIN_OVER:
			// The stored token is removed before the tab screen is restarted with the "finish"
			// action.
			PrefsUtil.remove("com.dortefen.crm.token");
			Intent tabIntent = new Intent(this, ClientTabActivity.class);
			tabIntent.setAction("finish");
			// CLEAR_TOP removes activities stacked above an existing ClientTabActivity, and
			// NEW_TASK lets the start work from this context.
			tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(tabIntent);
			finish = true;
			break;
		case SERVER_UPDATE:
			Intent updateIntent = new Intent(this, ClientTabActivity.class);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(updateIntent);
			finish = true;
			break;
		default:
			break;
		}
		if (finish) {
			// Goes through this class's finish override, so the close animation plays.
			finish();
		}
	}

	/**
	 * 点击确定按钮回调
	 *
	 * @param requestCode
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode, Serializable serializable) {
		// OPP_BOUNDED is the request code of the dialog from showOppBoundedDialog, which sets the
		// jid as its extra; the value is turned into a string and passed to viewPersonInfo.
		switch (requestCode) {
			case OPP_BOUNDED:
				MXAPI.getInstance(BaseActivity.this).viewPersonInfo(serializable.toString());
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setCRMContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own params; the View overload then
		// applies fill-parent params.
		View view = mInflater.inflate(layoutResID, null);
		setCRMContentView(view);
	}

	public void setCRMContentView(View view) {
		// Clearing first means each call replaces the earlier content rather than stacking on it.
		mContentLayout.removeAllViews(); // =>加载界面内容
		mContentLayout.addView(view, mLayoutParamsFF);
	}

	protected void setHandleStatusColor(boolean handleStatusColor) {
		// Only takes effect before this class's onCreate runs.
		this.mHandleStatusColor = handleStatusColor;
	}

	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener l) {
		this.mMenuItemSelectedListener = l;
	}

	protected void showAletDialog(int warnNoticePindaoId) {
		// One-button dialog with title and confirm text from resources and no request code; a
		// missing resource is caught and printed, and no dialog is shown.
		try {
			String title = getResources().getString(R.string.dialog_title);
			String rightStr = getResources().getString(R.string.confirm);
			String content = getResources().getString(warnNoticePindaoId);
			SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
					BaseActivity.this, getSupportFragmentManager());
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setPositiveButtonText(rightStr);
			builder.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹提示框
	 * @param title 标题
	 * @param content 内容
	 * @param leftStr 左边按钮
	 * @param rightStr 右边按钮
	 * @param requestCode 请求code
	 */
	protected void showAletDialog(int title, int content, int leftStr,
			int rightStr, int requestCode) {
		// leftStr becomes the positive button and rightStr the negative one; e.g.
		// showAletDialog(t, c, R.string.confirm, 0, LOGIN_OVER) shows only a confirm button whose
		// click runs the LOGIN_OVER branch.
		String mTitle = getStringById(title);
		String mContent = getStringById(content);
		String mLeftStr = getStringById(leftStr);
		String mRightStr = getStringById(rightStr);
		SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
				BaseActivity.this, getSupportFragmentManager());
		builder.setTitle(mTitle);
		builder.setMessage(mContent);
		if (!TextUtils.isEmpty(mLeftStr)) {
			builder.setPositiveButtonText(mLeftStr);
		}
		if (!TextUtils.isEmpty(mRightStr)) {
			builder.setNegativeButtonText(mRightStr);
		}
		builder.setRequestCode(requestCode).show();

	}

	protected void showAletDialog(String title, String content, String leftStr, String rightStr, int requestCode) {
		// Same as the int version but with literal text; null or empty button text leaves that
		// button out.
		SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
				BaseActivity.this, getSupportFragmentManager());
		builder.setTitle(title);
		builder.setMessage(content);
		if (!TextUtils.isEmpty(leftStr)) {
			builder.setPositiveButtonText(leftStr);
		}
		if (!TextUtils.isEmpty(rightStr)) {
			builder.setNegativeButtonText(rightStr);
		}
		builder.setRequestCode(requestCode).show();

	}

	public void showLoadingDialog() {
		// An existing dialog is reused unchanged, so after showLoadingDialog(msgId) without a
		// dismiss, this call shows that earlier message again.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog.Builder(this).setMessage("")
					.create();
		}
		mLoadingDialog.show();
	}

	/**
	 * 显示loading界面
	 * 
	 * @param msgId
	 */
	public void showLoadingDialog(int msgId) {
		// msgId is used only when a new dialog is built; a reused dialog keeps its old message.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog.Builder(this).setMessage(
					getResources().getString(msgId)).create();
		}
		mLoadingDialog.show();
	}

	/**
	 *
	 * @param message
	 * @param cancelable
	 * @param cancelListener
	 */
	public void showLoadingDialog(int message, boolean cancelable, View.OnClickListener cancelListener) {
		// A new dialog is built only when none exists or the current one is hidden; if one is
		// already showing, the call changes nothing, including its message and cancel settings.
		if(mLoadingDialog == null || !mLoadingDialog.isShowing()) {
			mLoadingDialog = new LoadingDialog.Builder(this)
					.setMessage(getResources().getString(message))
					.setCancelListener(cancelListener)
					.setCancelable(cancelable)
					.create();
			mLoadingDialog.show();
		}
	}

	public void showLoadingDialog(String message) {
		// Always replaces the dialog: any old one is dismissed, so the given message is shown.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = new LoadingDialog.Builder(this).setMessage(message)
				.create();
		mLoadingDialog.show();
	}

	public void showOppBoundedDialog(String name, String jid) {
		SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
				BaseActivity.this, getSupportFragmentManager());
		// OPP_BOUNDED routes the positive click to onPositiveButtonClicked(int, Serializable),
		// with the jid passed as the extra.
		builder.setTitle("温馨提示").setMessage("该商机已被"+name+"绑定")
				.setPositiveButtonText("联系他").setNegativeButtonText("取消")
				.setExtra(jid)
				.setRequestCode(OPP_BOUNDED).show();
	}

	/**
	 * 设置popwindow的布局 首选中项位置和点击回调
	 * 
	 * @param list
	 * @param id
	 */
	public void showPopupWindow(int id, List<String> list) {
		// The first call builds the popup anchored to the title bar with both listeners; later
		// calls only swap the list and the selected index, keeping the first anchor.
		if (mTitleMenuPopu == null) {
			mTitleMenuPopu = new MenuPopWindow(this, mTitleBar, list);
			mTitleMenuPopu.setItemClickCallback(mOnItemClickListener);
			mTitleMenuPopu.setOnDismissListener(mOnDismissListener);
			mTitleMenuPopu.setSelectedIndex(id);
			mTitleMenuPopu.show();
		} else {
			mTitleMenuPopu.setMenuList(list);
			mTitleMenuPopu.setSelectedIndex(id);
			mTitleMenuPopu.show();
		}
	}

	public void showSoftInput() {
		InputMethodManager controlManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard, so calling it while the keyboard is showing can hide it.
		controlManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showViewBackground(Context context) {
		if (mViewBg != null) {
			// Acts only when hidden, so repeated calls don't restart the show animation.
			if (mViewBg.getVisibility() == View.GONE) {
				Animation show = AnimationUtils.loadAnimation(context,
						R.anim.wuba_view_show);
				mViewBg.startAnimation(show);
				mViewBg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this activity and its subclasses gets this transition pair, applied
		// after the start so it replaces the default.
		overridePendingTransition(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
	}

	public void toastByStringId(int resId) {
		try {
			// A missing resource is caught and printed, and no toast appears.
			String str = getResources().getString(resId);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置popwindow的布局 首选中项位置和点击回调
	 * 
	 * @param id
	 */
	public void updatePopupData(int id, ViewGroup view) {

		// Like showPopupWindow but anchored to the given view, fed from mMenuList and never shown
		// here; once the popup exists, the view argument is ignored.
		if (mTitleMenuPopu == null) {
			mTitleMenuPopu = new MenuPopWindow(this, view, mMenuList);
			mTitleMenuPopu.setItemClickCallback(mOnItemClickListener);
			mTitleMenuPopu.setOnDismissListener(mOnDismissListener);
			mTitleMenuPopu.setSelectedIndex(id);
		} else {
			mTitleMenuPopu.setMenuList(mMenuList);
			mTitleMenuPopu.setSelectedIndex(id);
		}
	}

	/**
	 * 菜单点击事件回调
	 */
	private MenuPopWindow.OnMenuItemClickListener mOnItemClickListener = new MenuPopWindow.OnMenuItemClickListener() {
		// 修改菜单收拢后的的状态 和 选中的数据
		@Override
		public void onMenuItemClick(View view, String value, int id) {
			// The field is cleared before the listener runs, so the listener can open a fresh
			// popup; mSelectId is set first so the listener can read the new id.
			dismissPopupWindow();
			mSelectId = id;
			if (mMenuItemSelectedListener != null) {
				mMenuItemSelectedListener.onItemSelected(view, value, id);
			}
		}

	};
	/**
	 * 菜单收拢回调
	 */
	private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
		// 修改菜单收拢后的的状态 和 选中的数据
		@Override
		public void onDismiss() {
			// Turns the title bar arrow back and fades out the dimming layer when the menu closes.
			mTitleBar.startArrawAnim(true);
			hideViewBackground(BaseActivity.this);
		}

	};

	/**
	 * 报错的回调
	 */
	public class NetErrorCallback implements NetCallback {

		/**
		 * UI work for each error is posted here rather than run on the calling thread.
		 */
		private Handler handler;

		public NetErrorCallback(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onException(final Exception e) {
			// Order matters: ConnectTimeoutException and SocketException are IOException
			// subclasses and Volley's NoConnectionError extends NetworkError, so the narrower
			// types are tested first; an exception matching no branch posts nothing.
			if (e instanceof ConnectTimeoutException) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "连接超时，请稍后重试！", false);
					}
				});
			} else if (e instanceof SocketException) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "服务连接异常，请稍后重试！", false);
					}
				});
			} else if (e instanceof IOException) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "数据传输异常，请稍后重试！", false);
					}
				});
			} else if (e instanceof NoConnectionError) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "网络异常，请检查网络", false);
					}
				});
			} else if (e instanceof TimeoutError) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "连接超时，请稍后重试！", false);
					}
				});
			} else if (e instanceof ServerError) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "服务连接异常，请稍后重试！", false);
					}
				});
			} else if (e instanceof ParseError) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "数据错误，请稍后重试！", false);
					}
				});
			} else if (e instanceof NetworkError) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Context mContext = BaseActivity.this
								.getApplicationContext();
						ToastUtil.show(mContext, "网络异常，请检查网络", false);
					}
				});
			}else if(e instanceof BusinessError){
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The BusinessError message is parsed as JSON; res_code picks the
						// LOGIN_OVER dialog, the SERVER_UPDATE dialog or a plain toast of
						// res_message.
						JSONObject errorObj=JSON.parseObject(e.getMessage());
						String code=errorObj.getString("res_code");
						if(code.equals("-1008039")){
							// 登录过期
							SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
									BaseActivity.this, getSupportFragmentManager());
							// The request code sends the confirm click to the LOGIN_OVER branch of
							// onPositiveButtonClicked.
							builder.setTitle("温馨提示").setMessage(errorObj.getString("res_message"))
									.setRequestCode(LOGIN_OVER).showAllowingStateLoss();
						}else if(code.equals("-1008051")){
							SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(
									BaseActivity.this, getSupportFragmentManager());
							// Neither an outside touch nor cancel can close this dialog, so it
							// stays until a button sends SERVER_UPDATE back.
							builder.setTitle("温馨提示").setMessage(errorObj.getString("res_message"))
									.setRequestCode(SERVER_UPDATE).setCancelableOnTouchOutside(false).setCancelable(false).showAllowingStateLoss();
						}else{
							ToastUtil.show(BaseActivity.this.getApplicationContext(),  errorObj.getString("res_message"), false);
						}
					}
					
				});
			}
			// Runs on the calling thread for every exception type, before the posted runnables
			// execute.
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}

}
