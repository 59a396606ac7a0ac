package com.norlerel.reader.activities.account;

/**
 * Signs the user in to the app's server with an account from a social sign-in.
 */
public interface LoginHandler {

    /**
     * @param name     the user's display name
     * @param type     1 Facebook, 2 Google
     * @param thirdId  the user's id at the sign-in provider
     * @param callback told on the main thread whether the login succeeded
     */
    void login(String name, int type, String thirdId, String email, String gender, String avatar,
               LoginResultCallback callback);

    interface LoginResultCallback {
        /**
         * In UserLoginManager, false means the server gave no token or could not be reached.
         */
        void onResult(boolean success);
    }
}
