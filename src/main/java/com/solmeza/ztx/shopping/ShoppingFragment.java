/*
 * Shows the shopping home screen: a list of recommended goods under a header that holds an
 * auto-scrolling banner, three ad images, an eight-item category grid and an optional ad grid.
 * initView inflates the header, and initEvent fills the grid with local entries and wires the
 * listeners. Each load or pull-to-refresh calls openUrl, and onConnComplete spreads the response
 * over the banner, the ads, the list and the menu. Every click on a banner page, ad, list row or
 * menu entry goes through handleLink or launches ShopActivity directly, always with request code
 * 50. onActivityResult then switches MainActivity to page 3 and may open an order screen chosen by
 * the returned order type.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.OrderPagerFragment;
import com.solmeza.ztx.personal_center.OwnActivity;
import com.solmeza.ztx.personal_center.order.OrderDetailFrag;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;
import com.solmeza.ztx.shopping.detail.TakeOutShopListFrag;
import com.solmeza.ztx.shopping.groupbuy.GroupBuyTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：购物fragment
 */
public class ShoppingFragment extends UltimateListFrag implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnPageItemClickListener {

    /**
     * Banner pager. Its tag holds the last ad1 list, so a tapped page index can be mapped back to
     * that entry's ad_url.
     */
    private ViewPagerIndicator bannerIndicator;
    /**
     * The three fixed ad views filled from ad2. Each view's tag holds its ad_url, which onClick
     * follows.
     */
    private ImageView[] adImages;
    /**
     * Category grid. Each entry map carries the fragment class that is opened when the entry is
     * tapped.
     */
    private GridView menuGrid;
    /**
     * activity_url from the latest server response, passed on as s_url by "activity" links. It
     * stays null until the first response arrives.
     */
    private Object activityUrl;

    @Override
    public void initFlexibleBar() {
        // The right slot shows a supermarket icon glyph, and tapping it opens search through
        // onRightClickListener.
        setFlexRightText(getString(R.string.text_ic_life_supermarket));
        setFlexLeftText(null);
        setOnFlexibleClickListener();
        setFlexRightTextSize(60.0F);
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        setFlexLeftTextSize(40.0F);
        setFlexTitle(R.string.text_shopping);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_lv_item;
    }

