/*
 * Runs two requests in a chain. The login reply is parsed into ModelLogin, and only a non-empty
 * token leads to saving the account in PrefUtils and then the favourite sync; every other outcome
 * ends the chain with false. The result always reaches the caller through deliver, whichever
 * thread the network callbacks use.
 */
package com.norlerel.reader.activities.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norlerel.reader.db.Favorite;
import com.norlerel.reader.model.acoount.ModelLogin;
import com.norlerel.reader.utils.JsonUtils;
import com.norlerel.reader.utils.PrefUtils;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.HttpClient;
import com.norlerel.reader.utils.network.MangaApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own login: sends a social account to the server (api/user/login, with the provider's
 * user id as qtoken) and, on a token in the reply, stores the user name, avatar, id, login type and
 * token, the settings that logout clears, then sends the favourites kept before this login to the
 * account (api/likeBook/sync). The callback runs on the main thread.
 */
public class UserLoginManager implements LoginHandler {

    private final Context context;
    /**
     * This handler is bound to the main looper, so callbacks posted from it run where views may be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserLoginManager(FragmentActivity activity) {
        // Only the application context is kept, so the pending requests do not hold on to the
        // activity passed in.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void login(final String name, final int type, final String thirdId, String email, String gender,
                      final String avatar, final LoginResultCallback callback) {
        // Nulls are sent as empty strings through valueOf, so every key is present in the request.
        // The type goes as text; for example, 2 becomes "2".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", valueOf(name));
        params.put("type", String.valueOf(type));
        params.put("third_id", valueOf(thirdId));
        params.put("email", valueOf(email));
        params.put("gender", valueOf(gender));
        params.put("avatar", valueOf(avatar));
        MangaApi.getInstance(context).login(params, valueOf(thirdId), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                ModelLogin model = JsonUtils.fromJson(result, ModelLogin.class);
                // An unparsable reply and a reply without a token both count as a failed login,
                // and nothing is stored.
                if (model == null || TextUtils.isEmpty(model.getToken())) {
                    deliver(callback, false);
                    return;
                }
                // The account is stored before the sync starts, so the user counts as signed in
                // even when the sync fails.
                PrefUtils.setUserName(context, name);
                PrefUtils.setUserAvatar(context, valueOf(avatar));
                PrefUtils.setUserId(context, thirdId);
                PrefUtils.setLoginType(context, String.valueOf(type));
                PrefUtils.setUserToken(context, model.getToken());
                syncFavorites(callback);
            }

            @Override
            public void onError(int code) {
                deliver(callback, false);
            }

            @Override
            public void onNoNetwork() {
                deliver(callback, false);
            }
        });
    }

    /** The login stands whether or not the favourites reach the account. */
    private void syncFavorites(final LoginResultCallback callback) {
        JSONArray books = new JSONArray();
        try {
            // Each locally kept favourite becomes one JSON object. A JSONException ends the loop,
            // and the books built so far are still sent.
            for (Favorite favorite : ReaderDatabase.getInstance(context).getLocalFavoritesToSync()) {
                books.put(new JSONObject().put("mangaId", favorite.getMangaId())
                        .put("name", favorite.getName())
                        .put("cover", favorite.getCover())
                        .put("lastChapterCount", favorite.getLastChapterCount())
                        .put("readSpeed", favorite.getReadSpeed()));
            }
        } catch (JSONException e) {
        }
        // The list is sent even when it is empty.
        MangaApi.getInstance(context).syncLikedBooks(books, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                deliver(callback, true);
            }

            @Override
            public void onError(int code) {
                deliver(callback, true);
            }

            @Override
            public void onNoNetwork() {
                deliver(callback, true);
            }
        });
    }

    private void deliver(final LoginResultCallback callback, final boolean success) {
        // Posting, rather than calling directly, runs the callback on the main thread whichever
        // thread the reply came on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success);
            }
        });
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
