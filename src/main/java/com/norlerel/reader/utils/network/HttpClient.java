/*
 * Sends the app's HTTP requests asynchronously and reduces each reply to either a success string
 * or an integer error code. Each request method posts a task to a private handler thread. That
 * task checks connectivity, turns a relative path into a full URL, builds a GET or POST with the
 * shared 'info' and 'token' headers, and hands it to OkHttp's enqueue. OkHttp then calls
 * handleResponse, which parses the body as JSON and picks onSuccess or onError on the caller's
 * ResultCallback. Replies arrive on OkHttp's worker threads and onNoNetwork runs on the handler
 * thread, so callers that update views must switch threads themselves.
 */
package com.norlerel.reader.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.AppInfo;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {

    private OkHttpClient client;
    private Context context;
    private HandlerThread thread;
    private Handler handler;

    /**
     * Keeps only the application context, so a passed-in Activity is not held by this object;
     * every request shares the one client with 15-second connect, read and write timeouts.
     */
    public HttpClient(Context context) {
        this.context = context.getApplicationContext();
         //超时设置
        this.client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running. The Handler then queues every request-building task onto that one thread in
        // order.
        this.thread = new HandlerThread("http_thread", 5);
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Maps a reply to one callback. An HTTP 2xx whose JSON 'code' is 1000 gives onSuccess with the
     * 'data' field as a string, or an empty string when that field is absent. Any other 'code'
     * goes to onError unchanged. A body that is not JSON or lacks 'code' gives -1000, and a
     * non-2xx status passes its HTTP code, e.g. 404. A null callback means the reply is ignored.
     */
    private void handleResponse(String url, RequestBody requestBody, Response response, ResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (response.isSuccessful()) {
            try {
                // string() reads the whole body into memory and can be consumed only once per
                // response.
                String result = response.body().string();
                JSONObject res = new JSONObject(result);
                int status = res.getInt("code");
                if (status == 1000) {//成功
                    callback.onSuccess(res.has("data") ? res.getString("data") : "");
                } else {
                    callback.onError(status);
                }
            } catch (Exception e) {
                callback.onError(-1000);
            }
        } else {
            callback.onError(response.code());
        }
    }

    /**
     * Runs the call asynchronously. A connection or timeout failure reaches the callback as -100,
     * distinct from the -1000 parse error and from server and HTTP codes.
     */
    private void execute(final Request request, final ResultCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onError(-100);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(request.url().url().toString(), request.body(), response, callback);
                // Closed after handling so the connection is released even when the callback is
                // null and the body was never read.
                response.close();
            }
        });
    }

    /**
     * Connectivity is checked when the task runs on the handler thread, not when get is called.
     * Without a network only onNoNetwork fires and no request is made.
     */
    protected void get(final String relativeUrl, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = resolveUrl(relativeUrl);
                    Request request = buildGetRequest(url);
                    execute(request, callback);
                } else {
                    if (callback != null) {
                        callback.onNoNetwork();
                    }
                }
            }
        });

    }

    /**
     * The 'info' header carries the URL-encoded output of AppInfo.getEncryptedInfo. If encryption
     * throws, the header is left out; if encoding fails, it is sent empty. The 'token' header is
     * added only when a non-empty token is stored.
     */
    private Request buildGetRequest(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url)
                .get();
        try {
            String info = "";
            try {
                info = URLEncoder.encode(AppInfo.getEncryptedInfo(context), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestBuilder.addHeader("info", info);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String token = PrefUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.addHeader("token", token);
        }
        return requestBuilder.build();
    }

    /**
     * Each value becomes form text through String.valueOf, so 5 is sent as "5", true as "true" and
     * a null value as "null"; a null map sends an empty form.
     */
    protected void postForm(final String relativeUrl, final Map<String, Object> params, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = resolveUrl(relativeUrl);
                    FormBody.Builder builder = new FormBody.Builder();
                    Set<String> keys;
                    String key;
                    if (null != params) {
                        keys = params.keySet();
                        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                            key = it.next();
                            builder.add(key, String.valueOf(params.get(key)));
                        }
                    }
                    FormBody requestBody = builder.build();
                    Request request = buildPostRequest(url, requestBody);
                    execute(request, callback);
                } else {
                    if (callback != null) {
                        callback.onNoNetwork();
                    }
                }
            }
        });

    }

    /**
     * The body is built by concatenation, so dataTag "bookList" with array [1,2] becomes
     * {"bookList":[1,2]}. dataTag is inserted unescaped and must not need JSON escaping, and array
     * must be non-null.
     */
    protected void postJsonArray(final String relativeUrl, final String dataTag, final JSONArray array, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = resolveUrl(relativeUrl);
                    MediaType mediaType = MediaType.parse("application/json");
                    RequestBody requestBody = RequestBody.create(mediaType, "{\"" + dataTag + "\":" + array.toString() + "}");
                    Request request = buildPostRequest(url, requestBody);
                    execute(request, callback);
                } else {
                    if (callback != null) {
                        callback.onNoNetwork();
                    }
                }
            }
        });
    }

    /**
     * Adds the same 'info' and 'token' headers as buildGetRequest to a POST carrying the given
     * body.
     */
    private Request buildPostRequest(String url, RequestBody requestBody) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(requestBody);
        try {
            String info = "";
            try {
                info = URLEncoder.encode(AppInfo.getEncryptedInfo(context), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestBuilder.addHeader("info", info);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String token = PrefUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.addHeader("token", token);
        }

        return requestBuilder.build();
    }

    /**
     * Adds the same headers as buildPostRequest plus a 'qtoken' header, which is added whatever
     * its value.
     */
    private Request buildPostRequestWithQToken(final String url, RequestBody requestBody, String qtoken)
    {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url)
                .post(requestBody);
        try
        {
            String info = "";
            try
            {
                info = URLEncoder.encode(AppInfo.getEncryptedInfo(context), "utf-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            requestBuilder.addHeader("info", info);
        } catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        } catch (InvalidKeyException e)
        {
            e.printStackTrace();
        } catch (BadPaddingException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        requestBuilder.addHeader("qtoken", qtoken);
        String token = PrefUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.addHeader("token", token);
        }
        return requestBuilder.build();
    }


    /**
     * Unlike postForm, params must be non-null and every value must be a String. Each value is
     * cast, so an Integer would throw ClassCastException on the handler thread instead of reaching
     * the callback.
     */
    protected void postFormWithQToken(final String relativeUrl, final String qtoken, final Map<String, Object> params, final ResultCallback callback)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(context))
                {
                    String url = resolveUrl(relativeUrl);
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> param : params.entrySet())
                    {
                        builder.add(param.getKey(), (String) param.getValue());
                    }
                    FormBody requestBody = builder.build();
                    Request request = buildPostRequestWithQToken(url, requestBody, qtoken);
                    execute(request, callback);
                } else
                {
                    if (callback != null)
                    {
                        callback.onNoNetwork();
                    }
                }
            }
        });

    }

    protected String resolveUrl(String relativeUrl) {
        if (!relativeUrl.contains("http://")) {
            relativeUrl = ApiConfig.baseUrl + relativeUrl;
        }
        return relativeUrl;
    }

    /**
     * onSuccess and onError are required, while onNoNetwork does nothing by default, so a subclass
     * that ignores offline cases need not override it.
     */
    public static abstract class ResultCallback {

        public abstract void onSuccess(String result);

        public abstract void onError(int code);

        public void onNoNetwork() {

        }

    }

}
