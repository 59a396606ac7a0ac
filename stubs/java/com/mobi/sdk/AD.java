// Stand-in for the Altamob ad SDK (com.mobi.sdk.AD): one loaded native ad. The stand-in never
// fills an ad, so none is made; it holds the fields the app reads.
package com.mobi.sdk;

public class AD {
    private String icon_url;
    private String title;
    private String desc;
    private String adAction;
    private String cover_url;

    public String getIcon_url() {
        return icon_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAdAction() {
        return adAction;
    }

    public String getCover_url() {
        return cover_url;
    }
}
