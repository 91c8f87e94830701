/*
 * Turns server JSON envelopes into ApiResponse objects and turns two upload models into JSON text.
 * parseResponse reads error_code and message, then uses the requested model class to pick which
 * private parsers read the "data" object and the "data_list" array. Those parsers nest: categories
 * and banners hold packages, packages hold emoticons and tags, emoticons hold tags. A
 * JSONException is printed and the partly filled response is returned rather than thrown.
 * serialize handles PackageUsage and EmojiCodeList, turns any other object into "{}" and null into
 * "".
 */
package com.ixdetec.b.a.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.detail.PackageUsage;
import com.ixdetec.b.a.model.detail.EmojiCodeList;
import com.ixdetec.b.a.model.detail.EmojiUsage;
import com.ixdetec.b.a.model.entity.EmoticonTag;
import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.AdBanner;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.b.a.model.entity.AccessToken;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.b.a.model.entity.NewEmojiTip;

/**
 * 网络报文处理器，将JSON报文转换为Java对象
 */
public final class JsonParser {

	/**
	 * Reads newEmojiCount and its timestamp, the latter as a string. Both keys are required, so a
	 * missing one throws JSONException. Null input gives null.
	 */
	private static NewEmojiTip parseNewEmojiTip(JSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}

		NewEmojiTip obj = new NewEmojiTip();
		obj.setNewEmojiCount(json.getInt("newEmojiCount"));
		obj.setTimestamp(json.getString("newEmojiCountTimestamp"));

