/*
 * Backs an expandable list of emoticon categories. Each group is a category, each child is one of
 * its packages, and every row view is built in code. Each view is built once with fixed child ids,
 * and its widgets are cached in a holder stored as the view's tag. Each bind refreshes the text,
 * cover image and download button from the package. Child rows get fresh DownloadClickListener and
 * PackageDetailClickListener instances, which read the package-private groups and mContext fields.
 * The download listener finds its row again by the id that getChildFlatPosition assigns here.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.bqmmsdk.codexml.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    /**
     * Package-private so the click listeners can use it to check the network, show toasts and
     * start activities.
     */
    Context mContext;
    private List<Emoticon> childItems = new ArrayList<>();
    private Map<String, Integer> viewIdMap;
    /**
     * Stored as passed. All counts and lookups read it directly, and the click listeners index it
     * with positions taken at bind time.
     */
    List<EmoticonCategory> groups;

    private ExpandableListViewAdapter(Context context) {
        this.mContext = context;
    }


    public ExpandableListViewAdapter(Context context, List<EmoticonCategory> list) {
        this.mContext = context;
        this.groups = list;
        this.viewIdMap = new HashMap<>();
    }

    /**
     * 根据分组和孩子的位置，得到子项视图的 id
     *
     * @param groupPos 分组的位置
     * @param childPos 孩子的位置
     */
    final int getChildFlatPosition(int groupPos, int childPos) {
        // Starts at 2. For each earlier group it adds one for that group's header plus its child
        // count, then it adds the child offset. Example with child counts 3 and 2, group 2, child
        // 1: 2, then 2+1+3=6, then 6+1+2=9, and the result is 10. getChildView uses this value as
        // the row id and DownloadClickListener searches for it, so both must keep using the same
        // formula.
        int flatPosition = 2;
        // Calls getChildrenCount once per earlier group, so every group before groupPos must exist
        // in groups.
        for (int group = 0; group < groupPos; group++) {
            flatPosition = (flatPosition + 1) + getChildrenCount(group);
        }
        return flatPosition + childPos;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Logs on every call, including the call that getChildView makes for each bind.
        Log.d("ExpandAdapter", "in child get ");
        // Positions outside either list make List.get throw IndexOutOfBoundsException.
        return this.groups.get(groupPosition).getPackages().get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the same child id appears in every group.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        EmoticonPackage childItem = (EmoticonPackage) getChild(groupPosition, childPosition);
        // On first use the whole row is built in code. On reuse this branch is skipped and the
        // cached holder is rebound.
        if (convertView == null) {
            Context context = this.mContext;
            // Maps names to view ids and is set as a temporary tag so the holder fields can be
            // filled by name. setTag(holder) replaces it before the method returns.
            Map hashMap = new HashMap();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            convertView = relativeLayout;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1052689, -1052689});
            GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1052689, -1052689});
            GradientDrawable gradientDrawable3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1052689, -1052689});
            GradientDrawable gradientDrawable4 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1052689, -1052689});
            GradientDrawable gradientDrawable5 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1, -1});
            // A StateListDrawable uses the first added state set that matches the view. The four
            // gradients added first therefore win over the last one whenever their states apply.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{16842912}, gradientDrawable);
            stateListDrawable.addState(new int[]{16842908}, gradientDrawable2);
            stateListDrawable.addState(new int[]{16842913}, gradientDrawable3);
            stateListDrawable.addState(new int[]{16842919}, gradientDrawable4);
            stateListDrawable.addState(new int[]{16842910}, gradientDrawable5);
            relativeLayout.setBackgroundDrawable(stateListDrawable);
            // Id 400 lets the holder find the root as itself. getChildFlatPosition overwrites the
            // id at the end of the bind, after the holder has already cached the root.
            relativeLayout.setId(400);
            hashMap.put("listitem_root", Integer.valueOf(400));
            relativeLayout.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 63.0f), DensityUtil.dip2px(mContext, 63.0f));
            layoutParams2.setMargins(DensityUtil.dip2px(mContext, 15.0f), DensityUtil.dip2px(mContext, 15.0f), DensityUtil.dip2px(mContext, 15.0f), DensityUtil.dip2px(mContext, 15.0f));
            imageView.setLayoutParams(layoutParams2);
            imageView.setId(401);
            hashMap.put("listitem_img", 401);
            relativeLayout.addView(imageView);
            // The badge image is set once here. Binding only switches its visibility based on the
            // package's promotion value.
            ImageView badgeView = new ImageView(mContext);
            badgeView.setId(410);
            // The badge id is stored and later read back under this same key, so the two keys must
            // stay identical.
            hashMap.put("", 410);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 40.0f), DensityUtil.dip2px(mContext, 40.0f));
            badgeParams.setMargins(DensityUtil.dip2px(mContext, 10.0f), 0, 0, 0);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP);
            badgeView.setLayoutParams(badgeParams);
            badgeView.bringToFront();
            badgeView.setImageDrawable(DrawableFactory.loadAssetDrawable("", mContext));
            relativeLayout.addView(badgeView);
            AnimDownloadProgressButton animDownloadProgressButton = new AnimDownloadProgressButton(mContext);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 65.0f), DensityUtil.dip2px(mContext, 35.0f));
            // DownloadClickListener searches a row for id 403 to update this button after a click.
            // Changing the id here breaks that lookup.
            animDownloadProgressButton.setId(403);
            hashMap.put("detail_btndown", 403);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonParams.setMargins(0, 0, DensityUtil.dip2px(mContext, 10.0f), 0);
            animDownloadProgressButton.setTextColor(-13186378);
            animDownloadProgressButton.setGravity(17);
            animDownloadProgressButton.setBackgroundDrawable(DrawableFactory.createBorderStateDrawable());
            animDownloadProgressButton.setLayoutParams(buttonParams);
            relativeLayout.addView(animDownloadProgressButton);
            TextView textView = new TextView(mContext);
            // A view two pixels high with a background colour, placed below the cover image, acts
            // as the row's divider.
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(-1, 2);
            lineParams.addRule(3, imageView.getId());
            lineParams.setMargins(DensityUtil.dip2px(mContext, 10.0f), 0, DensityUtil.dip2px(mContext, 10.0f), 0);
            textView.setBackgroundColor(-4408132);
            textView.setLayoutParams(lineParams);
            relativeLayout.addView(textView);
            // This column sits between the cover and the button. It stacks three texts: the name,
            // the intro, and the package type.
            LinearLayout linearLayout = new LinearLayout(mContext);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            linearLayout.setId(402);
            hashMap.put("listitem_content", 402);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            layoutParams3.addRule(RelativeLayout.LEFT_OF, animDownloadProgressButton.getId());
            layoutParams3.setMargins(0, 0, DensityUtil.dip2px(mContext, 5.0f), 0);
            linearLayout.setOrientation(1);
            linearLayout.setLayoutParams(layoutParams3);
            TextView textView2 = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
            textView2.setSingleLine(true);
            textView2.setId(404);
            hashMap.put("listitem_title", 404);
            textView2.setTextSize(2, 17.0f);
            textView2.setTextColor(-13619152);
            textView2.setLayoutParams(layoutParams4);
            linearLayout.addView(textView2);
            textView2 = new TextView(mContext);
            layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
            textView2.setTextSize(2, 14.0f);
            textView2.setTextColor(-4408132);
            textView2.setMaxLines(2);
            textView2.setId(405);
            hashMap.put("listitem_tro", 405);
            layoutParams4.setMargins(0, DensityUtil.dip2px(mContext, 5.0f), 0, 0);
            textView2.setLayoutParams(layoutParams4);
            linearLayout.addView(textView2);
            textView2 = new TextView(mContext);
            layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
            textView2.setTextSize(2, 14.0f);
            textView2.setTextColor(-6645094);
            // No bind step changes this line's visibility, so it keeps the value set here.
            textView2.setVisibility(8);
            textView2.setId(406);
            hashMap.put("listitem_time", 406);
            layoutParams4.setMargins(0, DensityUtil.dip2px(mContext, 5.0f), 0, 0);
            textView2.setLayoutParams(layoutParams4);
            linearLayout.addView(textView2);
            relativeLayout.addView(linearLayout);
            relativeLayout.setTag(hashMap);
            // Reads back the map tag that was just set. The holder set as the tag below then
            // replaces it.
            Map map = (Map) convertView.getTag();
            holder = new PackageViewHolder(this);
            holder.coverView = (ImageView) convertView.findViewById(((Integer) map.get("listitem_img")).intValue());
            holder.badgeView = (ImageView) convertView.findViewById(((Integer) map.get("")).intValue());
            holder.rootLayout = (RelativeLayout) convertView.findViewById(((Integer) map.get("listitem_root")).intValue());
            holder.titleView = (TextView) convertView.findViewById(((Integer) map.get("listitem_title")).intValue());
            holder.introView = (TextView) convertView.findViewById(((Integer) map.get("listitem_tro")).intValue());
            holder.timeView = (TextView) convertView.findViewById(((Integer) map.get("listitem_time")).intValue());
            holder.downloadButton = (AnimDownloadProgressButton) convertView.findViewById(((Integer) map.get("detail_btndown")).intValue());
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }
        // Only promotion values 0 and 1 change the badge. Any other value leaves whatever
        // visibility the reused row last had.
        if (childItem.getPromotion() == 0) {
            holder.badgeView.setVisibility(8);
        } else if (childItem.getPromotion() == 1) {
            holder.badgeView.setVisibility(0);
        }
        // The cover is reloaded on every bind, with a placeholder shown until it arrives, so a
        // recycled row does not keep the previous package's cover.
        Glide.with(mContext).load(childItem.getCover()).placeholder(ResourceHelper.getResourceId(mContext, "drawable", "")).into(holder.coverView);
        // A null name skips the update, so a reused row keeps the title it showed before. The
        // intro and type checks below behave the same way.
        if (childItem.getName() != null) {
            holder.titleView.setText(childItem.getName());
        }
        if (childItem.getIntro() != null) {
            holder.introView.setLines(2);
            holder.introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.introView.setText(childItem.getIntro());
        }
        if (childItem.getType() != null) {
            holder.timeView.setText(childItem.getType());
        }
        // The download state is compared as a string: "1" disables the button, "0" enables and
        // resets it, and "2" shows progress. Any other value leaves the button as the reused row
        // had it. A null state makes equals throw.
        if (childItem.getDownloadState().equals("1")) {
            // The stored progress is reset to -1, the same marker the "2" branch reads as no
            // progress yet.
            childItem.setDownloadProgress(-1.0f);
            holder.downloadButton.setEnabled(false);
            holder.downloadButton.setProgressText("", 0.0f);
            holder.downloadButton.setCurrentText("");
            holder.downloadButton.setStateTextColor(-4408132);
            holder.downloadButton.setEnabled(false);
            holder.downloadButton.setState(0);
        } else if (childItem.getDownloadState().equals("0")) {
            holder.downloadButton.setEnabled(true);
            holder.downloadButton.setState(0);
            holder.downloadButton.reset();
            holder.downloadButton.setCurrentText("");
            holder.downloadButton.setStateTextColor(-13186378);
        } else if (childItem.getDownloadState().equals("2")) {
            holder.downloadButton.setStateTextColor(-1);
            holder.downloadButton.setState(1);
            holder.downloadButton.setEnabled(false);
            // A progress of -1 means a download has started but has reported no progress.
            // DownloadClickListener sets the button the same way right after a click.
            if (childItem.getDownloadProgress() == -1.0f) {
                holder.downloadButton.setProgressText("", -1.0f);
            } else {
                // Progress is stored as a fraction and shown as a whole percent, so 0.456 becomes
                // round(45.6) = 46.
                int round = Math.round(childItem.getDownloadProgress() * 100.0f);
                holder.downloadButton.setProgressText("", round);
            }
        }
        // New listeners are attached on every bind, so a recycled row acts on the positions it now
        // shows rather than the ones it was built for.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, groupPosition, childPosition, parent));
        holder.rootLayout.setOnClickListener(new PackageDetailClickListener(this, groupPosition, childPosition));
        // The row id encodes the row's flat position so that DownloadClickListener can find the
        // row inside parent.
        convertView.setId(getChildFlatPosition(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Reads the count live from the category's package list.
        return this.groups.get(groupPosition).getPackages().size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        EmoticonCategory category = (EmoticonCategory) getGroup(groupPosition);
        // A group header is built once and holds a title with a divider below it.
        if (convertView == null) {
            Context context = this.mContext;
            Map hashMap = new HashMap();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            convertView = relativeLayout;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
            relativeLayout.setBackgroundColor(-1);
            relativeLayout.setLayoutParams(layoutParams);
            int titleViewId = 501;
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
            textView.setTextSize(2, 16.0f);
            textView.setTextColor(-9474193);
            textView.setId(titleViewId);
            // The key is spelled "groupitme_title" both here and at the holder lookup below, and
            // the two must match.
            hashMap.put("groupitme_title", titleViewId);
            layoutParams2.setMargins(DensityUtil.dip2px(mContext, 14.0f), DensityUtil.dip2px(mContext, 14.0f), DensityUtil.dip2px(mContext, 14.0f), DensityUtil.dip2px(mContext, 14.0f));
            textView.setLayoutParams(layoutParams2);
            relativeLayout.addView(textView);
            relativeLayout.setTag(hashMap);
            TextView textView2 = new TextView(context);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(-1, 2);
            lineParams.addRule(3, textView.getId());
            lineParams.setMargins(DensityUtil.dip2px(mContext, 10.0f), 0, DensityUtil.dip2px(mContext, 10.0f), 0);
            textView2.setBackgroundColor(-4408132);
            textView2.setLayoutParams(lineParams);
            relativeLayout.addView(textView2);
            holder = new CategoryViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(((Integer) ((Map) convertView.getTag()).get("groupitme_title")).intValue());
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        if (category.getName() != null) {
            holder.titleView.setText(category.getName());
        }
        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        // Returns false because ids are plain positions, and child ids repeat across groups.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
