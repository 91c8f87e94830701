/*
 * Pager adapter that supplies one keyboard page per emoji package, plus the icon for each page's
 * tab. getItem picks the fragment type from the package: a tab type of "0" gives a
 * RecommendFragment, otherwise an is-default flag of "0" gives an EmojiPackageFragment, and any
 * other value gives a DefaultEmojiFragment. Each fragment receives its package in the
 * "face_folder_path" argument. Listeners, packages, per-package emoji lists and recommend packages
 * are read only when a page is created, so a setter affects only pages created after it is called.
 * getItemPosition returns POSITION_NONE for all three page types, so notifyDataSetChanged rebuilds
 * them.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyBoardListener;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.IFaceFragmentListener;
import com.ixdetec.bqmmsdk.ui.keyboard.IRecommendListener;
import com.ixdetec.bqmmsdk.ui.keyboard.PagerSlidingTabStrip;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.widget.EmojiPackageFragment;
import com.ixdetec.common.image.BitmapUtils;
import com.ixdetec.b.a.model.entity.EmoticonPackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * emoji pagerAdapter.
 */
public final class EmojiPackagePagerAdapter extends FragmentStatePagerAdapter
        implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * This is final and equal to 1, so getCount and getItem always take the package branch.
     */
    private final int            mode = 1;
    private Context             mContext;
    private List<EmojiPackage>  packages;
    private ITopViewPageListener      topViewListener;
    private IFaceFragmentListener faceListener;
    private IRecommendListener recommendListener;
    private BQMMKeyBoardListener keyBoardListener;
    /**
     * Per-package emoji lists keyed by package guid. The map starts empty and can be replaced as a
     * whole, including with null.
     */
    private Map<String, List<Emoji>>packageEmojis = new HashMap<String, List<Emoji>>();
    /**
     * These are handed to RecommendFragment only when the list is non-empty.
     */
    private List<EmoticonPackage> recommendPackages;

    /**
     * Instantiates a new pager adapter.
     * @param fm      the fm
     * @param mContext the context
     */
  	
    public EmojiPackagePagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
    }

    /**
     * Every EmojiPackageFragment and DefaultEmojiFragment receives this listener at creation, even
     * when it is null.
     */
    public void setKeyBoardListener(BQMMKeyBoardListener keyboard_listener) {
        this.keyBoardListener = keyboard_listener;
    }
    /**
     * Set face fragment listener.
     * @param listener listener
     */
    public void setFaceListener(IFaceFragmentListener listener) {
        this.faceListener = listener;
    }
    /**
     * Set recommend listener.
     * @param listener listener
     */
    public void setRecommendListener(IRecommendListener listener) {
        recommendListener = listener;
    }
    /**
     * Set packages.
     * @param  packages the packages
     */
    public void setPackages(List<EmojiPackage> packages) {
        this.packages = packages;
    }
    /**
     * Set the emojis in specified packages.
     * @param map_list map_list
     */
    public void setPackageEmojis(Map<String, List<Emoji>> map_list) {
        this.packageEmojis = map_list;
    }
    /**
     * Set recommend packages.
     * @param  packages the recommend packages
     */
    public void setRecommendPackages(List<EmoticonPackage> packages) {
        this.recommendPackages = packages;
    }
    @Override
    public int getCount() {
        if (mode == 1) {
            // A null package list counts as zero pages, so the pager shows nothing until
            // setPackages is called.
            return packages == null ? 0 : packages.size();
        } else {
            return 1;
        }
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        EmojiPackage emojiPackage = packages.get(position);
        if (mode == 1) {
            // A null tab type is treated as a regular package, and only the exact string "0" makes
            // a recommend page.
            if (emojiPackage.getTab_type() != null && emojiPackage.getTab_type().equals("0")) {
                fragment = new RecommendFragment();
                if (recommendListener != null) {
                    ((RecommendFragment) fragment).setRecommendListener(recommendListener);
                }
                if (recommendPackages != null && recommendPackages.size() > 0) {
                    ((RecommendFragment) fragment).setRecommendPackages(recommendPackages);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));
                fragment.setArguments(bundle);
            } else {
                // getIsDefaultPackage must be non-null here. The value "0" selects a regular
                // package page, and any other value selects the default emoji page.
                if (emojiPackage.getIsDefaultPackage().equals("0")) {
                    fragment = new EmojiPackageFragment();
                    ((EmojiPackageFragment) fragment).setKeyBoardListener(keyBoardListener);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("face_folder_path", packages.get(position));
                    fragment.setArguments(bundle);
                } else {
                    fragment = new DefaultEmojiFragment();
                    ((DefaultEmojiFragment) fragment).setKeyBoardListener(keyBoardListener);
                    if (faceListener != null) {
                        ((DefaultEmojiFragment) fragment).setFaceListener(faceListener);
                    }
                    // Emojis are looked up by package guid, and a missing entry leaves the
                    // fragment without a preset list.
                    if (packageEmojis != null && packageEmojis.get(emojiPackage.getGuid()) != null) {
                        ((DefaultEmojiFragment) fragment).setEmojis(packageEmojis.get(emojiPackage.getGuid()));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("face_folder_path", packages.get(position));
                    fragment.setArguments(bundle);
                }
            }
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        // Comparing class names matches only these exact classes, not their subclasses.
        if (object.getClass().getName()
                .equals(RecommendFragment.class.getName())
                || object.getClass().getName()
                        .equals(EmojiPackageFragment.class.getName())
                || object.getClass().getName()
                        .equals(DefaultEmojiFragment.class.getName())) {
            // POSITION_NONE makes the pager destroy and recreate the page on notifyDataSetChanged,
            // so changes to the packages appear.
            return POSITION_NONE;
        } else {
            // Any other object gets the default result, which is POSITION_UNCHANGED.
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @SuppressLint("NewApi")
    @Override
    public void setPageIcon(int position, View contentView) {
        // The tab view's tag must be a map whose "tab_img" entry holds the image view's id.
        ImageView img = (ImageView) contentView.findViewById((Integer) ((Map) contentView.getTag()).get("tab_img"));
        // The recommend tab uses an asset drawable, while other tabs load the package's chat icon
        // file through BitmapUtils.
        if (packages.get(position).getTab_type() != null && packages.get(position).getTab_type().equals("0")) {
            img.setImageDrawable(DrawableFactory.loadAssetDrawable("", mContext));
        } else {
            img.setImageBitmap(BitmapUtils.loadBitmap(packages.get(position).getPathofchatIcon(), 60, 40));
        }
    }
}
