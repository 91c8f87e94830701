/*
 * Converts between JSON text and Java maps and lists using org.json. Any input is turned into text
 * and parsed by getJson or getJsonArray, which catch parse errors and return an empty object or
 * array, so every format method sees a non-null container. The format methods copy the requested
 * names into maps and put "" where a name is absent. The decode methods go the other way, building
 * JSON objects and arrays from maps, lists and arrays.
 */
package com.bellebex.ultimatefram.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {
    /** 格式化输出json语句 */
    @SuppressWarnings("unused")
    private static final Gson GSON = new Gson();

    /**
     * 简单的格式化json数据，只适用于单层key-value类型
     * 
     *
     * @param jsonData
     *            json数据和其来源
     *
     * @return 格式化的json数据
     */
    public static Map<String, Object> simpleFormat(Object jsonData,boolean showError) {
        // Expects an object with an integer code. Code 200 copies data as a string; any other code
        // copies message under the data key and, when showError is set, also toasts it. Example:
        // {"code":404,"message":"x"} gives code 404 and data "x".
        Map<String, Object> result = new HashMap<>();
        JSONObject jo = getJson(jsonData);
        if (!UltimateUtils.isJsonEmpty(jo)) {
            try {
                int code = jo.getInt("code");
                result.put("code", code);
                if (code == 200) {
                    result.put("data", jo.getString("data"));
                } else {
                    result.put("data", jo.getString("message"));
                    if(showError){
                        MessageHandler
                                .sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, jo.getString("message"), null)
                                        , MessageHandler.WHAT_TOAST);
                    }
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for empty or unparsable input or a missing key; code is then the String "500",
        // while the success path stores an Integer.
        result.put("code", "500");
        result.put("data", "");
        return result;
    }

    /**
     * 简单的格式化json数组，只适用于单层key-value类型
     * 
     *
     * @param object
     *            json数据和其来源
     * @param names
     *            json数组所对应的names
     * @return 格式化的json数组数据
     */

    public static List<Map<String, Object>> formatArray(Object object, String... names) {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray getArray = getJsonArray(object);
        if (!UltimateUtils.isJsonArrayEmpty(getArray)) {
            int size = getArray.length();
            try {
                for (int i = 0; i < size; i++) {
                    // Each element must be an object; a JSONException stops the loop and keeps the
                    // maps already added.
                    jsonObject = (JSONObject) getArray.get(i);
                    Map<String, Object> map = new LinkedHashMap<>();

                    for (String name : names) {
                        // LinkedHashMap keeps the order of names; a name absent from the element
                        // maps to "".
                        map.put(name, jsonObject.has(name) ? jsonObject.get(name) : "");
                    }
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 简单的格式化json数组，只适用于单层key-value类型
     *
     *
     * @param object
     *            json数据和其来源
     * @return 格式化的json数组数据
     */

    public static List<String> formatArray(Object object) {
        List<String> list = new ArrayList<>();
        JSONArray getArray = getJsonArray(object);
        if (!UltimateUtils.isJsonArrayEmpty(getArray)) {
            int size = getArray.length();
            try {
                for (int i = 0; i < size; i++) {
                    // Elements that UltimateUtils.isEmpty reports as empty become ""; others go in
                    // through toString, so nested objects come back as JSON text.
                    list.add(
                            UltimateUtils.isEmpty(getArray.get(i)) ? ""
                                    : getArray.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 格式化json数据，适用于解析api返回的result结果
     *
     *
     * @param object
     *            json数据和其来源
     * @param names
     *            用于获得键值的name数组
     * @return 格式化的json数据
     */
    public static Map<String, Object> formatJson(Object object, String... names) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(object);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                for (String name : names) {
                    // Missing names map to ""; present values keep their org.json type, such as a
                    // nested JSONObject.
                    map.put(name, jsonObject.has(name) ? jsonObject.get(name) : "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 将list集合组装成jsonobject类型
     * 
     *
     * @param list
     *            输入集合
     * @return json数组
     */
    public static JSONArray decodeJsonArray(List<Map<String, Object>> list) {
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isListEmpty(list)) {
            // Each map becomes one object in list order; a failed put skips only that entry.
            for(Map<String, Object> itemMap:list){
                JSONObject jsonObject = new JSONObject();
                Iterator<Entry<String, Object>> it = itemMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, Object> entry = it.next();
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }

        }
        return jsonArray;
    }

    /**
     * 组装json数组
     *
     *
     * @param objects
     *            java自带的key-value类型的键值对
     * @return json数组
     */
    public static JSONArray decodeJsonArray(Object[] objects) {
        JSONArray jsonArray = new JSONArray();
        // Elements are added in order without conversion.
        for (Object string : objects) {
            jsonArray.put(string);
        }
        return jsonArray;
    }

    /**
     * 组装json数组
     *
     *
     * @param map
     *            java中自带的哈希key-value键值对map
     * @return json数组
     */
    public static JSONArray decodeJsonArray(Map<?,Map<String,Object>> map) {
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isMapEmpty(map)) {
            // The outer keys are dropped; each inner map becomes one object, in the order the
            // outer map iterates.
            Iterator<? extends Entry<?,Map<String,Object>>> entrys = map.entrySet().iterator();
            while (entrys.hasNext()) {
                JSONObject jsonObject = new JSONObject();
                for (Entry<String, Object> entry : entrys.next().getValue().entrySet()) {
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * 将map集合组装成jsonobject类型
     *
     * @param map
     *            输入集合
     * @return json数组
     */
    public static JSONObject decodeJsonObject(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        // An empty map gives {}; a failed put skips only that entry.
        if (!UltimateUtils.isMapEmpty(map)) {
            Iterator<Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Object> entry = it.next();
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 将name和value数组转化为json数组
     *
     * @param names
     *            name数组
     * @param values
     *            值数组
     *
     * @return 一个json对象
     */
    public static JSONObject getJson(String[] names, Object[] values) {
        JSONObject jsonObject = new JSONObject();
        if (names != null && values != null) {
            // Pairs names[i] with values[i], so values needs at least names.length elements; a
            // null array on either side gives {}.
            for (int i = 0; i < names.length; i++) {
                try {
                    jsonObject.put(names[i], values[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 解析多层 json
     * 
     *
     * @param object
     *            输入的json数据
     * @param values
     *            输出的json格式化结果
     * @param lists
     *            需要获取的json中每一层的name数组
     * 
     * @return 格式化的多层json对象
     */
    public static Map<String, Object> formatEachJson(Object object, String[] values,
            List<String[]> lists) {
        Map<String, Object> hashMap = new LinkedHashMap<>();
        JSONObject initialJsonObject = getJson(object);
        if (!UltimateUtils.isJsonEmpty(initialJsonObject)) {
            try {
                // Stops at the smallest of the object's key count, values.length and lists.size().
                // values[i] names a nested object and lists.get(i) the keys to pull from it, and
                // all pulled keys land in one flat map, where a repeated key keeps the later
                // value. Example: values {"a"} and lists [{"x","y"}] on {"a":{"x":1,"y":2}} give
                // {x=1, y=2}.
                for (int i = 0; i < Math.min(Math.min(initialJsonObject.length(), values.length), lists.size()); i++) {
                    JSONObject jsonObject = (JSONObject) initialJsonObject.get(values[i]);
                    String[] childJsonValues = lists.get(i);
                    // Also capped by the nested object's key count: with two keys there and three
                    // names, only the first two names are read.
                    for (int ii = 0; ii < Math.min(jsonObject.length(), childJsonValues.length); ii++) {
                        hashMap.put(childJsonValues[ii], jsonObject.get(childJsonValues[ii]));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Invalid text is logged and becomes an empty array instead of an exception.
     */
    public static JSONArray getJsonArray(Object object) {
        JSONArray getArray;
        try {
            getArray = new JSONArray(UltimateUtils.getString(object));
        } catch (JSONException e) {
            e.printStackTrace();
            getArray = new JSONArray();
        }
        return getArray;
    }

    /**
     * Wraps one object as a one-element array without parsing.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    /**
     * 将文件或路径转化为json
     * 
     *
     * @param data
     *            带转化json数据，可以是路径，也可以是String
     * @return 返回json对象
     */
    public static JSONObject getJson(Object data) {
        // Input that UltimateUtils.isEmpty reports as empty gives {} without parsing.
        JSONObject json = null;
        if (!UltimateUtils.isEmpty(data)) {
            String jsonString;
            String str = data.toString();
            // Drops a leading byte order mark (U+FEFF), which JSONObject would reject.
            jsonString = str.charAt(0) == 0xFEFF ? str.substring(1) : str;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never returns null; parse failures are logged and give an empty object.
        return json == null ? new JSONObject() : json;
    }
}