		return obj;
	}

	/**
	 * 根据目标类型和指定JSON内容创建响应对象
	 * 
	 * @param jsonStr
	 *            JSON正文
	 * @param signature
	 *            目标数据类型
	 * @return 响应对象
	 */
	public static ApiResponse parseResponse(String jsonStr, Class signature) {
		ApiResponse obj = new ApiResponse();
		if (TextUtils.isEmpty(signature.getName())) {
			return obj;
		}

		try {
			// Malformed text throws JSONException here, and the catch below then returns an
			// ApiResponse with nothing set.
			JSONObject json = new JSONObject(jsonStr);
			obj = new ApiResponse();
			// error_code is required; if it is missing, the catch returns the response with no
			// field set.
			obj.setCode(json.getInt("error_code"));
			if (!json.isNull("message")) {
				obj.setMessage(json.getString("message"));
			}
			// When both payload keys are absent or JSON null, only code and message are filled.
			if (json.isNull("data") && json.isNull("data_list")) {
				return obj;
			}

			// The type is matched by the model class.
			if (signature == EmoticonCategory.class) {
				// For categories and emoticons, "data" and "data_list" are read independently, so
				// one response can fill both the single item and the list.
				if (!json.isNull("data")) {
					obj.setData(parseCategory(json.getJSONObject("data")));
				}
				if (!json.isNull("data_list")) {
					obj.setList(parseCategories(json.getJSONArray("data_list")));
				}
			} else if (signature == EmoticonPackage.class) {
				// Packages, strings, banners, tokens and tips read only "data"; if only
				// "data_list" is present, getJSONObject throws and the response keeps just code
				// and message.
				obj.setData(parseEmoticonPackage(json.getJSONObject("data")));
			} else if (signature == String.class) {
				obj.setData(json.getString("data"));
			} else if (signature == Emoticon.class) {
				if (!json.isNull("data")) {
					obj.setData(parseEmoticon(json.getJSONObject("data")));
				}
				if (!json.isNull("data_list")) {
					obj.setList(parseEmoticons(json.getJSONArray("data_list")));
				}
			} else if (signature == AdBanner.class) {
				JSONObject data = json.getJSONObject("data");

				AdBanner banner = null;
				if (data != null) {
					banner = new AdBanner();
					// guid, banner_name, the package array and code are required and throw when
					// missing; isActive, createtime and updatetime are optional.
					banner.setGuid(data.getString("guid"));
					banner.setName(data.getString("banner_name"));
					banner.setPackages(parseEmoticonPackages(data
							.getJSONArray("emoticion_packages")));
					banner.setCode(data.getString("code"));
					if (!data.isNull("isActive")) {
						banner.setActive(data.getBoolean("isActive"));
					}
					if (!data.isNull("createtime")) {
						// createtime and updatetime are taken as epoch milliseconds for
						// java.util.Date.
						banner.setCreateTime(new Date(data.getLong("createtime")));
					}
					if (!data.isNull("updatetime")) {
						banner.setUpdateTime(new Date(data.getLong("updatetime")));
					}
				}

				obj.setData(banner);
			} else if (signature == AccessToken.class) {
				JSONObject data = json.getJSONObject("data");
				AccessToken token = null;
				if (data != null) {
					token = new AccessToken();
					token.setToken(data.getString("access_token"));
					// org.json's getInt also accepts a numeric string, so "7200" and 7200 both
					// give 7200.
					token.setExpiresIn(data.getInt("expires_in"));
				}

				obj.setData(token);
			} else if (signature == NewEmojiTip.class) {
				obj.setData(parseNewEmojiTip(json.getJSONObject("data")));
			}
		} catch (JSONException e) {
			// The exception is only printed; callers get whatever fields were set before the
			// failure, with no error flag added.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 将对象序列化为JSON内容
	 * 
	 * @param obj
	 *            原始对象
	 * @return JSON内容
	 */
	public static String serialize(Object obj) {
		if (obj == null) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			if (obj instanceof PackageUsage) {
				PackageUsage group = (PackageUsage) obj;
				json.put("package_id", group.getPackageId());
				// A null or empty usages list is written as the string "[]", not an empty array,
				// so the output holds "usages":"[]" in quotes.
				if (group.getUsages() == null || group.getUsages().size() == 0) {
					json.put("usages", "[]");
				} else {
					JSONArray list = new JSONArray();
					// Each usage becomes one object with emoji_id, emoji_text and action, in list
					// order.
					for (EmojiUsage d : group.getUsages()) {
						JSONObject jsonSub = new JSONObject();
						jsonSub.put("emoji_id", d.getEmojiId());
						jsonSub.put("emoji_text", d.getEmojiText());
						jsonSub.put("action", d.getAction());
						list.put(jsonSub);
					}
					json.put("usages", list);
				}

			} else if (obj instanceof EmojiCodeList) {
				EmojiCodeList codeList = (EmojiCodeList) obj;
				if (codeList.getCodes() == null || codeList.getCodes().size() == 0) {
					// As with usages, a null or empty code list is written as the quoted string
					// "[]".
					json.put("codes", "[]");
				} else {
					JSONArray list = new JSONArray();
					for (String d : codeList.getCodes()) {
						list.put(d);
					}

					json.put("codes", list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For a type other than the two handled above, no keys are added and "{}" is returned.
		return json.toString();
	}

	/**
	 * Builds one category per array element, in order; an element that is not a JSON object throws
	 * JSONException.
	 */
	private static List<EmoticonCategory> parseCategories(JSONArray array)
			throws JSONException {
		if (array == null) {
			return null;
		}

		List<EmoticonCategory> list = new ArrayList<EmoticonCategory>();
		for (int n = 0; n < array.length(); n++) {
			list.add(parseCategory(array.getJSONObject(n)));
		}
		return list;
	}

	/**
	 * guid, category_name, the emoticion_packages array and code are required and throw when
	 * missing; only isActive is optional.
	 */
	private static EmoticonCategory parseCategory(JSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}
		EmoticonCategory obj = new EmoticonCategory();
		obj.setGuid(json.getString("guid"));
		obj.setName(json.getString("category_name"));
		obj.setPackages(parseEmoticonPackages(json
				.getJSONArray("emoticion_packages")));
		obj.setCode(json.getString("code"));
		if (!json.isNull("isActive")
				&& json.get("isActive") != null)
			obj.setActive(json.getBoolean("isActive"));
		return obj;
	}

	/**
	 * Maps each element through parseEmoticonPackage, keeping array order; a null array gives
	 * null, not an empty list.
	 */
	private static List<EmoticonPackage> parseEmoticonPackages(JSONArray array)
			throws JSONException {
		if (array == null) {
			return null;
		}

		List<EmoticonPackage> list = new ArrayList<EmoticonPackage>();
		for (int n = 0; n < array.length(); n++) {
			list.add(parseEmoticonPackage(array.getJSONObject(n)));
		}
		return list;
	}

	/**
	 * Every key is optional: an absent or JSON-null key leaves that model field at its default, so
	 * a partial package object still parses.
	 */
	private static EmoticonPackage parseEmoticonPackage(JSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}

		EmoticonPackage obj = new EmoticonPackage();
		if (!json.isNull("guid")) {
			obj.setGuid(json.getString("guid"));
		}
		if (!json.isNull("name")) {
			obj.setName(json.getString("name"));
		}
		if (!json.isNull("banner")) {
			obj.setBanner(json.getString("banner"));
		}
		if (!json.isNull("intro")) {
			obj.setIntro(json.getString("intro"));
		}
		if (!json.isNull("copyright")) {
			obj.setCopyright(json.getString("copyright"));
		}
		if (!json.isNull("author")) {
			obj.setAuthor(json.getString("author"));
		}
		if (!json.isNull("createtime")) {
			obj.setCreateTime(new Date(json.getLong("createtime")));
		}
		if (!json.isNull("updatetime")) {
			obj.setUpdateTime(new Date(json.getLong("updatetime")));
		}
		if (!json.isNull("display_order")) {
			obj.setDisplayOrder(json.getInt("display_order"));
		}
		if (!json.isNull("emoticions")) {
			// The emoticions array is parsed by parseEmoticons and stored as the package's
			// variants.
			obj.setVariants(parseEmoticons(json.getJSONArray("emoticions")));
		}
		if (!json.isNull("tags")) {
			obj.setTags(parseEmoticonTags(json.getJSONArray("tags")));
		}
		if (!json.isNull("type")) {
			obj.setType(json.getString("type"));
		}
		if (!json.isNull("chat_icon")) {
			obj.setChatIcon(json.getString("chat_icon"));
		}
		if (!json.isNull("cover")) {
			obj.setCover(json.getString("cover"));
		}
		if (!json.isNull("downstate")) {
			obj.setDownloadState(json.getString("downstate"));
		}
		if (!json.isNull("downloadpro")) {
			// getDouble narrows to float, so a value such as 0.5 stays exact but long decimals
			// lose precision.
			obj.setDownloadProgress((float) json.getDouble("downloadpro"));
		}
		if (!json.isNull("promotion")) {
			obj.setPromotion(json.getInt("promotion"));
		}
		if (!json.isNull("is_emoji")) {
			obj.setIsEmoji(json.getBoolean("is_emoji"));
		}
		if (!json.isNull("recommend_pic")) {
			obj.setRecommendPic(json.getString("recommend_pic"));
		}

		return obj;
	}

	/**
	 * Each tag requires guid and label; a missing key or a non-object element throws and ends the
	 * whole parse.
	 */
	private static List<EmoticonTag> parseEmoticonTags(JSONArray array)
			throws JSONException {
		if (array == null) {
			return null;
		}

		List<EmoticonTag> list = new ArrayList<EmoticonTag>();
		for (int n = 0; n < array.length(); n++) {
			JSONObject json = array.getJSONObject(n);
			EmoticonTag obj = new EmoticonTag();
			obj.setGuid(json.getString("guid"));
			obj.setLabel(json.getString("label"));
			list.add(obj);
		}
		return list;
	}

	/**
	 * guid, emo_text, emo_code and thumbail are required; main_image, tags and package_id are
	 * optional.
	 */
	private static Emoticon parseEmoticon(JSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}

		Emoticon obj = new Emoticon();
		obj.setGuid(json.getString("guid"));
		obj.setEmoText(json.getString("emo_text"));
		obj.setEmoCode(json.getString("emo_code"));
		obj.setThumbnail(json.getString("thumbail"));
		if (!json.isNull("main_image")) {
			obj.setMainImage(json.getString("main_image"));
		}
		if (!json.isNull("tags") && json.get("tags") != null)
			obj.setTags(parseEmoticonTags(json.getJSONArray("tags")));
		if (!json.isNull("package_id") && json.get("package_id") != null)
			obj.setPackageId(json.getString("package_id"));
		return obj;
	}

	/**
	 * Maps each element through parseEmoticon in array order; a null array gives null.
	 */
	private static List<Emoticon> parseEmoticons(JSONArray array)
			throws JSONException {
		if (array == null) {
			return null;
		}

		List<Emoticon> list = new ArrayList<Emoticon>();
		for (int n = 0; n < array.length(); n++) {
			list.add(parseEmoticon(array.getJSONObject(n)));
		}
		return list;
	}
}
