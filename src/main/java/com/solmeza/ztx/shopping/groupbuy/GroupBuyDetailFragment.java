/*
 * Shows one group-buy offer and drives joining it. initEvent requests the offer for the "s_id"
 * argument; onConnComplete fills the texts and image pager, stores groupId and starts a countdown
 * that run advances once per second. Tapping join requests payment info under request code 1; that
 * reply reloads the offer and opens the payment screen. The countdown is posted on the fragment
 * and is removed in onDestroy.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 团购详情
 */
public class GroupBuyDetailFragment extends UltimateNetFrag implements View.OnClickListener,Runnable {

    // 剩余时间（毫秒）
    private long remainingTime;
    // 控件
    private TextView participateButton,// 马上参与
            goodsNameView,// 产品名称
            oldPriceView,// 原价
            newPriceView,// 新价
            signUpView,// 已报名人数
            describeView,// 商品描述
            endTimeView,// 剩余时间
            timeView;// 时间

    /**
     * Top image pager; each detail reply replaces its adapter with one HTTP-loaded image per
     * img_list entry.
     */
    private ViewPagerIndicator imageIndicator;

    // 团id
    private String groupId;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_goods_details);
        setOnFlexibleClickListener();
        // 参数解析
        String s_id = getArgument("s_id").get("s_id").toString();
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/groupInfo",
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), s_id}));

        // Both views route to onClick, which tells them apart by id.
        setOnClick(this,R.id.tv_participate_now,R.id.tv_temp2);
        // 顶部指示器颜色
        imageIndicator.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
        // 设置 删除中央线
        oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 顶部指示器
        Compatible.compatHeight(imageIndicator, 856);

        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.lin_temp, R.id.lin_temp1}, new int[]{30, 160, 92});
        // lin_temp stays hidden until a detail reply arrives and shows it again.
        setViewVisible(R.id.lin_temp, View.GONE);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_group_purchase_details1;
    }

    @Override
    public void initView() {
        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);// 产品名称
        oldPriceView = (TextView) findViewById(R.id.tv_old_price);// 原价
        newPriceView = (TextView) findViewById(R.id.tv_new_price);// 开团价
        describeView = (TextView) findViewById(R.id.tv_goods_describe);// 产品描述
        signUpView = (TextView) findViewById(R.id.tv_sign_up);// 报名
        timeView = (TextView) findViewById(R.id.tv_time);
        imageIndicator = (ViewPagerIndicator) findViewById(R.id.vp);// 顶部指示器
        endTimeView = (TextView) findViewById(R.id.tv_end_time);// 剩余时间
        participateButton = (TextView) findViewById(R.id.tv_participate_now);// 参与
    }

    /**
     * Request code 1 is sent by the join request in onClick, so this branch holds the payment
     * info: it refreshes the offer under groupId, then replaces this screen with the payment
     * fragment, which gets the raw reply as "s_result".
     */
    @Override
    public void onConnComplete(String result, int requestCode, Object[] bundles) {
        if (requestCode == 1) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/groupInfo",
                    new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), groupId}));
            replaceFragment(new GroupOrderPaymentFragment()
                    .setArgument(new String[]{"s_result"}, new Object[]{result}), true);
        } else {
            setViewVisible(R.id.lin_temp, View.VISIBLE);
            Map map = JsonFormat.formatJson(result, new String[]{"id", "title",
                    "o_price", "s_info", "number_price",
                    "register_number", "actual_number", "actual_price",
                    "end_time", "image_url", "img_list", "status", "mystatus", "info"});
            // groupId is set only here, so the join and details actions have an id only after the
            // first detail reply.
            groupId = map.get("id").toString();
            // Views and values pair up by position: the currency string is appended to the
            // original price, actual_price follows a yen sign, and actual_number is formatted into
            // the sign-up text.
            setText(new View[]{goodsNameView, oldPriceView, newPriceView,
                            describeView, signUpView
                    },
                    new Object[]{map.get("title"), map.get("o_price") + getString(R.string.text_money),
                            "¥ " + map.get("actual_price"), map.get("s_info"),
                            getString(R.string.text_f_participate_in, map.get("actual_number"))
                    });
            // 滚动图片
            List<String> list = JsonFormat.formatArray(map.get("img_list"));
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> imgList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                imgList.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(
                        list.get(i), UltimateImageLoaderHelper.LoadType.HTTP
                ));
            }
            imageIndicator.setImageAdapter(imgList);
            // 是否已经参团
            if (map.get("status").equals("2"))
                participateButton.setText(R.string.text_have_participate_in);
            else if (map.get("status").equals("3")) {
                // Status "3" disables the button with white text; status "2" only changes its
                // label and leaves it clickable.
                participateButton.setText(R.string.text_you_have_buy);
                setEnable(participateButton, false);
                participateButton.setTextColor(Color.WHITE);
            }
            // 剩余时间
            remainingTime = isEmpty(map.get("end_time")) == true ? 0 :
                    Long.valueOf(map.get("end_time").toString());
            // end_time is read as seconds and turned into milliseconds before now is subtracted;
            // an end 90 seconds ahead gives about 90000, while a missing end_time goes negative
            // and ends the countdown on its first tick.
            remainingTime = remainingTime * 1000 - System.currentTimeMillis();
            // Removing any pending tick first keeps a single countdown loop when the detail is
            // loaded again, as after a join reply.
            removeCallback(this);
            postDelay(this, 0);
        }
    }

    @Override
    public boolean isShowWindow(int requestCode) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending tick so run no longer touches views of a destroyed fragment.
        removeCallback(this);
    }

    /**
     * Each tick shows the remaining time, re-posts itself one second later and subtracts 1000; at
     * zero or below it hides the end-time view through the message handler, shows the ended text,
     * hides the join button and posts no further tick.
     */
    @Override
    public void run() {
        if (remainingTime <= 0) {
            sendMessage(endTimeView, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            timeView.setText(R.string.text_group_buy_end);
            participateButton.setVisibility(View.GONE);
            removeCallback(this);
        } else {
            timeView.setText(DateFormat.remainTimeFormat(remainingTime));
            this.postDelay(this, 1000);
            remainingTime -= 1000;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press by returning true and reports a result to the fragment that
        // started this one for a result.
        setResult(Activity.RESULT_CANCELED, Activity.RESULT_OK, null);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_participate_now) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/groupbuyorder/makePayInfo",
                    new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), groupId}), 1);
        } else {
            // 文本详情
            // 详细信息
            Bundle bundle = new Bundle();
            // The session and group id reach the web view as parallel keys and values arrays, next
            // to its title and URL arguments.
            bundle.putStringArray("keys", new String[]{"sess_id", "id"});
            bundle.putStringArray("values", new String[]{getSessId(), groupId});
            replaceFragment(new WebViewFragment()
                            .setArgument(new String[]{"s_title", "s_url"},
                                    new Object[]{getString(R.string.text_image_text_details),
                                            AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/getgroupinfo"})
                            .appendArguments(bundle), true
            );
        }
    }
}
