/*
 * Reads and writes each app setting as one typed value in the default SharedPreferences, mostly
 * through a get/set pair per key. Every single write goes through a private put helper that opens
 * its own editor and calls apply, so the next read sees the new value at once while the file write
 * happens later. resetSource is the one place that batches several changes in one editor. Reads
 * pass a default for an absent key, and the defaults carry meaning: -1 for no source, "0" for no
 * timestamp, true for first launch. The server clock is stored as an offset, with a separate
 * presence check.
 */
package com.norlerel.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, all in the default SharedPreferences. Where one setting is written under one
 * name and read under another, both methods use the same key.
 */
public class PrefUtils {
    /**
     * These keys are constants because resetSource removes them as well; renaming one makes values
     * stored under the old name read back as defaults.
     */
    private static final String SOURCE_ID = "source_id";
    private static final String SOURCE_NAME = "source_name";
    private static final String SOURCE_COUNTRY = "source_country";
    private static final String SOURCE_VERSION = "source_version";
    private static final String SOURCE_FILTER = "source_filter";
    /**
     * Holds a signed difference in milliseconds, not a point in time; see setServerTime.
     */
    private static final String SERVER_TIME_OFFSET = "server_time_offset";

    /**
     * Looked up on each call instead of kept in a field, so this class holds no Context of its
     * own.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each put helper commits one key with apply: the in-memory value changes before it returns,
     * and the disk write is asynchronous with no failure reported. A key must always be written
     * with the same type, because reading it through a different typed getter throws
     * ClassCastException.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- content source ----

    /** -1 while no source has been stored. */
    public static int getSourceId(Context context) {
        // -1 tells "never stored" apart from any real id; resetSource brings it back to -1.
        return prefs(context).getInt(SOURCE_ID, -1);
    }

    public static void setSourceId(Context context, int id) {
        putInt(context, SOURCE_ID, id);
    }

    public static String getSourceName(Context context) {
        // Returns the empty default when the key is absent; storing null through setSourceName
        // removes the key, so this also returns empty afterwards.
        return prefs(context).getString(SOURCE_NAME, "");
    }

    public static void setSourceName(Context context, String name) {
        putString(context, SOURCE_NAME, name);
    }

    public static String getSourceCountry(Context context) {
        return prefs(context).getString(SOURCE_COUNTRY, "");
    }

    public static void setSourceCountry(Context context, String country) {
        putString(context, SOURCE_COUNTRY, country);
    }

    public static void setSourceVersion(Context context, String version) {
        putString(context, SOURCE_VERSION, version);
    }

    public static void setSourceFilter(Context context, String filter) {
        putString(context, SOURCE_FILTER, filter);
    }

    /**
     * Stored under its own literal key, which resetSource does not remove.
     */
    public static void setSourceListExpired(Context context, boolean expired) {
        putBoolean(context, "source_list_expired", expired);
    }

    public static void setSourceListChanged(Context context, boolean changed) {
        putBoolean(context, "source_list_changed", changed);
    }

    /** Forgets the stored source (id, name, country, version, filter). */
    public static void resetSource(Context context) {
        // All five removals go into one editor and apply together. source_selected and the two
        // list flags are left as they are, so isSourceSelected can still return true after a
        // reset.
        prefs(context).edit().remove(SOURCE_ID).remove(SOURCE_NAME).remove(SOURCE_COUNTRY)
                .remove(SOURCE_VERSION).remove(SOURCE_FILTER).apply();
    }

    public static boolean isSourceSelected(Context context) {
        // False when the key was never written, as on a fresh install.
        return prefs(context).getBoolean("source_selected", false);
    }

    /** True once the user has picked a source; false for the server's default. */
    public static void setSourceSelected(Context context, boolean selected) {
        putBoolean(context, "source_selected", selected);
    }

    /** 1 (the default) shows the featured home, any other value the hot list. */
    public static int getHomeType(Context context) {
        return prefs(context).getInt("home_type", 1);
    }

    public static void setHomeType(Context context, int homeType) {
        putInt(context, "home_type", homeType);
    }

