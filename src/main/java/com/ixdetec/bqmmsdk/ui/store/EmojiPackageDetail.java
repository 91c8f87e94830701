/*
 * Activity for one package, passed as a serialized EmoticonPackage extra. The header fields come
 * straight from that object, and the download button is bound at once. A second request for the
 * same guid supplies the emoji grid; if it fails, the failed-load layout is shown. EmojiDetail
 * also uses bindDownloadButton and RecommendFragment also uses downloadOnClick. bindDownloadButton
 * sets the starting label and registers an observer that follows download events. downloadOnClick
 * only attaches the tap that starts a download.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.api.request.PackageRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.codexml.EmojiDetailLayouts;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.DownloadObserver;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

import java.util.Map;

/**
 * A package's page (extra "EmoticionPackages", an EmoticonPackage): banner, name, download button,
 * introduction, its emojis from the server, and copyright.
 */
public class EmojiPackageDetail extends Activity {
    /**
     * Assigned in onCreate before any request, so onDestroy always has an observer to remove from
     * the shared observable.
     */
    private DownloadObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = EmojiDetailLayouts.createDetailView(this);
        setContentView(root);
        final Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
        EmoticonPackage emoticonPackage = (EmoticonPackage) getIntent().getSerializableExtra("EmoticionPackages");
        EmojiStore.setupTitleBar(this, findViewById(ids.get("list_title")), emoticonPackage.getName());
        Glide.with(getApplicationContext()).load(emoticonPackage.getBanner()).into((ImageView) findViewById(ids.get("detail_titleimg")));
        ((TextView) findViewById(ids.get("detail_package_title"))).setText(emoticonPackage.getName());
        ((TextView) findViewById(ids.get("detail_introduction"))).setText(emoticonPackage.getIntro());
        if (emoticonPackage.getCopyright() != null) {
            ((TextView) findViewById(ids.get("detail_fengge_copyright"))).setText(emoticonPackage.getCopyright());
        }
        observer = bindDownloadButton(this, (AnimDownloadProgressButton) findViewById(ids.get("detail_btndown")), emoticonPackage);
        PackageRequest request = (PackageRequest) SdkInfo.getServiceManager().getRequest(PackageRequest.class.getName());
        request.requestPackage(emoticonPackage.getGuid(), SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<EmoticonPackage>() {
            @Override
            public void onSuccess(ApiResponse<EmoticonPackage> response) {
                // The grid stays empty when the response lacks the package or its variants.
                if (response.getData() != null && response.getData().getVariants() != null) {
                    ((GridView) findViewById(ids.get("detail_gridview"))).setAdapter(new EmojiGridAdapter(response.getData().getVariants(), EmojiPackageDetail.this));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                findViewById(ids.get("detail_failedlLoadLayout")).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        DownloadObservable.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    /**
     * Shows "downloaded" for a package in the database; otherwise the button starts the download
     * and follows its progress. The returned observer is to be removed with the screen.
     */
    static DownloadObserver bindDownloadButton(final Context context, final AnimDownloadProgressButton button, final EmoticonPackage emoticonPackage) {
        // The package's own state "1" or any database row for its guid counts as downloaded. The
        // button is then disabled, so no second download can start from it.
        boolean downloaded = "1".equals(emoticonPackage.getDownloadState()) || !new BQMMDBService(context).getPackagesByGuid(emoticonPackage.getGuid()).isEmpty();
        button.setCurrentText(context.getString(downloaded ? R.string.bqmm_downloaded : R.string.bqmm_download));
        button.setEnabled(!downloaded);
        downloadOnClick(button, emoticonPackage);
        DownloadObserver observer = new DownloadObserver() {
            @Override
            public void onEntryChanged(EmojiDownEntry entry) {
                // Every registered observer hears every package's events, so entries for other
                // guids are ignored.
                if (!emoticonPackage.getGuid().equals(entry.getEmoticonPackage().getGuid())) {
                    return;
                }
                if (entry.status == EmojiDownEntry.DownLoadStatus.DOWNLOADING) {
                    // Progress as a percentage: 300 of 1200 gives 25.0. An unknown total of 0
                    // gives -1, the same value downloadOnClick passes at the tap.
                    button.setProgressText("", entry.getTotal_size() > 0 ? entry.getProgress() * 100f / entry.getTotal_size() : -1.0f);
                } else {
                    // Any status other than DOWNLOADING ends the progress display. Only DONE
                    // leaves the button disabled with the downloaded label; any other status
                    // re-enables it so the user can try again.
                    boolean done = entry.status == EmojiDownEntry.DownLoadStatus.DONE;
                    button.reset();
                    button.setCurrentText(context.getString(done ? R.string.bqmm_downloaded : R.string.bqmm_download));
                    button.setEnabled(!done);
                }
            }
        };
        DownloadObservable.getInstance().addObserver(observer);
        return observer;
    }

    /**
     * A tap on the button starts the package's download and shows the button as downloading.
     */
    public static void downloadOnClick(final AnimDownloadProgressButton button, final EmoticonPackage emoticonPackage) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry is made on each tap and tagged with the package, so observers can
                // match its events by guid.
                EmojiDownEntry entry = new EmojiDownEntry();
                entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
                entry.setEmoticonPackage(emoticonPackage);
                EmojiDownloader.startDownload(entry);
                button.setState(1);
                // Disabled at once so a second tap cannot start the same download again before any
                // progress event arrives.
                button.setEnabled(false);
                button.setProgressText("", -1.0f);
            }
        });
    }
}
