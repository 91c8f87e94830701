/*
 * Full-screen popup that shows one item's image, name, price, sales and HTML detail, and lets the
 * user pick a spec and change a quantity. show() stores the item map and the cart map. It restores
 * the count and the checked spec from the cart, rebuilds the spec radio buttons and positions the
 * window. The plus and minus clicks copy the checked spec into the item map and ask the
 * CountListener. Plus changes the number only if the listener agrees, while minus changes it
 * first. Changing the spec re-reads the count for that spec from the same cart map. So setListener
 * and setShowControls must be called before show and before any click.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView1;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.ztx.R;

import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class GoodsDetailPopup extends UltimatePopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 图片
	 */
	private ImageView imageView;

	/**
	 * 商品名称
	 */
	private TextView nameText;

	/**
	 * 商品数量
	 */
	private TextView numText;

	/**
	 * 价格
	 */
	private TextView moneyText;

	/**
	 * 描述
	 */
	private TextView describeText;
	/**
	 * 销量
	 */
	private TextView salesText;

	/**
	 * Child 0 comes from the layout and is kept. Every later child is a spec button rebuilt on
	 * each show().
	 */
	private RadioGroup specGroup;

	/**
	 * 减号
	 */
	private ImageView minusButton;

	/**
	 * The item being shown. Clicks write attribute_id and attribute_name into it, so the map
	 * passed in is modified.
	 */
	private Map<String, Object> goodsData;
	/**
	 * Cart entries keyed by an item map whose goods_id is matched. Each value holds an Integer num
	 * and an attribute_id.
	 */
	private Map<Map<String, Object>, Map<String, Object>> cartMap;

	/**
	 * onClick calls this without checking it, so it must be set before a plus or minus click.
	 */
	private CountListener listener;

	/**
	 * 详情
	 */
	private WebView webView;

	/**
	 * 是否显示加减按钮
	 */
	private boolean showControls;

	/**
	 *
	 * @param context 上下文
	 */
	public GoodsDetailPopup(Context context) {
		super(context, R.layout.lay_popup_goods_details1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
	}

	@Override
	public void initView() {
		imageView = (ImageView) findViewById(R.id.iv_img);
		nameText = (TextView) findViewById(R.id.tv_name);
		numText = (TextView) findViewById(R.id.tv_num);
		moneyText = (TextView) findViewById(R.id.tv_money);
		describeText = (TextView) findViewById(R.id.tv_describe);
		salesText=(TextView) findViewById(R.id.tv_sales_volume);
		specGroup = (RadioGroup) findViewById(R.id.rg_specifications);
		minusButton = (ImageView) findViewById(R.id.iv_minus);
		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initEvent() {
		setOnClick(this, R.id.iv_minus, R.id.iv_plus, R.id.iv_back);
		setAnimationStyle(R.style.DialogTransBottomAnim);
		// The image height, back button and plus/minus sizes are scaled through Compatible. The
		// minus button starts disabled because the count starts at zero.
		Compatible.compatHeight(imageView, 750);

		Compatible.compatSize(findViewById(R.id.iv_back), 100);
		View minusView = findViewById(R.id.iv_minus);
		minusView.setEnabled(false);
		Compatible.compatSize(
				new View[]{minusView,findViewById(R.id.iv_plus)},
				new int[]{90,90});
	}

	@Override
	public void onClick(View v) {
		// The current count is read back from the displayed text, so numText must always hold an
		// integer. show() and resetCount set it to "0" when nothing else applies.
		int count = Integer.valueOf(numText.getText().toString());

		// Null when no spec is checked, e.g. for an item with no specs, where the checked id is
		// -1.
		RadioButton selectSpec = (RadioButton) findViewById(specGroup.getCheckedRadioButtonId());
		switch (v.getId()) {
			case R.id.iv_back:
				dismiss();
				break;
			case R.id.iv_minus:
				// The display is decremented before the listener is asked, and its return value is
				// ignored. Going from 1 to 0 greys out and disables minus, so the count cannot go
				// below zero from here.
				count--;
				numText.setText(String.valueOf(count));
				if (count == 0) {
					((ImageView) v).setImageResource(R.drawable.icon_minus_press);
					v.setEnabled(false);
				}
				// 添加到规格数据
				if (selectSpec != null) {
					goodsData.put("attribute_id", UltimateUtils.getString(selectSpec.getTag()));
					goodsData.put("attribute_name", selectSpec.getText().toString());
				}
				listener.changeCount(false, goodsData);
				break;
			// The spec is written before the listener call so that the listener sees the spec
			// being added. If the listener refuses, nothing changes. The first accepted add from 0
			// re-enables minus.
			case R.id.iv_plus:
				if (selectSpec != null) {
					goodsData.put("attribute_id", UltimateUtils.getString(selectSpec.getTag()));
					goodsData.put("attribute_name", selectSpec.getText().toString());
				}
				if (listener.changeCount(true, goodsData)) {
					if (!minusButton.isEnabled()) {
						minusButton.setImageResource(R.drawable.icon_minus_normal);
						minusButton.setEnabled(true);
					}
					numText.setText(String.valueOf(++count));
				}
				break;
		}
	}

	public void setListener(CountListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置是否显示数量
	 *
	 * @param showControls
	 */
	public void setShowControls(boolean showControls) {
		this.showControls = showControls;
	}

	/**
	 * 重设数量
	 */
	public void resetCount() {
		minusButton.setImageResource(R.drawable.icon_minus_press);
		minusButton.setEnabled(false);
		numText.setText("0");
	}

	public interface CountListener {
		/**
		 * 操作数量
		 *
		 * @param add true=加  false=减
		 * @param goodsData 商品数据
		 * @return true=可以操作 false=不可以操作
		 */
		boolean changeCount(boolean add, Map<String, Object> goodsData);

		void onDismiss2();
	}

	/**
	 * The steps run in order: hide the controls if needed, scroll to the top, store both maps,
	 * bind the text, restore the count, rebuild the specs, load the detail and position the
	 * window. Both maps must be non-null, and goodsData needs title and goods_id.
	 */
	public void show(View v, Map<String, Object> goodsData, Map<Map<String, Object>, Map<String, Object>> cartMap) {
		if (!showControls) {
			minusButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_plus).setVisibility(View.INVISIBLE);
			numText.setVisibility(View.INVISIBLE);
		}

		((PaginationView1) getContentView()).goTop();

		this.goodsData = goodsData;
		this.cartMap = cartMap;

		UltimateImageLoaderHelper.loadImage(goodsData.get("home_img"), imageView);
		nameText.setText(goodsData.get("title").toString());
		salesText.setText(String.format("销量%s",goodsData.get("sale_total")));
		moneyText.setText(String.format("¥ %s", goodsData.get("now_price")));
		describeText.setText(UltimateUtils.getString(goodsData.get("subtitle")));

		// 设置数量
		boolean hasCart = false;
		String lastAttrId = null;
		// Takes the first cart entry with the same goods_id. Its num sets the display and its
		// attribute_id is kept to re-check that spec. For num 2, minus is enabled and 2 is shown.
		// The break keeps hasCart true, and a loop with no match leaves it false.
		for (Map.Entry<Map<String, Object>, Map<String, Object>> cart : cartMap.entrySet()) {
			hasCart = cart.getKey().get("goods_id").equals(goodsData.get("goods_id"));
			if (hasCart) {
				Map<String, Object> val = cart.getValue();
				int count = (Integer) val.get("num");
				minusButton.setEnabled(count == 0 ? false : true);
				minusButton.setImageResource(count == 0 ? R.drawable.icon_minus_press : R.drawable.icon_minus_normal);
				numText.setText(String.valueOf(count));
				lastAttrId = UltimateUtils.getString(val.get("attribute_id"));
				break;
			}
		}
		if (!hasCart) {
			minusButton.setEnabled(false);
			minusButton.setImageResource(R.drawable.icon_minus_press);
			numText.setText("0");
		}

		// 设置规格
		List<Map<String, Object>> spec = JsonFormat.formatArray(goodsData.get("goods_attribute"), new String[]{"id", "goods_id", "attribute_name", "sort"});
		int size = spec.size();
		if (size > 0) {
			specGroup.setVisibility(View.VISIBLE);
			// The checked-change listener is removed while the buttons are rebuilt. Otherwise
			// setChecked on a new button would run onCheckedChanged and overwrite the count just
			// restored from the cart.
			specGroup.setOnCheckedChangeListener(null);
			if (specGroup.getChildCount() > 1) {
				specGroup.removeViews(1, specGroup.getChildCount() - 1);
			}
			Context context = getContext();
			ColorStateList btnTextColors = context.getResources().getColorStateList(R.color.bg_selector_checked_state_white_to_343434);
			boolean isChecked = false;
			for (int i = 0; i < size; i++) {
				RadioButton radioButton = new RadioButton(context);
				// Ids 1..size are unique within the group. onCheckedChanged finds the button by
				// this id and reads the spec id from its tag.
				radioButton.setId(i + 1);
				Map<String, Object> s = spec.get(i);
				radioButton.setText(s.get("attribute_name").toString());
				radioButton.setBackgroundResource(R.drawable.bg_selector_checked_status_4_fb4e44_to_4_white_stroke_1_c9);
				radioButton.setTextColor(btnTextColors);
				radioButton.setButtonDrawable(android.R.color.transparent);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (int) ScreenInfo.dip2Px(10);
				radioButton.setLayoutParams(lp);
				radioButton.setPadding((int) ScreenInfo.dip2Px(7), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(7), (int) ScreenInfo.dip2Px(5));
				Object specId = s.get("id");
				radioButton.setTag(specId);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(48));

				// 重入，选中上次用户选择的规格
				if (lastAttrId == null && i == 0 && !isChecked) {
					isChecked = true;
					radioButton.setChecked(true);
				} else if (specId.equals(lastAttrId) && !isChecked) {
					isChecked = true;
					radioButton.setChecked(true);
				}

				specGroup.addView(radioButton);
			}
			// Listening again only after the group is complete, so only user changes reach
			// onCheckedChanged.
			specGroup.setOnCheckedChangeListener(this);
		} else {
			specGroup.setVisibility(View.GONE);
		}

		webView.loadDataWithBaseURL("", UltimateUtils.getString(goodsData.get("info")), "text/html;charset=UTF-8", "UTF-8", "");

		// The visible frame's top is the y offset where content starts. For top 60, frame height
		// 1800 and anchor height 120, the popup is placed at y 60 and resized to 1680 high.
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		showAtLocation(v, Gravity.NO_GRAVITY, 0, outRect.top);
		update(getWidth(), outRect.height() - v.getHeight());
	}

	/**
	 * Looks for a cart entry matching both this item's goods_id and the newly checked spec's tag.
	 * It shows that entry's num, or resets to 0 with minus disabled when there is none.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String checkedSpecId = findViewById(checkedId).getTag().toString();
		boolean hasCart = false;
		for (Map.Entry<Map<String, Object>, Map<String, Object>> cart : cartMap.entrySet()) {
			Map<String, Object> val = cart.getValue();
			hasCart = cart.getKey().get("goods_id").equals(goodsData.get("goods_id")) && checkedSpecId.equals(val.get("attribute_id"));
			if (hasCart) {
				int count = (Integer) val.get("num");
				minusButton.setEnabled(count == 0 ? false : true);
				minusButton.setImageResource(count == 0 ? R.drawable.icon_minus_press : R.drawable.icon_minus_normal);
				numText.setText(String.valueOf(count));
				break;
			}
		}
		if (!hasCart) {
			minusButton.setEnabled(false);
			minusButton.setImageResource(R.drawable.icon_minus_press);
			numText.setText("0");
		}
	}
}
