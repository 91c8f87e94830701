/*
 * Shows the laundry service goods list by reusing the shop goods page. When no shop id is known
 * yet, it first asks the laundry endpoint for one (code 10). It then hands that id to the sibling
 * review-list and shop-detail pages inside the parent ShopPagerFrag. Finally it calls openUrl
 * again, which now falls through to the base goods request.
 */
package com.solmeza.ztx.service;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.detail.ShopDetailFrag;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;
import com.solmeza.ztx.shopping.detail.ShopReviewListFrag;

import java.util.List;

/**
 * Description: 物品列表页面
 */
public class LaundryServiceFrag extends ShopGoodsFragment implements View.OnClickListener {

    @Override
    public void openUrl() {
        // A null shopId means the laundry shop has not been resolved yet.
        if (shopId == null) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/service/laundry/index",
                    new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 10, false);
        } else {
            super.openUrl();
        }
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] args) {
        switch (requestCode) {
            case 10:
                // shopId is stored before the openUrl call below, so the repeated call takes the
                // base branch instead of looping back to code 10.
                shopId = JsonFormat.formatJson(result, new String[]{"id"}).get("id").toString();
                // Assumes the parent fragment is a ShopPagerFrag; its child fragments are the
                // sibling tabs updated below.
                List<Fragment> fragments = ((ShopPagerFrag)getParentFragment()).getChildFragmentManager().getFragments();
                for (Fragment frag : fragments) {
                    if (frag instanceof ShopReviewListFrag) {
                        ShopReviewListFrag fragment = (ShopReviewListFrag) frag;
                        // The review list gets the id as its s_shop_id argument before reloading.
                        fragment.appendArgument(new String[]{"s_shop_id"}, new Object[]{shopId});
                        fragment.openUrl();
                    } else if (frag instanceof ShopDetailFrag) {
                        ShopDetailFrag fragment = (ShopDetailFrag) frag;
                        fragment.reloadShop(shopId);
                    }
                }
                openUrl();
                break;
            default:
                // Every other reply is handled by the base goods list.
                super.onConnComplete(result, requestCode, args);
                break;
        }
    }
}
