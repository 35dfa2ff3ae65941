/*
 * Keeps one lazily created, process-wide Volley RequestQueue and sends string requests, image
 * loads and cancellations through it. Every request gets a tag, which is either the caller's tag
 * or the simple class name of a Context. Caching is turned off, and each request times out after 5
 * seconds with one retry. Cancelling by the same tag later finds the request, but only once the
 * queue exists. Helpers build "k=v&k=v" strings, query URLs and joined paths, and ResponseListener
 * lets one object serve as both the success and the error callback.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.jallaren.exception.NqApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * Http请求工具类
 */
public class VolleyUtil {
    /**
     * volatile is what makes the double-checked locking in getRequestQueue correct: another thread
     * can't see a reference to a queue that isn't fully built.
     */
    private static volatile RequestQueue requestQueue;

    /**
     * 全局的网络请求队列，自动初始化
     */
    public static RequestQueue getRequestQueue() {
        //双重锁校验
        if (requestQueue == null) {
            synchronized (VolleyUtil.class){
                if (requestQueue == null) {
                    // The queue is built from the application instance, so it never holds on to an
                    // Activity.
                    requestQueue = Volley.newRequestQueue(NqApplication.getInstance());
                }
            }
        }
        return requestQueue;
    }

    /**
     * 默认图片加载器
     */
    public static void loadImage(String url, ImageLoader.ImageListener listener) {
        // Each call builds a new ImageLoader over the shared queue and the cache returned by
        // SimpleBitmapCache.getInstance().
        new ImageLoader(getRequestQueue(), SimpleBitmapCache.getInstance()).get(url, listener);
    }

    /**
     * 添加请求到队列
     */
    public static <T> void startRequest(Request<T> request, String tag) {
        // A null or empty tag falls back to VolleyLog.TAG. The debug log below still prints the
        // raw argument.
        request.setTag(TextUtils.isEmpty(tag) ? VolleyLog.TAG : tag);
        request.setShouldCache(false);
        //超时时间5S,重试1次
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        if (VolleyLog.DEBUG) VolleyLog.d("添加请求%s到队列:%s", tag, request.getUrl());
        getRequestQueue().add(request);
    }

    /**
     * 添加请求到队列
     */
    public static <T> void startRequest(Request<T> request, Context context) {
        // The tag is the context's simple class name, for example "MainActivity".
        // cancelRequests(Context) derives the same tag, so the two calls pair up; separate
        // instances of one class share a tag.
        startRequest(request, context.getClass().getSimpleName());
    }

    /*
     * 取消请求，比如onStop()的时候取消某些请求
     */
    public static void cancelRequests(String tag) {
        // If no request was ever started the queue is still null, so this does nothing instead of
        // creating a queue.
        if(requestQueue!= null){
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * 取消请求
     */
    public static void cancelRequests(Context context) {
        cancelRequests(context.getClass().getSimpleName());
    }

    /**
     * 字符串请求，可以用来提交json或表单
     */
    public static void stringRequest(Context context, int method, String url, Map<String, Object> params, final ResponseListener<String> listener) {
        // The same listener is passed as both Listener and ErrorListener.
        StringRequestCompat loader = new StringRequestCompat(method, url, params, listener, listener);
        //打印提交的json参数
        if (params != null) {
            if (VolleyLog.DEBUG) VolleyLog.d("提交的参数是：" + new JSONObject(params).toString());
        }

        startRequest(loader, context);
    }

    /**
     * Post方式提交json
     */
    public static void stringPostJson(Context context, String url, Map<String, Object> params, final ResponseListener<String> listener) {
        stringRequest(context, Request.Method.POST, url, params, listener);
    }

    /**
     * Post方式提交网页表单数据
     */
    public static void stringPostForm(Context context, String url, Map<String, Object> params, final ResponseListener<String> listener) {
        // params must be non-null, because joinParams iterates it directly. The values are not
        // URL-encoded.
        String paramStr = joinParams(params);
        //参数字符串原样提交
        StringRequestCompat loader = new StringRequestCompat(url, paramStr, listener, listener);
        if (VolleyLog.DEBUG) VolleyLog.d("提交的参数是：" + paramStr);
        //开启请求
        startRequest(loader, context);
    }

    /**
     * 拼接参数成字符串
     */
    public static String joinParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Example: {a=1, b=x} gives "a=1&b=x", in the map's iteration order. A null value becomes
        // "null", and an empty map gives "".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 拼接路径
     */
    public static String resolve(String url, String path){
        StringBuilder sb = new StringBuilder(url);
        //去除一个斜杠
        if (path.startsWith("/") && url.endsWith("/")) {
            path = path.substring(1);
        } else if (!path.startsWith("/") && !url.endsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }

    /**
     * A null or empty map returns url unchanged; otherwise "?" and the joined params are
     * appended.
     */
    public static String resolve(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append("?");
            sb.append(joinParams(params));
        }
        return sb.toString();
    }

    /**
     * Response响应监听器，同时监听成功和失败
     */
    public static interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {

    }
}
