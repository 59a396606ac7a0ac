package com.norlerel.reader.model;

/**
 * The action of a push message: its type (0/1 update, 2 link, 4 image, 5 recommend, 6 event) and
 * its value (a link, a recommend id or a manga id, depending on the type).
 */
public class ModelPushContent extends BaseModel {
    /**
     * Types 0 and 1 both mean an update. The class comment lists the other types.
     */
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
