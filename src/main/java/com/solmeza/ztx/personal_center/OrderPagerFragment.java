/*
 * Hosts a tabbed pager of order lists and picks the set of tabs from the page title passed in. The
 * content view is a ViewPagerSwitcher built in code. initEvent compares s_name with string
 * resources to choose group-buy, points, service or general order tabs, and sets the matching
 * navigation labels. Only then are the fragments attached through the child fragment manager, and
 * an optional s_position argument selects the first tab shown.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.personal_center.groupbuy.CompletedGroupBuyFragment;
import com.solmeza.ztx.personal_center.groupbuy.GroupBuyOrderFragment;
import com.solmeza.ztx.personal_center.groupbuy.RefundListFragment;
import com.solmeza.ztx.personal_center.groupbuy.RefundProcessingFragment;
import com.solmeza.ztx.personal_center.c.IntegralCompletedFragment;
import com.solmeza.ztx.personal_center.c.IntegralSpendingFragment;
import com.solmeza.ztx.personal_center.appointment.AppointmentListFrag;
import com.solmeza.ztx.personal_center.appointment.ExpressOrderFragment;
import com.solmeza.ztx.personal_center.appointment.GovernmentOrderFragment;
import com.solmeza.ztx.personal_center.appointment.HousekeepingOrderFragment;
import com.solmeza.ztx.personal_center.appointment.ShopApplyFragment;
import com.solmeza.ztx.personal_center.order.CommentOrderFrag;
import com.solmeza.ztx.personal_center.order.OrderListFrag;
import com.solmeza.ztx.personal_center.order.RefundOrderFrag;
import com.solmeza.ztx.personal_center.order.UnpaidOrderFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderPagerFragment extends UltimateFragment {
    private ViewPagerSwitcher pagerSwitcher;

    @Override
    public int setContentView() {
        // No layout resource is used; setCustomContentView supplies the pager built in code.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        pagerSwitcher = new ViewPagerSwitcher(getActivity());
        // -1 is MATCH_PARENT in both directions, so the pager fills the page.
        pagerSwitcher.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return pagerSwitcher;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        List<Fragment> fragments = new ArrayList<>();
        Map<String, Object> args = getArgument("s_name,s_url,i_isTakeOut".split(","));
        String pageTitle = args.get("s_name").toString();
        setFlexTitle(pageTitle);
        // The branch is chosen by comparing the title text to string resources, so a title that
        // matches none of them falls through to the general order tabs.
        if (pageTitle.equals(getString(R.string.text_group_purchase_order))) {
            // Group-buy and points tabs each receive the same s_url argument. Fragments are added
            // in the same order as the navigation labels set below, so tab i shows fragment i.
            fragments.add(new GroupBuyOrderFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}));
            fragments.add(new RefundListFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}));

            fragments.add(new CompletedGroupBuyFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}));

            fragments.add(new RefundProcessingFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}));
            pagerSwitcher.setNavigationText(new String[]{
                    getString(R.string.text_not_payment),
                    getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed),
                    getString(R.string.text_refund_single)
            });
        } else if (pageTitle.equals(getString(R.string.text_integral_order))) {
            fragments.add(new IntegralSpendingFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}
            ));
            fragments.add(new IntegralCompletedFragment().setArgument(
                    new String[]{"s_url"}, new Object[]{args.get("s_url")}
            ));
            pagerSwitcher.setNavigationText(new String[]{
                    getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed)
            });
        } else if (pageTitle.equals(getString(R.string.text_service_order))) {
            fragments.add(new HousekeepingOrderFragment());
            fragments.add(new AppointmentListFrag());
            fragments.add(new ExpressOrderFragment());
            fragments.add(new ShopApplyFragment());
            pagerSwitcher.setNavigationText(new String[]{
                    getString(R.string.text_housekeeping_order),
                    getString(R.string.text_property_order),
                    getString(R.string.text_express_order),
                    "申请开店"
            });
            // The fifth, government tab is added only when the boolean read under the key
            // governmentModify is true; its fragment and label are added together so labels and
            // pages stay aligned.
            if(UltimateService.getBooleanMateData(getActivity(),"governmentModify")){
                fragments.add(new GovernmentOrderFragment());
                pagerSwitcher.appendNavigationText("政务订单");
            }
        } else {
            fragments.add(new UnpaidOrderFrag());
            fragments.add(new OrderListFrag());
            fragments.add(new CommentOrderFrag());
            fragments.add(new RefundOrderFrag());
            pagerSwitcher.setNavigationText(new String[]{
                    getString(R.string.text_not_payment),
                    getString(R.string.text_spending),
                    getString(R.string.text_has_been_completed),
                    getString(R.string.text_refund_single)
            });
        }

        // Set after every fragment and label is in place; the child fragment manager ties the
        // pages to this fragment.
        pagerSwitcher.setAdapter(fragments, getChildFragmentManager());
        // s_position is optional; when present it must be a numeric string, for example "2" opens
        // the third tab.
        if (!isEmpty(getArgument("s_position".split(","))
                .get("s_position"))) {
            pagerSwitcher.setCurrentItem(Integer.valueOf(getArgument("s_position".split(","))
                    .get("s_position").toString()));
        }
    }

    @Override
    public void onLeftClickListener() {
        // The left toolbar button finishes the page instead of going back through any other step.
        finish();
    }
}
