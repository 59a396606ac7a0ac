/*
 * Provides one app-wide client for the reader's server API. Each method fixes an endpoint path and
 * a body format, then delegates to the inherited postForm, postJsonArray, postFormWithQToken or
 * get. Most methods pass the caller's map and callback straight through, so the parameter names
 * are set by the caller. The feedback and log uploaders build or accept a JSON array. When the
 * upload finds no network or fails with any code but server code 1005, they hand that array to
 * FileUtils.saveRecords under a tag.
 */
package com.norlerel.reader.utils.network;

import android.content.Context;

import com.norlerel.reader.db.Issue;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.utils.NetworkUtils;
import com.norlerel.reader.utils.PrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaApi extends HttpClient {

    /**
     * Application context, used for connectivity checks and for the server time offset when
     * building feedback.
     */
    private Context appContext;

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed object to another thread.
     */
    private static volatile MangaApi instance;

    /**
     * The first caller's context creates the instance; later calls ignore their context argument
     * and return the same object.
     */
    public static MangaApi getInstance(Context context) {
        if (instance == null) {
            synchronized (MangaApi.class) {
                if (instance == null) {
                    instance = new MangaApi(context);
                }
            }
        }
        return instance;
    }

    private MangaApi(Context context) {
        super(context.getApplicationContext());
        this.appContext = context.getApplicationContext();
    }

    public void getCategoryList(Map<String,Object> params, ResultCallback callback){
        postForm("api/category/list",params,callback);
    }

    public void getPopularBookListV2(Map<String,Object> params,ResultCallback callback){
        postForm("api/v2/book/popular/list",params,callback);
    }

    /**
     * Goes through postFormWithQToken, so every value in params must be a String and the qtoken
     * header is always attached.
     */
    public void login(Map<String,Object> params,String qtoken,ResultCallback callback){
        postFormWithQToken("api/user/login",qtoken,params,callback);
    }

    /**
     * Sent as JSON of the form {"bookList": array}; syncLikedChapters uses the key "mangaIds"
     * instead.
     */
    public void syncLikedBooks(JSONArray array, ResultCallback callback) {
        postJsonArray("api/likeBook/sync", "bookList", array, callback);
    }

    public void syncLikedChapters(JSONArray array, ResultCallback callback) {
        postJsonArray("api/likeBook/chapter/sync", "mangaIds", array, callback);
    }

    public void addLikedBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/add", params, callback);
    }

    public void addOfflineLikedBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/offline/add", params, callback);
    }

    /**
     * The country is the default locale's region code, such as "US", or an empty string when the
     * locale has none.
     */
    public void getSourceList(ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("country", Locale.getDefault().getCountry());
        postForm("api/v2/source/list", params, callback);
    }


    public void deleteLikedBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/del", params, callback);
    }

    public void deleteOfflineLikedBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/offline/del", params, callback);
    }

    public void searchBook(Map<String,Object> params, ResultCallback callback){
        postForm("api/v3/search/book",params,callback);
    }

    public void findBook(Map<String,Object> params,ResultCallback callback){
        postForm("api/book/find",params,callback);
    }

    public void findBookSource(Map<String,Object> params,ResultCallback callback){
        postForm("api/v3/book/source/find",params,callback);
    }

    public void getLatestBooks(Map<String,Object> params,ResultCallback callback){
        postForm("api/book/latest",params,callback);
    }

    public void getRecommendedBooks(Map<String,Object> params,ResultCallback callback){
        postForm("api/book/recommend",params,callback);
    }

    public void getPopularBooks(Map<String,Object> params,ResultCallback callback){
        postForm("api/book/popular",params,callback);
    }

    public void getLikedBookList(Map<String,Object> params,ResultCallback callback){
        postForm("api/likeBook/list",params,callback);
    }

    public void getChapterDetail(Map<String,Object> params,ResultCallback callback){
        postForm("api/book/chapter/detail",params,callback);
    }

    public void getRecommendListByType(String typeId,String timestamp,ResultCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("timestamp",timestamp);
        params.put("typeId",typeId);
        postForm("api/v4/book/recommend/list",params,callback);
    }

    /**
     * The long timestamp and the int type become decimal text through postForm's String.valueOf;
     * for example, type 3 is sent as "3".
     */
    public void getRecommendListByTimestamp(int type,String id,long timestamp,ResultCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("timestamp",timestamp);
        params.put("type",type);
        params.put("id",id);
        postForm("api/v2/book/recommend/list",params,callback);
    }

    /**
     * The caller gets no callback. The record is stamped with local time plus the stored server
     * offset, so a local 1000 ms with an offset of 500 sends 1500.
     */
    public void submitFeedback(String content, String email) {
        final JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("content", content);
            json.put("email", email);
            json.put("timestamp", System.currentTimeMillis() + PrefUtils.getServerTimeOffset(appContext));
            array.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonArray("api/feedback/indexs", "contents", array, new HttpClient.ResultCallback() {
            @Override
            public void onError(int errorCode) {
                // Code 1005 is the one error whose record is not saved; every other error,
                // including -100 and -1000, saves it.
                if (errorCode != 1005) {
                    FileUtils.saveRecords(array, "feedback");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                // super.onNoNetwork does nothing; the record is saved here because no request was
                // made.
                FileUtils.saveRecords(array, "feedback");
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * Builds one record describing a chapter and its list of issues as index/content pairs. It
     * posts that record like submitFeedback, under the "readerFeedback" tag.
     */
    public void submitReaderFeedback(String bookName, String mangaId, String chapterName, int chapterIndex, int type, List<Issue> content, String email) {
        final JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("bookName", bookName);
            json.put("mangaId", mangaId);
            json.put("chapterName", chapterName);
            json.put("chapterIndex", chapterIndex);
            json.put("type", type);
            JSONArray contentArray = new JSONArray();
            for (Issue img : content) {
                JSONObject issue = new JSONObject();
                issue.put("index", img.getIndex());
                issue.put("content", img.getContent());
                contentArray.put(issue);
            }
            json.put("content", contentArray);
            json.put("email", email);
            // Captured while the record is built, before the handler thread checks connectivity
            // again, so the flag reflects the moment of submission.
            json.put("isNetwork", NetworkUtils.isNetworkAvailable(appContext));
            json.put("timestamp", System.currentTimeMillis() + PrefUtils.getServerTimeOffset(appContext));
            array.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonArray("api/feedback/chapterImg/index", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.saveRecords(array, "readerFeedback");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.saveRecords(array, "readerFeedback");
            }
        });
    }

    /**
     * Posts an already built array to the same endpoint as submitReaderFeedback and saves it on
     * failure under the same rules. It then forwards each outcome to the optional callback.
     */
    public void submitReaderFeedbackImages(final JSONArray array, final ResultCallback callback) {
        postJsonArray("api/feedback/chapterImg/index", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.saveRecords(array, "readerFeedback");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.saveRecords(array, "readerFeedback");
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }

    /**
     * Counterpart of submitReaderFeedbackImages for general feedback. It uses the same endpoint
     * and "feedback" tag as submitFeedback, but takes the caller's array and forwards to the
     * caller's callback.
     */
    public void submitFeedbackIndexes(final JSONArray array, final ResultCallback callback) {
        postJsonArray("api/feedback/indexs", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.saveRecords(array, "feedback");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.saveRecords(array, "feedback");
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }

    /**
     * The only method here that sends a GET request; it carries no parameters.
     */
    public void checkUpgrade(ResultCallback callback) {
        get("api/base/upgrade", callback);
    }

    public void getDefaultSource(ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("country", Locale.getDefault().getCountry());
        postForm("api/v2/source/getDefault", params, callback);
    }


    /**
     * Booleans reach the form as "true" or "false", and sourceId as decimal text.
     */
    public void initBase(int sourceId, boolean invitationFilter1, boolean invitationFilter2, ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sourceId", sourceId);
        params.put("invitationFilter1", invitationFilter1);
        params.put("invitationFilter2", invitationFilter2);
        postForm("api/v2/base/init", params, callback);
    }


    /**
     * Same save-and-forward pattern as submitFeedbackIndexes, with failed arrays stored under the
     * "media" tag.
     */
    public void submitLogXml(final JSONArray array, final ResultCallback callback) {
        postJsonArray("api/log/xmlCode", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.saveRecords(array, "media");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.saveRecords(array, "media");
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        });
    }


    /**
     * post 请求
     * @param path 请求路径
     * @param params 请求体参数
     * @param callback 请求结果回调
     */
    public void postPath(String path, Map <String,Object> params, ResultCallback callback){
        postForm(path,params,callback);
    }
}
