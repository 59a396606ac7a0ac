package com.norlerel.reader.model;

import com.norlerel.reader.db.Issue;

import java.util.List;

/**
 * Reply of api/v2/base/init: remote switches, the invitation and SAQ links, the feedback issues,
 * the server time, the upgrade offer (always sent) and the review state.
 */
public class ModelInit extends BaseModel {
    private boolean csc;
    private boolean mediaCodeLog;
    private Link invitation;
    private List<Issue> issues;
    /**
     * Taken from the server clock, independent of the device clock.
     */
    private long serverTime;
    private Link SAQ;
    private ModelVersion upgrade;
    private Review review;

    public boolean isCsc() {
        return csc;
    }

    public boolean isMediaCodeLog() {
        return mediaCodeLog;
    }

    public Link getInvitation() {
        return invitation;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public long getServerTime() {
        return serverTime;
    }

    public Link getSAQ() {
        return SAQ;
    }

    public ModelVersion getUpgrade() {
        return upgrade;
    }

    public Review getReview() {
        return review;
    }

    /**
     * A link the app may show: whether to show it and its url.
     */
    public static class Link extends BaseModel {
        /**
         * When show is false the link is not to be shown, whatever url holds.
         */
        private boolean show;
        private String url;

        public boolean isShow() {
            return show;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Review state: status true while the source is under review, and the review version.
     */
    public static class Review extends BaseModel {
        /**
         * true while the source is under review. The field name gives the getter the name
         * isStatus.
         */
        private boolean status;
        private int version;

        public boolean isStatus() {
            return status;
        }

        public int getVersion() {
            return version;
        }
    }
}