    public static boolean hasNavigation(Context context) {
        // Off when the key is absent.
        return prefs(context).getBoolean("navigation", false);
    }

    public static boolean shouldAutoLoad(Context context) {
        // On by default, so auto-loading stays enabled until false is stored.
        return prefs(context).getBoolean("auto_load", true);
    }

    public static boolean isNotifyEnabled(Context context) {
        // On by default, like auto_load.
        return prefs(context).getBoolean("notify", true);
    }

    public static String getPushTag(Context context) {
        // Empty string when no tag has been stored.
        return prefs(context).getString("push_tag", "");
    }

    public static int getInvitationCount(Context context) {
        return prefs(context).getInt("invitation_count", 0);
    }

    public static int getReviewVersion(Context context) {
        return prefs(context).getInt("review_version", 0);
    }

    public static long getLastSyncTime(Context context) {
        return prefs(context).getLong("last_sync_time", 0);
    }

    /** Paging timestamp of the home and of detail requests without a manga id; "0" when none. */
    public static String getTimestamp(Context context) {
        // Stored and returned as text; nothing here parses it, so the cursor round-trips unchanged
        // whatever its format.
        return prefs(context).getString("timestamp", "0");
    }

    public static void setTimestamp(Context context, String timestamp) {
        putString(context, "timestamp", timestamp);
    }

    // ---- home gender (int: 1 boy, 2 girl, 0 unset) ----

    public static int getSex(Context context) {
        // A stored 0 and an absent key read the same, so isGenderSet, not this value, tells
        // whether a choice was made.
        return prefs(context).getInt("sex", 0);
    }

    public static void setSex(Context context, int sex) {
        putInt(context, "sex", sex);
    }

    public static boolean isGenderSet(Context context) {
        return prefs(context).getBoolean("gender_set", false);
    }

    /**
     * Only ever stores true; none of these methods clear the flag.
     */
    public static void setGenderSet(Context context) {
        putBoolean(context, "gender_set", true);
    }

    public static void setPopularBookCount(Context context, int count) {
        putInt(context, "popular_book_count", count);
    }

    public static void setPopularCover(Context context, String cover) {
        putString(context, "popular_cover", cover);
    }

    // ---- account ----

    public static String getToken(Context context) {
        // Empty means no token. A stored null also reads back as empty, since putString with null
        // removes the key.
        return prefs(context).getString("token", "");
    }

    public static void setUserToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static String getUserId(Context context) {
        // Kept as a string, empty when absent.
        return prefs(context).getString("user_id", "");
    }

    public static void setUserId(Context context, String userId) {
        putString(context, "user_id", userId);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("user_name", "");
    }

    public static void setUserName(Context context, String userName) {
        putString(context, "user_name", userName);
    }

    public static String getUserAvatar(Context context) {
        return prefs(context).getString("user_avatar", "");
    }

    public static void setUserAvatar(Context context, String avatar) {
        putString(context, "user_avatar", avatar);
    }

    public static void setLoginType(Context context, String loginType) {
        // Stored as text under login_type with no check of its value.
        putString(context, "login_type", loginType);
    }

    public static String getEmail(Context context) {
        // Empty string when no email has been saved.
        return prefs(context).getString("email", "");
    }

    public static void saveEmail(Context context, String email) {
        putString(context, "email", email);
    }

    /** Gender from the social login ("male"/"female"), not the home gender (getSex). */
    public static String getGender(Context context) {
        return prefs(context).getString("gender", "");
    }

    public static void saveGender(Context context, String gender) {
        putString(context, "gender", gender);
    }

    // ---- values from base/init ----

    /** Stores the server's clock as an offset from the local clock. */
    public static void setServerTime(Context context, long serverTime) {
        // serverTime must be milliseconds on the same epoch as System.currentTimeMillis. Example:
        // the server reports 1,000,500 while the local clock reads 1,000,000, so 500 is stored,
        // and JsonUtils.getServerTime later returns local time plus 500. The offset fixes the
        // difference at this call, so response delay is part of it, and a later change of the
        // device clock shifts every derived server time.
        putLong(context, SERVER_TIME_OFFSET, serverTime - System.currentTimeMillis());
    }

