/*
 * Starts Alipay and WeChat Pay payments and keeps lookup tables for pay-type codes and Alipay
 * result messages. aliPay runs the Alipay PayTask on a new thread, parses the result string with
 * PayResult, and reports success back on the UI thread. wxPay builds a WeChat PayReq from a server
 * prepay id and values read through UltimateService. It signs the request with an MD5 digest of
 * the fields plus the API key, then sends it through the WeChat SDK. The WeChat app id, partner id
 * and API key are read on first use and then cached in static fields that later calls share.
 */
package com.bellebex.ultimatefram.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PayHelper {
	public static final String PAY_SUCC = "pay_succ";
	public static Object tag;
//支付方式配置
	public static class PAY_TYPE {
		public static final int ALIPAY = 0;
		public static final int WECHAT = 1;
		public static final int DELIVERY = 2;
		public static final int WALLET = 3;

		public static final String ALIPAY_TYPE = "ALIPAY";
		public static final String WECHAT_TYPE = "WXPAY";
		public static final String DELIVERY_TYPE = "OUTLINEPAY";
		public static final String WALLET_TYPE = "WALLETPAY";
		/**
		 * Maps numeric pay-type ids to type strings; addPayType can add ids or overwrite these,
		 * and because the map is static every caller sees the change.
		 */
		private static final Map<Integer,String> payType = new HashMap<Integer, String>();
		static{
			payType.put(ALIPAY, ALIPAY_TYPE);
			payType.put(WECHAT, WECHAT_TYPE);
			payType.put(DELIVERY, DELIVERY_TYPE);
			payType.put(WALLET, WALLET_TYPE);
		}
	}

	public static class ALIPAY_RESULT {
		public static final String ALIPAY_SUCCESS = "9000";
		/**
		 * Maps Alipay resultStatus codes to the user-facing messages that aliPay toasts on
		 * failure; a code that is not in the map gives null.
		 */
		public static final Map<String, String> resultMap = new HashMap<String, String>();

		static {
			resultMap.put(ALIPAY_SUCCESS, "支付成功");
			resultMap.put("8000", "支付结果确认中");
			resultMap.put("4000", "订单支付失败");
			resultMap.put("4001", "数据格式不正确");
			resultMap.put("6001", "用户中途取消支付操作");
			resultMap.put("6002", "网络链接异常");
		}
	}
//自定义帮助类
	public static void addPayType(int id, String type){
		PAY_TYPE.payType.put(id, type);
	}
	public static String getPayType(int id){
		return PAY_TYPE.payType.get(id);
	}
	public interface OnPayListener {
		void onPayFinish(boolean payResult);
	}

	/**
	 * Same as the four-argument form, with failure toasts turned off.
	 */
	public static void aliPay(final Activity act, final String info,
			final OnPayListener listener) {
		aliPay(act, info, false, listener);
	}

	public static void aliPay(final Activity act, final String info,
			final boolean isToast, final OnPayListener listener) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its
		// results are posted back to act's UI thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(act);
				String payResStr = alipay.pay(info, true);
				PayResult payResult = new PayResult(payResStr);
				final String resultStatus = payResult.getResultStatus();
				// Only the exact ALIPAY_SUCCESS status counts as success; every other code makes
				// payRes false.
				final boolean payRes = resultStatus.equals(ALIPAY_RESULT.ALIPAY_SUCCESS);
				if (!payRes && isToast) {
					// This toast is queued before the listener callback below, so the UI thread
					// shows it first.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act,
									ALIPAY_RESULT.resultMap.get(resultStatus),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				// The result is handed on on the main thread, where callers switch screens.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onPayFinish(payRes);
					}
				});
			}
		};

		Thread alipayThread = new Thread(payRunnable);
		alipayThread.start();
	}

	public static final class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * The raw result is a list of key={value} pairs separated by ';'; an empty input leaves
		 * all three fields null.
		 */
		public PayResult(String rawResult) {
			if (!TextUtils.isEmpty(rawResult)) {
				UltimateLogger.d("支付结果:"+rawResult);
				String[] resultParams = rawResult.split(";");
				for (String resultParam : resultParams) {
					if (resultParam.startsWith("resultStatus")) {
						resultStatus = gatValue(resultParam, "resultStatus");
					}
					else if (resultParam.startsWith("result")) {
						result = gatValue(resultParam, "result");
					}
					if (resultParam.startsWith("memo")) {
						memo = gatValue(resultParam, "memo");
					}
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * Returns the text between the key's "={" and the last "}", so content "memo={abc}" with
		 * key memo gives "abc".
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix)
					+ prefix.length(), content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		public String getMemo() {
			return memo;
		}

		public String getResult() {
			return result;
		}
	}

	public static class WXPayConstants {
		public static final String WX_KEY_APP_ID = "wx_appID";
		public static final String WX_KEY_API_KEY = "wx_apiKey";
		public static final String WX_KEY_PREPAY_ID = "prepayId";
		public static final String WX_KEY_NONCE_STR = "nonceStr";
		public static final String WX_KEY_TIME_STAMP = "timeStamp";
		public static final String WX_KEY_SIGN = "sign";
		public static final String WX_KEY_PARTNER_ID = "wx_partnerId";

		private static String WX_API_KEY = null;
		private static String WX_APP_ID = null;
		private static String WX_PARTNER_ID = null;

		/**
		 * Returns a new map of the cached values; each entry is null until wxPay has loaded it,
		 * and the API key is only loaded during signing.
		 */
		public static Map<String, String> getWXPayParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put(WX_KEY_API_KEY, WX_API_KEY);
			params.put(WX_KEY_APP_ID, WX_APP_ID);
			params.put(WX_KEY_PARTNER_ID, WX_PARTNER_ID);
			return params;
		}
	}

	public static void wxPay(Context context, Map<String, Object> params) {
		wxPay(context, params, null);
	}

	/**
	 * params must hold the server's prepay id under WX_KEY_PREPAY_ID, and a missing entry fails at
	 * toString; extData is copied onto the request unchanged.
	 */
	public static void wxPay(Context context, Map<String, Object> params,
			String extData) {
		// Loaded on first use and cached, so later calls keep the first value even when they pass
		// a different context.
		WXPayConstants.WX_APP_ID = (WXPayConstants.WX_APP_ID == null) ? UltimateService
				.getStringMateData(context, WXPayConstants.WX_KEY_APP_ID)
				: WXPayConstants.WX_APP_ID;
		IWXAPI api = createWXAPI(context, WXPayConstants.WX_APP_ID);

		PayReq req = new PayReq();
		req.appId = WXPayConstants.WX_APP_ID;
		// The partner id is read as an int and turned into a string for the request.
		WXPayConstants.WX_PARTNER_ID = (WXPayConstants.WX_PARTNER_ID == null) ? String
				.valueOf(UltimateService.getIntMateData(context,
						WXPayConstants.WX_KEY_PARTNER_ID))
				: WXPayConstants.WX_PARTNER_ID;
		req.partnerId = WXPayConstants.WX_PARTNER_ID;
		req.prepayId = params.get(WXPayConstants.WX_KEY_PREPAY_ID).toString();
		// The fixed package value is one of the signed fields below, so the request and the
		// signature carry the same text.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// Fields are added in ASCII order of their names, from appid to timestamp, because
		// genAppSign joins them in list order without sorting.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(context, signParams);

		req.extData = extData;
		// The app id is registered with the SDK before sendReq, and sendReq's return value is only
		// logged.
		api.registerApp(WXPayConstants.WX_APP_ID);
		UltimateLogger
				.d("IsOkay:"
						+ api.sendReq(req)
						+ "   AppID:"
						+ WXPayConstants.WX_APP_ID
						+ "   PartnerID:"
						+ WXPayConstants.WX_PARTNER_ID);
	}

	/**
	 * Current time in whole seconds, stored as a string on the request.
	 */
	private static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The nonce is the MD5 digest of the decimal text of a random number from 0 to 9999.
	 */
	private static String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Joins the pairs as name=value&, appends key= and the API key, and returns the upper-case MD5
	 * digest. For example, the input becomes
	 * appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K before
	 * hashing.
	 */
	private static String genAppSign(Context context,
			List<NameValuePair> signParams) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < signParams.size(); i++) {
			sb.append(signParams.get(i).getName());
			sb.append('=');
			sb.append(signParams.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		// Like the app id, the API key is read once and then cached.
		WXPayConstants.WX_API_KEY = (WXPayConstants.WX_API_KEY == null) ? UltimateService
				.getStringMateData(context, WXPayConstants.WX_KEY_API_KEY)
				: WXPayConstants.WX_API_KEY;
		sb.append(WXPayConstants.WX_API_KEY);

		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		return appSign.toUpperCase();
	}
	/**
	 * Thin wrapper over WXAPIFactory.createWXAPI, used by wxPay.
	 */
	public static IWXAPI createWXAPI(Context context, String WX_APP_ID){
		return WXAPIFactory.createWXAPI(context, WX_APP_ID);
	}
}
