/*
 * Review screen for the goods of one order, whose id comes from the "s_order_id" argument. Each
 * goods row holds a rating bar, a review text box and a grid of up to five photos. Ratings and
 * text are written back into the row's map by listeners that find their row through view tags.
 * Uploaded photo URLs are kept in picsByPosition, keyed by row position. Photos come from the
 * camera or the album, are uploaded as request 1, and the returned URLs are added to the row's
 * list. Submitting needs every row rated, then posts all rows as JSON as request 2, and success
 * closes the screen.
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewGoodsFrag extends UltimateListFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {

    /**
     * Grid adapter of the row whose picture button was tapped last. It is passed along with the
     * upload and is used to limit how many album photos can be picked.
     */
    private ReviewPicAdapter picAdapter;

    /** 当前点击圖片按钮的position */
    private int clickedPosition;

    /** 获取焦点的position */
    private int focusedPosition = -1;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("商品评价");
        setOnFlexibleClickListener();
    }

    @Override
    public View setCustomContentView() {
        // Vertical layout with the list on top, a 0.5dp divider, then a centred submit button.
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_reload_listview, null);
        // A height of 0 with weight 1 makes the list fill the space left above the divider and
        // button.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        view.addView(v);

        /** 分隔线 */
        View line = new View(getActivity());
        line.setBackgroundColor(getResources().getColor(R.color.c_c9c9c9));
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(0.5f)));
        view.addView(line);

        LinearLayout frame = new LinearLayout(getActivity());
        frame.setGravity(Gravity.CENTER);
        frame.setPadding(0, (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(0), (int) ScreenInfo.dip2Px(13));
        CompatTextView tv = new CompatTextView(getActivity());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(47);
        tv.setBackgroundResource(R.drawable.bg_selector_18b4ed_corner_15);
        // The fragment's onClick does not check the view id, because this submit button is the
        // only view that uses it.
        tv.setOnClickListener(this);
        tv.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tv.setText("发表评论");
        frame.addView(tv);
        view.addView(frame);
        return view;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
    }

    @Override
    public <BA extends CommonAdapter> BA buildAdapter() {
        // Replaces the default adapter with ReviewGoodsAdapter, which starts empty and is filled
        // by insertAllData.
        return (BA) new ReviewGoodsAdapter(getActivity(), new ArrayList<Map<String, Object>>(), getItemViewRes());
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_review_goods_item;
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/ShopComment/getGoods", new RequestParams(new String[]{"sess_id", "order_id"}, new String[]{getSessId(), getArguments().getString("s_order_id")}), Boolean.valueOf(false), new Object[0]);
    }

    @Override
    public void onConnComplete(String json, int what, Object[] params) {
        switch (what) {
            case 1:
                // Upload response: a JSON array of strings. params holds the grid adapter and row
                // position stored when the upload started.
                List<String> datum = JsonFormat.formatArray(json);
                Integer itemPosition = (Integer) params[1];
                // A row that already has photos gets the new URLs appended. Otherwise the response
                // list itself becomes that row's entry.
                if (picsByPosition.containsKey(itemPosition))
                    picsByPosition.get(itemPosition).addAll(datum);
                else
                    picsByPosition.put(itemPosition, datum);

                ReviewPicAdapter picAdapter = (ReviewPicAdapter) params[0];
                picAdapter.addAllDatum(datum);
                break;
            case 2:
                // Request 2 is the review submission, and success leaves the screen through the
                // back action.
                onLeftClickListener();
                break;
            default:
                // The default branch is the first load of the order's goods.
                insertAllData(JsonFormat.formatArray(json, new String[]{"shop_id", "order_sn", "goods_id", "attribute_id", "goods_name", "goods_number", "goods_price", "goods_image", "praise"}));
                break;
        }
    }

    @Override
    protected void convertItem(Object item, Holder holder, int position) {
        Map<String, Object> m = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, m.get("goods_name"));
        holder.setText(R.id.tv_price, String.format("¥ %s", m.get("goods_price")));
        // The date shown is today's date, not a field from the goods data.
        holder.setText(R.id.tv_date, DateFormat.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        // The text is restored from the row map so that recycled views show this row's typed
        // review.
        holder.setText(R.id.et_review, UltimateUtils.getString(m.get("content")));
        holder.setImageViewByAddress(m.get("goods_image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
        List<String> pics;
        // A row with no uploads gets a new empty list, which is not stored in picsByPosition.
        if (picsByPosition.containsKey(position)) {
            pics = picsByPosition.get(position);
        } else {
            pics = new ArrayList<>();
        }

        GridView gv = (GridView) holder.getView(R.id.gv);
        final ReviewPicAdapter capturedAdapter;
        // The first bind creates the grid adapter. A recycled view reuses its adapter and swaps in
        // this row's photos.
        if (null == gv.getAdapter()) {
            capturedAdapter = new ReviewPicAdapter(pics);
            gv.setAdapter(capturedAdapter);
        } else {
            capturedAdapter = (ReviewPicAdapter) gv.getAdapter();
            capturedAdapter.resetData(pics);
        }
        // Tells the grid which row it belongs to, so a photo delete edits the right entry in
        // picsByPosition.
        capturedAdapter.setSelectedPosition(position);

        RatingBar rb = (RatingBar) holder.getView(R.id.rating);
        // The stored rating is a Float boxed by the rating listener, so the cast unboxes it. Rows
        // with no rating show 0.
        rb.setRating(m.containsKey("rating") ? (float) m.get("rating") : 0);
        rb.setTag(position);

        final int p = position;
        holder.setOnClickListener(R.id.tv_ic_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five is the photo limit per row, and getCount never reports more than that.
                if (capturedAdapter.getCount() >= 5)
                    sendMessage(null, getString(R.string.text_max_5_pic), null, MessageHandler.WHAT_TOAST);
                else {
                    // The adapter and position are kept in fields because the photo result comes
                    // back later in onActivityResult.
                    picAdapter = capturedAdapter;
                    clickedPosition = p;
                    showDialog(1);
                }
            }
        });
    }

    @Override
    public boolean isShowWindow(int type) {
        // Returns true for every dialog type, so showDialog(1) always shows the picker built in
        // onCreateDialog.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int what, Bundle bundle, Object data) {
        IOSListDialog dialog = new IOSListDialog(getActivity());
        // Item order matters: take photo is actionPosition 0 and choose photo is 1 in
        // onIOSItemClick.
        dialog.addListItem(getString(R.string.text_take_photo), 0);
        dialog.addListItem(getString(R.string.text_choose_photo), 0);
        dialog.setOnIOSItemClickListener(this);
        return dialog;
    }

    /** 图片Path */
    private String picturePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = new ArrayList<>();
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // For the camera, the photo path was chosen before launch and kept in
                    // picturePath.
                    paths.add(picturePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album returns the chosen paths under "pickImage".
                    paths = data.getStringArrayListExtra("pickImage");
                    break;
            }

            int size = paths.size();

            String[] _name = new String[size];
            RequestFileParams.FileParams[] paramsList = new RequestFileParams.FileParams[size];
            for (int i = 0; i < size; i++) {
                // Every file uses the same "file[]" field name, so the server gets them as one
                // array.
                _name[i] = "file[]";
                paramsList[i] = new RequestFileParams.FileParams(paths.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
            }
            // Request id 1 sends the result to the upload branch of onConnComplete, which reads
            // params[0] as the grid adapter and params[1] as the row position.
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/ShopComment/fileUpload", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(_name, paramsList), Integer.valueOf(1), Boolean.valueOf(false), new Object[]{picAdapter, Integer.valueOf(clickedPosition)});
            sendMessage(null, "正在上传，请稍后", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem mActionItem, TextView view, int actionPosition, Object tag) {
        switch (actionPosition) {
            case 0:
                // Names the camera file after the current time in milliseconds, placed under the
                // external file path.
                picturePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                UltimateService.takePictureOnFragment(this, picturePath);
                break;
            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // The album may only add as many photos as the row has room for. For example, with
                // 3 photos already shown, at most 2 can be picked.
                intent.putExtra("i_max_select", 5 - picAdapter.getCount());
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }


    /** 圖片集合 */
    private final Map<Integer, List> picsByPosition = new HashMap<>();

    /**
     * Overrides getView so listeners are attached once per new view while the position tags are
     * refreshed on every bind.
     */
    private class ReviewGoodsAdapter extends CommonAdapter {
        public ReviewGoodsAdapter(Context context, List datum, int itemResId) {
            super(context, datum, itemResId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            EditText et;
            RatingBar rb;
            // The listeners below read the row position from view tags at event time, so a
            // recycled view updates whichever row it is bound to now.
            if (null == convertView) {
                holder = getViewHolder(null, parent, getItemResId());
                et = (EditText) holder.getView(R.id.et_review);
                compatTextSize(et, 44);

                /** 适配图片及按钮大小 */
                Compatible.compatSize(new View[]{holder.getView(R.id.iv_img), holder.getView(R.id.tv_ic_picture)}, new int[]{174, 136});

                et.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records which row's text box was touched last. Returning false lets the
                        // normal touch handling go on.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            focusedPosition = (int) v.getTag();
                        return false;
                    }
                });


                final EditText reviewEdit = et;
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Blank text is not stored. Clearing the field removes the content from
                        // the map.
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            ((Map) getItem((Integer) reviewEdit.getTag())).put("content", s.toString());
                        } else {
                            ((Map) getItem((Integer) reviewEdit.getTag())).remove("content");
                        }
                    }
                });

                rb = (RatingBar) holder.getView(R.id.rating);
                rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // A rating of 0 is not stored, so convertItem's setRating(0) on an unrated
                        // row does not mark it as rated for the submit check.
                        if (0 != rating)
                            ((Map) getItem((Integer) ratingBar.getTag())).put("rating", rating);
                    }
                });
            } else {
                holder = getViewHolder(convertView, parent, getItemResId());
                et = (EditText) holder.getView(R.id.et_review);
                rb = (RatingBar) holder.getView(R.id.rating);
            }
            // The tags are set before convertItem restores the text and rating, so the change
            // listeners that fire then write to this row's map.
            et.setTag(position);
            rb.setTag(position);
            // Only the row the user last touched gets focus back, which keeps the cursor from
            // moving to another row when views are recycled.
            et.clearFocus();
            if (focusedPosition != -1) {
                if (focusedPosition == position) {
                    et.requestFocus();
                }
            }
            // Binding is done by the fragment's convertItem, which is why convert is left empty.
            convertItem(getItem(position), holder, position);
            return holder.getContentView();
        }

        @Override
        public void convert(Object item, Holder holder, int position) {

        }
    }

    private class ReviewPicAdapter extends CommonAdapter {
        public ReviewPicAdapter(List list) {
            super(ReviewGoodsFrag.this.getActivity(), list, R.layout.lay_simple_del_imageview);
        }

        @Override
        public int getCount() {
            // Shows at most five photos. For example, a list of 7 URLs shows 5.
            return (getDatum().size() < 5) ? getDatum().size() : 5;
        }

        @Override
        public void convert(Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 148);
            final DelImageView div = (DelImageView) holder.getContentView();
            div.setBorderRadius(6);
            holder.setImageViewByAddress(item, div.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
            div.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView iv) {
                    // Removes the photo at the position captured at bind time from this row's list
                    // in picsByPosition, then shows the updated list.
                    List pics = picsByPosition.get(selectedPosition);
                    pics.remove(position);
                    resetData(pics);
                }
            });
        }

        /**
         * 设置所属商品条目的position
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        /** 所属商品条目的position */
        private int selectedPosition;
    }

    @Override
    public void onClick(View v) {
        List<Map<String, Object>> datum = getAdapter().getDatum();

        String order_id = getArguments().getString("s_order_id");
        String shop_id = null;

        boolean flag = true;
        // Any row without a stored rating blocks submission with a toast.
        for (Map<String, Object> map : datum) {
            if (!map.containsKey("rating")) {
                flag = false;
                break;
            }
        }

        if (!flag) {
            sendMessage(null, "给个心吧!", null, MessageHandler.WHAT_TOAST);
        } else {
            JSONArray types = new JSONArray();
            for (int i = 0; i < datum.size(); i++) {
                Map<String, Object> map = datum.get(i);
                // shop_id is taken from the first row only.
                if (null == shop_id)
                    shop_id = map.get("shop_id").toString();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("goods_id", map.get("goods_id").toString());
                    obj.put("score", map.containsKey("rating") ? map.get("rating") : 0f);
                    obj.put("content", map.containsKey("content") ? map.get("content").toString() : "");
                    if (picsByPosition.containsKey(i)) {
                        // images is added only for rows that have an entry in picsByPosition.
                        obj.put("images", JsonFormat.decodeJsonArray(picsByPosition.get(i).toArray()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                types.put(obj);
            }
            // The goods array is turned into a string inside the outer object, and the whole
            // object is sent as the string parameter goods_list.
            JSONObject goods_list = JsonFormat.getJson(new String[]{"order_id", "shop_id", "goods_list"}, new Object[]{order_id, shop_id, types.toString()});
            // Request id 2 sends the response to the branch that closes the screen.
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/ShopComment/add", new RequestParams(new String[]{"sess_id", "goods_list"}, new String[]{getSessId(), goods_list.toString()}), Integer.valueOf(2), new Object[0]);
        }
    }
}
