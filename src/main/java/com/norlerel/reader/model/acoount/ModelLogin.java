/*
 * Holds a login token and a server time, which are exposed through getters only.
 */
package com.norlerel.reader.model.acoount;

import com.norlerel.reader.model.BaseModel;

public class ModelLogin extends BaseModel{
    private String token;
    private long serverTime;

    public String getToken() {
        return token;
    }

    public long getServerTime() {
        return serverTime;
    }

}
