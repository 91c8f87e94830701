/*
 * Activity for one emoji, passed as a serialized Emoji extra. The image is shown right away,
 * preferring the local file path when one is set. A .gif main image goes to the animated view and
 * any other image is loaded by Glide. The activity then requests the emoji's package. On success
 * it swaps the error strip for the package row and binds the download button, whose observer
 * onDestroy removes. On failure, or when the package is null, the screen stays as built.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.api.request.PackageRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.codexml.EmojiDetailLayouts;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.DownloadObserver;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;

import java.util.Map;

/**
 * One emoji (extra "Emoji_Detail") with its package row and download button; the error strip
 * stays when the package cannot be fetched.
 */
public class EmojiDetail extends Activity {
    /**
     * Set only after the package request succeeds, so it can still be null when the activity is
     * destroyed; onDestroy checks for that.
     */
    private DownloadObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = EmojiDetailLayouts.createEmojiDetailView(this);
        setContentView(root);
        final Map<String, Integer> ids = (Map<String, Integer>) root.getTag();
        Emoji emoji = (Emoji) getIntent().getSerializableExtra("Emoji_Detail");
        EmojiStore.setupTitleBar(this, findViewById(ids.get("list_title")), getString(R.string.bqmm_detail));
        // A non-empty local path means the image file is already on the device, so it is used
        // instead of the remote main image.
        boolean hasFile = emoji.getPathofImage() != null && emoji.getPathofImage().length() > 0;
        // The image type is chosen from the main image's extension, even when the local file is
        // what gets shown.
        if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".gif")) {
            GifMovieView gif = (GifMovieView) findViewById(ids.get("emoji_detail_gif"));
            if (hasFile) {
                gif.setMovieResourceByUri(emoji.getPathofImage());
            } else {
                gif.setResource(emoji.getMainImage());
            }
        } else {
            ImageView png = (ImageView) findViewById(ids.get("emoji_detail_png"));
            // Only this branch makes a view visible.
            png.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(hasFile ? emoji.getPathofImage() : emoji.getMainImage()).into(png);
        }
        PackageRequest request = (PackageRequest) SdkInfo.getServiceManager().getRequest(PackageRequest.class.getName());
        request.requestPackage(emoji.getPackageId(), SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<EmoticonPackage>() {
            @Override
            public void onSuccess(ApiResponse<EmoticonPackage> response) {
                EmoticonPackage emoticonPackage = response.getData();
                // isFinishing keeps a late response from touching views or registering an observer
                // after the user has left the screen.
                if (emoticonPackage == null || isFinishing()) {
                    return;
                }
                findViewById(ids.get("single_buttomErrorLayout")).setVisibility(View.GONE);
                findViewById(ids.get("single_buttomPackageInfo")).setVisibility(View.VISIBLE);
                ((TextView) findViewById(ids.get("emoji_detail_name"))).setText(emoticonPackage.getName());
                Glide.with(getApplicationContext()).load(emoticonPackage.getCover()).into((ImageView) findViewById(ids.get("emoji_detail_packageimg")));
                observer = EmojiPackageDetail.bindDownloadButton(EmojiDetail.this, (AnimDownloadProgressButton) findViewById(ids.get("emoji_detail_btn")), emoticonPackage);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (observer != null) {
            DownloadObservable.getInstance().deleteObserver(observer);
        }
        super.onDestroy();
    }
}
