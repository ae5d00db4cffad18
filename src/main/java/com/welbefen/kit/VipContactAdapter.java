/*
 * Feeds a list of ContactPeople into ListView rows, reusing recycled row views and resetting every
 * field on each bind so no value from an earlier row is left behind. The section letter is worked
 * out again for every row from the short pinyin. A header shows only where that letter differs
 * from the previous row's letter. So the list must already be grouped by letter, or a letter's
 * header appears once per run.
 */
package com.welbefen.kit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.util.List;

/**
 * Rows of the VIP contact list, sorted by short pinyin by the screen: a letter header where a new
 * first letter starts, then avatar, name and department.
 */
public class VipContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is kept as passed in, not copied; getCount and getView read it on every call, so
     * changes show after the adapter is told the data changed.
     */
    private final List<ContactPeople> contacts;

    public VipContactAdapter(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_vip_contact_item, parent, false);
        }
        ContactPeople people = contacts.get(position);
        String letter = letterOf(people);
        TextView indexLabel = (TextView) view.findViewById(R.id.index_label);
        // Row 0 always opens a section. Any other row opens one only when its letter differs from
        // the row above, so for letters A, A, B the header shows on rows 0 and 2.
        boolean newLetter = position == 0
                || !letter.equals(letterOf(contacts.get(position - 1)));
        indexLabel.setText(letter);
        indexLabel.setVisibility(newLetter ? View.VISIBLE : View.GONE);

        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        // A recycled view may still be loading the previous row's avatar. Cancelling that load
        // first, then setting the placeholder, stops a late image from landing on this row. It
        // also keeps the default icon when this person has no avatar URL.
        ImageLoader.getInstance().cancelDisplayTask(avatar);
        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        if (people.getAvatar_url() != null) {
            ImageLoader.getInstance().displayImage(people.getAvatar_url(), avatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
        }
        ((TextView) view.findViewById(R.id.name)).setText(people.getPerson_name());
        ((TextView) view.findViewById(R.id.department)).setText(people.getDept_name());
        return view;
    }

    /**
     * Null or blank short pinyin files the person under "#"; anything else takes the letter
     * StringUtils.getFirstLetter gives.
     */
    private static String letterOf(ContactPeople people) {
        String pinyin = people.getShort_pinyin();
        return pinyin == null || "".equals(pinyin.trim()) ? "#" : StringUtils.getFirstLetter(pinyin);
    }
}
