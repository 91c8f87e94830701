/*
 * Lists shops near the user in a recycler view whose parallax header holds a category filter and a
 * sort selector, both opened in one shared SelectPopup. Setup fetches the category list under flag
 * 1 and starts location updates. Choosing a category stores its id and reloads shops through
 * openUrl(), whose results arrive in the default branch of onConnComplete. Each shop row shows its
 * distance from userLatLng, which stays null until the first location fix; onReceiveLocation then
 * redraws every row. The popup and the location listener are released in onDestroy.
 */
package com.solmeza.ztx.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.view.SelectPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyShopFragment extends RecommendShopFragment implements View.OnClickListener, BaiduLocationHelper.OnReceiveLocationListener, SelectPopup.ConvertListener, SelectPopup.ItemClickCallback {

	private TextView categoryText;//附近商家的店铺分类的textview
	private TextView sortText;//附近商家的排序方式的textview
	private List<Map<String, Object>> categories;//返回的分类列表
	private String categoryId;//具体某个分类的商家的那个分类ID
	private SelectPopup categoryPopup;//弹出框
	private BaiduLocationHelper locationHelper;//定位管理类
	/**
	 * Anchor the popup drops down under; its height is set through Compatible.compatHeight in
	 * initEvent.
	 */
	private View tempView;
	/**
	 * Null until the first location fix, and while null every row hides its distance.
	 */
	private LatLng userLatLng;//用户定位的点

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// Inflated against the recycler's inner view without attaching (false), then handed to
		// setParallaxHeader.
		View parallaxView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_surrounding, recyclerView.mRecyclerView, false);
		recyclerView.setParallaxHeader(parallaxView);
		categoryText = (TextView) parallaxView.findViewById(R.id.tv_cate);
		sortText = (TextView) parallaxView.findViewById(R.id.tv_sort);
		tempView = parallaxView.findViewById(R.id.lin_temp);
		setOnClick(this, parallaxView.findViewById(R.id.lin_cate), parallaxView.findViewById(R.id.lin_sort));
		Compatible.compatHeight(tempView, 140);
		// Category request uses flag 1, which onConnComplete turns into the category list; until
		// that reply, categories is null.
		openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/shopType", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1, false);
		// Registers this fragment for location callbacks; onDestroy unregisters it and stops
		// locating.
		locationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
	}

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexRightText(R.string.text_ic_shopping_cart1);
		setFlexRightTextSize(60);
	}

	@Override
	public void onRightClickListener() {
		replaceFragment(new ShoppingCartFragment(), true);
	}

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		TextView textView = (TextView) recyclerView.getEmptyView().findViewById(R.id.text1);
		textView.setText("暂无周边店铺");
	}

	@Override
	public void openUrl() {
		// Sends the current categoryId as "type", which is null for the "all categories" entry;
		// the reply lands in the default branch of onConnComplete.
		openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Nearby/index", new RequestParams(new String[]{"sess_id", "type"}, new String[]{getSessId(), categoryId}), false);
	}

	@Override
	public void onConnComplete(String text, int flag, Object[] objects) {
		switch (flag) {
			case 1:
				categories = JsonFormat.formatArray(text, new String[]{"id", "cat_name", "color", "icon"});
				Map<String, Object> map = new HashMap<>();
				map.put("cat_name", getString(R.string.text_all_cate));
				// The "all categories" entry is prepended without an "id", so popup position 0
				// means no filter and every server category moves up one index; onItemClick2
				// relies on this.
				categories.add(0, map);
				categoryText.setText(categories.get(0).get("cat_name").toString());
				break;
			default:
				recyclerView.onRefreshComplete();
				// Any flag other than 1 is treated as a shop-list reply: the pull-to-refresh is
				// ended first, then the parsed rows go to insertAll with true.
				adapter.insertAll(JsonFormat.formatArray(text, new String[]{"id", "shop_name", "shop_logo", "address", "score", "count", "sum", "sale_sum", "longitude", "latitude"}), true);
				break;
		}
	}

	@Override
	public void onConnError(String url, int flag, Object[] objects) {
		switch (flag) {
			// A failed request with flag 0 stops the refresh indicator and clears the current
			// rows.
			case 0:
				recyclerView.onRefreshComplete();
				adapter.removeAll();
				break;
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_surrounding_item;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lin_cate:
				// Tapping either header item while the popup is open only closes it; the next tap
				// opens the chosen list.
				if (categoryPopup != null && categoryPopup.isShowing()) {
					dismissPopup();
				} else {
					showCategoryPopup(categories, 1);
				}
				break;
			case R.id.lin_sort:
				if (categoryPopup != null && categoryPopup.isShowing()) {
					dismissPopup();
				} else {
					// Sort modes are built locally under the same "cat_name" key the popup rows
					// read; they carry no id and are shown with type 0.
					List<Map<String, Object>> modes = new ArrayList<Map<String, Object>>();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("cat_name", getString(R.string.text_intelligent_sorting));
					modes.add(m);
					m = new HashMap<String, Object>();
					m.put("cat_name", getString(R.string.text_praise_preferred));
					modes.add(m);
					m = new HashMap<String, Object>();
					m.put("cat_name", getString(R.string.text_sentiment_preferred));
					modes.add(m);
					showCategoryPopup(modes, 0);
				}
				break;
			case R.id.tv_ic_shrink:
				dismissPopup();
				break;
		}
	}

	/**
	 * Shows the given list in the shared popup and tags its clicks with type i (0 sort, 1
	 * category) so onItemClick2 knows which label to update; nothing is shown for an empty list.
	 */
	private void showCategoryPopup(List<Map<String, Object>> categories, int i) {
		if (!UltimateUtils.isListEmpty(categories)) {
			// Built once and reused; its listeners are set again on every show because the click
			// type differs between the two lists.
			if (categoryPopup == null) {
				categoryPopup = new SelectPopup(getActivity(), R.layout.lay_surrounding_popup_list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				categoryPopup.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
				categoryPopup.setAnimationStyle(R.style.TransTopAnim);
				categoryPopup.setColorBackGroundDrawable("#000000", 76);
			}
			categoryPopup.setConvertListener(this);
			categoryPopup.setItemClickListener(new SelectPopup().new ItemClickListenerHolder(this, i));
			// More than five rows are capped at a third of the screen height; shorter lists wrap
			// their content.
			if (categories.size() > 5) {
				categoryPopup.findViewById(R.id.ultimate_lv).getLayoutParams().height = mScreenHeight / 3;
			} else {
				categoryPopup.findViewById(R.id.ultimate_lv).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			categoryPopup.showItems(categories, R.layout.lay_surrounding_list_popup_item);
			categoryPopup.showAsDropDown(tempView, 0, 5);
		}
	}

	private void dismissPopup() {
		if (categoryPopup != null) {
			categoryPopup.dismiss();
		}
	}

	@Override
	public void onItemClick2(SelectPopup popup, AdapterView<?> parent, View view, int position, long l, int type) {
		dismissPopup();
		Object object = parent.getItemAtPosition(position);
		String text = "";
		if (object != null) {
			Map<String, Object> map = (Map<String, Object>) object;
			if (map.get("cat_name") != null) {
				text = map.get("cat_name").toString();
			}
		}
		// Type 0 only changes the sort label, while type 1 also sets categoryId and reloads the
		// shops.
		if (type == 0) {
			sortText.setText(text);
		} else if (type == 1) {
			categoryText.setText(text);
			// Position 0 is the prepended entry with no id, so the filter is cleared; other
			// positions index the same categories list the popup showed, e.g. position 2 gives the
			// second category from the server.
			if (position == 0) {
				categoryId = null;
			} else {
				categoryId = categories.get(position).get("id").toString();
			}
			openUrl();
		}
	}

	@Override
	public void convert2(Object item, Holder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		// The color is read only when an icon is present; rows without an icon, such as the
		// prepended entry and the sort modes, get their icon text cleared.
		if (map.get("icon") != null) {
			holder.setTypeFace(R.id.tv_ic, map.get("icon").toString());
			holder.setTextColor(R.id.tv_ic, map.get("color").toString());
		} else {
			holder.setText(R.id.tv_ic, null);
		}
		holder.setText(R.id.text1, map.get("cat_name").toString());
	}

	@Override
	public void onRecycleItemClickListener(Object item, View view, int position, long id, int type) {
		dismissPopup();
		// Opens the shop page with the row's "id" passed as "s_id", closing the popup first.
		replaceFragment(new ShopCenterFragment().setArgument(new String[]{"s_id"}, new Object[]{((Map<String, Object>) item).get("id")}), true);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		// Distance needs both shop coordinates and a location fix; otherwise the label is hidden.
		if (!isEmpty(map.get("longitude")) && !isEmpty(map.get("latitude")) && userLatLng != null) {
			holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);
			LatLng shopPosition = new LatLng(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()));
			// DistanceUtil returns metres: 850 is shown as formatDouble(850) + "m", 2500 as
			// formatDouble(2.5) + "km".
			double distance = DistanceUtil.getDistance(userLatLng, shopPosition);
			if (distance < 1000) {
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
			} else {
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance / 1000) + "km");
			}
		} else {
			holder.setVisibility(R.id.tv_distance_kilometer, View.GONE);
		}
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
		holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
		holder.setText(R.id.tv_shop_name, map.get("shop_name"));
		holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
		holder.setText(R.id.tv_address, map.get("address"));
		holder.setText(R.id.tv_distance, getString(R.string.text_f_sales_volume, map.get("sale_sum")));
		((RatingBar) holder.getView(R.id.rating)).setRating(Float.valueOf(map.get("score").toString()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissPopup();
		if (locationHelper != null) {
			locationHelper.unregisterLocationListener();
			locationHelper.locationStop();
		}
	}

	@Override
	public void onReceiveLocation(final BDLocation location) {
		// Only the field is set here; the full list redraw is posted to the UI thread so every
		// visible row recomputes its distance.
		userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
