/*
 * Store screen. Its main part is an expandable list of categories, all expanded. When the banner
 * request returns, a banner pager is added as the list's header. onCreate wires the title bar, the
 * settings button and the retry button, registers the download observer, and starts both requests.
 * The two callbacks can return in either order, so loadBanner detaches and reattaches any adapter
 * already set before adding the header. The observer writes each download event into the matching
 * package objects in groups and then refreshes the list, so rows can draw their state from those
 * fields.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.api.request.AdBannerRequest;
import com.ixdetec.api.request.CategoryRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.AdBanner;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.adapter.ExpandableListViewAdapter;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.DownloadObserver;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;

import java.util.List;
import java.util.Map;

/**
 * The emoji store: the store banner ("store") over the categories and their packages, each with a
 * download button. The title bar's right button opens the settings.
 */
public class EmojiStore extends Activity {
    private Map<String, Integer> ids;
    private ExpandableListView listView;
    /**
     * The categories from the last successful load; null until then. The observer changes their
     * packages in place.
     */
    private List<EmoticonCategory> groups;

    /**
     * A final field created with the activity, so the same instance is added in onCreate and
     * removed in onDestroy.
     */
    private final DownloadObserver observer = new DownloadObserver() {
        @Override
        public void onEntryChanged(EmojiDownEntry entry) {
            for (int i = 0; groups != null && i < groups.size(); i++) {
                for (EmoticonPackage emoticonPackage : groups.get(i).getPackages()) {
                    // There is no break, so a package listed in several categories is updated
                    // everywhere it appears, not just the first time.
                    if (emoticonPackage.getGuid().equals(entry.getEmoticonPackage().getGuid())) {
                        // Status to state string: DONE gives "1", FAIL gives "0", any other status
                        // gives "2". "1" is also the value bindDownloadButton reads as downloaded.
                        emoticonPackage.setDownloadState(entry.status == EmojiDownEntry.DownLoadStatus.DONE ? "1" : entry.status == EmojiDownEntry.DownLoadStatus.FAIL ? "0" : "2");
                        // Stored as a fraction, not a percentage: 300 of 1200 gives 0.25. An
                        // unknown total of 0 gives -1.
                        emoticonPackage.setDownloadProgress(entry.getTotal_size() > 0 ? (float) entry.getProgress() / entry.getTotal_size() : -1.0f);
                    }
                }
            }
            // Events can arrive before the first load sets an adapter; in that case there is
            // nothing to refresh.
            if (listView.getExpandableListAdapter() != null) {
                ((ExpandableListViewAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutFactory.createListView(this);
        setContentView(root);
        ids = (Map<String, Integer>) root.getTag();
        View title = findViewById(ids.get("list_title"));
        setupTitleBar(this, title, getString(R.string.bqmm_store));
        // The title bar keeps its own id map in its tag, separate from the page's map.
        View setting = title.findViewById(((Map<String, Integer>) title.getTag()).get("title_addimg"));
        setting.setVisibility(View.VISIBLE);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmojiStore.this, EmojiSetting.class));
            }
        });
        listView = (ExpandableListView) findViewById(ids.get("list_expand"));
        View failed = findViewById(ids.get("list_failedlLoadLayout"));
        // Retry runs the whole category request again; load hides the failed layout first.
        failed.findViewById(((Map<String, Integer>) failed.getTag()).get("btfailed")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        DownloadObservable.getInstance().addObserver(observer);
        load();
        loadBanner();
    }

    @Override
    protected void onDestroy() {
        DownloadObservable.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    private void load() {
        // Hidden at the start of each attempt, so a retry that succeeds leaves no error strip
        // behind.
        findViewById(ids.get("list_failedlLoadLayout")).setVisibility(View.GONE);
        CategoryRequest request = (CategoryRequest) SdkInfo.getServiceManager().getRequest(CategoryRequest.class.getName());
        request.requestCategory(SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<EmoticonCategory>() {
            @Override
            public void onSuccess(ApiResponse<EmoticonCategory> response) {
                // groups is replaced entirely, so state the observer wrote on the old package
                // objects is not carried over to a reload.
                groups = response.getList();
                listView.setAdapter(new ExpandableListViewAdapter(EmojiStore.this, groups));
                // Expands every group so all packages show without a tap.
                for (int i = 0; i < groups.size(); i++) {
                    listView.expandGroup(i);
                }
                findViewById(ids.get("list_empty")).setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                findViewById(ids.get("list_failedlLoadLayout")).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The banner's packages as pages above the list; a tap opens the package.
     */
    private void loadBanner() {
        AdBannerRequest request = (AdBannerRequest) SdkInfo.getServiceManager().getRequest(AdBannerRequest.class.getName());
        request.requestAdBanner("store", SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<AdBanner>() {
            @Override
            public void onSuccess(ApiResponse<AdBanner> response) {
                // With no banner data, the list keeps no header.
                if (response.getData() == null) {
                    return;
                }
                // Final so the pager adapter and its click handlers can read it; getCount reads
                // its size on each call.
                final List<EmoticonPackage> packages = response.getData().getPackages();
                View page = LayoutFactory.createPageView(EmojiStore.this);
                ViewPager pager = (ViewPager) page.findViewById(((Map<String, Integer>) page.getTag()).get("page_view"));
                pager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return packages.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // Each page is the ImageView that instantiateItem returns as its key, so
                        // an identity check is enough.
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, final int position) {
                        ImageView image = new ImageView(EmojiStore.this);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Loading through the application context ties Glide's request to the app
                        // rather than to this activity's lifecycle.
                        Glide.with(getApplicationContext()).load(packages.get(position).getBanner()).into(image);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the package as a Serializable extra under the key that
                                // EmojiPackageDetail reads.
                                startActivity(new Intent(EmojiStore.this, EmojiPackageDetail.class).putExtra("EmoticionPackages", packages.get(position)));
                            }
                        });
                        container.addView(image);
                        return image;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }
                });
                // On older platform versions, ListView refuses addHeaderView once an adapter is
                // set. If the category load already finished, its adapter is removed, the header
                // added, and the adapter put back.
                ExpandableListAdapter adapter = listView.getExpandableListAdapter();
                if (adapter != null) {
                    listView.setAdapter((ExpandableListAdapter) null);
                }
                listView.addHeaderView(page);
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    // Resetting the adapter loses the expanded state, so every group is expanded
                    // again.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Title text and a back button for a title bar from LayoutFactory.createTitleBar.
     */
    static void setupTitleBar(final Activity activity, View title, String text) {
        // The title view's tag must hold its own id map, as factory-made title bars do; the back
        // button simply finishes the given activity.
        Map<String, Integer> titleIds = (Map<String, Integer>) title.getTag();
        ((TextView) title.findViewById(titleIds.get("title_tev"))).setText(text);
        title.findViewById(titleIds.get("title_leftbtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
