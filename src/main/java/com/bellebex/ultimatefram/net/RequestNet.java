/*
 * Offers three ways to reach the network. The openUrl calls build a MultiPartStringRequest,
 * appending the query for type 0, and queue it through RequestManager with target as the Volley
 * tag so requests can be cancelled by that object. The static simpleGetReq and simplePostReq run
 * an Apache HttpClient call on a new thread and hand the outcome to the listener through
 * MessageHandler. exeAsyRequest downloads a URL in an AsyncTask, streaming chunks to the
 * AsyRequestListener and optionally into filePath, while the shared static runningTasks map tracks
 * each task by key so cancelAsyRequest can find it.
 */
package com.bellebex.ultimatefram.net;

import android.os.AsyncTask;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.android.volley.DefaultRetryPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 *
 */
public class RequestNet {

    /**
     * Declared as HashMap but built as a LinkedHashMap, so iteration follows insertion order.
     * Entries are removed when their task finishes or is cancelled. Access is unsynchronized.
     */
    private static final HashMap<Object, AsyncTask> runningTasks = new LinkedHashMap<Object, AsyncTask>();

    /**
     * Passed to RequestManager.addRequest as the Volley tag, so RequestManager.cancelAll(target)
     * drops every request this object queued.
     */
    private final Object target; // 目标，一般为上下文
    private final MultiPartStringRequest.RequestListener<String> listener; // 结果监听者
    private AsyRequestListener asyListener; //异步请求监听者
    /**
     * Given to AsyncTask.execute, though doInBackground does not read them.
     */
    private Object[] asyArgs; //异步请求参数
    private String filePath; // 请求下载文件路径
    /**
     * Stays null unless setTag runs before openUrl; it is passed to the request as the tags the
     * listener receives.
     */
    private Object[] tag; // 标记

    /**
     * 构造函数
     *
     * @param target   目标，一般上下文
     * @param listener 结果监听者
     */
    private RequestNet(Object target, MultiPartStringRequest.RequestListener<String> listener) {
        this.target = target;
        this.listener = listener;
    }

    /**
     * 构造函数
     *
     * @param target        目标，一般上下文
     * @param listener      结果监听者
     * @param asyListener   异步请求监听者
     * @param filePath      下载文件路径
     * @param asyncTaskArgs 异步请求参数
     */
    private RequestNet(Object target, MultiPartStringRequest.RequestListener<String> listener, AsyRequestListener asyListener, String filePath, Object... asyncTaskArgs) {
        this.target = target;
        this.listener = listener;
        this.asyListener = asyListener;
        this.asyArgs = asyncTaskArgs;
        this.filePath = filePath;
    }

    /**
     * 获得请求对象
     *
     * @param target   目标，一般为上下文
     * @param listener 原始请求监听者
     * @return 返回原始请求工具类
     */
    public static RequestNet obtainRequest(Object target, MultiPartStringRequest.RequestListener<String> listener) {
        // This form leaves asyListener and filePath null, so a download started from it returns
        // false without connecting.
        return new RequestNet(target, listener);
    }

    /**
     * 获得异步请求对象
     *
     * @param target      目标，一般为请求上下文
     * @param listener    结果监听者
     * @param asyListener 异步请求监听者
     * @param args        请求参数
     * @return 异步请求对象
     */
    public static RequestNet obtainAsyRequest(Object target, MultiPartStringRequest.RequestListener<String> listener, AsyRequestListener asyListener, Object... args) {
        return obtainAsyRequest(target, listener, asyListener, null, args);
    }

    /**
     * 获得异步请求工具类
     *
     * @param target      目标上下文
     * @param listener    请求监听者
     * @param asyListener 异步请求监听者
     * @param filePath    请求文件路径
     * @param args        请求参数
     * @return 返回RequestNet请求对象
     */
    public static RequestNet obtainAsyRequest(Object target, MultiPartStringRequest.RequestListener<String> listener, AsyRequestListener asyListener, String filePath, Object... args) {
        return new RequestNet(target, listener, asyListener, filePath, args);
    }

    /**
     * 设置标签参数
     *
     * @param args 标签参数
     * @return 当前请求对象
     */
    public RequestNet setTag(Object... args) {
        // Returns this so the call can be chained, as in obtainRequest(...).setTag(a,
        // b).openUrl(...).
        this.tag = args;
        return this;
    }

