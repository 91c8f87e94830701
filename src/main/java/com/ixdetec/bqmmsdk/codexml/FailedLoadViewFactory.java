/*
 * Builds in code the view shown when a page fails to load: a full-size vertical column centred on
 * an asset image, a grey message asking the user to check the network and retry, and a reload
 * button. Each child gets a fixed id from 71000 to 71003. The map from name to id is stored as the
 * root's tag, so callers can find children without a layout resource.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.common.util.DensityUtil;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

import java.util.HashMap;
import java.util.Map;

public final class FailedLoadViewFactory {
	/*
	 * 	网络加载失败view的 xml代码
	 * 	控件id记录在根布局的tag中
	 */
	public static View createFailedLoadView(Context context) {
		// Callers look up children with these keys: layout, imagefailed, txfailed and btfailed.
		Map<String,Integer> ids = new HashMap<String, Integer>();
		final int layout_id=71000;
		ids.put("layout", layout_id);
		LinearLayout lin_failed=new LinearLayout(context);
		lin_failed.setId(layout_id);
		LinearLayout.LayoutParams linp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lin_failed.setLayoutParams(linp);
		lin_failed.setGravity(Gravity.CENTER);
		lin_failed.setOrientation(LinearLayout.VERTICAL);
		final int imagefailed_id=71001;
		ids.put("imagefailed", imagefailed_id);
		ImageView imagefailed=new ImageView(context);
		imagefailed.setId(imagefailed_id);
		// The image box is 120x90 dp. The asset is set as the background, so it stretches to fill
		// that box.
		LinearLayout.LayoutParams imailp=new LinearLayout.LayoutParams(
				DensityUtil.dpToPx(context, 120), DensityUtil.dpToPx(context, 90));
		imagefailed.setLayoutParams(imailp);
		imagefailed.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_failload.png", context));
		lin_failed.addView(imagefailed);
		final int txfailed_id=71002;
		ids.put("txfailed", txfailed_id);
		TextView txfailed=new TextView(context);
		txfailed.setId(txfailed_id);
		LinearLayout.LayoutParams txfailed_linp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txfailed_linp.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		txfailed.setLayoutParams(txfailed_linp);
		txfailed.setGravity(Gravity.CENTER);
		txfailed.setTextColor(0xFFbcbcbc);
		txfailed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txfailed.setText("页面加载失败，请检查网络后重试");
		lin_failed.addView(txfailed);
		final int btfailed_id=71003;
		ids.put("btfailed", btfailed_id);
		AnimDownloadProgressButton btfailed=new AnimDownloadProgressButton(context);
		btfailed.setId(btfailed_id);
		LinearLayout.LayoutParams btfailedlinp=new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 80), DensityUtil.dpToPx(context, 45));
		btfailedlinp.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		btfailed.setLayoutParams(btfailedlinp);
		btfailed.setGravity(Gravity.CENTER);
		btfailed.setTextColor(0xFF36cab6);
		// Gets a new createTabStateDrawable background, tinted while focused or pressed and
		// transparent otherwise.
		btfailed.setBackgroundDrawable(DrawableFactory.createTabStateDrawable());
		btfailed.setButtonTextSize(DensityUtil.dpToPx(context, 16));
		btfailed.setCurrentText("重新加载");
		lin_failed.addView(btfailed);
		
		// The tag holds a Map<String,Integer>. The ids are the same on every call, so findViewById
		// on the returned root finds each child.
		lin_failed.setTag(ids);
		return lin_failed;
	}
}
