/*
 * Shows a shop's goods as a category menu linked to a goods list, keeps a local cart, and sends
 * that cart to the order confirmation request. Two requests fill the screen. The code 9 response
 * supplies the notice and discount rules as text for the notice popup, and loadShopInfo parses the
 * goods response into categories whose rows carry their category name and id. Row buttons and the
 * popups (the popups through changeCount) change cartItems through addToCart and removeFromCart,
 * which then recount the menu badges and the floating cart. The cart is a separate window added
 * over the activity, so its visibility and position are set by hand from visibility hints and
 * popup show and dismiss events.
 */
package com.solmeza.ztx.shopping.detail;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.LinkageRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.view.GoodsDetailPopup;
import com.solmeza.ztx.view.NoticePopup;
import com.solmeza.ztx.view.ShoppingListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖 -- 商店 -- 商品列表
 */
public class ShopGoodsFragment extends UltimateNetFrag implements View.OnClickListener,
		LinkageRecyclerView.OnContentLinkageDataChangeListener, LinkageRecyclerView.OnMenuDataChangeListener, GoodsDetailPopup.CountListener {

	/**
	 * Checkout button; refreshCart enables it only once the cart total is positive and reaches the
	 * shop's minimum order price.
	 */
	protected TextView chosenButton;
	protected TextView cartCountText;
	protected LinkageRecyclerView linkageList;
	/**
	 * Floating cart view added straight to the window manager in initCartWindow rather than to
	 * this fragment's layout, so it has to be shown, hidden and moved by hand.
	 */
	private View cartView;
	/**
	 * Text for the notice popup; falls back to a no-notice message when the server sends an empty
	 * notify.
	 */
	private String notice;
	protected String shopId;
	protected String shopLogo;
	protected String shopName;
	// 店铺起送价
	private double sendPrice;
	/**
	 * Cart sum computed by refreshCart; it is also sent as goods_amount at checkout.
	 */
	private double totalPrice;
	/**
	 * Stays true until loadShopInfo reads is_open. When false, rows hide their cart buttons, the
	 * detail popup hides its controls and preselected goods are not put into the cart.
	 */
	private boolean isOpen = true;
	/**
	 * Discount lines for the notice popup, built from the code 9 response; they are null until
	 * that response carries a non-empty notice, because they are only created inside that branch.
	 */
	private StringBuilder reductionText, giftText, freeDeliveryText;
	/**
	 * Cart keyed by a small map of goods_id and attribute_id, so one goods in different
	 * specifications makes separate entries. HashMap compares map keys by content, so a freshly
	 * built key finds an existing entry. Each value holds num plus price, display and limit fields
	 * copied from the goods row.
	 */
	private final Map<Map<String, Object>, Map<String, Object>> cartItems = new HashMap<>();

	@Override
	public int setContentView() {
		return R.layout.lay_shop_goods;
	}

	@Override
	protected boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void initView() {
		linkageList = (LinkageRecyclerView) findViewById(R.id.lv);
		chosenButton = (TextView) findViewById(R.id.tv_chosen);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Created first so that cartView and cartCountText exist before any cart update or
		// visibility change touches them.
		initCartWindow();
		// 此处计算窗口的适配
		mCompatible.compatHeight(new int[] {R.id.frame_content, R.id.tv_current_price}, 168, 100);
		// 设置车车移动动画
		ObjectAnimator
				.ofFloat(findViewById(R.id.tv_current_price), "translationX", 0f, ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170))
				.setDuration(300).start();
		// The notice strip and the checkout button both go to onClick.
		setOnClick(this, chosenButton, findViewById(R.id.lin_content));
		// The shop id must be set before openUrl sends it as id in both requests.
		shopId = getArguments().getString("s_shop_id");

		// 设置联动类型 RL: right left
		linkageList.setLinkageType(LinkageRecyclerView.LinkageType.RL);

		// Both adapters start empty; loadShopInfo fills the menu later, and each category carries
		// its goods under key_linkage_content.
		linkageList.setMenuAdapter(R.layout.lay_shop_goods_menu_item, new ArrayList<Map<String, Object>>(), this);
		linkageList.setContentLinkageAdapter(R.layout.lay_take_out_shop_item, new ArrayList<Map<String, Object>>(), R.layout.lay_post_bar_header, this);

		linkageList.setSelectMenuDrawable(R.drawable.icon_shop_goods_menu);
		super.initEvent(savedInstanceState);
	}

	/**
	 * Adds the cart view as its own application window anchored bottom-left, with x and y at 0 so
	 * it sits in the corner until the cart list popup lifts it. FLAG_NOT_FOCUSABLE keeps key input
	 * with the activity window.
	 */
	protected void initCartWindow() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		params.format = PixelFormat.RGBA_8888;

		params.x = 0;
		params.y = 0;
		cartView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_goods_cart, null);
		addViewToWindow(cartView, params);
		cartCountText = (TextView) cartView.findViewById(R.id.tv_current_count);
		// The cart icon size of 170 is part of the distance the price text slides to make room for
		// it.
		Compatible.compatSize(cartView.findViewById(R.id.iv_img), 170);
		// A tap on the cart window falls to the default branch of onClick, which toggles the cart
		// list popup.
		cartView.setOnClickListener(this);
	}

	/**
	 * The two requests are independent: code 9 fetches the notice and discount rules for
	 * onConnComplete, and the second fetches the goods list.
	 */
	@Override
	public void openUrl() {
		// 获取店铺政策
		openUrl(ServerUrl.baseUrl + "/shop/TakeOut/shopNotice", new RequestParams(new String[] {"sess_id", "id"}, getSessId(), shopId), 9,
				false);
		// 获取店铺当前商品列表
		openUrl(getShopGoodsUrl(), new RequestParams(new String[] {"sess_id", "id"}, getSessId(), shopId), false);
	}

	/**
	 * Protected, so a subclass can point the goods request at another endpoint.
	 */
	protected String getShopGoodsUrl() {
		return ServerUrl.baseUrl + "/shop/takeOut/getShopGoods";
	}

	/**
	 * Recomputes count and total from every cart entry. For example, entries with num 2 at 3.5 and
	 * num 1 at 4 give count 3 and total 11.0. num must be an Integer and now_price must parse as a
	 * number.
	 */
	protected void refreshCart() {
		int cartCount = 0;
		double currentPrice = 0;
		for(Map.Entry<Map<String, Object>, Map<String, Object>> goodsItem : cartItems.entrySet()) {
			Map<String, Object> goods = goodsItem.getValue();
			int count = (int) goods.get("num");
			currentPrice += count * Double.valueOf(goods.get("now_price").toString());
			cartCount += count;
		}
		// A non-empty cart shows the shopping bar and hides the shop status line; an empty cart
		// does the reverse and hides the cart window.
		if(cartCount > 0) {
			setViewVisible(new int[] {R.id.lin_shopping, R.id.rl_shop_status}, View.VISIBLE, View.GONE);
			cartView.setVisibility(View.VISIBLE);
			cartCountText.setText(String.valueOf(cartCount));
			totalPrice = currentPrice;
			// The spans below size character 0 to 1 (the first character), 1 to 2 (the currency
			// sign) and 2 to the end (the amount) separately, so the format must keep that
			// two-character prefix.
			String price = String.format("共¥%s", NumberFormat.formatDouble(totalPrice));
			UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_current_price), price, new UltimateViewHelper.TextSpanSet(
					UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[] {0, 1, 2}, new int[] {1, 2, price.length()}, new int[] {50, 40, 66},
					new int[] {33, 33, 33}));

			// Checkout unlocks only for a positive total at or above the minimum. With minimum 20
			// and total 15 the button shows 5 still needed and stays disabled.
			if(totalPrice > 0 && totalPrice >= sendPrice) {
				chosenButton.setText(R.string.text_chosen);
				chosenButton.setEnabled(true);
			}
			else {
				// When total and minimum are both 0 the difference is 0, so 0.01 is shown instead;
				// with minimum 20 and total 15 it stays 5.
				double s = sendPrice - totalPrice;
				s = s <= 0 ? 0.01 : sendPrice - totalPrice;
				chosenButton.setText(getString(R.string.text_f_still_need_money, NumberFormat.formatDouble(s)));
				chosenButton.setEnabled(false);
			}
		}
		else {
			setViewVisible(new int[] {R.id.lin_shopping, R.id.rl_shop_status}, View.GONE, View.VISIBLE);
			cartView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnComplete(String str, int code, Object... args) {
		switch(code) {
			// Notice and discount response: the notice text is kept for the notice popup, and the
			// discount rules are turned into one text line per kind.
			case 9:
				Map<String, Object> map = JsonFormat.formatJson(str, "shop_discount", "shop_info");
				Map<String, Object> info = JsonFormat.formatJson(map.get("shop_info"), "notify", "id", "shop_name");
				if(!isEmpty(info.get("notify"))) {
					notice = info.get("notify").toString();
				}
				else {
					notice = "暂无公告";
				}
				// The notice strip and the discount texts are only set up when a notice exists;
				// otherwise the strip keeps its layout visibility and the builders are not
				// rebuilt.
				if(!isEmpty(info.get("notify"))) {
					setViewVisible(R.id.lin_content, View.VISIBLE);
					setText(R.id.tv_content, info.get("notify"));
					List<Map<String, Object>> discount = JsonFormat.formatArray(map.get("shop_discount"), "content", "type");
					reductionText = new StringBuilder();
					giftText = new StringBuilder();
					freeDeliveryText = new StringBuilder();
					// Each discount has a type and a content array; unknown types are skipped.
					// Type 1 rules are joined into one line: icon text and two backspace
					// characters before the first rule, then semicolons between rules, so two
					// rules give one line with both thresholds.
					for(Map<String, Object> c : discount) {
						String type = c.get("type").toString();
						switch(type) {
							// 满减
							case "1":
								List<Map<String, Object>> reductionList = JsonFormat.formatArray(c.get("content"), "full", "cut");
								for(Map<String, Object> m : reductionList) {
									if(reductionText.length() <= 0) {
										reductionText.append(getString(R.string.text_ic_full_reduction_1)).append("\b\b");
									}
									else {
										reductionText.append(";");
									}
									reductionText.append(String.format("满%s减%s", m.get("full").toString(), m.get("cut").toString()));
								}
								break;
							// 免配送
							case "2":
								// Only the first free-delivery rule is used, even when the array
								// holds several.
								List<Map<String, Object>> freeDelivery = JsonFormat.formatArray(c.get("content"), "full", "free");
								if(!UltimateUtils.isListEmpty(freeDelivery)) {
									freeDeliveryText.append(getString(R.string.text_ic_full_free_1)). //
											append("\b\b").append(String.format("满%s免配送费", freeDelivery.get(0).get("full")));
								}
								break;
							// 满赠
							case "3":
								// Gift rules are joined like the reductions, with the icon text
								// added before the first rule only.
								List<Map<String, Object>> sendList = JsonFormat.formatArray(c.get("content"), "full", "goods_name");
								for(Map<String, Object> m : sendList) {
									if(giftText.length() <= 0) {
										giftText.append(getString(R.string.text_ic_full_send_1)).append("\b\b");
									}
									else {
										giftText.append(";");
									}
									giftText.append(String.format("满%s赠送%s", m.get("full"), m.get("goods_name")));
								}
								break;
						}
					}
					// The online-payment-only suffix is added once, after all reduction rules.
					if(reductionText.length() > 0) {
						reductionText.append("  (在线支付专享)");
					}
				}
				break;
			// Order confirmation response: the raw result goes to ConfirmOrderFrag as s_result
			// with delivery set true. The cart window is hidden because it floats outside this
			// fragment's views and would stay over the next screen.
			case 2:
				replaceFragment(new ConfirmOrderFrag().setArgument(new String[] {"s_result", "b_isDelivery"}, new Object[] {str, true}), true);
				setCartVisible(false);
				break;
		}
	}

	/**
	 * args[0] is the raw response, args[1] the request code, and the first element of args[2] is a
	 * flag passed to simpleFormat. Code 200 loads the shop, 201 and 600 start other activities,
	 * and 500 reports the server message through onConnError on the UI thread.
	 */
	@Override
	public void onBackground(final int code, final Object... args) {
		final Map<String, Object> messageMap = JsonFormat.simpleFormat(args[0], (boolean) ((Object[]) args[2])[0]);
		final Object msgCode = messageMap.get("code");
		// 提取出httpResponseHandler约定的之外的参数
		final Object[] newArgs;
		// Drops args[0] so that onConnError gets the trailing arguments without the raw response;
		// for example, three args become two, starting with the request code.
		if(args.length > 1) {
			newArgs = new Object[args.length - 1];
			System.arraycopy(args, 1, newArgs, 0, newArgs.length);
		}
		else {
			newArgs = null;
		}
		// Nothing happens when checkContinue rejects the message code.
		if(checkContinue(msgCode)) {
			if(UltimateUtils.isMessage200(msgCode)) {
				// 加载
				loadShopInfo(messageMap.get("data"));
			}
			else if(UltimateUtils.isMessage201(msgCode)) {
				startMainEntryAct();
			}
			else if(UltimateUtils.isMessage500(msgCode)) {
				if(newArgs != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onConnError((String) messageMap.get("data"), (int) args[1], newArgs);
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onConnError((String) messageMap.get("data"), (int) args[1]);
						}
					});
				}
			}
			else if(UltimateUtils.isMessage600(msgCode)) {
				startSingleAct();
			}
		}
	}

	/**
	 * 加载商店信息
	 * 
	 * @param shopInfo 商店信息
	 */
	private void loadShopInfo(Object shopInfo) {
		// Reads the shop fields, then regroups the goods under their categories. is_open is
		// compared with the string 1, so any other value marks the shop closed.
		Map<String, Object> map = JsonFormat.formatJson(shopInfo, "category", "shop_info");
		Map<String, Object> info =
				JsonFormat.formatJson(map.get("shop_info"), "send_price", "delivery_price", "shop_name", "shop_logo", "is_open");
		shopName = info.get("shop_name").toString();
		shopLogo = info.get("shop_logo").toString();
		sendPrice = Double.valueOf(info.get("send_price").toString());
		isOpen = info.get("is_open").equals("1");
		// View updates are posted to the UI thread. The title is set on the parent fragment, which
		// must be an UltimateFragment for the cast to succeed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((UltimateFragment) getParentFragment()).setFlexTitle(shopName);
				if(isOpen) {
					setText(R.id.tv_send_price, getString(R.string.text_f_money_send, sendPrice));
					setText(R.id.tv_status, "购物车是空的");
					setText(R.id.tv_ic_status, R.string.text_ic_shopping_cart1);
				}
				else {
					setText(R.id.tv_status, R.string.text_merchants_in_rest_do_not_accept_the_order);
					setText(R.id.tv_ic_status, R.string.text_ic_warning);
				}
			}
		});
		final List<Map<String, Object>> categories = JsonFormat.formatArray(map.get("category"), "id", "shop_id", "cat_name", "weight", "icon",
				"color", "goods_list");
		// Each goods row gets its category name and id so headers can show the name and
		// preselected goods can be matched by shop_cat_id. The goods move from goods_list to
		// key_linkage_content, and the menu badge num starts at 0.
		for(Map<String, Object> category : categories) {
			List<Map<String, Object>> goodsList = JsonFormat.formatArray(category.get("goods_list"), "goods_id", "shop_id", "title", "subtitle",
					"shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id", "sale_total", "praise", "goods_attribute", "max_buy",
					"is_inventory", "inventory", "info");
			for(Map<String, Object> i : goodsList) {
				i.put("cat_name", category.get("cat_name"));
				i.put("cat_id", category.get("id"));
			}
			category.put("key_linkage_content", goodsList);
			category.remove("goods_list");
			category.put("num", 0);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				linkageList.insertMenuData(categories, true);
			}
		});
		// Goods passed in s_goods_list are put back into the cart, but only while the shop is
		// open.
		String goodsList = getArguments().getString("s_goods_list");
		if(isOpen && !isEmpty(goodsList)) {
			List<Map<String, Object>> selectedGoods = JsonFormat.formatArray(goodsList, "goods_id", "goods_number", "shop_cat_id", "attribute_id");
			if(UltimateUtils.isListEmpty(selectedGoods)) {
				return;
			}
			for(Map<String, Object> c : categories) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) c.get("key_linkage_content");
				for(Map<String, Object> gl : selectedGoods) {
					for(Map<String, Object> h : list) {
						// A match needs both the category id and the goods id. The matching row
						// gets num set to the passed goods_number (say 3), which addToCart then
						// uses as the starting quantity instead of 1. The break stops at the first
						// match within this category.
						if(h.get("cat_id").equals(gl.get("shop_cat_id")) && h.get("goods_id").equals(gl.get("goods_id"))) {
							h.put("num", Integer.valueOf(gl.get("goods_number").toString()));
							if(!isEmpty(gl.get("attribute_id"))) {
								h.put("attribute_id", gl.get("attribute_id"));
							}
							// addToCart is posted to the UI thread because it refreshes the menu
							// and the cart views.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addToCart(h);
								}
							});
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onResponse(String str, int code, Object... args) {
		// Code 0 skips the base handling: the progress popup is dismissed when isDismissWindow
		// allows it, and the response is passed on to run with code 0.
		if(code == 0) {
			if(isDismissWindow(code)) {
				dismissProgressPopup();
			}
			run(0, str, code, args);
		}
		else {
			super.onResponse(str, code, args);
		}
	}

	@Override
	public void onConnError(String str, int code, Object... args) {
		// Codes 0 and 10 only retitle the parent as having no goods; other codes use the base
		// error handling.
		if(code == 0 || code == 10) {
			// 店铺暂无商品
			((UltimateFragment) getParentFragment()).setFlexTitle("店铺暂无商品");
		}
		else {
			super.onConnError(str, code, args);
		}
	}

	@Override
	public boolean isShowWindow(int code) {
		// Code 2, the confirm-order request, also gets the progress window.
		return code == 2 || super.isShowWindow(code);
	}

	@Override
	public void onClick(View v) {
		PopupWindow w;
		switch(v.getId()) {
			// The cart window is hidden while the notice popup is open; CartWindowDismissListener
			// shows it again when the popup closes.
			case R.id.lin_content:
				if(cartView.getVisibility() == View.VISIBLE) {
					cartView.setVisibility(View.GONE);
				}
				showPopupWindow(2);
				break;
			case R.id.tv_chosen:
				// Checkout sends a one-shop list holding the shop fields, the total from
				// refreshCart and the cart entries as goods_list. A JSONException is only printed,
				// and the request still goes out afterwards.
				JSONArray jsonArray = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("shop_id", shopId);
					obj.put("shop_name", shopName);
					obj.put("shop_logo", shopLogo);
					obj.put("goods_amount", totalPrice);
					obj.put("goods_list", JsonFormat.decodeJsonArray(cartItems));
					jsonArray.put(obj);
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
				openUrl(ServerUrl.baseUrl + "/shop/commonorder/confirmOrder", new RequestParams(new String[] {"sess_id", "shop_list"},
						getSessId(), jsonArray.toString()), 2);
				break;
			// A click on the cart window lands here and toggles the cart list popup, creating it
			// on first use.
			default:
				w = findPopup(3);
				if(w == null) {
					showPopupWindow(3);
				}
				else {
					if(w.isShowing()) {
						dismissPopup(3);
					}
					else {
						showPopupWindow(3);
					}
				}
				break;
		}
	}

	@Override
	public boolean changeCount(boolean isAdd, Map<String, Object> info) {
		if(isAdd) {
			if(!addToCart(info)) {
				return false;
			}
		}
		else {
			removeFromCart(info);
		}
		linkageList.notifyDataSetChanged();
		refreshCart();
		return true;
	}

	@Override
	public void onDismiss2() {
		clearCart();
	}

	/**
	 * Sets each category's badge num to the sum of the cart quantities whose goods_id appears in
	 * that category, counting all specifications. For example, one goods with entries of num 2 and
	 * num 1 gives 3.
	 */
	private void updateMenuCounts() {
		final List<Map<String, Object>> menuData = (List<Map<String, Object>>) linkageList.getMenuData();
		int size = menuData.size();
		for(int i = 0; i < size; i++) {
			Map<String, Object> m = menuData.get(i);
			List<Map<String, Object>> contentData = (List<Map<String, Object>>) m.get("key_linkage_content");
			int num = 0;
			for(Map<String, Object> d : contentData) {
				for(Map.Entry<Map<String, Object>, Map<String, Object>> goodsItem : cartItems.entrySet()) {
					if(goodsItem.getKey().get("goods_id").equals(d.get("goods_id"))) {
						Map<String, Object> goods = goodsItem.getValue();
						int count = (int) goods.get("num");
						num += count;
					}
				}
			}
			m.put("num", num);
		}
		linkageList.notifyMenuAdapterChange();
	}

	/**
	 * Precondition: the goods and attribute pair is already in the cart, because the entry is read
	 * and decremented without a check. At 0 the entry is removed so it no longer counts or shows.
	 */
	private void removeFromCart(Map<String, Object> info) {
		// 购物车中该商品减少一个 数量为0时移出购物车
		final String goodsId = info.get("goods_id").toString();
		Map<String, Object> params = new HashMap<>();
		params.put("goods_id", goodsId);
		// attribute_id may be null for goods without specifications; the key then matches the one
		// addToCart built the same way.
		params.put("attribute_id", info.get("attribute_id"));
		Map<String, Object> originData = cartItems.get(params);
		int num = (int) originData.get("num") - 1;
		originData.put("num", num);
		if(num == 0) {
			cartItems.remove(params);
		}
		updateMenuCounts();
		refreshCart();
	}

	/**
	 * Also resets the count in the detail popup if one exists, so it shows no stale number.
	 */
	public void clearCart() {
		cartItems.clear();
		linkageList.notifyDataSetChanged();
		updateMenuCounts();
		refreshCart();
		PopupWindow popupWindow = findPopup(0);
		if(popupWindow instanceof GoodsDetailPopup) {
			((GoodsDetailPopup) popupWindow).resetCount();
		}
	}

	/**
	 * Returns false, leaving the cart unchanged, when a limit is hit. Limits apply only when
	 * max_buy is above 0: the quantity may not pass max_buy, and when is_inventory is 2 it may not
	 * pass inventory. For example, max_buy 2 with 2 already in the cart shows a toast and returns
	 * false.
	 */
	@SuppressWarnings("unchecked")
	private boolean addToCart(Map<String, Object> info) {
		// 判断购物车中是否存在这个商品 如果存在则增加一个 如果不存在则添加购物车列表
		final String goodsId = info.get("goods_id").toString();
		Map<String, Object> params = new HashMap<>();
		params.put("goods_id", goodsId);
		params.put("attribute_id", info.get("attribute_id"));
		boolean hasGoods = cartItems.containsKey(params);
		Integer maxNum = Integer.valueOf(info.get("max_buy").toString());
		if(maxNum > 0) {
			if(hasGoods && (int) cartItems.get(params).get("num") == maxNum) {
				sendMessage(null, "已达到最大购买量", null, MessageHandler.WHAT_TOAST);
				return false;
			}
			if(info.get("is_inventory").equals("2")) {
				Integer inventory = Integer.valueOf(info.get("inventory").toString());
				// An inventory of 0 blocks even the first unit.
				if(inventory == 0 || hasGoods && (int) cartItems.get(params).get("num") == inventory) {
					sendMessage(null, "已达到库存数量", null, MessageHandler.WHAT_TOAST);
					return false;
				}
			}
		}

		if(hasGoods) {
			Map<String, Object> originData = cartItems.get(params);
			originData.put("num", (int) originData.get("num") + 1);
		}
		else {
			Map<String, Object> newData = new HashMap<>();
			newData.put("goods_id", info.get("goods_id"));
			// A row carrying num, as preselected goods from loadShopInfo do, starts the entry at
			// that quantity instead of 1. The row's num is then set to 1, so adding it again after
			// removal starts from 1 rather than the preselected amount.
			boolean isNull = isEmpty(info.get("num"));
			newData.put("num", isNull ? 1 : info.get("num"));

			if(!isNull && (int) info.get("num") > 0) {
				info.put("num", 1);
			}
			newData.put("title", info.get("title"));
			newData.put("subtitle", info.get("subtitle"));
			newData.put("original_price", info.get("original_price"));
			newData.put("now_price", info.get("now_price"));
			newData.put("home_img", info.get("home_img"));
			newData.put("attribute_id", info.get("attribute_id"));
			newData.put("attribute_name", info.get("attribute_name"));
			// 单独处理库存和限购数量
			newData.put("is_inventory", info.get("is_inventory"));
			newData.put("max_buy", info.get("max_buy"));
			newData.put("inventory", info.get("inventory"));
			// The key map is stored as is and must not be changed afterwards, or its hash would no
			// longer match the stored position.
			cartItems.put(params, newData);
		}

		updateMenuCounts();
		refreshCart();

		return true;
	}

	/**
	 * Total quantity of one goods id across all its specifications. The cart keys hold goods_id as
	 * a String, so the id has to be passed as one for equals to match.
	 */
	private int getGoodsCount(String goodsId) {
		int num = 0;
		for(Map.Entry<Map<String, Object>, Map<String, Object>> goodsItem : cartItems.entrySet()) {
			if(goodsItem.getKey().get("goods_id").equals(goodsId)) {
				Map<String, Object> goods = goodsItem.getValue();
				int count = (int) goods.get("num");
				num += count;
			}
		}
		return num;
	}

	@Override
	public void onMenuDataChange(Object obj, UltimateRecycleHolder holder, int i) {
		// The selected category gets the highlight color and the others get the plain one.
		if(linkageList.getMenuSelectPosition() == i) {
			holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_18b4ed));
		}
		else {
			holder.setTextColor(R.id.tv_cate_name, getResources().getColor(R.color.c_676767));
		}
		Map<String, Object> hashMap = (Map<String, Object>) obj;
		Compatible.compatHeight(holder.getContentView(), 160);
		holder.setText(R.id.tv_cate_name, hashMap.get("cat_name"));
		// num is an Integer set by loadShopInfo and updateMenuCounts; the badge is hidden at 0.
		if((int) hashMap.get("num") > 0) {
			holder.setText(R.id.tv_count, hashMap.get("num"));
			holder.setVisibility(R.id.tv_count, View.VISIBLE);
		}
		else {
			holder.setVisibility(R.id.tv_count, View.GONE);
		}
	}

	@Override
	public void onContentLinkageDataChange(Object obj, final Holder holder, int i) {
		Compatible.compatSize(holder.getView(R.id.iv_img), 200);
		final Map<String, Object> hashMap = (Map<String, Object>) obj;
		holder.setText(R.id.tv_goods_name, hashMap.get("title"));
		Object price = hashMap.get("now_price");
		holder.setText(R.id.tv_sales, String.format("销量%s", hashMap.get("sale_total")));
		// Stock is shown only when is_inventory is 2, the same condition addToCart uses for its
		// inventory limit.
		if(hashMap.get("is_inventory").equals("2")) {
			holder.setText(R.id.tv_repertory, String.format("库存%s", hashMap.get("inventory")));
		}
		else {
			holder.setText(R.id.tv_repertory, "");
		}
		holder.setText(R.id.tv_price, String.format("¥ %s", price));
		holder.setImageViewByAddress(hashMap.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_100);
		// In an open shop, goods with specifications get a specifications button that opens the
		// detail popup to pick one; other goods get plus and minus buttons bound straight to the
		// cart.
		if(isOpen) {
			// 判断有几个选项
			List<Map<String, Object>> attributes =
					JsonFormat.formatArray(hashMap.get("goods_attribute"), "id", "goods_id", "attribute_name", "sort");
			// 有规格选项时隐藏+ -键
			if(attributes.size() > 0) {
				holder.setVisibility(R.id.tv_ic_plus, View.GONE);
				holder.setVisibility(R.id.tv_ic_minus, View.GONE);
				holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
				holder.setOnClickListener(R.id.tv_specifications, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(0, null, hashMap);
					}
				});
			}
			else {
				holder.setVisibility(R.id.tv_ic_plus, View.VISIBLE);
				holder.setVisibility(R.id.tv_specifications, View.GONE);
				final TextView tvCount = (TextView) holder.getView(R.id.tv_count);
				// The count shown sums every cart entry for this goods id.
				int count = getGoodsCount(hashMap.get("goods_id").toString());
				if(count > 0) {
					holder.setVisibility(R.id.tv_count, View.VISIBLE);
					holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
					holder.setText(R.id.tv_count, Integer.valueOf(count));
				}
				else {
					holder.setVisibility(R.id.tv_count, View.INVISIBLE);
					holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
					holder.setText(R.id.tv_count, "");
				}
				// Listeners are set again on each bind because recycled holders show other rows.
				holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Minus is only visible while the count is above 0, which keeps
						// removeFromCart's precondition that the entry exists.
						removeFromCart(hashMap);
						int count = getGoodsCount(hashMap.get("goods_id").toString());
						if(count <= 0) {
							holder.setVisibility(R.id.tv_count, View.INVISIBLE);
							holder.setVisibility(R.id.tv_ic_minus, View.INVISIBLE);
						}
						tvCount.setText(String.valueOf(count));
					}
				});
				holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On success the count is at least 1, so minus and the count are shown; on
						// refusal nothing changes.
						if(addToCart(hashMap)) {
							int count = getGoodsCount(hashMap.get("goods_id").toString());
							if(count >= 0) {
								holder.setVisibility(R.id.tv_count, View.VISIBLE);
								holder.setVisibility(R.id.tv_ic_minus, View.VISIBLE);
							}
							tvCount.setText(String.valueOf(count));
						}
					}
				});
			}
		}
		else {
			// In a closed shop all cart buttons are hidden.
			holder.setVisibility(R.id.tv_ic_plus, View.GONE);
			holder.setVisibility(R.id.tv_ic_minus, View.GONE);
			holder.setVisibility(R.id.tv_specifications, View.GONE);
		}
		// The image opens the detail popup whether or not the shop is open; the popup hides its
		// controls through setShowControls when the shop is closed.
		holder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(0, null, hashMap);
			}
		});
	}

	@Override
	public long genHeaderId(int i, Object obj) {
		return 0;
	}

	@Override
	public void onContentLinkageHeaderChange(Object obj, Holder holder, int i) {
		// Category header shows cat_name, which loadShopInfo copied onto each goods row.
		Compatible.compatHeight(holder.getContentView(), 80);
		holder.setPadding(R.id.tv_post_status, 13, 0, 0, 0);
		((TextView) holder.getView(R.id.tv_post_status)).setTextSize(35);
		holder.setText(R.id.tv_post_status, ((Map<String, Object>) obj).get("cat_name"));
		holder.setBackgroundResource(holder.getContentView(), R.drawable.icon_shop_goods_cate);
	}

	@Override
	protected PopupWindow onCreatePopup(int code, Bundle fragArgs, Object popupArgs) {
		PopupWindow popupWindow;
		switch(code) {
			case 0:
				popupWindow = new GoodsDetailPopup(getActivity());
				((GoodsDetailPopup) popupWindow).setListener(this);
				((GoodsDetailPopup) popupWindow).setShowControls(isOpen);
				break;
			case 2:
				popupWindow = new NoticePopup(getActivity(), -1, -1);
				((NoticePopup) popupWindow).addOnDismissListener(new CartWindowDismissListener());
				break;
			case 3:
				final View view = findViewById(R.id.frame_content);
				// 获得根视图的位置
				Rect frame = new Rect();
				view.getWindowVisibleDisplayFrame(frame);
				// The visible frame height minus the content view height is passed as the status
				// bar height; for example, 1920 minus 1845 gives 75.
				int statusBarHeight = frame.height() - view.getHeight();

				ShoppingListPopup shoppingListPopup = new ShoppingListPopup(getActivity(), statusBarHeight);
				shoppingListPopup.setListener(this);
				shoppingListPopup.addOnDismissListener(new CartPopupDismissListener());
				popupWindow = shoppingListPopup;
				break;
			default:
				popupWindow = super.onCreatePopup(code, fragArgs, popupArgs);
				break;
		}
		return popupWindow;
	}

	/**
	 * Runs on each show. The detail popup gets the row map and the cart, the notice popup gets the
	 * discount texts, and the cart list popup gets the cart; for code 3 the content turns white
	 * and layoutListener is registered to lift the cart window.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onPreparePopup(int code, PopupWindow popupWindow, Bundle fragArgs, Object popupArgs) {
		switch(code) {
			case 0:
				GoodsDetailPopup moviePopup = (GoodsDetailPopup) popupWindow;
				moviePopup.show(findViewById(R.id.frame_content), (Map<String, Object>) popupArgs, cartItems);
				break;
			case 2:
				((NoticePopup) popupWindow).bindNotice(shopName, notice, reductionText, giftText, freeDeliveryText);
				popupWindow.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
				break;
			case 3:
				ShoppingListPopup shoppingListPopup = (ShoppingListPopup) popupWindow;
				shoppingListPopup.showWithItems(findViewById(R.id.frame_content), cartItems);
				UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.frame_content), Color.WHITE);
				final View view = shoppingListPopup.getContentView();
				view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				break;
			default:
				super.onPreparePopup(code, popupWindow, fragArgs, popupArgs);
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The cart window lives outside this fragment's views, so it has to follow the fragment's
		// visibility by hand.
		setCartVisible(isVisibleToUser);
	}

	/**
	 * Acts only on a non-empty cart; an empty cart stays hidden, as refreshCart leaves it.
	 */
	private void setCartVisible(boolean hasCart) {
		if(cartView != null && cartItems != null) {
			if(cartItems.size() > 0) {
				cartView.setVisibility(hasCart ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onReshow() {
		setCartVisible(true);
	}

	/**
	 * After each layout of the cart list popup, lifts the cart window over the list by setting y
	 * to list height plus cart height minus 28dp. For example, 600 + 150 - 84 at density 3 gives y
	 * 666. The price text also slides back to 0.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			View listView = ((ViewGroup) findPopup(3).getContentView()).getChildAt(0);
			int height = listView.getHeight() + cartView.getHeight() - (int) ScreenInfo.dip2Px(28);
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) cartView.getLayoutParams();
			layoutParams.y = height;
			getWindowManager().updateViewLayout(cartView, layoutParams);
			ObjectAnimator.ofFloat(findViewById(R.id.tv_current_price), "translationX", 0f).setDuration(500).start();
		}
	};

	/**
	 * Shows the cart window again after the notice popup closes, undoing the hide in onClick.
	 */
	private class CartWindowDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			setUserVisibleHint(true);
		}
	}

	/**
	 * Undoes what onPreparePopup set for code 3: the background color, the layout listener, the
	 * cart window's height and the price text offset.
	 */
	private class CartPopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.frame_content), getResources().getColor(R.color.c_c9c9c9));
			findPopup(3).getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			// With a single target value the animation starts from the current translationY. Each
			// frame copies the animated value into the window's y, bringing the window back to the
			// bottom edge, and frames are skipped once the fragment is no longer attached.
			ObjectAnimator animator = ObjectAnimator.ofFloat(cartView, "translationY", 0f);
			final WindowManager windowManager = getWindowManager();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if(isFragAttach()) {
						WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) cartView.getLayoutParams();
						layoutParams.y = (int) (float) animation.getAnimatedValue();
						windowManager.updateViewLayout(cartView, layoutParams);
					}
				}
			});
			animator.setDuration(300).start();
			// Slides the price text right again by 10dp on each side plus the 170 cart icon size,
			// the same offset initEvent uses.
			ObjectAnimator
					.ofFloat(findViewById(R.id.tv_current_price), "translationX", 0.0f, ScreenInfo.dip2Px(10) * 2 + Compatible.compatibleSize(170))
					.setDuration(500).start();
		}
	}
}
