/*
 * Shows the current identity's VIP contacts. A tap opens a contact's detail, a long press removes
 * VIP status, and a letter side bar jumps through the list. Each resume reloads the list from the
 * contact service's local store. The first load in each activity instance also syncs with the
 * server, passing the cached person ids, and a successful sync reloads again from that store.
 * After a load, onLoad maps each first letter to its earliest list position, which the side bar's
 * touch handler uses to scroll. Search text changes go through a Handler with a 500 ms debounce,
 * and clearing the text reloads the list.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.R;
import com.welbefen.kit.ShortPinyinComparator;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.VipContactAdapter;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("UseSparseArrays")
public class VipContactActivity extends BaseActivity {

	/**
	 * The same list instance is handed to the adapter in onCreate and is only cleared and refilled
	 * in place before the adapter is notified, so assigning a new list here would detach it from
	 * what the list view shows.
	 */
	private List<ContactPeople> contactList = new ArrayList<ContactPeople>();
	private ListView listView = null;
	private EditText searchView = null;
	private ImageButton leftbutton = null;
	private ImageView removeIcon = null;
	private ProgressBar firstloading = null;
	private TextView noDataView = null;
	private LinearLayout indexBar = null;
	private Handler searchHandler = null;
	/**
	 * Time in ms of the last non-blank text change; a change within 500 ms of it cancels the
	 * pending search message.
	 */
	private long searchTimestamp = 0;
	private ContactService service = null;
	private UserAccount currentUserInfo;
	/**
	 * Static, so one single-thread executor is shared by every instance of this activity and its
	 * tasks run one at a time.
	 */
	private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private VipContactAdapter listAdapter = null;
	/**
	 * Becomes true once a server sync has finished, whether it succeeded or failed; until then
	 * loadData starts a sync. With no network it stays false, so the next resume tries again.
	 */
	private boolean isInitLoaded = false;
	/**
	 * The 27 side-bar entries; a touch's y position divided by indexHeight picks one of them by
	 * array index.
	 */
	private String[] indexData = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Pixel height of one side-bar entry, the bar height divided by 27; it stays 0 until the bar
	 * has been laid out.
	 */
	private int indexHeight = 0;
	/**
	 * Maps a first letter of short pinyin to the first position in contactList that has it; onLoad
	 * rebuilds it after each load.
	 */
	private Map<String, Integer> indexSelector = new HashMap<String, Integer>();
	private LinearLayout indexContainer = null;

	private TextView show_head_toast_text = null;

	private void addListClickListener() {
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the list size has no contact behind it and is ignored.
				if (position != contactList.size()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(VipContactActivity.this);
					final ContactPeople contact = contactList.get(position);
					builder.setMessage(R.string.mx_ask_delete_vip);
					builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The server call runs first. Only when it succeeds is the contact
							// removed from the local store and the list rebuilt from that store by
							// loadData.
							service.setVip(false, contact.getPerson_id(), new ApiCallback(VipContactActivity.this) {

								public void success(Object result) {
									service.removeVipContact(VipContactActivity.this, currentUserInfo.getCurrentIdentity().getId(),
											contact.getPerson_id());
									
									loadData();
								}

							});
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				// Consuming the long press keeps the item click listener from firing as well.
				return true;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != contactList.size()) {
					ContactPeople contactPeople = contactList.get(position);

					loadPersonDetail(contactPeople.getPerson_id());
				}
			}

		});
	}

	/**
	 * Rebuilds the 27 letter views, each exactly indexHeight pixels tall, so that a touch's y
	 * divided by indexHeight lands on the letter drawn at that spot.
	 */
	private void getIndexView() {
		if (indexData != null) {
			indexBar.removeAllViews();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, indexHeight);

			for (int i = 0; i < indexData.length; i++) {
				TextView tempTextView = new TextView(this);
				tempTextView.setLayoutParams(params);

				tempTextView.setPadding(0, 0, 0, 0);
				tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.mx_contact_sidebar_font_size));
				tempTextView.setText(indexData[i]);
				indexBar.addView(tempTextView);
			}

			indexBar.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Example: with indexHeight 20, a touch at y = 95 gives floor(4.75) = 4, which
					// is "D". A touch above the bar gives a negative index and one far enough
					// below gives 27 or more; the range check skips both.
					int index = (int) Math.floor(event.getY() / indexHeight);
					if (index > -1 && index < indexData.length) {
						String key = indexData[index];
						if (indexSelector.containsKey(key)) {
							int pos = indexSelector.get(key);
							// The selector holds positions in contactList, so the list view's
							// header count is added to reach the matching list view row.
							if (listView.getHeaderViewsCount() > 0) {
								listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
							} else {
								listView.setSelectionFromTop(pos, 0);
							}
						} else {
							// "#" with no matching contacts still scrolls to the top. Any other
							// letter with no contacts leaves the list where it is but still shows
							// the letter overlay.
							if (key.equals("#")) {
								listView.setSelectionFromTop(0, 0);
							}
						}
						indexContainer.setVisibility(View.VISIBLE);
						show_head_toast_text.setText(indexData[index]);
					}

					// Only DOWN and UP change the bar's look; MOVE events still scroll above, so
					// dragging along the bar keeps jumping between letters.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
							break;
						case MotionEvent.ACTION_UP:
							indexBar.setBackgroundResource(0);
							indexContainer.setVisibility(View.GONE);
							break;

						default:
							break;
					}

					return true;
				}

			});
		}
	}

	/**
	 * A non-blank search is cleared first, which reloads the full list through the text watcher;
	 * only when the search is blank does back close the activity. The key is always reported as
	 * handled.
	 */
	private boolean handleBackKey() {
		if (searchView.getText().toString() != null && !"".equals(searchView.getText().toString().trim())) {
			searchView.setText("");
		} else {
			this.finish();
		}

		return true;
	}

	private void initSystemTitle() {
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackKey();
			}
		});

		TextView titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_vip_contact);

	}

	private void initView() {
		setContentView(R.layout.mx_vip_contacts);
		noDataView = (TextView) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		listView = (ListView) this.findViewById(R.id.contact_list);
		indexBar = (LinearLayout) this.findViewById(R.id.index_bar);
		indexContainer = (LinearLayout) this.findViewById(R.id.index);
		show_head_toast_text = (TextView) this.findViewById(R.id.show_head_toast_text);
		searchView = (EditText) findViewById(R.id.searchName);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes the keyboard's next and done actions so they do nothing here.
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
					return true;
				}
				return false;
			}

		});
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Blank text cancels any pending message and is sent at once, so the full list
				// comes back without the 500 ms wait.
				if (s.toString().trim().length() == 0) {
					removeIcon.setVisibility(View.GONE);
					searchHandler.removeMessages(0);
					Message msg = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessage(msg);
				} else {
					removeIcon.setVisibility(View.VISIBLE);
					long currentTimestamp = System.currentTimeMillis();
					// Debounce example: changes at t = 0 and t = 300 ms cancel the first message
					// and schedule one for t = 800. The text is handled only once typing has
					// paused for 500 ms.
					if (currentTimestamp - searchTimestamp < 500) {
						searchHandler.removeMessages(0);
					}

					searchTimestamp = currentTimestamp;
					Message msg = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessageDelayed(msg, 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		removeIcon = (ImageView) findViewById(R.id.remove_icon);

		removeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noDataView.setVisibility(View.GONE);
				searchView.setText("");

			}

		});

		// Each message carries the search text in obj. Blank text reloads the list through
		// loadData. Non-blank text runs a task on the shared executor that posts back to the UI
		// thread to show the loading indicator.
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String searchText = (String) msg.obj;

				if (searchText != null && searchText.trim().length() != 0) {

					mExecutor.submit(new Runnable() {

						@Override
						public void run() {
							try {
								// 显示loading框
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										firstloading.setVisibility(View.VISIBLE);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					loadData();
				}
			}
		};

		initSystemTitle();
	}

	private void loadData() {
		
		// Reads the VIP list for the current identity from the service's local store, with no
		// network call.
		List<ContactPeople> cacheVips = service.getVipContacts(this, currentUserInfo.getCurrentIdentity().getId());

		if (cacheVips == null || cacheVips.isEmpty()) {
			// An empty store after a sync means there are no VIPs, so the empty view is shown;
			// before any sync, the server is asked first.
			if (isInitLoaded) {
				contactList.clear();
				prepareViewData();
				onLoad();
			} else {
				syncVipContacts(null);
			}

		} else {
			contactList.clear();
			contactList.addAll(cacheVips);
			prepareViewData();

			// Cached contacts are already shown while the first sync runs with their ids.
			if (!isInitLoaded) {
				syncVipContacts(cacheVips);
			} else {
				onLoad();
			}
		}

	}

	private void loadPersonDetail(final int personId) {
		AppUtils.viewPersonDetail(VipContactActivity.this, personId);
	}

	private void onLoad() {
		// Example: if getFirstLetter returns A, A, B for three contacts, the map becomes A→0, B→2,
		// because a letter already present is not stored again.
		if (contactList != null && contactList.size() > 0) {
			this.noDataView.setVisibility(View.GONE);
			this.indexSelector.clear();
			for (int i = 0; i < contactList.size(); i++) {
				ContactPeople listItem = contactList.get(i);
				String key = StringUtils.getFirstLetter(listItem.getShort_pinyin());
				if (!this.indexSelector.keySet().contains(key)) {
					this.indexSelector.put(key, i);
				}

			}
			showIndexBar();

		} else {
			this.noDataView.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.GONE);
		}
	}

	private void prepareViewData() {
		if (contactList != null && !contactList.isEmpty()) {
			// Sorting in place before the adapter is notified keeps contactList positions equal to
			// list rows, which the letter positions built in onLoad rely on.
			Collections.sort(contactList, new ShortPinyinComparator());
		}
		listAdapter.notifyDataSetChanged();
	}

	private void showIndexBar() {
		// INVISIBLE, unlike GONE, keeps the bar in the layout so it gets a height; onLoad sets
		// GONE when the list is empty.
		indexBar.setVisibility(View.INVISIBLE);
		// Example: a 540 px bar gives 20 px per letter. A bar that is not yet measured, or shorter
		// than 27 px, gives 0, and the check is retried every second until the result is non-zero.
		indexHeight = indexBar.getHeight() / indexData.length;
		if (indexHeight > 0) {
			indexBar.setVisibility(View.VISIBLE);
			getIndexView();
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showIndexBar();
				}

			}, 1000);
		}
	}

	private void syncVipContacts(List<ContactPeople> cacheVips) {
		// Offline, the cached or empty list is shown without syncing, and isInitLoaded stays
		// false.
		if (!AppUtils.isNetworkConnected(VipContactActivity.this)) {
			onLoad();
			return;
		}
		// show loading view
		firstloading.setVisibility(View.VISIBLE);
		// The ids already cached are sent as strings; when nothing is cached the list is empty.
		List<String> vipIds = new ArrayList<String>();
		if (cacheVips != null && !cacheVips.isEmpty()) {
			for (ContactPeople vip : cacheVips) {
				vipIds.add(String.valueOf(vip.getPerson_id()));
			}
		}
		service.syncVipContacts(currentUserInfo.getCurrentIdentity().getId(), vipIds, new ApiCallback(this) {

			@Override
			public void success(Object result) {
				firstloading.setVisibility(View.GONE);
				// Set before loadData so the reload reads the synced store and goes to onLoad
				// instead of starting another sync.
				isInitLoaded = true;
				loadData();

			}

			@Override
			public void failure(MXError error) {
				// Marked as loaded even on failure, so later loads do not retry the sync; the list
				// already in contactList is shown.
				isInitLoaded = true;
				super.failure(error);
				firstloading.setVisibility(View.GONE);
				onLoad();
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because a window feature has to be requested before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentUserInfo = DataCache.getInstance().getCurrentUser();
		initView();
		// The service and adapter are created after the views. loadData needs both and first runs
		// from onResume, after onCreate has finished.
		service = new ContactService();
		listAdapter = new VipContactAdapter(this, contactList);
		listView.setAdapter(listAdapter);
		addListClickListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return handleBackKey();
			default:
				return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		loadData();
		super.onResume();
	}

}
