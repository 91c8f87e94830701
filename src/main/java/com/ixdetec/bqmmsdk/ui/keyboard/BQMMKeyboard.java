/*
 * Builds the keyboard view from a factory, finds its child views through a name-to-id map stored
 * in the root's tag, and fills the pager from the database on each reload. The page list starts
 * with a recommend placeholder (tab_type "0") while the preference flag is unset, followed by each
 * stored package with its emojis keyed by guid. reload runs on load, on every
 * "notification_package" local broadcast while attached after load, and after the recommend page
 * reports that everything is downloaded. That report sets the flag, which removes the placeholder.
 * load also asks the server about new store packages and shows the tip, which the store button
 * hides when it opens EmojiStore.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetec.api.request.PackageCheckRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.NewEmojiTip;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.adapter.EmojiPackagePagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.KeyboardViewFactory;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.ui.store.EmojiStore;
import com.ixdetec.common.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji keyboard: a pager with the recommend tab (until every recommended package is
 * downloaded) and one page per downloaded package, its tab strip, and the store button with the
 * "new packages" tip. It follows the package broadcasts of the downloader and the settings.
 * Its host must be a FragmentActivity.
 */
public class BQMMKeyboard extends LinearLayout implements IRecommendListener {
    private final ViewPager pager;
    private final PagerSlidingTabStrip tabs;
    private final View storeNew;
    private final View progress;
    /**
     * Created on the first load and kept afterwards; the receiver checks it for null so that
     * broadcasts arriving before load do nothing.
     */
    private EmojiPackagePagerAdapter adapter;

    /**
     * Registered only between attach and detach, so packages changed while detached show up only
     * at the next reload.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                reload();
            }
        }
    };

    public BQMMKeyboard(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View keyboard = KeyboardViewFactory.createKeyboardView(context);
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Views are found by name through the factory's map; a name missing from the map would
        // unbox null and throw.
        Map<String, Integer> ids = (Map<String, Integer>) keyboard.getTag();
        pager = (ViewPager) findViewById(ids.get("keyboard_viewpage"));
        tabs = (PagerSlidingTabStrip) findViewById(ids.get("keyboard_pagerslidint"));
        storeNew = findViewById(ids.get("store_new"));
        progress = findViewById(ids.get("keyboard_pro"));
        findViewById(ids.get("keyboard_checkBox")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                storeNew.setVisibility(View.GONE);
                context.startActivity(new Intent(context, EmojiStore.class));
            }
        });
    }

    /**
     * Shows the downloaded packages and asks the server whether the store has new ones.
     */
    public void load(BQMMKeyBoardListener keyBoardListener, IFaceFragmentListener faceListener) {
        // Built only once, so repeated loads keep the same adapter and fragments; only the
        // listeners are replaced on each call.
        if (adapter == null) {
            adapter = new EmojiPackagePagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), getContext());
            adapter.setRecommendListener(this);
        }
        adapter.setKeyBoardListener(keyBoardListener);
        adapter.setFaceListener(faceListener);
        // Runs before the network check, so downloaded packages appear without waiting for the
        // server.
        reload();
        PackageCheckRequest request = (PackageCheckRequest) SdkInfo.getServiceManager().getRequest(PackageCheckRequest.class.getName());
        request.requestNewPackageCheck(SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<NewEmojiTip>() {
            @Override
            public void onSuccess(ApiResponse<NewEmojiTip> response) {
                // The tip is only ever shown here; only the store button hides it again.
                if (response.getData() != null && response.getData().getNewEmojiCount() > 0) {
                    storeNew.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void reload() {
        BQMMDBService dbService = new BQMMDBService(getContext());
        List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
        // While the flag is unset, the recommend placeholder comes first, so the stored packages
        // take the pages after it.
        if (!PreferenceUtils.getBoolean(getContext(), "recommend_package", "recommend_package_isalldown")) {
            EmojiPackage recommend = new EmojiPackage();
            recommend.setTab_type("0");
            packages.add(recommend);
        }
        Map<String, List<Emoji>> emojis = new HashMap<String, List<Emoji>>();
        for (EmojiPackage emojiPackage : dbService.getAllPackages()) {
            packages.add(emojiPackage);
            // One query per package; the adapter finds each page's emojis by the package guid.
            emojis.put(emojiPackage.getGuid(), dbService.getEmojisByPackageId(emojiPackage.getGuid()));
        }
        adapter.setPackages(packages);
        adapter.setPackageEmojis(emojis);
        // The first reload attaches the adapter and tab strip; later ones notify both so the tabs
        // match the new page list.
        if (pager.getAdapter() == null) {
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);
        } else {
            adapter.notifyDataSetChanged();
            tabs.notifyDataSetChanged();
        }
        // Hidden after the first fill and never shown again here.
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onInitDataFinish(List<EmoticonPackage> dataList) {
        // Gives the adapter the recommended packages that the recommend page loaded.
        adapter.setRecommendPackages(dataList);
    }

    @Override
    public void onPackageAllDownload() {
        // Persisted, so later reloads, including those in later sessions, leave out the recommend
        // tab.
        PreferenceUtils.putBoolean(getContext(), "recommend_package", "recommend_package_isalldown", true);
        // Called while the pager builds the recommend page, so the tabs change after that.
        post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so each attach registers the
        // receiver once.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(packageReceiver, new IntentFilter("notification_package"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(packageReceiver);
    }
}
