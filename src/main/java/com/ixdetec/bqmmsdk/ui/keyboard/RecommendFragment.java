/*
 * Fragment that shows one recommended package not yet downloaded. onCreateView builds the view. If
 * no list was given through setRecommendPackages, it requests the recommended categories, flattens
 * their packages into one list in server order, gives that list to the listener, and then fills
 * the view. Passing the list back in through setRecommendPackages skips the request. show picks
 * the first package that has no database rows. When every package already has rows, the listener
 * is told and the view is left unfilled.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.api.request.CategoryRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.codexml.KeyboardViewFactory;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.common.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recommend tab: offers the first recommended package that is not downloaded yet. The
 * recommended packages come from the server once (/category/code/recommend) and are handed to
 * the listener; with none left to offer the listener hears onPackageAllDownload.
 */
public class RecommendFragment extends Fragment {
    private IRecommendListener recommendListener;
    /**
     * Null until it is set or fetched; onCreateView checks whether it is null to decide whether to
     * make the request.
     */
    private List<EmoticonPackage> recommendPackages;

    public void setRecommendListener(IRecommendListener listener) {
        this.recommendListener = listener;
    }

    public void setRecommendPackages(List<EmoticonPackage> packages) {
        this.recommendPackages = packages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the callback can fill this same view after the request returns.
        final View view = KeyboardViewFactory.createRecommendView(getActivity());
        if (recommendPackages != null) {
            show(view);
        } else {
            CategoryRequest request = (CategoryRequest) SdkInfo.getServiceManager().getRequest(CategoryRequest.class.getName());
            request.requestRecommendedCategoryCodes(SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new ApiCallback<EmoticonCategory>() {
                @Override
                public void onSuccess(ApiResponse<EmoticonCategory> response) {
                    // A new list is made even when the response has no categories. show then runs
                    // on an empty list, finds no offer, and reports onPackageAllDownload.
                    recommendPackages = new ArrayList<EmoticonPackage>();
                    if (response.getList() != null) {
                        for (EmoticonCategory category : response.getList()) {
                            recommendPackages.addAll(category.getPackages());
                        }
                    }
                    // The listener gets the list before the activity check, so it learns the data
                    // even if the fragment is already detached.
                    if (recommendListener != null) {
                        recommendListener.onInitDataFinish(recommendPackages);
                    }
                    // Skipped once the fragment is detached, because show needs the activity for
                    // the database, the preferences and Glide.
                    if (getActivity() != null) {
                        show(view);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
        return view;
    }

    private void show(View view) {
        BQMMDBService dbService = new BQMMDBService(getActivity());
        EmoticonPackage offer = null;
        for (EmoticonPackage emoticonPackage : recommendPackages) {
            // A package counts as downloaded as soon as the database holds any row for its guid.
            if (dbService.getPackagesByGuid(emoticonPackage.getGuid()).isEmpty()) {
                offer = emoticonPackage;
                break;
            }
        }
        if (offer == null) {
            if (recommendListener != null) {
                recommendListener.onPackageAllDownload();
            }
            return;
        }
        // Stored under its own guid, so deleting this package later clears the "all downloaded" flag.
        PreferenceUtils.putString(getActivity(), "recommend_package", offer.getGuid(), offer.getGuid());
        // The factory stores a map from view name to view id in the root's tag; each lookup below
        // depends on it.
        Map<String, Integer> ids = (Map<String, Integer>) view.getTag();
        Glide.with(getActivity().getApplicationContext()).load(offer.getRecommendPic()).into((ImageView) view.findViewById(ids.get("recommend_Image")));
        ((TextView) view.findViewById(ids.get("recommend_tev"))).setText(offer.getName());
        AnimDownloadProgressButton button = (AnimDownloadProgressButton) view.findViewById(ids.get("recommend_btndown"));
        button.setCurrentText(getString(R.string.bqmm_download));
        // Unlike bindDownloadButton, this attaches only the click handler and registers no
        // observer, so the fragment has nothing to remove when it goes away.
        EmojiPackageDetail.downloadOnClick(button, offer);
    }
}
