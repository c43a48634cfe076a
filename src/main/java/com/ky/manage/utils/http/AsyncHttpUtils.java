/*
 * Wraps one shared android-async-http client for GET, JSON POST and PUT, form PUT and multipart
 * upload. Every call rebuilds the header array from the current token. The client subclass gives
 * every request a child HttpContext layered over the shared one. JSON bodies are sent as UTF-8
 * with an explicit content type. Form and upload bodies take their type from the entity the
 * library builds from RequestParams.
 */
package com.ky.manage.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * app 唯一的 HTTP 客户端（android-async-http）。每个请求单独带上当前保存的 token：
 * Authorization: Bearer token；回调在创建 handler 的线程（主线程）上执行
 */
public class AsyncHttpUtils {

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static volatile AsyncHttpUtils sInstance;

    /**
     * 每个请求用自己的 HttpContext（读不到的属性仍取共享的那个）：共享的 context 里存着“当前连接”，
     * 几个页面同时请求时，一个请求会读到另一个已释放的连接而失败（Connection has been shut down）
     */
    private final AsyncHttpClient mClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    private AsyncHttpUtils() {
    }

    /**
     * Lazy creation with a double check on the volatile field, so all callers share one client and
     * its settings.
     */
    public static AsyncHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (AsyncHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new AsyncHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求头：token 会在登录/退出时变化，所以每次请求时读取
     */
    private Header[] getHeaders() {
        String token = BusinessHttpReqUtils.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            // No token means no Authorization header at all, not an empty Bearer value; a token
            // abc becomes "Bearer abc".
            return new Header[0];
        }
        return new Header[]{new BasicHeader("Authorization", "Bearer " + token)};
    }

    public RequestHandle get(String url, ResponseHandlerInterface handler) {
        // A null context means the request is not grouped under any context for the library's
        // per-context cancellation.
        return mClient.get(null, url, getHeaders(), null, handler);
    }

    public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
        return mClient.get(null, url, getHeaders(), params, handler);
    }

    public RequestHandle get(Context context, String url, ResponseHandlerInterface handler) {
        return mClient.get(context, url, getHeaders(), null, handler);
    }

    /**
     * POST JSON 请求体（application/json，UTF-8）
     */
    public RequestHandle postJson(Context context, String url, JSONObject jsonObject, ResponseHandlerInterface handler) {
        // A null jsonObject fails inside toJsonEntity before the request is queued.
        return mClient.post(context, url, getHeaders(), toJsonEntity(jsonObject), CONTENT_TYPE_JSON, handler);
    }

    /**
     * PUT JSON 请求体（application/json，UTF-8）
     */
    public RequestHandle put(Context context, String url, JSONObject jsonObject, ResponseHandlerInterface handler) {
        return mClient.put(context, url, getHeaders(), toJsonEntity(jsonObject), CONTENT_TYPE_JSON, handler);
    }

    /**
     * PUT 表单；参数含文件时为 multipart/form-data
     */
    public RequestHandle put(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        HttpEntity entity;
        try {
            // Null params send the PUT with no body. getEntity receives the handler so it can
            // report upload progress through it.
            entity = params == null ? null : params.getEntity(handler);
        } catch (IOException e) {
            // 组装请求体失败（如文件不可读）时直接回调失败，不发请求
            if (handler != null) {
                // Status 0 with no headers or body marks a local failure. Returning null tells the
                // caller there is no request to cancel.
                handler.sendFailureMessage(0, null, null, e);
            }
            return null;
        }
        // contentType 传 null：使用请求体自带的类型（含 multipart boundary）
        return mClient.put(context, url, getHeaders(), entity, null, handler);
    }

    /**
     * POST multipart 上传文件
     */
    public RequestHandle uploadFile(String url, RequestParams params, ResponseHandlerInterface handler) {
        // A null contentType leaves the multipart type and boundary to the entity built from
        // params.
        return mClient.post(null, url, getHeaders(), params, null, handler);
    }

    private HttpEntity toJsonEntity(JSONObject jsonObject) {
        // ContentType.create with UTF-8 puts charset=UTF-8 in the header and encodes any non-ASCII
        // text as UTF-8 bytes.
        return new StringEntity(jsonObject.toString(),
                ContentType.create(CONTENT_TYPE_JSON, StandardCharsets.UTF_8));
    }
}
