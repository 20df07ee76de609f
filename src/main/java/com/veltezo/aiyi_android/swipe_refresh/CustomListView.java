/*
 * Extends ListView so that, when an adapter is set, a footer inflated from custom_listview_footer
 * is attached only for the call to setAdapter and then detached. Each constructor inflates
 * mListViewFooter, which setAdapter then uses.
 */
package com.veltezo.aiyi_android.swipe_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltezo.aiyi_android.R;

/**
 * 自定义ListView，设置Adapter前先挂上底部FooterView
 */

public class CustomListView extends ListView {

    private CustomListView listView;

    /** 底部FooterView */
    protected View mListViewFooter;

    public CustomListView(Context context, AttributeSet set) {
        super(context, set);
        // Passing this as parent with attachToRoot false gives the footer ListView layout params
        // without adding it to the view tree yet.
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.custom_listview_footer, this, false);
        listView = this;
    }

    public CustomListView(Context context) {
        this(context, null);
        this.listView = this;
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.custom_listview_footer, this, false);
    }

    /**
     * 若尚未添加footer，则在设置Adapter之前添加FooterView，设置完后再将其移除。
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // If some footer is already present it already causes ListView to wrap the adapter, so the
        // own footer is not added.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(mListViewFooter);
        }
        super.setAdapter(adapter);
        // ListView keeps the adapter wrapped for footer support, while this footer stays hidden
        // until something adds it again.
        listView.removeFooterView(mListViewFooter);
    }
}
