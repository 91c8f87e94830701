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
import com.ixdetec.b.a.model.entity.GoodsInfo;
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
 * A package's page (extra "EmoticionPackages", a GoodsInfo): banner, name, download button,
 * introduction, its emojis from the server, and copyright.
 */
public class EmojiPackageDetail extends Activity {
    private DownloadObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = EmojiDetailLayouts.createDetailView(this);
        setContentView(root);
        final Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
        GoodsInfo goods = (GoodsInfo) getIntent().getSerializableExtra("EmoticionPackages");
        EmojiStore.setupTitleBar(this, findViewById(ids.get("list_title")), goods.getCode());
        Glide.with(getApplicationContext()).load(goods.getCategory()).into((ImageView) findViewById(ids.get("detail_titleimg")));
        ((TextView) findViewById(ids.get("detail_package_title"))).setText(goods.getCode());
        ((TextView) findViewById(ids.get("detail_introduction"))).setText(goods.getUnit());
        if (goods.getSpec() != null) {
            ((TextView) findViewById(ids.get("detail_fengge_copyright"))).setText(goods.getSpec());
        }
        observer = bindDownloadButton(this, (AnimDownloadProgressButton) findViewById(ids.get("detail_btndown")), goods);
        PackageRequest request = (PackageRequest) SdkInfo.getServiceManager().getRequest(PackageRequest.class.getName());
        request.requestPackage(goods.getName(), SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<GoodsInfo>() {
            @Override
            public void onSuccess(ApiResponse<GoodsInfo> response) {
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
    static DownloadObserver bindDownloadButton(final Context context, final AnimDownloadProgressButton button, final GoodsInfo goods) {
        boolean downloaded = "1".equals(goods.getBarcode()) || !new BQMMDBService(context).getPackagesByGuid(goods.getName()).isEmpty();
        button.setCurrentText(context.getString(downloaded ? R.string.bqmm_downloaded : R.string.bqmm_download));
        button.setEnabled(!downloaded);
        downloadOnClick(button, goods);
        DownloadObserver observer = new DownloadObserver() {
            @Override
            public void onEntryChanged(EmojiDownEntry entry) {
                if (!goods.getName().equals(entry.getEmoticonPackage().getName())) {
                    return;
                }
                if (entry.status == EmojiDownEntry.DownLoadStatus.DOWNLOADING) {
                    button.setProgressText("", entry.getTotal_size() > 0 ? entry.getProgress() * 100f / entry.getTotal_size() : -1.0f);
                } else {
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
    public static void downloadOnClick(final AnimDownloadProgressButton button, final GoodsInfo goods) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiDownEntry entry = new EmojiDownEntry();
                entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
                entry.setEmoticonPackage(goods);
                EmojiDownloader.startDownload(entry);
                button.setState(1);
                button.setEnabled(false);
                button.setProgressText("", -1.0f);
            }
        });
    }
}
