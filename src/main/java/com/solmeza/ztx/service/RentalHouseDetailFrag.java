/*
 * Shows a single rental or for-sale house listing built entirely from fragment arguments: photo
 * pager, type and price, layout, area, floors, description, landlord, phone, release time and
 * avatar. openUrl posts the listing id to the changeCount endpoint, and its reply is ignored. The
 * call and SMS buttons read the phone number back from the view that initEvent filled. Tapping a
 * photo opens a full-screen viewer using the URL list stored as the pager's tag.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RentalHouseDetailFrag extends UltimateNetFrag implements View.OnClickListener,
        OnPageItemClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_houserent_details;
    }

    @Override
    public void initView() {

    }

    @Override
    public void openUrl() {
        // The id is read as the string argument s_id and sent as the i_id parameter.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/rentalhouse/changeCount",
                new RequestParams(new String[]{"sess_id", "i_id"},
                        new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_housing_details);
        setOnFlexibleClickListener();
        // Sizes the portrait, the heights of the pager and header, and the widths of the call and
        // SMS buttons from fixed design values.
        mCompatible.compatSize(R.id.iv_portrait, 118);
        mCompatible.compatHeight(new int[]{R.id.vp, R.id.rl_temp}, new int[]{730, 168});
        mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vp);
        Map<String, Object> arg = getArgument(new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo",
                "s_apartment", "s_rent", "s_area", "s_description", "s_floors", "s_decoration",
                "l_create_time", "s_head"});
        // Without photos, no adapter or tag is set on the pager.
        if (!UltimateUtils.isEmpty(arg.get("s_photo"))) {
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> beanList = new ArrayList<>();
            // s_photo is a JSON array of image URL strings, each loaded over HTTP.
            List<String> mList = JsonFormat.formatArray(arg.get("s_photo"));
            for (String url : mList) {
                beanList.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(url,
                        UltimateImageLoaderHelper.LoadType.HTTP));
            }
            indicator.setOnItemClickListener(this).setImageAdapter(beanList);
            // The URL list is kept as the tag so onPageItemClick can pass the whole list to the
            // viewer.
            indicator.setTag(mList);
        }
        // If s_type is not 1, 2 or 3, totalPrice stays null and theType keeps the raw value. For
        // example, type "3" with rent "120" gives the sale label, "120万" and the prefix "售价:",
        // while types 1 and 2 show rent per month ("元/月").
        String totalPrice = null;
        String theType = arg.get("s_type").toString();
        switch (theType) {
            case "1":
                theType = getString(R.string.text_full_rent);
                totalPrice = arg.get("s_rent").toString() + "元/月";
                setText(R.id.tv_sell_type, "租金:");
                break;
            case "2":
                theType = getString(R.string.text_joint_rent);
                totalPrice = arg.get("s_rent").toString() + "元/月";
                setText(R.id.tv_sell_type, "租金:");
                break;
            case "3":
                theType = getString(R.string.text_sell_house);
                totalPrice = arg.get("s_rent").toString() + "万";
                setText(R.id.tv_sell_type, "售价:");
                break;
        }
        // s_apartment is a JSON object of counts. For example, room 2, hall 1 and bathroom 1 give
        // "2", then text_room, "1", text_hall, "1", text_rest.
        Map<String, Object> map = JsonFormat.formatJson(arg.get("s_apartment"), new String[]{"room", "hall", "bathroom"});
        // The ten view ids and ten values pair up by position, so both arrays must change
        // together.
        setText(new int[]{R.id.tv_apply_type, R.id.tv_house_title, R.id.tv_rent, R.id.tv_decorate,
                        R.id.tv_area, R.id.tv_house_type, R.id.tv_floor, R.id.tv_describe, R.id.tv_nickname, R.id.tv_phone_num},
                new String[]{theType, arg.get("s_title").toString(),
                        totalPrice, arg.get("s_decoration").toString(),
                        arg.get("s_area") + "平",
                        map.get("room").toString() + getString(R.string.text_room) + map.get("hall").toString() +
                                getString(R.string.text_hall) + map.get("bathroom").toString() + getString(R.string.text_rest),
                        UltimateUtils.getString(arg.get("s_floors")),
                        isEmpty(arg.get("s_description")) ? "暂无描述" : arg.get("s_description").toString(),
                        arg.get("s_landlord").toString(),
                        arg.get("s_mobile").toString()});
        // l_create_time must be a Long holding a Unix time, formatted as a year-month-day
        // hour:minute text.
        setText(R.id.tv_date, getString(R.string.text_f_time_for_release,
                DateFormat.formatUnixDate(((Long) arg.get("l_create_time")).longValue(), "yyyy年MM月dd日 HH:mm")));
        setOnClick(this, new int[]{R.id.lin_call, R.id.lin_sms});
        UltimateImageLoaderHelper.loadImage(arg.get("s_head"),
                (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.LoadType.HTTP);
        // The parent's initEvent runs only after every view above has been populated.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onConnComplete(String jsonData, int cmd, Object... obj) {

    }

    @Override
    public void onClick(View v) {
        // The number comes from tv_phone_num, which initEvent filled from s_mobile.
        String num = ((TextView) findViewById(R.id.tv_phone_num)).getText().toString();
        switch (v.getId()) {
            case R.id.lin_sms:
                UltimateService.sendSMS(getActivity(), num);
                break;
            case R.id.lin_call:
                UltimateService.callDial(getActivity(), num);
                break;
        }
    }

    @Override
    public void onPageItemClick(int position, View view, ViewGroup parent) {
        // The tag is the URL list set in initEvent.
        List<String> mList = (List<String>) parent.getTag();
        // The viewer receives the HTTP load type as an ordinal, the "data_list" data type, the
        // tapped position and the URL list.
        startActivity(DisplayImageActivity.class, new String[]{"i_load_type", "s_data_type",
                "i_position", "c_data"}, new Object[]{UltimateImageLoaderHelper.LoadType.HTTP.ordinal(),
                "data_list", position, mList}, false);
    }


}