    /**
     * 发送请求
     *
     * @param url           请求地址
     * @param type          请求方式
     * @param stringParams 请求的普通参数
     * @param fileParams    请求的文件参数
     * @param flag          请求标记
     */
    public void openUrl(String url, int type, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams, int flag) {
        // Type 0 appends stringParams to the query. Every other type sends the URL unchanged, and
        // only type 1 gets a retry policy below.
        String theUrl;
        //GET请求（type为0）时将参数拼接到url
        if (type == 0) {
            // The type doubles as the Volley method code, where 0 is GET and 1 is POST.
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (null != stringParams) {
                //使?与url连接
                sb.append('?');
                //遍历请求参数
                for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
                }
                //剔除最后一个字符
                sb = sb.deleteCharAt(sb.length() - 1);
            }
            theUrl = sb.toString();
        } else {
            theUrl = url;
        }
        // Passes the full stringParams map even for GET, so the request exposes the parameters as
        // well as the URL.
        MultiPartStringRequest multiPartStringRequest = new MultiPartStringRequest(type, theUrl, listener, flag, stringParams, fileParams, tag);
        // Only type 1 receives this DefaultRetryPolicy policy; other types keep the request's default.
        if (type == 1) {
            //POST请求设置重试策略
            multiPartStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        }
        //Add to the queue
        RequestManager.addRequest(multiPartStringRequest, target);
        // Logs the final URL, including any query added above.
        log(theUrl, type, stringParams, fileParams, flag, tag);
    }

    /**
     * Defaults the type to 1, so requests sent through this overload get the retry policy.
     */
    public void openUrl(String url, Map<String, String> stringParams, int flag) {
        openUrl(url, 1, stringParams, flag);
    }

    public void openUrl(String url, int type, Map<String, String> stringParams, int flag) {
        openUrl(url, type, stringParams, null, flag);
    }

    /**
     * Sends with type 1 and flag 0.
     */
    public void openUrl(String url, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams) {
        openUrl(url, 1, stringParams, fileParams, 0);
    }

    public void openUrl(String url, int type, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams) {
        openUrl(url, type, stringParams, fileParams, 0);
    }

    /**
     * Chains through the overload above, ending with type 1 and flag 0.
     */
    public void openUrl(String url, Map<String, String> stringParams) {
        openUrl(url, stringParams, 0);
    }

    /**
     * Only the flag defaults to 0 here; the type is kept as given.
     */
    public void openUrl(String url, int type, Map<String, String> stringParams) {
        openUrl(url, type, stringParams, 0);
    }

    /**
     * Writes through UltimateLogger.d, so nothing is logged while IS_DEBUG is false.
     */
    private static void log(String url, int type, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams, int flag, Object[] tag) {
        UltimateLogger.d("Url:" + url + "  TYPE:" + type + "  Params:" + stringParams + "  Files:" + fileParams + "  Flag:" + flag+"  Tag:"+ Arrays.toString(tag));
    }

    public static boolean checkUrl(Object url) {
        return !UltimateUtils.isEmpty(url) && (String.valueOf(url).startsWith("http://") || String.valueOf(url).startsWith("https://"));
    }

    /**
     * 简单的Get请求，使用HttpClient在线程请求网络
     *
     * @param url           请求地址
     * @param stringParams 请求参数
     * @param flag          请求标志
     * @param listener      请求结果监听者
     * @param tags          标签参数
     */
    public static void simpleGetReq(String url, Map<String, String> stringParams, int flag, MultiPartStringRequest.RequestListener<String> listener, Object... tags) {
        if (checkUrl(url)) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // isMapEmpty keeps an empty map from adding a lone '?'.
            if (!UltimateUtils.isMapEmpty(stringParams)) {
                sb.append('?');
                for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            // Starts the call on its own thread and returns at once; an invalid URL returns
            // without any listener callback.
            sendRequest(flag, listener, new HttpGet(sb.toString()), new DefaultHttpClient(), tags);
            // Logs the URL without the query that was actually sent.
            log(url, 0, stringParams, null, flag, tags);
        }
    }

    /**
     * 模拟Post请求，可使用multipart
     *
     * @param url           请求地址
     * @param stringParams 请求参数
     * @param fileParams    请求的文件参数
     * @param flag          请求标志
     * @param listener      请求结果监听者
     * @param tags          标签参数
     */
    public static void simplePostReq(String url, Map<String, String> stringParams, Map<String, RequestFileParams.FileParams> fileParams, int flag, MultiPartStringRequest.RequestListener<String> listener, Object... tags) {
        if (checkUrl(url)) {
            HttpPost request = new HttpPost(url);
            HttpClient client = new DefaultHttpClient();
            // BROWSER_COMPATIBLE mode writes part headers the way a browser form submission does;
            // every string part is sent as UTF-8 text/plain.
            MultipartEntityBuilder b = MultipartEntityBuilder.create();
            b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            MultipartHttpStack.addStringParts(b, ContentType.create("text/plain", "UTF-8"), stringParams);
            MultipartHttpStack.addFileParts(b, fileParams);
            request.setEntity(b.build());
            sendRequest(flag, listener, request, client, tags);
            log(url, 1, stringParams, fileParams, flag, tags);
        }
    }

    /**
     * 发送请求
     *
     * @param flag     请求标志
     * @param listener 请求结果监听者
     * @param request  请求对象
     * @param client   HTTP客户端
     * @param args     请求参数
     */
    private static void sendRequest(final int flag, final MultiPartStringRequest.RequestListener<String> listener, final HttpRequestBase request, final HttpClient client, final Object... args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when execute throws before any status arrives; 0 is not 200, so the
                // listener then gets onError.
                int code = 0;
                try {
                    HttpResponse response = client.execute(request);
                    code = response.getStatusLine().getStatusCode();
                    // The body is decoded as UTF-8 whatever the response headers say.
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    UltimateLogger.d("状态code：" + code + "\tresult:" + result);
                    // Success and failure post the same what value WHAT_TEMP; only the status code
                    // tells them apart.
                    MessageHandler.sendMessage(
                            MessageHandler.MessageInfo.getMessageInfo(null, result, code, new MessageResponseListener(listener), flag, args),
                            MessageHandler.WHAT_TEMP);
                } catch (IOException e) {
                    // The failure message carries null text and whatever status code was read
                    // before the exception.
                    e.printStackTrace();
                    MessageHandler.sendMessage(
                            MessageHandler.MessageInfo.getMessageInfo(null, null, code, new MessageResponseListener(listener), flag, args),
                            MessageHandler.WHAT_TEMP);
                } finally {
                    // Each call builds its own DefaultHttpClient, so shutting its connection
                    // manager here frees that client's connections on every path.
                    client.getConnectionManager().shutdown();
                }
            }

        }
        ).start();
    }

    /**
     * 执行异步请求
     *
     * @param url 请求地址
     * @param key AsyncTask标识
     */
    public void exeAsyRequest(String url, Object key) {
        // The task is an inner class, so it reads this RequestNet's asyListener and filePath.
        AsyncRequestTask requestTask = new AsyncRequestTask(url, key);
        // Registered before execute so cancelAsyRequest can reach the task from its first callback
        // on; a second task under the same key replaces this entry.
        runningTasks.put(key, requestTask);
        requestTask.execute(asyArgs);
    }

    /**
     * 取消异步请求
     *
     * @param key AsyncTask标识
     */
    public static void cancelAsyRequest(Object key) {
        // A cancelled task gets onCancelled in place of onPostExecute, so neither onAsyEnd nor
        // onAsyFail is called for it.
        AsyncTask task = runningTasks.get(key);
        if (null != task && !task.isCancelled())
            task.cancel(true);

    }

    /**
     * 自定义异步请求监听者接口
     */
    public interface AsyRequestListener {
        /**
         * 异步请求正在执行时
         *
         * @param args 执行参数
         */
        void onAsyLoading(Object[] args);

        /**
         * 异步请求开始时
         */
        void onAsyStart();

        /**
         * 异步请求结束时
         *
         * @param result 返回文件路径
         * @param args   执行参数
         */
        void onAsyEnd(String result, Object args);

        /**
         * 异步请求错误时
         */
        void onAsyFail();
    }


    /**
     * 消息响应结果监听器内部类
     */
    private static class MessageResponseListener implements MessageHandler.MessageInfo.OnMessageListener {

        private final MultiPartStringRequest.RequestListener<String> listener;

        /**
         * Wraps the caller's listener so the MessageHandler result can be turned into onResponse
         * or onError.
         */
        public MessageResponseListener(MultiPartStringRequest.RequestListener<String> listener) {
            this.listener = listener;
        }

        /**
         * 消息完成后，响应请求结果
         */
        @Override
        public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int flag, int what) {
            if (null != listener) {
                // The status code is stored as the message tag; it is unboxed here, so the tag
                // must be a non-null Integer.
                int code = (Integer) messageInfo.getTag();
                // Only exactly 200 counts as success, so 201 or 204 still reach onError, and
                // onError always gets a null error.
                if (code == HttpURLConnection.HTTP_OK)
                    listener.onResponse(UltimateUtils.getString(messageInfo.getText()), messageInfo.getFlag(), messageInfo.getExtra());
                else
                    listener.onError(null, messageInfo.getFlag(), messageInfo.getExtra());
            }
        }

    }

    /**
     * 异步请求任务
     */
    class AsyncRequestTask extends AsyncTask<Object, Object, Boolean> {
        private final String url;
        private final Object key;

        /**
         * Takes the URL and the runningTasks key; the key lets the task remove its own entry when
         * it ends.
         */
        public AsyncRequestTask(String url, Object key) {
            this.url = url;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            // Uses the same test as doInBackground, so with a valid URL and a listener onAsyStart
            // runs first on the calling thread.
            if (checkUrl(url) && null != asyListener)
                asyListener.onAsyStart();
        }

        /**
         * 执行异步请求
         */
        @Override
        protected Boolean doInBackground(Object[] objs) {
            Boolean result = false;
            // With a listener but an invalid URL no download runs, onAsyStart was skipped, yet
            // handleResult still calls onAsyFail.
            if (!checkUrl(url) || null == asyListener) {
                return result;
            }
            result = downloadFile(url);
            return result;
        }

        /**
         * 当异步请求执行时
         */
        @Override
        protected void onProgressUpdate(Object... obj) {
            // obj is {buf, len, receivedLen, totalLen}. buf is a copy of the len bytes just read,
            // and totalLen is -1 when the server sends no Content-Length.
            if (null != asyListener)
                asyListener.onAsyLoading(obj);
        }

        /**
         * 当请求完成时
         */
        @Override
        protected void onPostExecute(Boolean o) {
            handleResult(o);
            // Removes the entry only if it still points at this task, so a newer task registered
            // under the same key stays tracked.
            if (runningTasks.get(key) == this) runningTasks.remove(key);
        }

        @Override
        protected void onCancelled(Boolean o) {
            // The same identity check as in onPostExecute applies when the task is cancelled.
            if (runningTasks.get(key) == this) runningTasks.remove(key);
        }

        /**
         * 处理请求结果
         */
        protected void handleResult(Boolean result) {
            // On success onAsyEnd receives filePath, null when no file was requested, and Boolean
            // true as its args rather than asyArgs.
            if (null != asyListener) {
                if (result)
                    asyListener.onAsyEnd(filePath, true);
                else
                    asyListener.onAsyFail();
                // The task has already finished, so this cancel has no effect; the entry is
                // removed in onPostExecute.
                RequestNet.cancelAsyRequest(key);
            }
        }

        /**
         * 下载文件
         */
        private boolean downloadFile(String url) {
            // Stays true only when the status is 200, the stream opens and every read and write
            // completes.
            boolean result = true;
            URL url1 = null;
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;
            try {
                url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                // Only the connect step is bounded at 5,000 ms; reads have no timeout set here.
                connection.setConnectTimeout(5000);
                int status = connection.getResponseCode();
                UltimateLogger.d("状态Code：" + status);
                // Any status other than 200, including redirects that are not followed and 206,
                // ends as a failure with nothing written.
                if (status == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    // FileOutputStream creates the file or truncates an existing one; with no
                    // filePath the bytes only reach the progress callbacks.
                    if (null != filePath) fos = new FileOutputStream(new File(filePath));
                    if (null != is) {
                        // Reads up to 65,536 bytes at a time; a 150,000-byte body takes at least
                        // three reads, as reads can return fewer bytes.
                        byte[] buf = new byte[65536];
                        int len;
                        long receivedLen = 0;
                        long totalLen = connection.getContentLength();
                        while ((len = is.read(buf)) != -1) {
                            receivedLen += len;
                            if (null != fos)
                                fos.write(buf, 0, len);
                            // Copies the buffer because the next read overwrites buf while the
                            // progress update is still waiting to run on the UI thread.
                            publishProgress(Arrays.copyOf(buf, len), len, receivedLen, totalLen);
                        }
                        if (null != fos) fos.flush();
                    } else result = false;
                } else result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                // Each close has its own try, so a failing input close still lets the file be
                // closed and the connection dropped.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != connection) connection.disconnect();
            }
            return result;
        }
    }


}
