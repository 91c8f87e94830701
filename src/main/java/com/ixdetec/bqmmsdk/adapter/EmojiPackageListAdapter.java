/*
 * List adapter for the package management screen, where each row shows a package cover, its name
 * and a delete button, all built in code instead of from XML. A new row gets fixed ids 900 to 905,
 * and its views are stored in a PackageListViewHolder kept in the row's tag, which recycled rows
 * reuse. The delete button gets a DeleteClickListener for its position, and the row itself gets a
 * PackageListClickListener for its package. PackageDeleteTask and DeletePackageHandler reach into
 * this adapter through its package-private list, database service, handler and progress dialog to
 * delete a package and remove its row.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.common.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package listview Adapter.
 */
   public final class EmojiPackageListAdapter extends BaseAdapter {

    /**
     * This is the backing list indexed by row position, and DeletePackageHandler removes entries
     * from it directly.
     */
    List<EmojiPackage>    packages;

    LocalBroadcastManager broadcastManager;
    /**
     * PackageDeleteTask uses this service to delete a package's row and its emojis by guid.
     */
    BQMMDBService        dbService;

    Context               mContext;

    /**
     * Holds the row most recently bound and is reassigned on every getView call.
     */
    PackageListViewHolder         holder;
    /**
     * The no-argument Handler constructor runs during field initialization, so the handler is
     * bound to the looper of the thread that builds the adapter, and handleMessage runs on that
     * thread.
     */
    Handler                handler       = new DeletePackageHandler(EmojiPackageListAdapter.this);


    /**
     * DeletePackageHandler dismisses this dialog when a removal finishes, but nothing in this
     * class assigns it, so it must be set before a delete completes.
     */
    ProgressDialog        progressDialog;

    public    EmojiPackageListAdapter(List<EmojiPackage> packages, Context context) {
        mContext = context;
        // This stores the caller's list itself, so removals made here are visible to the caller.
        this.packages = packages;
        dbService = new BQMMDBService(mContext);
    }

    // package remove
    void sendRemoveBroadcast(String guid) {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("notification_package");
        // The extras mark the change as a removal and carry the removed package's guid as its
        // content.
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", "packagechange_action_remove");
        intent.putExtra("packagechange_content", guid);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift down by one when a
        // package is removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = new PackageListViewHolder(this);
        final EmojiPackage emojiPackage = (EmojiPackage) getItem(position);
        
        // Only a fresh row builds its views, because a recycled convertView already carries its
        // holder in the tag.
        if (convertView == null) {
            Context context = mContext;
            Map<String, Integer> viewIds = new HashMap<String, Integer>();
            RelativeLayout itemLayout = new RelativeLayout(context);
            convertView = itemLayout;
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row takes the full list width
            // and the height of its content.
            AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(-1, -2);
            // -1 as an ARGB int is opaque white.
            itemLayout.setBackgroundColor(-1);
            itemLayout.setId(900);
            viewIds.put("listitem_view", 900);
            itemLayout.setLayoutParams(itemParams);

            // package cover
            ImageView image = new ImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 50.0F), DensityUtil.dpToPx(context, 50.0F));
            imageParams.setMargins(DensityUtil.dpToPx(context, 15.0F), DensityUtil.dpToPx(context, 15.0F),
                    DensityUtil.dpToPx(context, 15.0F), DensityUtil.dpToPx(context, 15.0F));
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // This call replaces the 15 dp margins set just above, leaving 0 left and right and 5
            // dp top and bottom, so the 50 dp cover with its margins takes 60 dp of height.
            imageParams.setMargins(0, DensityUtil.dpToPx(context, 5.0F), 0, DensityUtil.dpToPx(context, 5.0F));
            image.setLayoutParams(imageParams);
            image.setId(901);
            viewIds.put("settingitem_img", 901);
            itemLayout.addView(image);

            // delete button with state backgrounds
            Button deleteButton = new Button(context);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 65.0F), DensityUtil.dpToPx(context, 35.0F));
            deleteButton.setId(903);
            viewIds.put("settingitem_del", 903);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            deleteButton.setText("");
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            deleteButton.setTextColor(-1474174);
            GradientDrawable disabledDrawable = new GradientDrawable();
            disabledDrawable.setColor(0);
            // The disabled and normal outlines are a 1 px stroke with 5 px corners, since stroke
            // width and corner radius are given in pixels, not dp.
            disabledDrawable.setStroke(1, -4408132);
            disabledDrawable.setCornerRadius(5.0F);
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(1714664933);
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(0);
            normalDrawable.setStroke(1, -4408132);
            normalDrawable.setCornerRadius(5.0F);
            // A StateListDrawable uses the first entry whose states match. Disabled is therefore
            // checked before focused and pressed, and the plain enabled entry comes last as the
            // look of an idle button.
            StateListDrawable buttonBackground = new StateListDrawable();
            buttonBackground.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            buttonBackground.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            buttonBackground.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            buttonBackground.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            deleteButton.setBackgroundDrawable(buttonBackground);
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setLayoutParams(buttonParams);
            itemLayout.addView(deleteButton);

            // package name
            TextView name = new TextView(context);
            // The match-parent size is bounded by the LEFT_OF and RIGHT_OF rules, so the name
            // fills the space between the cover and the button.
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, -1);
            name.setId(904);
            viewIds.put("settingitem_name", 904);
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            nameParams.addRule(RelativeLayout.LEFT_OF, deleteButton.getId());
            nameParams.addRule(RelativeLayout.RIGHT_OF, image.getId());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
            name.setTextColor(-13619152);
            name.setSingleLine(true);
            name.setGravity(Gravity.LEFT);
            nameParams.setMargins(DensityUtil.dpToPx(context, 5.0F), DensityUtil.dpToPx(context, 5.0F),
                    DensityUtil.dpToPx(context, 5.0F), DensityUtil.dpToPx(context, 5.0F));
            name.setLayoutParams(nameParams);
            itemLayout.addView(name);

            // divider line
            TextView divider = new TextView(context);
            divider.setId(905);
            viewIds.put("item_blog_line", 905);
            // The divider is full width and 1 px tall, and it sits below the cover.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, 1);
            dividerParams.addRule(RelativeLayout.BELOW, image.getId());
            divider.setBackgroundColor(-4408132);
            divider.setLayoutParams(dividerParams);
            itemLayout.addView(divider);
            // The tag holds the name-to-id map only until the holder is built below.
            itemLayout.setTag(viewIds);

            // This reads back the map just stored. findViewById also matches the row itself, so id
            // 900 returns itemLayout.
            Map<String, Integer> mapView = (Map<String, Integer>) convertView.getTag();
          
            holder.itemLayout = (RelativeLayout) convertView.findViewById(mapView.get("listitem_view"));
            holder.image = (ImageView) convertView.findViewById(mapView.get("settingitem_img"));
            holder.name = (TextView) convertView.findViewById(mapView.get("settingitem_name"));
            holder.deleteButton = (Button) convertView.findViewById(mapView.get("settingitem_del"));
            holder.divider =(TextView) convertView.findViewById(mapView.get("item_blog_line"));
            // The recycled branch relies on the holder being in the tag, and the id map is not
            // kept after this.
            convertView.setTag(holder);

        } else {

            holder = (PackageListViewHolder) convertView.getTag();
        }
        // Every bind reloads the cover, and the placeholder drawable shows until Glide finishes.
        Glide.with(mContext).load(emojiPackage.getCover())
                .placeholder(ResourceHelper.getResourceId(mContext, "drawable", "")).into(holder.image);
        if (emojiPackage.getName() != null) {

            holder.name.setText(emojiPackage.getName());

        }

        // Each bind creates new listeners that capture the current position and package, because a
        // recycled row may now show a different entry.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(EmojiPackageListAdapter.this, position));
        holder.itemLayout.setOnClickListener(new PackageListClickListener(EmojiPackageListAdapter.this, emojiPackage));

        // The last row hides its divider, so with three packages only position 2 hides it. Other
        // positions must set VISIBLE again, since a recycled row keeps its previous visibility.
        if (position == packages.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
         
        return convertView;
    }

}
