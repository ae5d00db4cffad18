/*
 * Base for list-item views built in code. Every constructor stores the context and then calls
 * initView, where subclasses create their children. The convenience setData overloads all forward
 * to the abstract five-argument form, filling the gaps with type 0, position 0, total 0 and a null
 * listener.
 */
package com.dortefen.crm.qudao.logic.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dortefen.crm.qudao.logic.base.in.EventListener;

/**
 * 类作用:BaseAdapterView，同adapter结合的view，都继承于此 做简单的处理。
 *
 */
public abstract class BaseAdapterView<T> extends LinearLayout {

    protected Context mCtx = null;

    public BaseAdapterView(Context ctx) {
        super(ctx);
        mCtx = ctx;
        // initView runs inside the base constructor, before a subclass's own field initializers,
        // so any field that has an initializer is reset after initView has set it.
        initView();
    }

    public BaseAdapterView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mCtx = ctx;
        initView();
    }

    public BaseAdapterView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        mCtx = ctx;
        initView();
    }

    protected abstract void initView();

    /**
     * 设置填充的数据
     * @param type   类型
     * @param data  数据
     * @param pos     位置
     * @param totalCount   总数
     * @param listener   接口
     */
    public abstract void setData(int type, T data, int pos, int totalCount, EventListener listener);

    /**
     * For example, setData(item) becomes setData(0, item, 0, 0, null), so implementations must
     * handle a null listener and a total of 0.
     */
    public void setData(T data ) {
        setData(0, data, 0, 0, null);
    }

    public void setData(T data, int totalCount) {
        setData(0, data, 0, totalCount, null);
    }

    public void setData(T data, int totalCount, EventListener listener) {
        setData(0, data, 0, totalCount, listener);
    }

    public void setData(T data, int pos, int totalCount, EventListener listener) {
        setData(0, data, pos, totalCount, listener);
    }
}
