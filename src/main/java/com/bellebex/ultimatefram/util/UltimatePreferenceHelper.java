/*
 * Reads and writes named SharedPreferences files through static methods. The type of each value
 * comes from the first letter of its key. Both get and editPreference use the static mContext,
 * which is set only by the constructor, so getInstance must have run before either is called.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class UltimatePreferenceHelper {
	
	public static final String APP_INFO = "app_info";
	
	private static UltimatePreferenceHelper preference;
	
	protected static Context mContext;
	
	protected UltimatePreferenceHelper(Context context){
		mContext = context;
	}
	
	/**
	 * Only the first context is kept; later calls return the same instance and ignore their
	 * context.
	 */
	public static UltimatePreferenceHelper getInstance(Context context){
		if(preference == null){
			preference = new UltimatePreferenceHelper(context);
		}
		return preference;
	}

	// The first letter of each key selects its type: b boolean, i int, l long, s string.
	public static Map<String, Object> get(String name,String... keys){
		// Keys with any other first letter are left out of the map. Missing keys read as false, 0,
		// 0 or "", and an empty key string throws on charAt.
		SharedPreferences mSharedPreferences = getPreference(name);
		Map<String, Object> mInfos = new LinkedHashMap<String, Object>();
		for(String key : keys){
			switch (key.charAt(0)) {
			case 'b':
				mInfos.put(key, mSharedPreferences.getBoolean(key, false));
				break;
			case 'l':
				mInfos.put(key, mSharedPreferences.getLong(key, 0));
				break;
			case 'i':
				mInfos.put(key, mSharedPreferences.getInt(key, 0));
				break;
			case 's':
				mInfos.put(key, mSharedPreferences.getString(key, ""));
				break;
			default:
				break;
			}
		}
		return mInfos;
	}
	
	/**
	 * Keys and values pair up by index. Each value goes through toString and is parsed, e.g. "42"
	 * for an i-key stores 42. A parse error throws before commit, so nothing is written.
	 */
	public static void editPreference(String name,String[] keys ,Object[] values){
		SharedPreferences.Editor mEditor = getEditor(name);
		for(int i=0 ; i<keys.length ; i++){
			switch (keys[i].charAt(0)) {
			case 'b':
				mEditor.putBoolean(keys[i],Boolean.valueOf(values[i].toString()));
				break;
			case 'l':
				mEditor.putLong(keys[i],Long.valueOf(values[i].toString()));
				break;
			case 'i':
				mEditor.putInt(keys[i],Integer.valueOf(values[i].toString()));
				break;
			case 's':
				mEditor.putString(keys[i], values[i].toString());
				break;
			default:
				break;
			}
		}
		mEditor.commit();
	}
	
	private static SharedPreferences getPreference(String name){
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences.Editor getEditor(String editorName){
		return getPreference(editorName).edit();
	}
}
