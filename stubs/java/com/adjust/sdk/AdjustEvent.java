// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustEvent): an event named by its token.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
