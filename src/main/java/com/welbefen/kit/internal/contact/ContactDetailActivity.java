/*
 * Shows another person's profile. onCreate reads the person id from the launching intent and the
 * signed-in identity id, then loadDetail asks ContactService for that person's detail; only when
 * that callback succeeds does initScreen fill in the title and the content area. The content area
 * is one LinearLayout whose single child is swapped between an account view, a message list and a
 * file list. When the detail-tab preference is on, the TabSwitcher picks which of the three is
 * shown; otherwise only the account view appears. The success callback sets the detail and the
 * follow and favourite flags that initScreen and the tab handler read later, and a failed load
 * closes the screen.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.FileClickMenu;
import com.welbefen.kit.PreferenceHelper;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.OnFileClickListener;

@SuppressLint("UseSparseArrays")
public class ContactDetailActivity extends BaseActivity {

    /**
     * Intent extra key holding the int id of the person to show; onCreate uses -999 when it is
     * absent.
     */
    public static final String EXTRA_PERSON_ID = "person_id";

    public static final String EXTRA_SEARCHED_PERSON_DETAIL = "searched_person_detail";

    private ContactDetailAccountScreen accountScreen = null;

    private DetailMessageScreen messageScreen = null;

    private DetailFileListScreen fileScreen = null;

    private ProgressBar firstloading;

    private TabSwitcher tabSwitcher;

    private ImageView nodata;

    /**
     * Id of the person shown, read from EXTRA_PERSON_ID in onCreate; compared with currentUserID
     * to choose the title and sent with every load.
     */
    private int personID = -999;

    /**
     * Assigned only in the load success callback; initScreen and the tab handler dereference it,
     * so neither may run before a successful load.
     */
    private WBPersonExtension personDetail = null;

    /**
     * Computed in the success callback and passed into the account view when it is first built.
     */
    private boolean isFollowing = false;

    private boolean isFavorite = false;

    /**
     * Holds one content view at a time: every switch calls removeAllViews before addView.
     */
    private LinearLayout contentContainer = null;

    private ImageButton titleLeftButton = null;

    private TextView titleName = null;

    private ContactService service = null;

    /**
     * Id of the signed-in identity from DataCache, sent as the viewer with the detail request and
     * compared against personID.
     */
    private int currentUserID = -999;

    /**
     * Shows the spinner, then requests the detail asynchronously; each callback branch hides the
     * spinner again.
     */
    private void loadDetail() {

        firstloading.setVisibility(View.VISIBLE);
        ApiCallback detailCallback = new ApiCallback(this) {

            @Override
            public void failure(MXError error) {

                // The spinner is hidden before the base class handles the error, then the activity
                // finishes because nothing can be shown without a detail.
                firstloading.setVisibility(View.GONE);
                super.failure(error);
                ContactDetailActivity.this.finish();
            }

            @Override
            public void success(Object data) {

                // Base handling runs first; the follow and favourite checks return their values
                // directly, so both flags are set before initScreen builds the account view that
                // receives them.
                super.success(data);
                personDetail = (WBPersonExtension) data;
                isFollowing = service.checkFollowing(ContactDetailActivity.this,
                                                        currentUserID, personID);
                isFavorite = service.checkFavorite(ContactDetailActivity.this, currentUserID,
                                                        personID);
                initScreen();
                firstloading.setVisibility(View.GONE);
            }
        };

        service.getPersonDetail(personID, currentUserID, detailCallback);
    }

    /**
     * Sets the title, attaches the tab handler when tabs are enabled, and then in every case
     * places the account view in the container as the initial content.
     */
    private void initScreen() {

        // Viewing one's own id shows a fixed account-info title instead of the person's name.
        if (personID == currentUserID) {
            titleName.setText(R.string.mx_more_current_account_info);
        } else {
            titleName.setText(personDetail.getName());
        }
        // One layout params instance, filling the container in both directions, is shared by all
        // three content views and captured by the tab listener.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT,
                                                LinearLayout.LayoutParams.FILL_PARENT);

        // The listener is attached only when the switcher exists and the preference is on;
        // initView hides the switcher when the preference is off.
        if (tabSwitcher != null
            && PreferenceHelper.getInstance(this).isDetailTabEnabled()) {
            tabSwitcher.setOnItemClickLisener(new TabSwitcher.OnItemClickLisener() {

                @Override
                public void onItemClick(View v, int tabIndex) {

                    // The empty-state image and spinner are reset on each tab switch; the message
                    // and file screens receive both views and may show them again while loading.
                    nodata.setVisibility(View.GONE);
                    firstloading.setVisibility(View.GONE);
                    switch (tabIndex) {
                    case 0:
                        // The account view is built once and reused on later returns to tab 0, so
                        // it keeps the flags from the first load.
                        if (accountScreen == null) {
                            accountScreen = new ContactDetailAccountScreen(
                                                                ContactDetailActivity.this,
                                                                personDetail,
                                                                isFollowing,
                                                                isFavorite);
                        }
                        contentContainer.removeAllViews();
                        contentContainer.addView(accountScreen, lp);
                        break;
                    case 1:
                        // Unlike the account view, the message screen is rebuilt and reloaded with
                        // the person's message list on each tap of tab 1; the field is replaced,
                        // so onActivityResult always works on the latest instance.
                        messageScreen = new DetailMessageScreen(
                                                                ContactDetailActivity.this,
                                                                firstloading,
                                                                nodata);
                        messageScreen
                                        .loadData(
                                                                personID,
                                                                MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST);
                        contentContainer.removeAllViews();
                        contentContainer.addView(messageScreen, lp);
                        break;
                    case 2:
                        // Rebuilt on each tap of tab 2 and loaded with the files owned by this
                        // person.
                        fileScreen = new DetailFileListScreen(
                                                                ContactDetailActivity.this,
                                                                firstloading,
                                                                nodata);
                        fileScreen
                                        .setOnFileClickListener(new OnFileClickListener() {

                                            @Override
                                            public void onFileClick(
                                                                                            final ProgressBar bar,
                                                                                            final FilePO po) {

                                                // A new menu is built for each file tap; its
                                                // download action hands the tapped row's progress
                                                // bar and file back to the file screen.
                                                final FileClickMenu menu = new FileClickMenu(
                                                                                        ContactDetailActivity.this,
                                                                                        po);
                                                menu
                                                                .setDownloadListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(
                                                                                                    View v) {

                                                                        fileScreen
                                                                                        .downloadFile(
                                                                                                                                        bar,
                                                                                                                                        po);

                                                                    }
                                                                });
                                                // Shown only when not already visible, anchored to
                                                // the bottom of the file screen and raised by the
                                                // offset AppUtils computes.
                                                if (!menu.isShowing()) {
                                                    menu
                                                                    .showAtLocation(
                                                                                                    fileScreen,
                                                                                                    Gravity.BOTTOM,
                                                                                                    0,
                                                                                                        AppUtils.getBottomOffset(ContactDetailActivity.this));
                                                }
                                            }
                                        });
                        fileScreen
                                        .loadData(
                                                                personID,
                                                                FileQueryType.FILE_OWN_BY_USERS);
                        contentContainer.removeAllViews();
                        contentContainer.addView(fileScreen, lp);
                        break;
                    }
                }
            });
        }

        // Initial content: an account view built earlier is reused, otherwise one is built from
        // the loaded detail and flags.
        if (accountScreen == null) {
            accountScreen = new ContactDetailAccountScreen(this, personDetail,
                                                    isFollowing, isFavorite);
        }
        contentContainer.removeAllViews();
        contentContainer.addView(accountScreen, lp);
    }

    /**
     * Binds the title bar, tab switcher, empty-state image and spinner; must run before
     * loadDetail, which shows firstloading immediately.
     */
    private void initView() {

        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        tabSwitcher = (TabSwitcher) findViewById(R.id.person_detail_switcher);
        // The same preference checked in initScreen; hiding the switcher here keeps it out of view
        // when no tab listener will be attached.
        if (PreferenceHelper.getInstance(this).isDetailTabEnabled()) {
            tabSwitcher.setVisibility(View.VISIBLE);
        } else {
            tabSwitcher.setVisibility(View.GONE);
        }
        nodata = (ImageView) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    /**
     * Results reach the shared message handler only after the message tab has been opened at least
     * once, using that screen's list, adapter and list view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (messageScreen != null) {
            AppUtils.onMessageActivityResult(this, messageScreen.getMessageList(), messageScreen
                                                            .getAdapter(), requestCode, resultCode, data, messageScreen
                                                            .getListView());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_switch_detail);
        contentContainer = (LinearLayout) findViewById(R.id.contact_detail_content);
        personID = getIntent().getIntExtra(EXTRA_PERSON_ID, -999);
        // Reads the signed-in identity id from the DataCache singleton before any request is made.
        currentUserID = DataCache.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        service = new ContactService();
        // initView runs before loadDetail because the load uses firstloading at once and its
        // callbacks use titleName and the other bound views.
        initView();
        loadDetail();
    }

    /**
     * Back finishes the activity and reports the key as consumed; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
}
