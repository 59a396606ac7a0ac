package com.norlerel.reader.model.featured;

import com.norlerel.reader.model.BaseModel;

/**
 * A banner of the featured header. type: 1 category, 2 detail, 3 recommend, 4 web, 5 ad;
 * linkContent is the category, manga id, recommend id or url the banner opens.
 */
public class ModelFeaturedHeaderBanner extends BaseModel {
    private int type;
    private String cover;
    /**
     * How this is read depends on type: a category, manga id, recommend id or url.
     */
    private String linkContent;

    public int getType() {
        return type;
    }

    /**
     * Only the type has a setter. The other fields come from the server alone.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public String getLinkContent() {
        return linkContent;
    }
}