    @Override
    public void initView() {
        super.initView();
        // The header is inflated without a parent and added to the list as a header view, so it
        // scrolls together with the recommended rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shopping_header, null);
        addHeaderView(headView);
        adImages = new ImageView[]{
                (ImageView) headView.findViewById(R.id.iv_advertising1),
                (ImageView) headView.findViewById(R.id.iv_advertising2),
                (ImageView) headView.findViewById(R.id.iv_advertising3)
        };
        bannerIndicator = (ViewPagerIndicator) headView.findViewById(R.id.vp);
        menuGrid = (GridView) headView.findViewById(R.id.gv);
        menuGrid.setOnItemClickListener(this);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Builds the eight local menu entries in a fixed order. The order matters because
        // onConnComplete copies each entry's class onto the server menu item at the same index.
        List temps = new ArrayList();
        Map temp = new HashMap();
        // When the dd_module meta-data flag is set, the first entry is labelled "到家服务" instead of
        // the nearby-shops text. It still opens NearbyShopFragment.
        if (UltimateService.getBooleanMateData(getActivity(), "dd_module")) {
            temp.put("text", "到家服务");
        } else {
            temp.put("text", getString(R.string.text_the_surrounding));
        }
        temp.put("image", R.drawable.icon_surrounding);
        temp.put("class", NearbyShopFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_take_out));
        temp.put("image", R.drawable.icon_takeout);
        temp.put("class", TakeOutShopListFrag.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_life_supermarkets));
        temp.put("image", R.drawable.icon_life_supermarket);
        temp.put("class", MarketShopFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_group_purchase));
        temp.put("image", R.drawable.icon_group_purchase);
        temp.put("class", GroupBuyTabFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_integral_mall));
        temp.put("image", R.drawable.icon_integral_mall);
        temp.put("class", IntegralMallFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_selling));
        temp.put("image", R.drawable.icon_selling);
        temp.put("class", HotShopFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_new_recommendations));
        temp.put("image", R.drawable.icon_recommendations);
        temp.put("class", RecommendShopFragment.class);
        temps.add(temp);
        temp = new HashMap();
        temp.put("text", getString(R.string.text_activity));
        temp.put("image", R.drawable.icon_activity);
        temp.put("class", ShopActivityListFrag.class);
        temps.add(temp);
        // Grid taps reach this fragment's onItemClick, which tells them apart from list rows by
        // the parent being a GridView.
        menuGrid.setAdapter(new MenuAdapter(getActivity(), temps, R.layout.lay_shopping_gv_item));
        // Banner page taps go to onPageItemClick.
        bannerIndicator.autoScroll().setOnItemClickListener(this);
        getAbsListView().setVerticalScrollBarEnabled(false);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        // Taps on the three ad images go to onClick, which routes the link held in each image's
        // tag.
        setOnClick(this, adImages);
        // Sizes the row that holds the ad images and the banner through compatHeight, using the
        // given pair of heights.
        Compatible.compatHeight(new View[]{(ViewGroup) adImages[0].getParent(), bannerIndicator}, new int[]{404, 540});
        // The base class is called last, so the grid adapter and all listeners already exist when
        // it continues.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onRightClickListener() {
        replaceFragment(new ShopSearchFragment(), true);
    }

    @Override
    public void onLeftClickListener() {
    }

    @Override
    public void onConnComplete(String result, int nodeId, Object[] other) {
        // Ends the pull-to-refresh state before the response is parsed.
        onRefreshComplete();
        // Extracts the six top-level keys. Each block below then parses and applies its own part
        // on its own.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"recommend", "ad1", "ad2", "ad3", "activity_url", "menus"});
        activityUrl = map.get("activity_url");
        //广告图片位置1数据处理
        List<Map<String, Object>> ad1s = JsonFormat.formatArray(map.get("ad1"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // Creates one banner per ad1 entry, in the same order, so banner page i matches ad1s entry
        // i when onPageItemClick looks up the link.
        List<UltimatePagerImageAdapter.UltimatePagerImageBean> banners = new ArrayList<>();
        for (int i = 0; i < ad1s.size(); i++) {
            banners.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(ad1s.get(i).get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
        }
        // On a refresh the existing adapter is given the new images. An adapter is created only on
        // the first response.
        if (bannerIndicator.getAdapter() != null) {
            bannerIndicator.notifyImageDataChange(banners);
        } else {
            bannerIndicator.setImageAdapter(banners);
        }
        bannerIndicator.setTag(ad1s);
        //广告图片位置2数据处理
        List<Map<String, Object>> ad2s = JsonFormat.formatArray(map.get("ad2"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // The loop is bounded by both lengths, so at most three ad2 entries are shown and any
        // extra entries are ignored.
        for (int i = 0; i < ad2s.size() && i < adImages.length; i++) {
            UltimateImageLoaderHelper.loadImage(ad2s.get(i).get("ad_image"), adImages[i], UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            adImages[i].setTag(ad2s.get(i).get("ad_url"));
        }
        //List数据处理
        insertAllData(JsonFormat.formatArray(map.get("recommend"), new String[]{"id", "shop_id", "title", "subtitle", "original_price", "send_integral", "now_price", "home_img", "shop_name", "show_type", "shop_cat_id", "order_count"}), true);
        //menu数据处理
        List<Map<String, Object>> menus = JsonFormat.formatArray(map.get("menus"), new String[]{"text", "image"});
        // The server menu replaces the local one only when it has exactly eight items, the same
        // count as the local list, so copying classes by index stays in range. For example, a
        // six-item menus array leaves the local grid unchanged.
        if (!UltimateUtils.isListEmpty(menus) && menus.size() == 8) {
            MenuAdapter adapter = (MenuAdapter) menuGrid.getAdapter();
            List datas = adapter.getDatum();
            for (int i = 0; i < menus.size(); i++) {
                Map temp = menus.get(i);
                // isNet tells MenuAdapter to load the image as an HTTP address instead of a
                // drawable resource id.
                temp.put("isNet", true);
                // The server supplies only text and image. The screen to open comes from the local
                // entry at the same index.
                temp.put("class", ((Map) datas.get(i)).get("class"));
            }
            // The old entries are read for their classes before resetData swaps them out.
            adapter.resetData(menus);
        }
        //广告图片位置3数据处理
        List<Map<String, Object>> ad3s = JsonFormat.formatArray(map.get("ad3"), new String[]{"id", "ad_position", "ad_url", "ad_image", "url_name"});
        View headView = getHeaderView();
        // An empty or missing ad3 array hides the whole lin_ad block. Otherwise a fresh adapter
        // and click listener are set on every response.
        if (UltimateUtils.isListEmpty(ad3s)) {
            setViewVisible(headView.findViewById(R.id.lin_ad), View.GONE);
        } else {
            setViewVisible(headView.findViewById(R.id.lin_ad), View.VISIBLE);
            GridView gridView = (GridView) headView.findViewById(R.id.ad_gv);
            gridView.setAdapter(new AdImageAdapter(getActivity(), ad3s));
            gridView.setOnItemClickListener(new AdItemClickListener());
        }
    }

    @Override
    protected void convertItem(Object inItemBean, Holder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 344, 276);
        Map map = (Map) inItemBean;
        holder.setText(R.id.tv_goods_name, map.get("title"));
        holder.setText(R.id.tv_describe, map.get("subtitle"));
        holder.setText(R.id.tv_new_price, map.get("now_price"));
        // For example, an order_count of 25 shows "已售25份".
        holder.setText(R.id.tv_has_sales, String.format("已售%s份", map.get("order_count")));
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map map = (Map) parent.getItemAtPosition(position);
        //goods/商家Id/商品Id/show_type/商品分类Id
        if (parent instanceof ListView && map != null) {
            // For example, a row with shop_id 12, id 345, show_type 1 and shop_cat_id 7 builds
            // "goods/12/345/1/7". Because the fourth segment is "1", handleLink opens
            // GoodsDetailFragment.
            handleLink("goods/" + map.get("shop_id") + "/" + map.get("id") + "/" + map.get("show_type") + "/" + map.get("shop_cat_id"));
        } else if (parent instanceof GridView) {
            // A menu tap opens the entry's own fragment class inside ShopActivity and uses the
            // entry text as the bar title.
            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title"}, new Object[]{"key_ultimate_frag_jump", map.get("class"), map.get("text")}, 50);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ad images have this listener. Their tags are null until ad2 data arrives, so
        // taps made before that do nothing.
        if (v.getTag() != null) {
            handleLink((String) v.getTag());
        }
    }

    @Override
    public void onPageItemClick(int position, View pagerImageView, ViewGroup container) {
        // Reads the ad1 list stored as a tag, and the page position selects the entry whose ad_url
        // is followed.
        Object url = container.getTag();
        if (url != null) {
            List<Map<String, Object>> maps = (List<Map<String, Object>>) url;
            if (!UltimateUtils.isListEmpty(maps)) {
                handleLink(maps.get(position).get("ad_url").toString());
            }
        }
    }

    /**
     * Routes a slash-separated link, or a web address, to a screen. Null or empty input does
     * nothing, and links whose segment count does not match their form are ignored without
     * feedback. Every launch uses request code 50, so onActivityResult handles all of them the
     * same way.
     */
    private void handleLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] temp = url.split("/");
            switch (temp[0]) {
                case "shop":
                    if (temp.length == 3) {
                        // "shop/1/88" opens ShopCenterFragment with s_id 88. Any other second
                        // segment, such as in "shop/2/88", opens ShopPagerFrag with s_shop_id 88.
                        if (temp[1].equals("1")) {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"}, new Object[]{"key_ultimate_frag_jump", ShopCenterFragment.class, temp[2]}, 50);
                        } else {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"}, new Object[]{"key_ultimate_frag_jump", ShopPagerFrag.class, temp[2]}, 50);
                        }
                    }
                    break;
                case "activity":
                    // "activity/id/title" needs at least three segments, and any further segments
                    // are ignored. s_url comes from the latest response's activityUrl, not from
                    // the link.
                    if (temp.length >= 3) {
                        startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id", "s_title", "s_url"}, new Object[]{"key_ultimate_frag_jump", ShopWebFrag.class, temp[1], temp[2], activityUrl}, 50);
                    }
                    break;
                case "http:":
                case "https:":
                    // A web address opens the shop's home page as given; leaving it shows the
                    // running promotions.
                    startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_title", "s_url", "b_designated"}, new Object[]{"key_ultimate_frag_jump", ShopHomeFragment.class, getString(R.string.text_shopping), url, true}, 50);
                    break;
                // Any other first segment is read as a goods link
                // "x/shopId/goodsId/showType/catId". For example, "goods/12/345/2/7" has show type
                // 2, so it opens shop 12 with a one-item list holding goods 345, category 7 and
                // quantity 1.
                default://商品
                    // A show type of "1" opens GoodsDetailFragment for the shop and goods ids. Any
                    // other show type goes to the shop page with a prefilled goods list.
                    if (temp.length == 5) {
                        if (temp[3].equals("1")) {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFragment.class, temp[1], temp[2]}, 50);
                        } else {
                            // The single goods entry is wrapped in a JSON array and passed as a
                            // string under s_goods_list.
                            JSONObject id = JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id", "goods_number"}, new Object[]{temp[2], temp[4], 1});
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_goods_list"}, new Object[]{"key_ultimate_frag_jump", ShopPagerFrag.class, temp[1], JsonFormat.getJsonArray(id).toString()}, 50);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the fragment, so its auto-scroll pauses in onPause and
        // resumes here.
        bannerIndicator.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerIndicator.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 matches every launch this fragment makes, so results from any of them are
        // handled here.
        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivity) getActivity()).selectPage(3);
                if (data != null) {
                    // A missing i_order_type reads as 0 and opens nothing beyond the page switch.
                    switch (data.getIntExtra("i_order_type", 0)) {
                        case 1:
                            // Type 1 opens the detail of a single order using the returned
                            // B_delivery bundle.
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "B_delivery"}, new Object[]{"key_ultimate_frag_jump", OrderDetailFrag.class, data.getBundleExtra("B_delivery")}, false);
                            break;
                        case 2:
                            // Type 2 opens the ordinary-order list, forwarding B_delivery.
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"}, new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_ordinary_order), data.getBundleExtra("B_delivery")}, false);
                            break;
                        case 3://团购订单
                            // Type 3 opens the group-buy order list from its own endpoint path,
                            // forwarding B_delivery.
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url", "B_delivery"}, new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_group_purchase_order), "/groupbuyorder/index", data.getBundleExtra("B_delivery")}, false);
                            break;
                        case 4://积分订单
                            // Type 4 opens the points order list, and no B_delivery bundle is
                            // passed.
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"}, new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_integral_order), "/Myorder/integral"}, false);
                            break;
                        case 0:
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void openUrl() {
        // Requests the shop index with the current session id sent as sess_id. The reply is
        // handled in onConnComplete.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Index/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the whole page, including the banner, ads, menu and list.
        openUrl();
    }

    /**
     * Renders menu entries. The presence of the isNet key decides whether image is a URL or a
     * local drawable id.
     */
    private class MenuAdapter extends CommonAdapter {

        public MenuAdapter(Context ctx, List inItemBeans, int inItemViewRes) {
            super(ctx, inItemBeans, inItemViewRes);
        }

        @Override
        public void convert(Object inItemBean, Holder holder, int position) {
            // Sets the icon to a single compatible size of 132.
            Compatible.compatSize(holder.getView(R.id.iv_img), 132);
            Map map = (Map) inItemBean;
            holder.setText(R.id.tv_name, map.get("text"));
            if (map.containsKey("isNet")) {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            } else {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            }
        }
    }

    /**
     * Handles taps on the ad3 grid by routing the tapped entry's ad_url through handleLink.
     */
    private class AdItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleLink(((Map) parent.getItemAtPosition(position)).get("ad_url").toString());
        }
    }

    /**
     * An image-only adapter for ad3 entries. The content view of lay_simple_imageview is used
     * directly as the ImageView.
     */
    private class AdImageAdapter extends CommonAdapter {

        public AdImageAdapter(Context ctx, List inItemBeans) {
            super(ctx, inItemBeans, R.layout.lay_simple_imageview);
        }

        @Override
        public void convert(Object inItemBean, Holder holder, int position) {
            // Sizes each grid cell through compatSize before its image loads.
            Compatible.compatSize(holder.getContentView(), -1, 200);
            Map map = (Map) inItemBean;
            holder.setImageViewByAddress(map.get("ad_image"), (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }
}
