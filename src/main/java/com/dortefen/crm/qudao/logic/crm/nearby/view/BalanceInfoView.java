/*
 * Shows a customer's balances as five fixed rows inside the inflated layout's csc_content
 * container. init creates the rows once. setData then fills each row with a title from string
 * resources and an available and a frozen amount taken from a CustomerDetailInfo.BalanceInfo.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;

import java.util.ArrayList;

public class BalanceInfoView extends LinearLayout{

    LinearLayout contentLayout;
    ArrayList<BalanceInfoListItemView> itemViews=new ArrayList<>();
    /**
     * Static, so every instance and every row share it: full width, with the row's content height.
     */
    private static LinearLayout.LayoutParams itemLayoutParams=
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public BalanceInfoView(Context context) {
        super(context);
        init();
    }

    public BalanceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater=LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wuba_csc_view_customer_detail_balance,this);
        contentLayout=(LinearLayout)findViewById(R.id.csc_content);
        // Exactly five rows are added, matching the indices 0 to 4 used by setData.
        for (int i=0;i<5;i++){
            itemViews.add(new BalanceInfoListItemView(getContext()));
            contentLayout.addView(itemViews.get(i), itemLayoutParams);
        }
    }

    /**
     * balanceInfo must not be null. In each row the Free field fills the available column and the
     * Block field the frozen column; for example, the first row gets allFreeMoney and
     * allBlockMoney.
     */
    public void setData(CustomerDetailInfo.BalanceInfo balanceInfo){
        itemViews.get(0).bind(getResources().getString(R.string.csc_total_balance),
                balanceInfo.allFreeMoney, balanceInfo.allBlockMoney);
        itemViews.get(1).bind(getResources().getString(R.string.csc_58_balance),
                balanceInfo.zhbFreeMoney, balanceInfo.zhbBlockMoney);
        itemViews.get(2).bind(getResources().getString(R.string.csc_58_jiaoyibao),
                balanceInfo.jybFreeMoney, balanceInfo.jybBlockMoney);
        itemViews.get(3).bind(getResources().getString(R.string.csc_promotion_balance),
                balanceInfo.tgyeFreeCash, balanceInfo.tgyeBlockCash);
        itemViews.get(4).bind(getResources().getString(R.string.csc_promotion_prime),
                balanceInfo.tgyeFreeDiscount, balanceInfo.tgyeBlockDiscount);
    }
}