    /** Milliseconds to add to the local clock to get the server's; 0 until base/init answered. */
    public static long getServerTimeOffset(Context context) {
        // Also returns 0 when the two clocks agree exactly; hasServerTime tells that apart from
        // the unset case.
        return prefs(context).getLong(SERVER_TIME_OFFSET, 0);
    }

    /**
     * Package-private presence check. contains is true even for a stored offset of 0, which is why
     * JsonUtils.getServerTime asks this instead of testing the offset for zero.
     */
    static boolean hasServerTime(Context context) {
        return prefs(context).contains(SERVER_TIME_OFFSET);
    }

    public static void setCodecReportEnabled(Context context, boolean enabled) {
        putBoolean(context, "media_code_log", enabled);
    }

    public static boolean isCodecReportEnabled(Context context) {
        // Off by default; it shares the media_code_log key with setCodecReportEnabled.
        return prefs(context).getBoolean("media_code_log", false);
    }

    public static boolean isCodecInfoReported(Context context) {
        // False until setCodecInfoReported stores true.
        return prefs(context).getBoolean("codec_info_reported", false);
    }

    public static void setCodecInfoReported(Context context, boolean reported) {
        putBoolean(context, "codec_info_reported", reported);
    }

    public static void setInvitationEnabled(Context context, boolean enabled) {
        putBoolean(context, "invitation_show", enabled);
    }

    public static boolean isInvitationEnabled(Context context) {
        // Off when the key is absent; it shares invitation_show with setInvitationEnabled.
        return prefs(context).getBoolean("invitation_show", false);
    }

    public static String getInvitationUrl(Context context) {
        // Empty string when no url has been stored.
        return prefs(context).getString("invitation_url", "");
    }

    public static void setInvitationUrl(Context context, String url) {
        putString(context, "invitation_url", url);
    }

    public static boolean isInvitationClosed(Context context) {
        // False until setInvitationClosed stores true.
        return prefs(context).getBoolean("invitation_closed", false);
    }

    public static void setInvitationClosed(Context context, boolean closed) {
        putBoolean(context, "invitation_closed", closed);
    }

    public static void setSaqEnabled(Context context, boolean enabled) {
        putBoolean(context, "saq_show", enabled);
    }

    public static boolean isSaqEnabled(Context context) {
        // Off when the key is absent; it shares saq_show with setSaqEnabled.
        return prefs(context).getBoolean("saq_show", false);
    }

    public static String getSaqUrl(Context context) {
        return prefs(context).getString("saq_url", "");
    }

    public static void setSaqUrl(Context context, String url) {
        putString(context, "saq_url", url);
    }

    public static boolean isSaqRead(Context context) {
        // False until markSaqRead runs.
        return prefs(context).getBoolean("saq_read", false);
    }

    public static void markSaqRead(Context context) {
        // One-way flag: only true is ever written here.
        putBoolean(context, "saq_read", true);
    }

    /**
     * This flag and the three setters below write booleans under literal keys and have no getter
     * in this class.
     */
    public static void setCsc(Context context, boolean csc) {
        putBoolean(context, "csc", csc);
    }

    public static void setReviewing(Context context, boolean reviewing) {
        putBoolean(context, "reviewing", reviewing);
    }

    public static void setReviewChanged(Context context, boolean changed) {
        putBoolean(context, "review_changed", changed);
    }

    public static void setNewDayFlag(Context context, boolean newDay) {
        putBoolean(context, "new_day", newDay);
    }

    /**
     * One-way flag: only true is ever written.
     */
    public static void markChapterOpened(Context context) {
        putBoolean(context, "chapter_opened", true);
    }

    // ---- launches, reminders, daily check ----

    public static long getLastLaunchTime(Context context) {
        // 0 when no launch time has been saved.
        return prefs(context).getLong("last_launch_time", 0);
    }

