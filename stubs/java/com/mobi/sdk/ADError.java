// Stand-in for the Altamob ad SDK (com.mobi.sdk.ADError). Its ad server can't be reached here,
// so every load fails with NO_FILL.
package com.mobi.sdk;

public class ADError {
    static final ADError NO_FILL = new ADError("no fill");

    private final String message;

    ADError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
