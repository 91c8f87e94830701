/*
 * Receives WeChat Pay results. initEvent builds the API from the app id in PayHelper's parameters
 * and passes it the starting intent. Later intents arrive through onNewIntent, which uses that
 * same api. onResp shows a toast and closes the screen on cancel or on an unknown error. On
 * success it either toasts and closes, or opens BuySuccessFragment with arguments taken from
 * PayHelper.tag.
 */
package com.solmeza.ztx.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.BaseActivity;
import com.solmeza.ztx.shopping.BuySuccessFragment;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the first one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void initEvent(Bundle bundle) {
		// Must run before onNewIntent, which uses api without a null check.
		api = PayHelper.createWXAPI(this,PayHelper.WXPayConstants.getWXPayParams().get("wx_appID"));
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void initView() {

	}

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			if (resp.errCode == -2) {// 取消支付
				MessageHandler.sendMessage(MessageHandler.MessageInfo
								.getMessageInfo(null, "用户中途取消支付操作", null),
						MessageHandler.WHAT_TOAST);
				finish();
				return;
			}
			if (resp.errCode == 0) {
				if (PayHelper.tag == null) {
					MessageHandler.sendMessage(MessageHandler.MessageInfo
									.getMessageInfo(null,
											getString(R.string.text_buy_success),
											null),
							MessageHandler.WHAT_TOAST);
					finish();
				} else {
					// The tag must contain at least one "/". For example, "120/1/A100" passes
					// s_integral "120", i_order_type "1" and s_order_id "A100", while "120/1"
					// passes only the first two. All of them are passed as strings.
					String[] t = PayHelper.tag.toString().split("/");
					if (t.length > 2) {
						startFragment(new BuySuccessFragment()
								.setArgument(new String[] { "s_integral", "i_order_type","s_order_id"  },
										new Object[] { t[0], t[1], t[2] }),true);
					} else
						startFragment(new BuySuccessFragment()
								.setArgument(new String[] { "s_integral", "i_order_type" },
										new Object[] { t[0], t[1] }));
				}
				// This success path does not call finish, unlike the other results.
				return;
			}
			// Any other error code is logged with its message and shown as a generic error toast.
			UltimateLogger.d("errStr:" + resp.errStr + "   errCode"+ resp.errCode);
			MessageHandler.sendMessage(MessageHandler.MessageInfo
							.getMessageInfo(null, "未知异常", null),
					MessageHandler.WHAT_TOAST);
			finish();
		}
	}

}
