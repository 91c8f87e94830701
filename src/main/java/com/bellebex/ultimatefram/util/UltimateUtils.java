/*
 * Checks for null and empty values across mixed object types, compares status codes given as
 * strings or integers, checks the caller against the application context, picks an index letter
 * and resets a view's transforms. Most checks work on an object's string form.
 */
package com.bellebex.ultimatefram.util;

import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UltimateUtils {

    /**
     * True for null, the string "null", and any object whose string form is "[]", "{}" or "［］",
     * e.g. an empty List or an empty JSONObject.
     */
    public static boolean isNull(Object obj) {
        if (obj == null || obj.equals("null") || obj.equals(null)) {
            return true;
        }

        String temp = obj + "";
        if (temp.equals("[]") || temp.equals("{}") || temp.equals("［］")) {
            return true;
        }

        return false;
    }

    /**
     * True as soon as one argument is null-like or blank after trim, e.g. ("a", " ") gives true;
     * with no arguments it returns false.
     */
    public static boolean isEmpty(Object... objects){
        for(Object obj : objects){
            boolean isNull = isNull(obj);
            if(!isNull)
                isNull = TextUtils.isEmpty((obj + "").trim());
            if(isNull)
                return true;
        }
        return false;
    }

    /**
     * True only when every argument is null-like or blank, e.g. ("a", " ") gives false; with no
     * arguments it returns true.
     */
    public static boolean isAllEmpty(Object... objects){
        for(Object obj : objects){
            if(isNull(obj) || TextUtils.isEmpty(obj.toString().trim()))
                continue;
            else
                return false;
        }
        return true;
    }

    public static boolean isArrayEmpty(Object[] objects){
        return objects == null || objects.length == 0;
    }

    public static boolean isListEmpty(List<?> list){
        return list == null || list.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map){
        return map == null || map.isEmpty();
    }

    public static boolean isJsonEmpty(JSONObject object){
        return object == null || object.length() == 0;
    }

    public static boolean isJsonArrayEmpty(JSONArray array){
        return array == null || array.length() == 0;
    }

    /**
     * Matches the String "200" or the Integer 200; a Long 200 does not match, and a null object
     * throws.
     */
    public static boolean isMessage200(Object object){
        return object.equals("200") || object.equals(200);
    }

    public static boolean isMessage201(Object object){
        return object.equals("201") || object.equals(201);
    }

    public static boolean isMessage500(Object object){
        return object.equals("500") || object.equals(500);
    }

    public static boolean isMessage600(Object object){
        return object.equals("600") || object.equals(600);
    }

    /**
     * Throws if the application context is unset, returns true when the object is a different
     * reference from it, and throws when it is that same context, so it never returns false.
     */
    public static boolean isInitInApp(Object context){
        if(UltimateApplication.getAppContext() == null)
            throw new RuntimeException("Please extends UltimateApplication to init first.");
        if(context != UltimateApplication.getAppContext())
            return true;
        throw new NullPointerException("Must be inside the Application initialization.");
    }

    public static String getString(Object obj) {
        return (isEmpty(obj)) ? "" : obj.toString();
    }

    private static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > '＀' && c[i] < '｟')
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Uppercases the first character of getSelling's result and returns it if it is A to Z,
     * otherwise "#"; an empty obj is replaced by "#" first.
     */
    public static String matchA_Z(Object obj) {
        CharacterParser parse = CharacterParser.getInstance();
        String selling = parse.getSelling((UltimateUtils.isEmpty(obj)) ? "#" : obj.toString())
                .substring(0, 1).toUpperCase();
        if (selling.matches("[A-Z]")) {
            return selling.toUpperCase();
        }
        return "#";
    }

    public static void reset(View view) {
        ViewHelper.setAlpha(view, 1F);
        ViewHelper.setScaleX(view, 1F);
        ViewHelper.setScaleY(view, 1F);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotationX(view, 0);
        // Pivots go to the centre of the measured size, so a view that has not been measured yet
        // gets a pivot of 0,0.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2F);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2F);
    }

}
