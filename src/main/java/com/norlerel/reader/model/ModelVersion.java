package com.norlerel.reader.model;

/**
 * An app upgrade offer: the new version code, type 1 for a forced upgrade, the message to show,
 * the download url, the package it is for, and how AppUpdater should open it (jumpType).
 */
public class ModelVersion extends BaseModel {
    private int versionCode;
    /**
     * Only 1 carries a meaning here, and it marks a forced upgrade.
     */
    private int type;
    private String message;
    private String url;
    private String pkgName;
    /**
     * AppUpdater reads this to choose how to open url.
     */
    private int jumpType;

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getJumpType() {
        return jumpType;
    }
}
