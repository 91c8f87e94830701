/*
 * Shows one shop's page, with a header of shop details, a list of its hot goods, a footer that
 * opens the full goods list, and a category popup. The shop id comes from the "s_id" argument, and
 * initEvent starts three requests for shop info, goods and categories. onConnComplete routes each
 * response by request code into the header, the adapter or categoryList. Clicks open other
 * fragments, toggle the collect state or dial the shop. The collect label's text is itself the
 * state that decides whether the next tap adds or deletes. The category popup is built lazily on
 * first use and reused after that, and it is dismissed on item clicks and in onPause.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.view.SelectPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//店铺中心
public class ShopCenterFragment extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, SelectPopup.ConvertListener, SelectPopup.ItemClickCallback
{
    private ReloadListView listView;
    private GoodsAdapter goodsAdapter;
    private ImageView ivImg;
    private ImageView ivAppImg;
    private TextView tvShopName;
    private TextView tvOnTheNew;
    private TextView tvAllTreasure;
    private TextView tvPreferential;
    private TextView tvCollect;
    /**
     * Raw list handed to GoodsAdapter; case 1 of onConnComplete fills it through the adapter
     * rather than directly.
     */
    private List goodsList;
    /**
     * Category bar outside the list; it sizes the popup and is the anchor it is shown against.
     */
    private View cateView;
    /**
     * Used only to read the window's visible display frame when the popup is first built.
     */
    private View groupView;
    private String shopId;
    /**
     * Stays null until the shop-info response arrives, so tv_call checks it before dialing.
     */
    private String mobile;
    /**
     * Null until the category response (code 2) arrives; tv_cate checks it, and onItemClick2
     * indexes it by popup row.
     */
    private List<Map<String, Object>> categoryList;
    /**
     * Created on the first showCategoryPopup call and reused after; null checks guard the dismiss
     * paths.
     */
    private SelectPopup pwCate;

    @Override
    public int setContentView()
    {
        return R.layout.lay_shop_center;
    }

    @Override
    public void initView()
    {
        listView = (ReloadListView) findViewById(R.id.ultimate_abs_list_view);
        cateView = findViewById(R.id.lin_temp1);
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        // toString throws if the caller passed no "s_id", so this fragment needs that argument.
        Map<String, Object> map = getArgument("s_id");
        shopId = map.get("s_id").toString();

        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_shop_center);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_center_header, null);
        ivImg = (ImageView) header.findViewById(R.id.iv_shop_img);
        tvShopName = (TextView) header.findViewById(R.id.tv_shop_name);
        //新品上架
        tvOnTheNew = (TextView) header.findViewById(R.id.tv_on_the_new);
        //所有宝贝
        tvAllTreasure = (TextView) header.findViewById(R.id.tv_all_treasure);
        //优惠商品
        tvPreferential = (TextView) header.findViewById(R.id.tv_preferential);
        //收藏
        tvCollect = (TextView) header.findViewById(R.id.tv_collect);
        groupView = header.findViewById(R.id.group);
        ivAppImg = (ImageView) header.findViewById(R.id.iv_bj);

        ivAppImg.setEnabled(false);
        tvShopName.setEnabled(false);

        // The header becomes list position 0, which onItemClick relies on to skip it.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);

        //商品

        goodsList = new ArrayList<>();
        // The footer stacks a 10dp grey band, a 1dp line, the "look all" text, another 1dp line
        // and another 10dp band, all wrapped in linTemp.
        View footerView1 = new View(getActivity());
        footerView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10)));
        footerView1.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        View footerView2 = new View(getActivity());
        footerView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
        footerView2.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));

        TextView tv = new CompatTextView(getActivity());
        tv.setTextSize(50);
        tv.setTextColor(getResources().getColor(R.color.c_676767));
        tv.setText(R.string.text_look_all_treasure);
        tv.setGravity(Gravity.CENTER);
        View footerView3 = new View(getActivity());
        footerView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
        footerView3.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));

        View footerView4 = new View(getActivity());
        footerView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10)));
        footerView4.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        LinearLayout linTemp = new LinearLayout(getActivity());
        // The id lets onClick match footer taps to the same case as lin_all_treasure.
        linTemp.setId(R.id.lin_temp2);
        linTemp.setOrientation(LinearLayout.VERTICAL);

        linTemp.addView(footerView1);
        linTemp.addView(footerView2);
        linTemp.addView(tv);
        linTemp.addView(footerView3);
        linTemp.addView(footerView4);

        listView.addFooterView(linTemp);
        listView.addOnRefreshListener(this);

        Compatible.compatHeight(new View[]{cateView, tv}, 137);
        //商店图标
        Compatible.compatSize(ivImg, 168);
        Compatible.compatHeight(new View[]{header.findViewById(R.id.rl_temp), header.findViewById(R.id.v_temp)}, new int[]{340, 84});

        // Ids without a case in onClick (v_temp, iv_bj, tv_shop_name, iv_shop_img) get the
        // listener but do nothing when tapped.
        setOnClick(this, header.findViewById(R.id.lin_on_the_new), header.findViewById(R.id.lin_preferential), header.findViewById(R.id.lin_all_treasure), header.findViewById(R.id.tv_collect), findViewById(R.id.tv_describe), findViewById(R.id.tv_call), findViewById(R.id.tv_cate), header.findViewById(R.id.v_temp), findViewById(R.id.lin_temp2), header.findViewById(R.id.iv_bj), header.findViewById(R.id.tv_shop_name), header.findViewById(R.id.iv_shop_img));

        goodsAdapter = new GoodsAdapter(getActivity(), goodsList, R.layout.lay_all_goods_item);

        listView.setAdapter(goodsAdapter);
        //店铺信息
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/shopCenter", 1, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId, "1"}), false);
        //获取商品列表
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/goodsList", 1, new RequestParams(new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), shopId, "1"}), 1, false);
        //商品分类列表
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/goodsType", 1, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}), 2, false);
    }

    @Override
    public void onConnComplete(String address, int requestCode, Object[] args)
    {
        // Codes 1 and 2 come from initEvent and onRefresh, 3 and 4 from the collect toggle, and
        // everything else is treated as shop info.
        switch (requestCode)
        {
            case 1:
                // Ends the pull-to-refresh indicator before rebinding, so a refresh with an empty
                // result still stops spinning.
                listView.onRefreshComplete();

                List<Map<String, Object>> list = JsonFormat.formatArray(address, new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id", "comment_total", "sale_total"});
                goodsAdapter.addAllDatum(list, true);
                break;
            case 2:
                //分类products
                Map<String, Object> cateMap = JsonFormat.formatJson(address, new String[]{"category", "shop_info"});
                // Only "category" is read from the response; "shop_info" is parsed but not used.
                categoryList = JsonFormat.formatArray(cateMap.get("category"), new String[]{"id", "shop_id", "cat_name", "weight", "icon", "color"});
                break;
            case 3:
                // The label text set here is what onClick compares against next time, so the next
                // tap sends a delete.
                tvCollect.setText(R.string.text_have_collect);
                tvCollect.setSelected(true);
                break;
            case 4:
                tvCollect.setText(R.string.text_collect);
                tvCollect.setSelected(false);
                break;
            default:
                Map<String, Object> shopCenter = JsonFormat.formatJson(address, new String[]{"id", "shop_name", "shop_logo", "shop_image", "mobile", "total", "is_new", "is_promote", "is_collect", "shop_bglogo"});
                // equals(0) compares with a boxed Integer, so isCollect is true only when
                // is_collect was parsed as the integer 0 (not collected); any other value or type
                // shows the collected state.
                boolean isCollect = shopCenter.get("is_collect").equals(0);
                tvCollect.setSelected(!isCollect);
                // The five views and five values pair up by index; the last value picks the
                // collect label from isCollect.
                setText(new View[]{tvShopName, tvOnTheNew, tvAllTreasure, tvPreferential, tvCollect}, new Object[]{shopCenter.get("shop_name"), shopCenter.get("is_new"), shopCenter.get("total"), shopCenter.get("is_promote"), isCollect ? getString(R.string.text_collect) : getString(R.string.text_have_collect)});
                UltimateImageLoaderHelper.loadImage(shopCenter.get("shop_logo"), ivImg, UltimateImageLoaderHelper.LoadType.HTTP);
                // toString throws if the response lacks "mobile".
                mobile = shopCenter.get("mobile").toString();
                //背景
                UltimateImageLoaderHelper.loadImage(shopCenter.get("shop_bglogo"), ivAppImg);
                break;
        }
    }

    @Override
    public void onConnError(String errorCode, int requestCode, Object[] args)
    {
        // Only the goods request has UI to reset; failures for other codes leave the screen as it
        // was.
        switch (requestCode)
        {
            case 1:
                listView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // One header sits at position 0 and one footer at the last position, so only positions 1
        // through count-2 are goods; with 3 goods the count is 5 and positions 1, 2 and 3 open
        // details.
        if (position != 0 && position < parent.getAdapter().getCount() - 1)
        {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            // Passes the goods id and its shop id on to the detail screen.
            replaceFragment(new GoodsDetailFragment().setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")}), true);
        }
        //关闭分类菜单
        dismissCategoryPopup();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_describe:
                //点评
                startFragmentForResult(new ShopDescribeFragment().setArgument(new String[]{"s_shop_id", "i_shop_type"}, new Object[]{shopId, 1}), 17);
                break;
            case R.id.lin_temp2:
            case R.id.lin_all_treasure:
                //所有宝贝
                replaceFragment(new GoodsListFragment().setArgument(new String[]{"s_id", "s_name"}, new Object[]{shopId, getString(R.string.text_all_goods)}), true);
                break;
            case R.id.tv_collect:
                //收藏、取消收藏
                if (tvCollect.getText().equals(getString(R.string.text_collect)))
                {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Collect/add", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 3);
                } else
                {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 4);
                }
                break;
            case R.id.tv_call:
                //打电话
                if (TextUtils.isEmpty(mobile))
                {
                    sendMessage(null, getString(R.string.text_seller_no_mobile), null, MessageHandler.WHAT_TOAST);
                    // Returns before dialing, so nothing happens beyond the toast until shop info
                    // has loaded a number.
                    return;
                }
                UltimateService.callDial(getActivity(), mobile);
                break;
            case R.id.lin_on_the_new:
                //新品上架
                replaceFragment(new GoodsListFragment().setArgument(new String[]{"s_id", "i_new", "s_name"}, new Object[]{shopId, "1", getString(R.string.text_on_the_new)}), true);
                break;
            case R.id.lin_preferential:
                //优惠商品
                replaceFragment(new GoodsListFragment().setArgument(new String[]{"s_id", "i_promote", "s_name"}, new Object[]{shopId, "1", getString(R.string.text_preferential)}), true);
                break;
            case R.id.tv_cate:
                //商品分类
                if (!UltimateUtils.isListEmpty(categoryList))
                {
                    showCategoryPopup(categoryList);
                }
                break;
            case R.id.tv_ic_shrink:
                //收起
                pwCate.dismiss();
                break;
        }


    }

    private void showCategoryPopup(List<Map<String, Object>> list)
    {
        // The anchor's screen position is read on every show, because the list may have scrolled
        // since the last one.
        int[] location = new int[2];
        cateView.getLocationOnScreen(location);
        if (pwCate == null)
        {
            Rect outRect = new Rect();
            groupView.getWindowVisibleDisplayFrame(outRect);
            // Height fills the visible window minus the category bar, so the popup covers
            // everything above the bar.
            pwCate = new SelectPopup(getActivity(), R.layout.lay_surrounding_popup_list1, ViewGroup.LayoutParams.MATCH_PARENT, outRect.height() - cateView.getHeight());
            pwCate.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
            pwCate.setAnimationStyle(R.style.DialogTransBottomAnim);
            // Checked only when the popup is built; a later category list of a different size
            // keeps the first list height.
            if (list.size() > 5)
            {
                pwCate.findViewById(R.id.ultimate_lv).getLayoutParams().height = mScreenHeight / 3;
            }
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
            // An alpha of 76 out of 255 gives a dim, mostly transparent black backdrop.
            dw.setAlpha(76);
            pwCate.setBackgroundDrawable(dw);

            pwCate.setConvertListener(this);
            // Routes row taps to onItemClick2 with type 0.
            pwCate.setItemClickListener(new SelectPopup().new ItemClickListenerHolder(this, 0));
        }
        pwCate.showItems(list, R.layout.lay_surrounding_list_popup_item);
        // Places the popup just above cateView with a 2px gap; with cateView's top at 1500 and a
        // popup height of 1200, the popup's top is drawn at 298.
        pwCate.showAtLocation(cateView, Gravity.NO_GRAVITY, location[0], location[1] - pwCate.getHeight() - 2);
    }

    private void dismissCategoryPopup()
    {
        if (pwCate != null)
        {
            pwCate.dismiss();
        }
    }

    @Override
    public void convert2(Object obj, Holder vh, int position)
    {
        Map<String, Object> category = (Map<String, Object>) obj;
        vh.setText(R.id.text1, category.get("cat_name"));
    }

    @Override
    public void onItemClick2(SelectPopup popup, AdapterView<?> p, View view, int position, long id2, int type)
    {
        //显示分类的商品
        replaceFragment(new GoodsListFragment().setArgument(new String[]{"s_id", "i_cate_id", "s_name"}, new Object[]{shopId, categoryList.get(position).get("id"), getString(R.string.text_goods_cate)}), true);
        dismissCategoryPopup();
    }


    @Override
    public void onRefresh()
    {
        // Same request and code as the first goods load, so case 1 rebinds the adapter and ends
        // the refresh.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/goodsList", new RequestParams(new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), shopId, "1"}), 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the text is copied, not the selected state, and that text then drives the next
        // collect tap.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK)
        {
            // getStringExtra would throw if the result intent were null; RESULT_OK here is taken
            // to come with data.
            tvCollect.setText(data.getStringExtra("s_collect"));
        }
    }

    @Override
    public void onPause()
    {
        // Dismissed before the fragment pauses so the popup window is not left showing over
        // another screen.
        dismissCategoryPopup();
        super.onPause();
    }

    /**
     * Binds each goods map from case 1 to one row of lay_all_goods_item.
     */
    private class GoodsAdapter extends CommonAdapter
    {

        public GoodsAdapter(Context context, List list, int itemResId)
        {
            super(context, list, itemResId);
        }

        @Override
        public void convert(Object obj, Holder vh, int position)
        {
            // Resized on every bind, since recycled rows may arrive with any earlier size.
            Compatible.compatSize(vh.getView(R.id.iv_img), 278);
            Map<String, Object> map = (Map<String, Object>) obj;
            vh.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            vh.setText(R.id.tv_goods_name, map.get("title"));
            vh.setText(R.id.tv_describe, map.get("subtitle"));
            //原价有删除线
            TextView tv = (TextView) vh.getView(R.id.tv_old_price);
            // The strike-through flag is OR'ed into the existing paint flags, so other flags are
            // kept and setting it again on a recycled row is harmless.
            tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vh.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            vh.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            // Sold and comment counts are formatted into localized templates from the string
            // resources.
            vh.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_total")));
            vh.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_total")));
            vh.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, 7));
        }
    }
}
