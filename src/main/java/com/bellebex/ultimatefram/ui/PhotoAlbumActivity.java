/*
 * Image picker that hosts ImagePickFrag. The fragment reads JPEG and PNG paths from MediaStore,
 * shows them in a three-column staggered grid and tracks picks in mPickImage. Single mode returns
 * the first tapped path at once. Multi mode caps picks at mMaxSelect, enables preview and done
 * only while something is picked, and opens DisplayImageActivity in review mode to preview the
 * picks. Results come back under PICK_IMG: a confirmed review is passed straight up, while a
 * cancelled one replaces mPickImage and redraws the grid.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册界面
 */
public class PhotoAlbumActivity extends UltimateActivity {

    /**选择模式*/
    public static final String SELECT_MODE = "b_isSingle";
    /**默认最大选择图片数量*/
    private static final int DEFAULT_MAX_SELECT = 9;
    /**最大数量key*/
    public static final String MAX_SELECT = "i_max_select";
    /**请求码*/
    public static final int REQUEST_CODE = 563;
    /**选取图片key*/
    public static final String PICK_IMG = "pickImage";

    @Override
    public int setContentView() {
        // No layout of its own is supplied; all content comes from ImagePickFrag, started in
        // initEvent.
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The fragment gets the activity's intent extras, such as SELECT_MODE and MAX_SELECT, with
        // b_is_finish set to true added on top.
        Bundle arguments = new Bundle();
        arguments.putBoolean("b_is_finish",true);

        ImagePickFrag frag = new ImagePickFrag();
        frag.setArguments(getIntent().getExtras());
        frag.appendArguments(arguments);
        startFragment(frag);
    }

    public static class ImagePickFrag extends UltimateRecyclerFrag implements View.OnClickListener, UltimateRecycleAdapter.OnItemClickListener {

        /**选择的图片*/
        private ArrayList<String> mPickImage;

        /**
         * Set in onBackground; later inserts and refreshes go through it.
         */
        private UltimateRecycleAdapter mAdapter;

        /**预览按钮*/
        private TextView tvPreview;

        /**完成按钮*/
        private TextView tvDone;

        /**是否单选模式*/
        private boolean mIsSingle;

        /**加载参数*/
        private DisplayImageOptions mImageOption;

        /**最大选择限制*/
        private int mMaxSelect;

        @Override
        public void initFlexibleBar() {
            setOnFlexibleClickListener();
            setFlexTitle(R.string.text_photo_album);
        }

        @Override
        public int getItemViewRes() {
            return R.layout.lay_photo_album_item;
        }