    public static void saveLaunchTime(Context context) {
        // Stores System.currentTimeMillis at call time, so the value follows the device clock, not
        // the server offset.
        putLong(context, "last_launch_time", System.currentTimeMillis());
    }

    public static long getLastRecallTime(Context context) {
        return prefs(context).getLong("last_recall_time", 0);
    }

    public static void markRecallShown(Context context) {
        // Same device-clock rule as saveLaunchTime; getLastRecallTime reads 0 until this first
        // runs.
        putLong(context, "last_recall_time", System.currentTimeMillis());
    }

    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is stored.
        return prefs(context).getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        putBoolean(context, "first_launch", firstLaunch);
    }

    public static void recordFirstLaunch(Context context) {
        // Overwrites on every call; it does not check whether a time is already stored.
        putLong(context, "first_launch_time", System.currentTimeMillis());
    }

    public static String getLastCheckDate(Context context) {
        // Empty until saveLastCheckDate runs. The text keeps whatever format the caller passed,
        // and this class does not parse it.
        return prefs(context).getString("last_check_date", "");
    }

    public static void saveLastCheckDate(Context context, String date) {
        putString(context, "last_check_date", date);
    }

    public static boolean isPushTagsRegistered(Context context) {
        // False by default, so a fresh install counts as not yet registered.
        return prefs(context).getBoolean("push_tags_registered", false);
    }

    public static void setPushTagsRegistered(Context context, boolean registered) {
        putBoolean(context, "push_tags_registered", registered);
    }

    public static boolean isHistoryImported(Context context) {
        // False until setHistoryImported stores true.
        return prefs(context).getBoolean("history_imported", false);
    }

    public static void setHistoryImported(Context context, boolean imported) {
        putBoolean(context, "history_imported", imported);
    }

    // ---- reader ----

    public static boolean isLandscapeMode(Context context) {
        // Portrait (false) when the key is absent.
        return prefs(context).getBoolean("landscape_mode", false);
    }

    public static void setLandscapeMode(Context context, boolean landscape) {
        putBoolean(context, "landscape_mode", landscape);
    }

    /** 0 horizontal, 1 vertical, 2 right to left. */
    public static int getReadMode(Context context) {
        return prefs(context).getInt("read_mode", 0);
    }

    public static void setReadMode(Context context, int mode) {
        // No range check: a value outside 0..2 is stored as given.
        putInt(context, "read_mode", mode);
    }

    public static boolean isReaderInterstitialMarked(Context context) {
        // One-way marker like the banner one below: the mark method stores true and nothing here
        // clears it.
        return prefs(context).getBoolean("reader_interstitial", false);
    }

    public static void markReaderInterstitial(Context context) {
        putBoolean(context, "reader_interstitial", true);
    }

    public static boolean isReaderBannerMarked(Context context) {
        return prefs(context).getBoolean("reader_banner", false);
    }

    public static void markReaderBanner(Context context) {
        putBoolean(context, "reader_banner", true);
    }

    /**
     * Each reading mode has its own one-way guide flag. The setter stores true, and nothing in
     * this class stores false, so a guide counts as shown until the preferences are cleared.
     */
    public static boolean isLandscapeGuideShown(Context context) {
        return prefs(context).getBoolean("guide_landscape", false);
    }

    public static void setLandscapeGuideShown(Context context) {
        putBoolean(context, "guide_landscape", true);
    }

    public static boolean isHorizontalGuideShown(Context context) {
        return prefs(context).getBoolean("guide_horizontal", false);
    }

    public static void setHorizontalGuideShown(Context context) {
        putBoolean(context, "guide_horizontal", true);
    }

    public static boolean isVerticalGuideShown(Context context) {
        return prefs(context).getBoolean("guide_vertical", false);
    }

    public static void setVerticalGuideShown(Context context) {
        putBoolean(context, "guide_vertical", true);
    }

    public static boolean isRtlGuideShown(Context context) {
        return prefs(context).getBoolean("guide_rtl", false);
    }

    public static void setRtlGuideShown(Context context) {
        putBoolean(context, "guide_rtl", true);
    }
}
