/*
 * A Volley request whose response body is decoded as text and then passed, together with the
 * caller's flag and tags, to a RequestListener in place of Volley's own listeners. deliverResponse
 * and deliverError both end in the listener; if the listener is null, results and errors are
 * dropped. It also carries the string and file parameter maps and exposes them through
 * RequestParamsProvider, so code holding only that interface can read them. The integer method is
 * handed to Volley unchanged.
 */
package com.bellebex.ultimatefram.net;

import com.bellebex.ultimatefram.util.IOUtil;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 多部件请求
 *
 */
public class MultiPartStringRequest extends Request<String> implements RequestParamsProvider {

    /**
     * Kept as the caller's own map and returned by getFileParams.
     */
    private final Map<String, RequestFileParams.FileParams> fileParams; //文件参数
    private final Map<String, String> stringParams; // 字符串参数
    private final RequestListener<String> listener; // 结果监听者
    /**
     * Not used by the request itself; it is handed back to the listener so one listener can tell
     * several requests apart.
     */
    private final int flag; //  请求标志
    private final Object[] tags; //标签参数

    @Override
    protected void deliverResponse(String r) {
        notifyResponse(r);
    }

    /**
     * 构造方法
     * 初始化请求参数、请求标记、请求监听者、标签参数
     *
     * @param method       GET或POST
     * @param url          请求地址
     * @param listener     请求监听者
     * @param flag         请求标记
     * @param stringParams 请求字符串参数
     * @param fileParams   请求文件参数
     * @param tags         请求标签参数
     */
    public MultiPartStringRequest(int method, String url, RequestListener<String> listener, int flag, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams, Object... tags) {
        // Volley's error listener is null because deliverError is overridden and reports errors
        // through the RequestListener.
        super(method, url, null);
        this.fileParams = fileParams;
        this.stringParams = stringParams;
        this.listener = listener;
        this.flag = flag;
        WeakReference<Object[]> tagsWeak = new WeakReference<>(tags);
        this.tags = tagsWeak.get();
    }

    /**
     * 处理响应结果
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Takes the charset from the Content-Type header; Volley's parser falls back to ISO-8859-1
        // when none is given.
        String charset = HttpHeaderParser.parseCharset(response.headers);
        ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        StringBuilder sb = new StringBuilder();
        // 1024 * 1024 = 1,048,576 bytes are allocated per response whatever the body size. A
        // longer body is read in chunks of that size and decoded into a String once, as a whole.
        byte[] data = new byte[1024 * 1024];
        try {
            int len;
            // Sized to the body length so the buffer does not grow while the bytes are copied.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(response.data.length);
            while ((len = bais.read(data)) != -1) {
                baos.write(data, 0, len);
            }
            // A charset name the platform does not know raises UnsupportedEncodingException, an
            // IOException, which is caught below and turned into a ParseError.
            String s = new String(baos.toByteArray(), charset);
            sb.append(s);
            // The cache entry comes from the response headers, so Volley's cache can reuse this
            // result.
            return Response.success(sb.toString(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } finally {
            // Closes the input stream on success and on failure alike.
            IOUtil.closeStream(bais);
        }
    }

    /**
     * 发送响应结果，告知监听者
     */
    protected void notifyResponse(String response) {
        // Without a listener the parsed string is discarded.
        if (null != listener)
            listener.onResponse(response, flag, tags);
    }


    /**
     * 重载父类方法
     * 处理错误结果，告知监听者
     */
    @Override
    public void deliverError(VolleyError error) {
        // Network, timeout and parse errors all reach onError, with the same flag and tags as a
        // success would carry.
        if (null != listener)
            listener.onError(error, flag, tags);
    }

    /**
     * 获取字符串请求参数
     */
    @Override
    public Map<String, String> getStringParams() {
        // Returns the map passed to the constructor, which may be null.
        return stringParams;
    }

    /**
     * 获取文件请求参数
     */
    @Override
    public Map<String, RequestFileParams.FileParams> getFileParams() {
        return fileParams;
    }

    /**
     * 重载父类方法
     *
     * @return null
     */
    @Override
    public String getBodyContentType() {
        // Returns null instead of a content type string.
        return null;
    }

    /**
     * 自定义请求监听者接口
     */
    public interface RequestListener<T> {
        /**
         * 当请求成功时，返回响应数据
         */
        void onResponse(T response, int flag, Object... tags);

        /**
         * 当请求失败时，返回异常信息
         */
        void onError(VolleyError error, int flag, Object... tags);
    }

}
