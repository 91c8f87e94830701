/*
 * Shows the detail of a second-hand listing, with a buying-request layout when the argument s is 1
 * and a for-sale layout otherwise. Every displayed field comes from the fragment arguments: title,
 * update time, prices, location, description, seller name, mobile and avatar. The for-sale layout
 * also fills a photo carousel from the JSON array in s_photo. openUrl posts the listing id to the
 * changeCount endpoint, and onConnComplete does nothing with the reply. The call and SMS buttons
 * use whatever number tv_mobile shows.
 */
package com.solmeza.ztx.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

//商品详情
public class GoodsDetailFragment extends com.bellebex.ultimatefram.ui.UltimateNetFrag implements View.OnClickListener {

    /**
     * Seller avatar view; it is found in initView and filled by showDetails.
     */
    private ImageView image;
    /**
     * Photo carousel. It is found in initView and used in initEvent and onResume.
     */
    private ViewPagerIndicator photoIndicator;

    @Override
    public void onConnComplete(String url, int responseCode, Object... obj) {

    }

    @Override
    public void openUrl() {

        // The s_id argument is sent as i_id. getArguments() is not null-checked here.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Secondhands/changeCount",
                new RequestParams(new String[]{"sess_id", "i_id"}, new String[]{getSessId(),
                        getArguments().getString("s_id")}));
    }

    @Override
    public void initEvent(android.os.Bundle savedInstanceState) {
        mCompatible.compatSize(R.id.iv_img, 118);
        mCompatible.compatHeight(new int[]{R.id.iv_picture, R.id.rl_temp}, new int[]{730, 168});
        mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
        setOnClick(this, R.id.lin_call, R.id.lin_sms);
        // When s is 1, the buying-request layout is used: the carousel is hidden, the price range
        // rows are shown, and the labels change.
        if (getArguments() != null && getArguments().getString("s").equals("1")) {
            setViewVisible(R.id.iv_picture, View.GONE);
            setViewVisible(R.id.v_1, View.VISIBLE);
            setViewVisible(R.id.v_2, View.VISIBLE);
            setViewVisible(R.id.tv_price, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            setText(R.id.tv_price_money, "价格范围");
            setText(R.id.tv_area, "区        域");
            setText(R.id.tv_m_describe, "描         述");
            showDetails();
        } else {
            setViewVisible(R.id.iv_picture, View.VISIBLE);
            setViewVisible(R.id.v_1, View.GONE);
            setViewVisible(R.id.v_2, View.GONE);
            setViewVisible(R.id.tv_price, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            setText(R.id.tv_price_money, "出售");
            setText(R.id.tv_area, "区域");
            setText(R.id.tv_m_describe, "物品描述");
            showDetails();
            photoIndicator.autoScroll();//轮播
            // s_photo is parsed as a JSON array of image URLs, and each URL becomes one
            // HTTP-loaded page. For example, two URLs give a two-page carousel.
            List<String> list = JsonFormat.formatArray(getArguments().getString("s_photo"));
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> bean = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                bean.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(list.get(i), com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType.HTTP));
            }
            photoIndicator.setImageAdapter(bean);
        }
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the carousel, which initView has already found.
        photoIndicator.onResume();
    }

    protected void showDetails() {
        // 标题，时间，价格，位置，描述，名字，电话，头像
        setText(R.id.tv_title, getArguments().getString("s_title"));
        // s_update_time is parsed as a Unix time, so text that is not numeric throws
        // NumberFormatException.
        setText(R.id.tv_time, com.bellebex.ultimatefram.util.DateFormat.formatUnixDate(Long.valueOf(getArguments().getString("s_update_time")), "yyyy-MM-dd HH:mm"));
        setText(R.id.tv_price, getArguments().getString("s_low_price"));
        // The sale price gets a 元 suffix, while s_low_price above is shown as given.
        setText(R.id.tv_money, getArguments().getString("s_price") + "元");

        setText(R.id.tv_address, getArguments().getString("s_location"));
        setText(R.id.tv_describe, getArguments().getString("s_info"));
        setText(R.id.tv_name, getArguments().getString("s_name"));
        setText(R.id.tv_mobile, getArguments().getString("s_mobile"));
        // The avatar is loaded over HTTP at the T_300 thumbnail size into the view found in
        // initView.
        com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.loadImage(getArguments().getString("s_head"), image, com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType.HTTP,
                com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_buy_details;
    }


    @Override
    public void initView() {
        // An s of 2 sets the title to item detail and any other value sets it to buying request,
        // matching the layout choice in initEvent. This call has no null check on the arguments.
        if (getArguments().getString("s").equals("2")) {
            setFlexTitle("物品详情");
        } else {
            setFlexTitle("求购详情");
        }
        setOnFlexibleClickListener();
        image = (ImageView) findViewById(R.id.iv_img);
        photoIndicator = (ViewPagerIndicator) findViewById(R.id.iv_picture);
    }

    @Override
    public void onClick(View v) {
        // The number is read from tv_mobile when the tap happens, which is the s_mobile value
        // showDetails put there.
        String mobile = ((TextView) findViewById(R.id.tv_mobile)).getText().toString();
        switch (v.getId()) {
            case R.id.lin_call:
                com.bellebex.ultimatefram.app.UltimateService.callDial(getActivity(), mobile);
                break;
            case R.id.lin_sms:
                com.bellebex.ultimatefram.app.UltimateService.sendSMS(getActivity(), mobile);
                break;
        }
    }
}
