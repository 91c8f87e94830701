/*
 * Supplies styled single-line TextViews for a wheel. Subclasses give the item count and each
 * index's text. getItem reuses the passed view or creates a CompatTextView, reapplies the default
 * style, lets modifyTextView override it, then sets the text.
 */
package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * 以文本为条目的滚轮适配器
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * 创建或复用条目的TextView
     */
    public TextView getItem(int index, View convertView) {
        // convertView must be a TextView or null, or the cast throws.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new CompatTextView(context);
            // 条目不在布局中，需自带LayoutParams以便重复setText
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The style is set on every call, not only on creation, so a reused view never keeps
        // another row's changes.
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        view.setPadding(0, 15, 0, 15);
        view.setTextColor(0xFF343434);
        view.setTextSize(50);
        modifyTextView(view);
        view.setText(getItemText(index));
        return view;
    }

    /**
     * 子类可修改条目的样式
     */
    protected void modifyTextView(TextView view) {
    }
}
