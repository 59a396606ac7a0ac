package com.norlerel.reader.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A share target: the app's icon and label, the intent that shares to it, and its sort priority
 * (lower first). The fixed "more" and "copy" entries have no icon and no intent.
 */
public class ShareItem {
    private Drawable icon;
    private String label;
    private Intent intent;
    /**
     * Sort key: items with a lower priority come first.
     */
    private int priority;

    /**
     * Used for the fixed "more" and "copy" entries. Icon and intent stay null there, so callers
     * must not assume either is set.
     */
    public ShareItem() {
    }

    public ShareItem(Drawable icon, String label, Intent intent, int priority) {
        this.icon = icon;
        this.label = label;
        this.intent = intent;
        this.priority = priority;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
