/*
 * Shows the shopping cart as an expandable list, with shops as groups and their goods as children,
 * and lets the user tick goods, change quantities, delete goods and submit an order. onRefresh
 * asks the server for the cart, and the default branch of onConnComplete rebuilds four parallel
 * structures from the reply: groups, goodsByGroup, groupChecked and childChecked. The adapter's
 * click handlers and the select-all button only change the check flags and goods quantities, then
 * call updateTotalPrice to recompute the total and the submit button state. Submitting posts the
 * checked goods per shop and opens the confirm-order screen with the reply, while a delete request
 * is followed by a fresh cart load.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadExpandListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:购物车列表
 * <p>
 */
public class ShoppingCartFragment extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemLongClickListener, IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener {

    /**
     * Request id for the order-confirmation call. onConnComplete and isShowWindow use it to tell
     * that reply apart from the others.
     */
    private final int CONN_SUBMIT = 1;
    /**
     * Request id for the delete call. Its reply triggers a fresh cart load.
     */
    private final int CONN_DEL = 2;
    /**
     * 组数据源
     */
    private List groups;
    /**
     * 子数据源
     */
    private Map<Integer, List> goodsByGroup;
    private TextView priceView;
    private CartAdapter adapter;
    private ReloadExpandListView listView;
    /**
     * One flag per shop, indexed like groups. A flag is true only when every goods item of that
     * shop is ticked, or when the shop row itself was ticked.
     */
    private List<Boolean> groupChecked;
    /**
     * Per-shop list of goods flags, keyed by the group index 0..n-1, the same keys as
     * goodsByGroup. Each list has one flag per goods item in that shop's goods_list.
     */
    private Map<Integer, List<Boolean>> childChecked;
    private TextView submitButton;
    private TextView selectAllView;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_shopping_cart);
        setOnFlexibleClickListener();

        groups = new ArrayList();
        goodsByGroup = new HashMap<>();
        groupChecked = new ArrayList<>();
        childChecked = new HashMap<>();
        // The adapter holds the same groups list and goodsByGroup map that the response handler
        // later clears and refills. That is why notifyDataSetChanged alone is enough to redraw the
        // list.
        adapter = new CartAdapter(getActivity(), groups, goodsByGroup, R.layout.lay_shopping_cart_group, R.layout.lay_shopping_cart_list_item);
        listView = (ReloadExpandListView) findViewById(R.id.ultimate_abs_list_view);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        listView.setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setEmptyView(R.layout.lay_empty_shop_cart);
        // The empty-cart layout has its own text2 view, which is wired to the same onClick handler
        // as the bottom bar buttons.
        setOnClick(ShoppingCartFragment.this, new View[]{listView.getEmptyView().findViewById(R.id.text2)});
        setOnClick(ShoppingCartFragment.this, new int[]{R.id.tv_ic_all, R.id.tv_submit});
        // Starts the first cart load as soon as the list and its listeners are ready.
        onRefresh();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shopping_cart;
    }

    @Override
    public void initView() {
        priceView = (TextView) findViewById(R.id.tv_current_price);
        selectAllView = (TextView) findViewById(R.id.tv_ic_all);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String respStr, int method, Object[] tag) {
        // Dispatches on the request id passed to openUrl.
        switch (method) {
            case CONN_SUBMIT:
                // Passes the raw server reply as s_result and flags the source as the cart when it
                // moves to the confirm screen.
                replaceFragment(new ConfirmOrderFragment2().setArgument(new String[]{"s_result", "b_isShopCart"},
                        new Object[]{respStr, true}), true);
                break;
            case CONN_DEL:
                // After a delete, the cart is fetched again with no explicit id. The reply then
                // arrives in the default branch and rebuilds the whole list.
                openUrl(ServerUrl.baseUrl + "/shop/ShopCart/index", new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}));
                break;

            // Any id other than submit or delete is handled as a cart-list reply.
            default:
                listView.onRefreshComplete();
                // All four structures are cleared before parsing, so the check flags stay
                // index-aligned with the new groups. The old ticks are discarded.
                groupChecked.clear();
                childChecked.clear();
                groups.clear();
                goodsByGroup.clear();
                adapter.notifyDataSetChanged();
                List listAll = JsonFormat.formatArray(respStr, new String[]{"shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount"});
                Map<Integer, List> lists = new HashMap<>();
                for (int i = 0; i < listAll.size(); i++) {
                    // Goods are parsed with the stock fields inventory, is_inventory and max_buy,
                    // which the plus button reads later.
                    lists.put(i, JsonFormat.formatArray((((Map) listAll.get(i))).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img", "inventory", "is_inventory", "max_buy"}));
                    groupChecked.add(false);
                    // goods_list is parsed a second time only to count its entries, so each shop
                    // gets one false flag per goods item.
                    List<Map<String, Object>> maps = JsonFormat.formatArray((((Map) listAll.get(i))).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img"});
                    List<Boolean> childs = new ArrayList<>();
                    for (Map childMap : maps) {
                        childs.add(false);
                    }
                    childChecked.put(i, childs);

                }

                // Groups are added in reply order, so group i pairs with goodsByGroup key i and
                // childChecked key i.
                for (int i = 0; i < listAll.size(); i++) {
                    groups.add(listAll.get(i));
                    goodsByGroup.put(i, lists.get(i));
                }

                adapter.notifyDataSetChanged();

                // Every shop is expanded after the reload, so all goods are visible at once.
                for (int j = 0; j < groups.size(); j++) {
                    listView.getAbsListView().expandGroup(j);
                }
                // After a reload nothing is ticked. The total is therefore 0 and submit stays
                // disabled.
                setSubmitEnabled(false);
                setSelectAllState(false);
                updateTotalPrice();
                break;
        }
    }

    /**
     * 设置提交按钮
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public boolean isShowWindow(int method) {
        // Returns true for the submit request and leaves every other id to the base class.
        if (method == CONN_SUBMIT) {
            return true;
        }
        return super.isShowWindow(method);
    }

    @Override
    public void onConnError(String respStr, int method, Object[] tag) {
        switch (method) {
            // Only id 0 is handled. On that error the list is emptied and the bottom bar is reset,
            // while the check flags are left as they were.
            case 0:
                listView.onRefreshComplete();
                groups.clear();
                goodsByGroup.clear();
                adapter.notifyDataSetChanged();
                setSubmitEnabled(false);
                updateTotalPrice();
                setSelectAllState(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text2:
                // The empty-cart action ends the screen when it is hosted by ShopActivity. Under
                // OwnActivity it instead sets a result of RESULT_OK with buy_success = 1.
                if (getActivity() instanceof ShopActivity) {
                    finish();
                } else if (getActivity() instanceof OwnActivity) {
                    Intent intent = new Intent();
                    intent.putExtra("buy_success",1);
                    setActivityResult(Activity.RESULT_OK,intent);
                }
                break;
            case R.id.tv_submit:
                // Builds one JSON object per shop that has at least one ticked item. For example,
                // a shop with ticks on 2 × 12.5 and 1 × 3.0 gets goods_amount 28.0 and both goods
                // in goods_list, while shops with nothing ticked are left out.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < groupChecked.size(); i++) {
                    List shop = goodsByGroup.get(i);
                    JSONObject jsonObject = new JSONObject();
                    Map map = (Map) groups.get(i);
                    try {
                        jsonObject.put("shop_id", map.get("shop_id"));
                        jsonObject.put("shop_name", map.get("shop_name"));
                        jsonObject.put("shop_logo", map.get("shop_logo"));
                        List<Map<String, Object>> mapList = new ArrayList<>();
                        double amount = 0;
                        for (int j = 0; j < shop.size(); j++) {
                            if (childChecked.get(i).get(j)) {
                                Map goods = (Map) shop.get(j);
                                // The quantity used here is the current num. This includes any
                                // plus or minus changes made on screen, because those handlers
                                // write back into the same goods map.
                                amount = amount + Integer.valueOf(goods.get("num").toString()) * Double.valueOf(goods.get("now_price").toString());
                                mapList.add(goods);
                            }
                        }
                        jsonObject.put("goods_amount", amount);
                        jsonObject.put("goods_list", JsonFormat.decodeJsonArray(mapList));
                        if (mapList.size() > 0) {
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The filtered shop list is sent as a JSON string. The reply is handled under
                // CONN_SUBMIT in onConnComplete.
                openUrl(ServerUrl.baseUrl + "/shop/commonorder/confirmOrder", new RequestParams(
                                new String[]{"sess_id", "shop_list"},
                                new String[]{getSessId(), jsonArray.toString()}),
                        CONN_SUBMIT);
                break;
            case R.id.tv_ic_all:
                // The select-all view's tag holds the current state: null means not all are
                // selected, and any non-null tag means all are. setSelectAllState keeps the tag
                // and the icon in step.
                if (v.getTag() == null) {
                    setSelectAllState(true);
                    for (int i = 0; i < groupChecked.size(); i++) {
                        groupChecked.set(i, true);
                        List<Boolean> childs = childChecked.get(i);
                        for (int j = 0; j < childs.size(); j++) {
                            childs.set(j, true);
                        }
                    }

                } else {
                    setSelectAllState(false);
                    for (int i = 0; i < groupChecked.size(); i++) {
                        groupChecked.set(i, false);
                        List<Boolean> childs = childChecked.get(i);
                        for (int j = 0; j < childs.size(); j++) {
                            childs.set(j, false);
                        }
                    }
                }
                // The total is recomputed before the redraw, so the submit button and the price
                // reflect the new flags.
                updateTotalPrice();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 全选按钮状态
     */
    private void setSelectAllState(boolean isAll) {
        // Sets the tag together with the tick or hollow-circle icon and its color. onClick relies
        // on the tag to decide which way to toggle.
        if (isAll) {
            selectAllView.setTag(1);
            selectAllView.setTextColor(getResources().getColor(R.color.c_18b4ed));
            selectAllView.setText(R.string.text_ic_big_tick);
        } else {
            selectAllView.setTag(null);
            selectAllView.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            selectAllView.setText(R.string.text_ic_hollow_circle);

        }
    }

    /**
     * 刷新总计
     */
    private void updateTotalPrice() {
        // Sums now_price × num over every ticked goods item in every shop. For example, 12.5 × 2
        // plus 3.0 × 1 gives 28.0.
        double price = 0;
        // Loops over keys 0..size-1, which relies on goodsByGroup and childChecked both being
        // keyed by consecutive group indexes.
        for (int j = 0; j < goodsByGroup.size(); j++) {
            List shop = goodsByGroup.get(j);
            for (int i = 0; i < shop.size(); i++) {
                if (childChecked.get(j).get(i)) {
                    Map book = (Map) shop.get(i);
                    price = price + Double.valueOf(book.get("now_price").toString()) * Integer.valueOf(book.get("num").toString());
                }
            }
        }
        // Submit is enabled only when the total is positive. A ticked item with price 0 alone
        // therefore leaves it disabled.
        if (price > 0) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
        priceView.setText(NumberFormat.formatDouble(price));
    }

    @Override
    public void onIOSClick(View v, Object tag, int position) {
        switch (v.getId()) {
            // The dialog labels tv_negative with the OK text, so this branch is the confirmation.
            // The tag holds the goods id or ids set in onPrepareDialog.
            case R.id.tv_negative:
                openUrl(ServerUrl.baseUrl + "/shop/ShopCart/delete", new RequestParams(
                                new String[]{"sess_id", "goods_id"},
                                new String[]{getSessId(), tag.toString()}),
                        CONN_DEL);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A group row's map has no goods_id key, while a child row's map does. That difference
        // decides whether one item or a whole shop is deleted.
        Map map = (Map) parent.getItemAtPosition(position);
        String title;
        StringBuffer sb = new StringBuffer();
        if (map.containsKey("goods_id")) {
            title = getString(R.string.text_confirm_del_goods);
            sb.append(map.get("goods_id"));
        } else {
            title = getString(R.string.text_confirm_del_shop_goods);
            // For a shop, all its goods ids are joined with commas. The trailing comma is then
            // removed, so ids 7 and 9 become "7,9".
            List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_id"});
            for (int i = 0; i < mapList.size(); i++) {
                sb.append(mapList.get(i).get("goods_id"));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("goodsId", sb.toString());
        // Dialog id 1 is shared with the minus button. onPrepareDialog copies the title and the
        // ids from the bundle into the dialog each time it is shown.
        showDialog(1, bundle, null);
        return true;
    }


//    =====================================Dialog================================//

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object tag) {
        // The positive button carries the cancel text and the negative button the OK text.
        // onIOSClick acts only on the negative one.
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity());
        dialog.setOnIOSAlertClickListener(this)
                .setPositiveText(getString(android.R.string.cancel))
                .setNegativeText(getString(android.R.string.ok));
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle, Object tag) {
        IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
        alertDialog.setTitle(bundle.getString("title"));
        alertDialog.setTag(bundle.getString("goodsId"));
    }

//    =====================================adapter================================//

    @Override
    public void onRefresh() {
        // Loads the cart for the current session. The reply is handled in the default branch of
        // onConnComplete, which also ends the pull-to-refresh.
        openUrl(ServerUrl.baseUrl + "/shop/ShopCart/index", new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}),
                false);
    }

    /**
     * Binds shop rows and goods rows to the fragment's shared lists. The click handlers it
     * installs change the fragment's check flags and quantities directly.
     */
    private class CartAdapter extends CommonExpandAdapter {

        public CartAdapter(Context context, List groups, Map goods, int groupLayout, int childLayout) {
            super(context, groups, goods, groupLayout, childLayout);
        }

        @Override
        public void convertGroup(Object tag, UltimateHolder holder, final int groupPosition, boolean isExpanded) {
            Map mGroup = (Map) tag;
            holder.setText(R.id.tv_shop_name, mGroup.get("shop_name"));
            holder.setImageViewByAddress(mGroup.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 50);
            // The lin_temp view is hidden on the first shop and shown on every later one.
            if (groupPosition == 0) {
                holder.setVisibility(R.id.lin_temp, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
            }
            final TextView selectView = (TextView) holder.getView(R.id.tv_ic_choose);
            // The null check covers a group being bound before its flag exists. A missing flag is
            // drawn as unticked.
            if (groupChecked.get(groupPosition) != null && groupChecked.get(groupPosition)) {
                selectView.setText(getString(R.string.text_ic_big_tick));
                selectView.setTextColor(getResources().getColor(R.color.c_18b4ed));
            } else {
                selectView.setText(getString(R.string.text_ic_hollow_circle));
                selectView.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            /*展开状态*/
            if (isExpanded) {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_above_arrow1));
            } else {
                holder.setVisibility(R.id.v_temp, View.GONE);
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_arrow_down));
            }

            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling a shop copies its new flag to all of its goods.
                    groupChecked.set(groupPosition, !groupChecked.get(groupPosition));
                    for (int i = 0; i < childChecked.get(groupPosition).size(); i++) {
                        childChecked.get(groupPosition).set(i, groupChecked.get(groupPosition));
                    }
                    // Enables submit if any shop flag is true and disables it otherwise.
                    // updateTotalPrice runs afterwards and sets the button again from the total,
                    // so that final value is the one that stays.
                    for (int i = 0; i < groupChecked.size(); i++) {
                        if (groupChecked.contains(true)) {
                            setSubmitEnabled(true);
                            break;
                        } else {
                            if (i == groupChecked.size() - 1) {
                                setSubmitEnabled(false);
                            }
                        }
                    }
                    // Select-all is shown as on only when every shop is ticked.
                    if (groupChecked.contains(false)) {
                        setSelectAllState(false);
                    } else {
                        setSelectAllState(true);
                    }
                    updateTotalPrice();
                    CartAdapter.this.notifyDataSetChanged();

                }
            });
        }

        @Override
        public void convertChild(Object tag, UltimateHolder holder, final int groupPosition, final int childPosition, boolean isLastChild) {
            // The goods map is the same object stored in goodsByGroup. Quantity changes made
            // through mBook are therefore visible to updateTotalPrice and to the submit handler.
            final Map mBook = (Map) tag;

            final TextView selectView = (TextView) holder.getView(R.id.tv_ic_choose);
            final TextView countView = (TextView) holder.getView(R.id.tv_count);
            final TextView countXView = (TextView) holder.getView(R.id.tv_count_x);


            holder.setText(R.id.tv_goods_name, mBook.get("title"));
            holder.setText(R.id.tv_count_x, "x" + mBook.get("num"));
            holder.setText(R.id.tv_count, mBook.get("num"));
            // The current price is parsed as a double before display, so a value such as "12" is
            // shown as ¥12.0.
            holder.setText(R.id.tv_new_price, "¥" + Double.valueOf(mBook.get("now_price").toString()));
            if (mBook.get("original_price") != null) {
                holder.setText(R.id.tv_old_price, "¥" + mBook.get("original_price"));
                ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(((TextView) holder.getView(R.id.tv_old_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.setImageViewByAddress(mBook.get("home_img"), R.id.iv_goods_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            Compatible.compatSize(holder.getView(R.id.iv_goods_img), 200);

            if (isLastChild) {
                holder.setVisibility(R.id.v_temp, View.GONE);
            } else {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
            }
            if (childChecked.get(groupPosition).get(childPosition)) {
                selectView.setText(R.string.text_ic_big_tick);
                selectView.setTextColor(getResources().getColor(R.color.c_18b4ed));
            } else {
                selectView.setText(R.string.text_ic_hollow_circle);
                selectView.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childChecked.get(groupPosition).set(childPosition, !childChecked.get(groupPosition).get(childPosition));
                    // A shop's flag follows its goods: it is true only when none of the shop's
                    // goods remain unticked.
                    if (childChecked.get(groupPosition).contains(false)) {
                        groupChecked.set(groupPosition, false);
                    } else {
                        groupChecked.set(groupPosition, true);
                    }

                    // Enables submit if any shop has a ticked item. As with the shop toggle,
                    // updateTotalPrice below sets the final state from the total.
                    for (int i = 0; i < childChecked.size(); i++) {
                        if (childChecked.get(i).contains(true)) {
                            setSubmitEnabled(true);
                            break;
                        } else {
                            if (i == childChecked.size() - 1) {
                                setSubmitEnabled(false);
                            }
                        }
                    }
                    if (groupChecked.contains(false)) {
                        setSelectAllState(false);
                    } else {
                        setSelectAllState(true);
                    }
                    updateTotalPrice();
                    adapter.notifyDataSetChanged();
                }
            });
            /*加*/
            holder.getView(R.id.tv_ic_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(mBook.get("num").toString());
                    // Limits apply only when is_inventory equals "2". For example, with max_buy 5
                    // and num 5, or num equal to inventory, the toast is shown and the count stays
                    // as it is.
                    if (mBook.get("is_inventory").equals("2")) {
                        Integer max_buy = Integer.valueOf(mBook.get("max_buy").toString());
                        // A max_buy of zero or less blocks every increase for that goods item.
                        if (max_buy <= 0 || count == max_buy || count == Integer.valueOf(mBook.get("inventory").toString())) {
                            sendMessage(null, "已达到最大购买量", null, MessageHandler.WHAT_TOAST);
                            return;
                        }
                    }
                    count++;
                    // The new count is written into the shared goods map and the two count views
                    // are updated in place. No server call is made; the count is only sent with a
                    // later submit.
                    mBook.put("num", count);
                    goodsByGroup.get(groupPosition).set(childPosition, mBook);
                    countView.setText(String.valueOf(count));
                    countXView.setText(String.format("x%s", count));
                    updateTotalPrice();
                }
            });
            /*减*/
            holder.getView(R.id.tv_ic_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(mBook.get("num").toString());
                    // Above 1 the count drops by one. At 1 the minus button instead opens the same
                    // delete confirmation that a long press on the item opens.
                    if (count > 1) {
                        count--;
                        mBook.put("num", count);
                        goodsByGroup.get(groupPosition).set(childPosition, mBook);
                        countView.setText(String.valueOf(count));
                        countXView.setText(String.format("x%s", count));
                        updateTotalPrice();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.text_confirm_del_goods));
                        bundle.putString("goodsId", mBook.get("goods_id").toString());
                        showDialog(1, bundle, null);
                    }
                }
            });

        }
    }
}