        @Override
        public View setCustomContentView() {
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            // Zero height with weight 1 lets the list fill whatever space the bottom bar leaves.
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, ll, false);
            inflate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1));
            ll.addView(inflate);

            Map<String, Object> arguments = getArgument(SELECT_MODE);
            // SELECT_MODE is cast without a default, so the caller must supply it.
            mIsSingle = (boolean) arguments.get(SELECT_MODE);

            // Single mode returns just the list, leaving tvPreview and tvDone unset, because a tap
            // finishes at once.
            if (mIsSingle){
                return ll;
            }

            View div = new View(getActivity());
            div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
            div.setBackgroundResource(R.color.c_c9c9c9);
            ll.addView(div);

            tvPreview = new TextView(getActivity());
            tvDone = new TextView(getActivity());

            RelativeLayout layout = new RelativeLayout(getActivity());
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding((int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(14), (int) ScreenInfo.dip2Px(13));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tvPreview.setText(R.string.text_preview);
            tvPreview.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_676767_to_c9c9c9));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            tvPreview.setLayoutParams(layoutParams);
            tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
            // Both buttons start disabled and are switched by changeViewControl as picks change.
            setEnable(tvPreview,false);

            tvDone.setText(R.string.text_finish);
            tvDone.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_18b4ed_to_8bd9f6));
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            tvDone.setLayoutParams(layoutParams);
            tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX,Compatible.compatTextSize(45));
            setEnable(tvDone,false);

            layout.addView(tvPreview);
            layout.addView(tvDone);

            ll.addView(layout);

            setOnClick(this,tvPreview,tvDone);

            return ll;
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
            super.initEvent(savedInstanceState);

            // Falls back to DEFAULT_MAX_SELECT when there are no arguments or no MAX_SELECT key.
            mMaxSelect = getArguments() == null ? DEFAULT_MAX_SELECT : getArguments().getInt(MAX_SELECT,DEFAULT_MAX_SELECT);

            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            setLayoutManager(staggeredGridLayoutManager);
            removeCurrentItemDecoration();

            setOnItemClickListener(this);

            Resources resources = getResources();
            ColorDrawable placeholder = new ColorDrawable(resources.getColor(R.color.c_e5e5e5));
            DisplayImageOptions imageOptionsLoad = UltimateImageLoaderHelper.getImageOptionsLoad();
            // Zeroing a resource id before setting the drawable makes the cloned options use the
            // plain grey drawable for loading and empty URIs and icon_image_fail for failures.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cloneFrom(imageOptionsLoad);
            builder.showImageOnLoading(0);
            builder.showImageOnLoading(placeholder);
            builder.showImageForEmptyUri(0);
            builder.showImageForEmptyUri(placeholder);
            builder.showImageOnFail(0);
            builder.showImageOnFail(resources.getDrawable(R.drawable.icon_image_fail));
            mImageOption = builder.build();

            //初始化请求
            run(0);
        }

        @Override
        public void onBackground(int what, Object... datas) {
            //6.0需要请求读取内存卡权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // When the permission is denied it shows a toast and returns before the pick list
                // and adapter are set up.
                if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    sendMessage(null,"请先开启内存卡权限!", null, MessageHandler.WHAT_TOAST);
                    return;
                }
            }

            mPickImage = new ArrayList<>();
            mAdapter = getAdapter();

            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            ContentResolver cr = getContext().getContentResolver();
            // Fetches only the file path column for JPEG or PNG images, newest modified first.
            Cursor cursor = cr.query(mImageUri,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + " = ? or " +
                            MediaStore.Images.Media.MIME_TYPE + " = ? ",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED+" desc");

            final List<Map<String,Object>> addDatum = new ArrayList<>();
            if(cursor != null){
                // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
                // nothing.
                cursor.moveToFirst();
                String path;
                Map<String,Object> map;
                while(!cursor.isAfterLast()){
                    path = cursor.getString(0);
                    map = new HashMap<>();
                    map.put("path",path);

                    int param = 0;
                    // Starting at 0 forces at least one draw. For example, a random 0.3 gives 220
                    // and is drawn again, while 0.5 gives 300 and is kept.
                    while (param < 260){
                        param = (int) (100 + Math.random() * 400);//随机取260到499之间的高度
                    }
                    // Storing the height in the row keeps each tile the same size when a holder is
                    // rebound.
                    map.put("height",param);

                    addDatum.add(map);

                    cursor.moveToNext();
                }

                cursor.close();
            }

            // Rows are gathered here first, and only the adapter insert is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.insertAll(addDatum,true);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v == tvPreview){
                // Previews only the picked paths, from local storage, in review mode; no POSITION
                // is sent, so the preview opens at its first page.
                startActivityForResult(
                        DisplayImageActivity.class,
                        new String[]{DisplayImageActivity.DISPLAY_MODE, DisplayImageActivity.DATA_TYPE, DisplayImageActivity.IMAGE_DATA, DisplayImageActivity.LOAD_TYPE},
                        new Object[]{DisplayImageActivity.DISPLAY_REVIEW, DisplayImageActivity.DATA_TYPE_LIST, mPickImage, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal()}
                        ,REQUEST_CODE
                );
            }else{
                // Any click other than preview comes from done and returns the current picks.
                Intent intent = new Intent();
                intent.putStringArrayListExtra(PICK_IMG,mPickImage);
                setActivityResult(Activity.RESULT_OK,intent);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A confirmed review is returned unchanged, so unpicks made in the preview are what
            // the caller receives.
            if (resultCode == Activity.RESULT_OK){
                setActivityResult(Activity.RESULT_OK,data);
            }else{
                if (data != null){
                    // A cancelled review still carries its pick list, which replaces ours; every
                    // item is refreshed so convertItem redraws its check marks.
                    mPickImage.clear();
                    mPickImage.addAll(data.getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));

                    mAdapter.notifyItemRangeChanged(0,mAdapter.getAdapterItemCount());
                }

                changeViewControl();
            }
        }

        @Override
        public void onRecycleItemClickListener(Object data, View view, int datumPosition, long position, int viewType) {
            String path = (String) ((Map) data).get("path");

            // Single mode returns the one tapped path and closes at once, skipping all selection
            // UI.
            if (mIsSingle){
                Intent intent = new Intent();
                mPickImage.add(path);
                intent.putStringArrayListExtra(PICK_IMG,mPickImage);
                setActivityResult(Activity.RESULT_OK,intent);
                finish();
                return;
            }

            ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_item_pick);
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);

            // Updates the tapped item's views directly instead of rebinding it; convertItem draws
            // the same state when the item is bound again.
            if (mPickImage.contains(path)) {
                mPickImage.remove(path);

                ivSelect.setImageBitmap(null);
                ivImg.setColorFilter(null);
            } else {
                // For example, with mMaxSelect 9 and nine paths picked, a tenth tap only shows the
                // limit toast.
                if(mPickImage.size() >= mMaxSelect){//超过最大数量无法选中
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            getString(R.string.text_f_max_images,mMaxSelect), null), MessageHandler.WHAT_TOAST);
                }else {
                    mPickImage.add(path);

                    ivSelect.setImageResource(R.drawable.icon_image_select);
                    ivImg.setColorFilter(getResources().getColor(R.color.c_jumbo));
                }
            }

            changeViewControl();
        }

        /**
         * 改变view状态
         */
        public void changeViewControl(){
            // Both buttons are enabled exactly when at least one path is picked.
            if (mPickImage.size() > 0){
                setEnable(tvPreview,true);
                setEnable(tvDone,true);
            }else{
                setEnable(tvPreview,false);
                setEnable(tvDone,false);
            }
        }

        @Override
        public void convertItem(Object data, UltimateRecycleHolder helper, int datumPosition) {
            Map<String,Object> map = (Map<String, Object>) data;
            ImageView ivImg = (ImageView) helper.getView(R.id.iv_img);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
            // Applies the random height saved in onBackground, which gives the staggered grid its
            // uneven rows.
            layoutParams.height = (int) map.get("height");
            ivImg.setLayoutParams(layoutParams);

            String path = (String) map.get("path");
            // Holders are recycled, so the check icon is cleared first and set again only for
            // picked paths.
            helper.setImageBitmap(R.id.iv_item_pick,null);
            helper.setImageViewByAddress(path, R.id.iv_img, UltimateImageLoaderHelper.LoadType.STORAGE,
                    null, mImageOption);

            ImageView ivSelect = (ImageView) helper.getView(R.id.iv_item_pick);
            if (mPickImage.contains(path)){//已选中状态
                ivSelect.setImageResource(R.drawable.icon_image_select);
                ivImg.setColorFilter(getResources().getColor(R.color.c_jumbo));
            }else{
                ivImg.setColorFilter(null);
            }
        }
    }
}
