/*
 * Lists a customer's contacts, one row per entry, showing the name, the phone underlined and an
 * optional bracketed position. A tap on the phone text reports only the row position to the
 * listener set through setContactClickListener, so the caller looks up the contact itself.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;

import java.util.List;

public class ContactsAdapter extends BaseAdapter{
    private Context context;
    private List<CustomerDetailInfo.ContactsInfo> contacts;
    private OnContactClickListener contactClickListener;

    public ContactsAdapter(Context context, List<CustomerDetailInfo.ContactsInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before contacts arrive; getItem
        // and getView still index the list directly.
        return contacts == null ? 0 : contacts.size();
    }

    public void setContactClickListener(OnContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface OnContactClickListener{
        void onContactClick(int position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call and the recycled view is ignored, so nothing carries
		// over from a previously shown row.
		view = LayoutInflater.from(context).inflate(R.layout.wuba_csc_view_customer_detail_contacts_item, null);
        TextView name=(TextView)view.findViewById(R.id.tv_contacts_name1_item);
        TextView phone=(TextView)view.findViewById(R.id.tv_contacts_phone1_item);
        TextView positionText=(TextView)view.findViewById(R.id.tv_contacts_position_item);
        final CustomerDetailInfo.ContactsInfo contactsInfo = contacts.get(position);
        name.setText(contactsInfo.name);
        phone.setText(Html.fromHtml("<u>"+contactsInfo.tel+"</u>"));
        // The position text keeps the layout's default when the value is null, empty or the
        // literal text "null"; otherwise "Manager" is shown as "(Manager)".
        if("null".equals(contactsInfo.position)||contactsInfo.position==null||"".equals(contactsInfo.position)){
        }else{
            positionText.setText("("+contactsInfo.position+")");
        }

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, phone taps are ignored.
                if(contactClickListener!=null){
                    contactClickListener.onContactClick(position);
                }
            }
        });
        return view;
    }
}
