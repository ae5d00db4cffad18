/*
 * Binds a list of contact entries (people, departments and fixed option rows) into list rows for a
 * contacts screen, choosing one of three row layouts by entry type. getView creates or reuses a
 * row with its ViewHolder, then fills it according to the view mode: normal mode shows quick
 * email, SMS, call and chat buttons, while the choice modes show checkboxes or radio buttons
 * driven by the selectedContacts map and the disabled ids. Quick call, SMS and email clicks are
 * posted as messages to a Handler set by the owner, chat clicks open a conversation screen
 * directly, and department checkbox clicks are reported through DepartmentSelectListener. The
 * setters only store flags, which take effect when rows are next bound.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.IContact.ContactType;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity.CONTACT_STATE;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ContactAdapter extends BaseAdapter {
    /**
     * Used to inflate row layouts, read preferences and start the conversation activity.
     */
    private Context ctx;

    /**
     * The caller's list is kept by reference, so count, items and view types always reflect its
     * current contents.
     */
    private List<IContact> data = null;

    /**
     * One of the MXContactsActivity TYPE_CONTACT_* modes; it decides whether person rows show
     * quick action buttons or selection checkboxes.
     */
    private int viewMode = MXContactsActivity.TYPE_CONTACT_NORMAL;

    /**
     * Selected contacts, keyed by string; the lookups below scan the values by id, not by key. The
     * second constructor replaces this with the caller's own map, so selections made elsewhere
     * show on the next bind.
     */
    private Map<String, IContact> selectedContacts = new LinkedHashMap<String, IContact>();

    /**
     * Receives quick action messages from person rows; it must be set before a call, SMS or email
     * icon is clicked, because the click listeners use it without a null check.
     */
    private Handler handler;

    /**
     * Only the MAIN state shows alphabetical index letters above person rows.
     */
    private CONTACT_STATE contactState = CONTACT_STATE.MAIN;

    /**
     * When true, the current user's own row hides its checkbox in the multi choice modes other
     * than the group mode.
     */
    private boolean isForConversation = false;

    /**
     * Id of the logged in identity, read in the constructors; it hides quick actions on the user's
     * own row and becomes creator and current user of new draft conversations.
     */
    private int currentUserID = -1;

    /**
     * When true, person rows show the department name in place of the phone number, except in the
     * mail choice mode.
     */
    private boolean showDeptName = false;

    /**
     * Person ids, as strings, whose checkbox is drawn disabled in the multi choice modes.
     */
    private List<String> disabledIds = new ArrayList<String>();

    /**
     * Enables department checkboxes or radio buttons and hides the department drill-in arrow.
     */
    private boolean departmentSelectEnable = false;

    /**
     * Holder of the row being bound; getView sets it first and bindIndexLabel reads it, so
     * bindIndexLabel is only valid while getView is binding that row.
     */
    private ViewHolder currentHolder;

    /**
     * Notified when a department checkbox or radio button is toggled; a null listener means clicks
     * only change the icon.
     */
    private DepartmentSelectListener selectListener;

    /**
     * Requires a current user with a current identity in DataCache, since the identity id is read
     * here.
     */
    public ContactAdapter(Context ctx, List<IContact> data) {
        super();
        this.ctx = ctx;
        this.data = data;
        currentUserID = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Keeps the given map itself as the selection store, so it must not be null; isPersonSelected
     * and isDepartmentSelected iterate it on every person or department bind.
     */
    public ContactAdapter(Context ctx, List<IContact> data, int viewMode, Map<String, IContact> selectedContacts) {
        super();
        this.ctx = ctx;
        this.data = data;
        this.viewMode = viewMode;
        this.selectedContacts = selectedContacts;
        currentUserID = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    public void setSelectListener(DepartmentSelectListener listener) {
        this.selectListener = listener;
    }

    public void setContactState(CONTACT_STATE state) {
        this.contactState = state;
    }

    /**
     * Scans every selected entry and matches only PEOPLE entries by person id, so the cost grows
     * with the selection size and the map key plays no part.
     */
    public boolean isPersonSelected(int person_id) {
        Iterator<Entry<String, IContact>> iterator = selectedContacts.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, IContact> entry = iterator.next();
            IContact contact = entry.getValue();
            if (contact.getContactType() == ContactType.PEOPLE) {
                ContactPeople p = (ContactPeople) contact;
                if (p.getPerson_id() == person_id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same linear scan as isPersonSelected, but matches only DEPARTMENT entries by department id.
     */
    public boolean isDepartmentSelected(int dept_id) {
        Iterator<Entry<String, IContact>> iterator = selectedContacts.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, IContact> entry = iterator.next();
            IContact contact = entry.getValue();
            if (contact.getContactType() == ContactType.DEPARTMENT) {
                ContactDepartment d = (ContactDepartment) contact;
                if (d.getDept_id() == dept_id) {
                    return true;
                }
            }
        }
        return false;
    }

    public CONTACT_STATE getContactState() {
        return contactState;
    }

    public boolean isForConversation() {
        return isForConversation;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Maps each contact type to a distinct view type 0 to 7 so the list only hands back a recycled
     * row built for the same type; values must stay below getViewTypeCount. A type matching no
     * case falls back to 0, the person layout.
     */
    @Override
    public int getItemViewType(int position) {
        IContact contact = data.get(position);
        int viewType = 0;
        switch (contact.getContactType()) {
            case PEOPLE:
                viewType = 0;
                break;
            case DEPARTMENT:
                viewType = 1;
                break;
            case OPTION_COMPANY:
                viewType = 2;
                break;
            case OPTION_RECENT:
                viewType = 3;
                break;
            case OPTION_MULTICHAT:
                viewType = 4;
                break;
            case OPTION_SERVICE:
                viewType = 5;
                break;
            case OPTION_VIP:
                viewType = 6;
                break;
            case OPTION_CUSTOM:
                viewType = 7;
                break;
        }
        return viewType;
    }

    // Shows the index letter only on the first person of each letter group in the main state.
    private void bindIndexLabel(ContactPeople people, int position) {
        // Example: with earlier rows of index letter A and this row's letter also A, the label is
        // hidden; if this row's letter is B it is shown with B. Rows with a null or empty short
        // pinyin never show a label.
        int visibility = View.VISIBLE;
        String label = null;
        if (contactState != CONTACT_STATE.MAIN) {
            visibility = View.GONE;
        } else {
            // prevLabel starts as a single space, so the first row, or a row after a non person
            // entry, shows its letter unless that letter is itself a space.
            String currentLabel = "", prevLabel = " ";
            if ((people.getShort_pinyin() == null || "".equals(people.getShort_pinyin()))) {
                visibility = View.GONE;
            } else {
                currentLabel = StringUtils.getFirstLetter(people.getShort_pinyin());
                IContact prev = position - 1 >= 0 ? data.get(position - 1) : null;
                if (prev != null && prev instanceof ContactPeople) {
                    ContactPeople prevPeople = (ContactPeople) prev;
                    // A ContactPeople whose type is not PEOPLE sets prevLabel to null, which
                    // forces the label to show.
                    if (prevPeople.getContactType() == ContactType.PEOPLE) {
                        prevLabel = StringUtils.getFirstLetter(prevPeople.getShort_pinyin());
                    } else {
                        prevLabel = null;
                    }
                }
                if (prevLabel != null && prevLabel.equals(currentLabel)) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                label = currentLabel;
            }
        }

        // Visibility is set on every bind because a recycled row may still show the label from its
        // previous contact.
        currentHolder.indexLabel.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            currentHolder.indexLabel.setText(label);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null if creating the row fails before a view is assigned; that null is what both
        // catch paths return.
        View view = null;
        try {
            IContact contact = data.get(position);

            // A recycled row already carries its holder as tag; this relies on getItemViewType so
            // the holder has the fields for this contact's type.
            if (convertView != null) {
                view = convertView;
                currentHolder = (ViewHolder) view.getTag();
            } else {
                // Each layout fills only its own holder fields; the rest stay null, so a holder
                // must only ever be bound to its own contact type.
                currentHolder = new ViewHolder();
                switch (contact.getContactType()) {
                    case PEOPLE:
                        view = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_person_item, null);
                        currentHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                        currentHolder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);

                        currentHolder.emailIcon = (ImageView) view.findViewById(R.id.email_icon);
                        currentHolder.smsIcon = (ImageView) view.findViewById(R.id.sms_icon);
                        currentHolder.callIcon = (ImageView) view.findViewById(R.id.call_icon);
                        currentHolder.chatIcon = (ImageView) view.findViewById(R.id.chat_icon);
                        currentHolder.cellNumView = (TextView) view.findViewById(R.id.cell_num);
                        currentHolder.nameView = (TextView) view.findViewById(R.id.name);
                        currentHolder.indexLabel = (TextView) view.findViewById(R.id.index_label);
                        currentHolder.deptView = (TextView) view.findViewById(R.id.department);
                        currentHolder.mailAddressView = (TextView) view.findViewById(R.id.mail_address);
                        break;
                    case DEPARTMENT:
                        view = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_dept_item, null);
                        currentHolder.nameView = (TextView) view.findViewById(R.id.name);
                        currentHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                        currentHolder.arrowRight = (ImageView) view.findViewById(R.id.arrow_right);
                        currentHolder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
                        // The checkbox and radio tags hold the drawable id of their current state;
                        // the click listeners read them to decide which way to toggle, so they
                        // need a value before the first click.
                        currentHolder.selectIcon.setTag(R.drawable.mx_icon_checkbox_normal);
                        currentHolder.selectIconSingle = (ImageView) view.findViewById(R.id.selectIconSingle);
                        currentHolder.selectIconSingle.setTag(R.drawable.mx_radio_button_unchecked);
                        break;
                    case OPTION_COMPANY:
                    case OPTION_RECENT:
                    case OPTION_MULTICHAT:
                    case OPTION_SERVICE:
                    case OPTION_VIP:
                    case OPTION_CUSTOM:
                        view = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_option_item, null);
                        currentHolder.nameView = (TextView) view.findViewById(R.id.option_name);
                        currentHolder.avatar = (ImageView) view.findViewById(R.id.option_icon);
                        break;
                }
                view.setTag(currentHolder);
            }

            // From here every row is rebound in full, since a recycled row keeps text, icons,
            // visibility and listeners from the contact it showed before.
            ImageLoader imageLoader = ImageLoader.getInstance();
            switch (contact.getContactType()) {
                case PEOPLE:
                    final ContactPeople people = (ContactPeople) contact;
                    currentHolder.nameView.setText(people.getPerson_name());
                    // A null avatar URL falls back to the bundled default avatar drawable, loaded
                    // through the same image loader.
                    if (people.getAvatar_url() != null) {
                        imageLoader.displayImage(people.getAvatar_url(), currentHolder.avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
                    } else {
                        imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_default_icon_avatar),
                                currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                                AppConstants.IMAGE_LOADING_LISTENER);
                    }

                    // Reset on every bind; only the mail choice mode turns the mail address back
                    // on further down.
                    currentHolder.mailAddressView.setVisibility(View.GONE);
                    currentHolder.smsIcon.setEnabled(false);
                    currentHolder.callIcon.setEnabled(false);
                    // SMS and call icons are enabled only when the call phones string is non-null
                    // and non-empty.
                    String callPhones = people.getCall_phones();
                    if (callPhones != null && !"".equals(callPhones)) {
                        currentHolder.smsIcon.setEnabled(true);
                        currentHolder.callIcon.setEnabled(true);
                    }

                    currentHolder.emailIcon.setEnabled(false);
                    String email = people.getEmail();
                    String emailExts = people.getEmail_exts();
                    if (emailExts != null && !"".equals(emailExts)) {
                        String[] mails = emailExts.split(";");
                        if (mails.length > 0) {
                            for (int i = 0; i < mails.length; i++) {
                                if(StringUtils.isEmail(mails[i])){
                                    currentHolder.emailIcon.setEnabled(true);
                                    break;
                                }
                            }
                        }
                    }else if(email != null && !"".equals(email) && StringUtils.isEmail(email)){
                        currentHolder.emailIcon.setEnabled(true);
                    }

                    if (showDeptName && viewMode != MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL) {
                        currentHolder.deptView.setVisibility(View.VISIBLE);
                        currentHolder.cellNumView.setVisibility(View.GONE);
                        currentHolder.deptView.setText(people.getDept_name());
                    } else {
                        currentHolder.deptView.setVisibility(View.GONE);
                        currentHolder.cellNumView.setVisibility(View.VISIBLE);
                        // Cleared first so a recycled row never keeps the previous contact's
                        // number when this one has none.
                        currentHolder.cellNumView.setText("");
                        String single_mobile_phone = people.getMobile_number();
                        // Prefers the mobile number (ignoring whitespace-only values), else the
                        // first entry of call phones; for example "111;222" shows 111.
                        if (single_mobile_phone != null && !"".equals(single_mobile_phone.trim())) {
                            currentHolder.cellNumView.setText(single_mobile_phone);
                        } else if (callPhones != null && !"".equals(callPhones)) {
                            String[] phones = callPhones.split(";");
                            if (phones.length > 0) {
                                currentHolder.cellNumView.setText(phones[0]);
                            }
                        }
                        String cellNum = currentHolder.cellNumView.getText().toString();
                        // The formatting check runs on the mobile number field, so a number taken
                        // from the call phones list is shown unchanged unless the mobile field
                        // also passes isChinesePhoneNumber.
                        if(!TextUtils.isEmpty(cellNum) && StringUtils.isChinesePhoneNumber(single_mobile_phone)){
                            currentHolder.cellNumView.setText(AppUtils.formatPhoneNumber(cellNum));
                        }else{
                            currentHolder.cellNumView.setText(cellNum);
                        }

                    }

                    // Must run after currentHolder is set for this row, since it writes to that
                    // holder's index label.
                    bindIndexLabel(people, position);
                    switch (viewMode) {
                        case MXContactsActivity.TYPE_CONTACT_NORMAL:
                            // All quick icons are hidden first and only those allowed below are
                            // shown again, so a recycled row cannot keep icons from another
                            // contact.
                            currentHolder.emailIcon.setVisibility(View.GONE);
                            currentHolder.smsIcon.setVisibility(View.GONE);
                            currentHolder.callIcon.setVisibility(View.GONE);
                            currentHolder.chatIcon.setVisibility(View.GONE);

                            // The user's own row gets no quick action buttons.
                            if (people.getPerson_id() != currentUserID) {
                                // Email and chat need both the contact manager's quick button
                                // switch and the user preference; SMS and call need only the
                                // manager switch.
                                if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && PreferenceHelper.getInstance(ctx).isMailEnabled()) {
                                    currentHolder.emailIcon.setVisibility(View.VISIBLE);
                                    currentHolder.emailIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Message codes: what 2 is email, 1 is SMS and 0 is
                                            // call, each with the row position as a string in obj;
                                            // the handler resolves the contact from that position.
                                            Message message = handler.obtainMessage(2,
                                                    String.valueOf(position));
                                            handler.sendMessage(message);
                                        }
                                    });
                                }
                                if (MXUIEngine.getInstance().getContactManager().isQuickBtnSMSEnable()) {
                                    currentHolder.smsIcon.setVisibility(View.VISIBLE);
                                    currentHolder.smsIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Message message = handler.obtainMessage(1,
                                                    String.valueOf(position));
                                            handler.sendMessage(message);
                                        }
                                    });
                                }
                                if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
                                    currentHolder.callIcon.setVisibility(View.VISIBLE);
                                    currentHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Message message = handler.obtainMessage(0,
                                                    String.valueOf(position));
                                            handler.sendMessage(message);
                                        }
                                    });
                                }
                                if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && PreferenceHelper.getInstance(ctx).isChatEnabled()) {
                                    currentHolder.chatIcon.setVisibility(View.VISIBLE);
                                    currentHolder.chatIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(ctx, ConversationActivity.class);
                                            // Reuses an existing one to one conversation between
                                            // this person and the current user if the store finds
                                            // one; otherwise a new draft is built.
                                            Conversation existConv = DBStoreHelper.getInstance(ctx).findConversationByGraph(people.getPerson_id(), currentUserID, null);
                                            if (existConv != null) {
                                                intent.putExtra("conversation_object", existConv);
                                                AppUtils.prepareConversationIntent(ctx, existConv, intent);
                                            } else {
                                                // Caches the person before building the draft, so
                                                // the conversation screen can resolve this
                                                // interlocutor's details.
                                                CachePersonManager.getInstance(ctx).cachePerson(people);
                                                Conversation conv = new Conversation();
                                                conv.setMulti_user("false");
                                                conv.setInterlocutor_user_ids(String.valueOf(people.getPerson_id()));
                                                conv.setCreator_id(currentUserID);
                                                conv.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                                                conv.setDraft("true");
                                                conv.setTop_at("");
                                                conv.setCurrent_user_id(currentUserID);
                                                // The draft's id is its own hash code until a real
                                                // id is assigned elsewhere.
                                                conv.setConversation_id(conv.hashCode());
                                                intent.putExtra("conversation_object", conv);
                                            }
                                            // Marks the conversation screen as opened from the
                                            // contacts list.
                                            intent.putExtra("conversation_back", true);
                                            ctx.startActivity(intent);
                                        }
                                    });
                                }
                            }
                            break;
                        case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE:
                        case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
                        case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
                        case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
                            // show the mail address instead of the cell number
                            if(viewMode == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL){
                                currentHolder.mailAddressView.setVisibility(View.VISIBLE);
                                currentHolder.mailAddressView.setText(people.getEmail());
                                currentHolder.cellNumView.setVisibility(View.GONE);
                            }

                            currentHolder.emailIcon.setVisibility(View.GONE);
                            currentHolder.smsIcon.setVisibility(View.GONE);
                            currentHolder.callIcon.setVisibility(View.GONE);
                            currentHolder.chatIcon.setVisibility(View.GONE);

                            // Checkbox priority: a disabled id wins over a selected state, which
                            // wins over the normal state.
                            currentHolder.selectIcon.setVisibility(View.VISIBLE);

                            if (disabledIds != null && disabledIds.contains(String.valueOf(people.getPerson_id()))) {
                                currentHolder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_disable);
                            } else if (isPersonSelected(people.getPerson_id())) {
                                currentHolder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                            } else {
                                currentHolder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                            }
                            // In the group choice mode the user's own checkbox stays visible even
                            // for conversations.
                            if (viewMode != MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP && isForConversation && people.getPerson_id() == currentUserID) {
                                currentHolder.selectIcon.setVisibility(View.GONE);
                            }
                            break;
                    }

                    break;
                case DEPARTMENT:
                    final ContactDepartment department = (ContactDepartment) contact;
                    currentHolder.nameView.setText(department.getShort_name());

                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_icon_department),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    // When department selection is enabled the arrow is hidden, leaving the row's
                    // right side to the select control.
                    if(departmentSelectEnable){
                        currentHolder.arrowRight.setVisibility(View.GONE);
                    }else{
                        currentHolder.arrowRight.setVisibility(View.VISIBLE);
                    }

                    // Only the plain and share multi choice modes get department checkboxes; other
                    // multi choice modes leave the checkbox in whatever state the layout or last
                    // bind gave it.
                    if (viewMode == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE || viewMode == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE) {
                        if(departmentSelectEnable){
                            currentHolder.selectIcon.setVisibility(View.VISIBLE);
                            if (isDepartmentSelected(department.getDept_id())) {
                                currentHolder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                                currentHolder.selectIcon.setTag(R.drawable.mx_icon_checkbox_selected);
                            } else {
                                currentHolder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                                currentHolder.selectIcon.setTag(R.drawable.mx_icon_checkbox_normal);
                            }

                            // The listener toggles on the stored tag, not on selectedContacts, so
                            // the icon flips at once and the listener gets a select or deselect
                            // call that keeps the selection store in step.
                            currentHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageView selectView = (ImageView) view;
                                    int tag = (Integer) view.getTag();
                                    if (tag == R.drawable.mx_icon_checkbox_normal) {
                                        selectView.setImageResource(R.drawable.mx_icon_checkbox_selected);
                                        selectView.setTag(R.drawable.mx_icon_checkbox_selected);
                                        if (selectListener != null) {
                                            selectListener.onMutiSelect(department);
                                        }
                                    } else if (tag == R.drawable.mx_icon_checkbox_selected) {
                                        selectView.setImageResource(R.drawable.mx_icon_checkbox_normal);
                                        selectView.setTag(R.drawable.mx_icon_checkbox_normal);
                                        if (selectListener != null) {
                                            selectListener.onMutiDeSelect(department);
                                        }
                                    }
                                }
                            });
                        }else{
                            currentHolder.selectIcon.setVisibility(View.GONE);
                        }

                    } else if (viewMode == MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE) {
                        if(departmentSelectEnable){
                            currentHolder.selectIconSingle.setVisibility(View.VISIBLE);
                        }else{
                            currentHolder.selectIconSingle.setVisibility(View.GONE);
                        }

                        // A click on an unchecked radio checks it and reports the department; a
                        // click on a checked one does nothing, and the checked state is not
                        // rebound from the selection store.
                        currentHolder.selectIconSingle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageView selectView = (ImageView) view;
                                int tag = (Integer) view.getTag();
                                if (tag == R.drawable.mx_radio_button_unchecked) {
                                    selectView.setImageResource(R.drawable.mx_radio_button_checked);
                                    selectView.setTag(R.drawable.mx_radio_button_checked);
                                    if (selectListener != null) {
                                        selectListener.onSingleSelect(department);
                                    }
                                }
                            }
                        });
                    }

                    break;
                // The fixed option rows differ only in name and bundled icon.
                case OPTION_COMPANY:
                    final ContactOption company = (ContactOption) contact;
                    currentHolder.nameView.setText(company.getName());
                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_icon_colleague_directory),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    break;
                case OPTION_RECENT:
                    final ContactOption recentOption = (ContactOption) contact;
                    currentHolder.nameView.setText(recentOption.getName());
                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_contact_recent_icon),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    break;
                case OPTION_MULTICHAT:
                    final ContactOption multichatOption = (ContactOption) contact;
                    currentHolder.nameView.setText(multichatOption.getName());
                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_icon_group_chat),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    break;
                case OPTION_SERVICE:
                    final ContactOption serviceOption = (ContactOption) contact;
                    currentHolder.nameView.setText(serviceOption.getName());
                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_icon_public_account),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    break;
                case OPTION_VIP:
                    final ContactOption vipOption = (ContactOption) contact;
                    currentHolder.nameView.setText(vipOption.getName());
                    imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_icon_vip_contact),
                            currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                            AppConstants.IMAGE_LOADING_LISTENER);
                    break;
                case OPTION_CUSTOM:
                    final ContactOption customOption = (ContactOption) contact;
                    currentHolder.nameView.setText(customOption.getName());
                    // A custom option uses its avatar URL when non-empty, else the default avatar.
                    if (customOption.getAvatarUrl() != null && !"".equals(customOption.getAvatarUrl())) {
                        imageLoader.displayImage(customOption.getAvatarUrl(), currentHolder.avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
                    } else {
                        imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.mx_default_icon_avatar),
                                currentHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                                AppConstants.IMAGE_LOADING_LISTENER);
                    }
                    break;
            }
        } catch (OutOfMemoryError ex) {
            // On running out of memory it requests garbage collection and returns the row as built
            // so far, which is null if inflation itself failed.
            Runtime.getRuntime().gc();
            return view;
        } catch (Exception ex) {
            // Other failures are printed and the partly bound row is still returned.
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 to 7.
        return 8;
    }

    /**
     * The handler only receives quick action messages for rows bound in the normal mode.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setShowDeptName(boolean showDeptName) {
        this.showDeptName = showDeptName;
    }

    public void setDisabledIds(List<String> disabledIds) {
        // A null list is replaced by an empty one, so the disabled id check always has a list to
        // search.
        this.disabledIds = disabledIds == null ? new ArrayList<String>() : disabledIds;
    }

    public void setForConversation(boolean isForConversation) {
        this.isForConversation = isForConversation;
    }

    public void setDepartmentSelectEnable(boolean departmentSelectEnable) {
        this.departmentSelectEnable = departmentSelectEnable;
    }

    /**
     * Cached row views stored in each row's tag; which fields are filled depends on the layout the
     * row was inflated from.
     */
    class ViewHolder {
        ImageView avatar;

        ImageView selectIcon;

        ImageView selectIconSingle;

        ImageView emailIcon;

        ImageView smsIcon;

        ImageView callIcon;

        ImageView chatIcon;

        TextView cellNumView;

        TextView mailAddressView;

        TextView nameView;

        TextView deptView;

        TextView indexLabel;

        ImageView arrowRight;
    }

    /**
     * Callbacks for department selection: single choice reports only a check, multi choice reports
     * both a check and an uncheck.
     */
    public interface DepartmentSelectListener {
        void onSingleSelect(ContactDepartment department);

        void onMutiSelect(ContactDepartment department);

        void onMutiDeSelect(ContactDepartment department);
    }
}
