/*
 * Inflates one balance row layout into this LinearLayout, and bind fills its title, available and
 * frozen text views.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

class BalanceInfoListItemView extends LinearLayout{
    private TextView titleView;
    private TextView availableView;
    private TextView frozenView;

    public BalanceInfoListItemView(Context context) {
        super(context);
        init();
    }

    public BalanceInfoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Both constructors call this, so the three text views are found before bind is used.
     * Inflating with this as root attaches the layout's views directly to this row.
     */
    private void init(){
        LayoutInflater inflater=LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wuba_csc_view_customer_detail_balance_item,this);
        titleView=(TextView)findViewById(R.id.csc_title_tv);
        availableView=(TextView)findViewById(R.id.csc_available_balance_tv);
        frozenView=(TextView)findViewById(R.id.csc_frozen_balance_tv);
    }

    public void bind(String title, String availableBalance, String frozenBalance){
        titleView.setText(title);
        availableView.setText(availableBalance);
        frozenView.setText(frozenBalance);
    }
}
