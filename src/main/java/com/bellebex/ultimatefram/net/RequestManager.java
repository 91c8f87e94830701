/*
 * Owns the single Volley RequestQueue, built with a MultipartHttpStack, and lets requests be added
 * or cancelled by tag through static methods. getInstance must run once with a Context before
 * addRequest, because only the constructor assigns the static queue.
 */
package com.bellebex.ultimatefram.net;

import android.content.Context;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 请求管理类
 *
 */
public class RequestManager {
    private static RequestManager instance;
    private static RequestQueue requestQueue;

    /**
     * 构造函数，私有化
     * 可获得请求队列
     * @param context 上下文
     */
    private RequestManager(Context context) {
        // Assigns the static field, so the queue is shared by all callers even though it is set
        // from an instance constructor.
        requestQueue = Volley.newRequestQueue(context, new MultipartHttpStack());
    }

    /**
     * 单例模式获得请求管理者（保证整个系统一个队列）
     * @param context 上下文
     * @return 默认的请求管理者
     */
    public static RequestManager getInstance(Context context) {
        if (null == instance)
            instance = new RequestManager(context);
        return instance;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // Runs before the queue is used; with getInstance never called, requestQueue is still null
        // here.
        UltimateUtils.isInitInApp(requestQueue);
        //如果有tag
        if (tag != null) {
            //设置tag
            request.setTag(tag);
        }
        //添加请求到请求队列
        requestQueue.add(request);
    }

    /**
     * Cancels every queued request whose tag equals the given tag; before getInstance has run this
     * does nothing.
     */
    public static void cancelAll(Object tag) {
        if (null != requestQueue)
            //取消请求队列中所有的请求
            requestQueue.cancelAll(tag);
    }
}
