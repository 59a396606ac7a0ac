package com.norlerel.reader.model;

/**
 * A JPush custom message: its action, the manga ids it concerns and a cover image url.
 */
public class ModelPush extends BaseModel {
    private ModelPushContent action;
    /**
     * One message can concern several mangas, so the ids come as an array.
     */
    private String[] mangaIds;
    private String cover;

    public ModelPushContent getAction() {
        return action;
    }

    public String[] getMangaIds() {
        return mangaIds;
    }

    public String getCover() {
        return cover;
    }
}
