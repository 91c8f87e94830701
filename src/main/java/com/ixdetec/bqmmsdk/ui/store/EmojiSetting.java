/*
 * Activity that lists the packages stored in the local database, read once in onCreate. The list
 * does not refresh while the screen stays open. The title bar's back button finishes it.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.adapter.EmojiPackageListAdapter;
import com.ixdetec.bqmmsdk.codexml.SettingViewFactory;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;

import java.util.Map;

/**
 * The downloaded packages, each with a remove button.
 */
public class EmojiSetting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = SettingViewFactory.buildDownloadPage(this);
        setContentView(root);
        Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
        EmojiStore.setupTitleBar(this, findViewById(ids.get("list_title")), getString(R.string.bqmm_setting));
        ((ListView) findViewById(ids.get("setting_list"))).setAdapter(new EmojiPackageListAdapter(new BQMMDBService(this).getAllPackages(), this));
    }
}
