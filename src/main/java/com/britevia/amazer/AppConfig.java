/*
 * Holds static, process-wide values: the language codes under four names, the idol config keys, a
 * session flag, a notice list and a last notice id. MarkStore reads and writes string, boolean and
 * int entries in the preference file named after the package. Each write is committed
 * synchronously on the calling thread. Several MarkStore methods only forward to another one, so
 * they share its key.
 */
package com.britevia.amazer;

import android.content.Context;
import android.content.SharedPreferences;

import com.britevia.amazer.data.NoticeInfo;

import java.util.ArrayList;

/**
 * Process-wide settings. The language lists hold the same codes, in the same order, as
 * AppGlobals.languageCodes; callers index image tables by that order.
 */
public class AppConfig {

	public static final String[] SUPPORTED_LANGUAGES = {"zh", "ja", "es", "id", "th", "ko", "en"};
	/**
	 * All four names point to one array, so changing an element through any name changes it for
	 * all of them.
	 */
	public static final String[] languages = SUPPORTED_LANGUAGES;
	public static final String[] supportedLanguages = SUPPORTED_LANGUAGES;
	public static final String[] LANGUAGES = SUPPORTED_LANGUAGES;

	public static final String[] idolConfigKeys = {"disc_len", "disc_max_line", "reply_len", "reply_limit_line", "upload_pic_cnt", "upload_mov_cnt"};

	public static boolean sessionExpired = false;
	public static ArrayList<NoticeInfo> pendingNotices = new ArrayList<>();
	public static long lastNoticeId = -1;

	/**
	 * Reads and writes the same preference file and keys as AppGlobals.AppPrefs, so a value saved
	 * through either is seen by both.
	 */
	public static final class MarkStore {

		private static SharedPreferences prefs(Context context) {
			// Looks the preferences up again on each call, by the package name.
			return context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
		}

		private static void put(Context context, String key, String value) {
			// commit blocks until the write is done, and its success result is discarded.
			prefs(context).edit().putString(key, value).commit();
		}

		private static void put(Context context, String key, boolean value) {
			prefs(context).edit().putBoolean(key, value).commit();
		}

		public static String getUserIdx(Context context) {
			// Returns an empty string when no login index is stored; getMyId returns the same
			// value.
			return prefs(context).getString("KEY_LOGIN_IDX", "");
		}

		public static String getMyId(Context context) {
			return getUserIdx(context);
		}

		public static String getUuid(Context context) {
			return prefs(context).getString("KEY_USER_UUID", "");
		}

		public static boolean isGuest(Context context) {
			return prefs(context).getBoolean("KEY_GUEST_MODE", false);
		}

		public static String getSavedAdId(Context context) {
			return prefs(context).getString("KEY_LAST_AD_ID", "");
		}

		public static void saveAdId(Context context, String adId) {
			put(context, "KEY_LAST_AD_ID", adId);
		}

		public static void saveFcmToken(Context context, String token) {
			put(context, "KEY_PUSH_KEY", token);
		}

		public static void saveIdolConfig(Context context, String key, int value) {
			// For example, key "reply_len" is stored as "KEY_IDOLCONFIG_reply_len".
			prefs(context).edit().putInt("KEY_IDOLCONFIG_" + key, value).commit();
		}

		public static void saveTopTabTitle(Context context, int type, String lang, String title) {
			// For example, type 1 with language "ko" is stored as "KEY_MAIN_TABTITLE1ko".
			put(context, "KEY_MAIN_TABTITLE" + type + lang, title);
		}

		public static void saveCameraButtonText(Context context, String lang, String text) {
			put(context, "KEY_MAIN_BOTTOM_CAMERA_BTN_TITLE" + lang, text);
		}

		public static String getCameraButtonText(Context context, String lang) {
			return prefs(context).getString("KEY_MAIN_BOTTOM_CAMERA_BTN_TITLE" + lang, "");
		}

		public static void setIntroShown(Context context, boolean shown) {
			// Writes "KEY_INTRO_VISIBLE", the key isBattleAutoStart reads, so the two share one
			// value.
			put(context, "KEY_INTRO_VISIBLE", shown);
		}

		public static boolean isBattleAutoStart(Context context) {
			// True when the key was never written.
			return prefs(context).getBoolean("KEY_INTRO_VISIBLE", true);
		}

		public static boolean isDatabaseCopied(Context context) {
			return prefs(context).getBoolean("KEY_DB_COPY_COMPLETE", false);
		}

		public static void setDatabaseCopied(Context context, boolean copied) {
			put(context, "KEY_DB_COPY_COMPLETE", copied);
		}

		public static int getSavedBattleIndex(Context context, String contestIdx) {
			// The key is the prefix followed by the contest id, and the value is -1 when nothing
			// is saved for that contest.
			return prefs(context).getInt("KEY_LAST_AUTO_BATTLE" + contestIdx, -1);
		}

		public static String getStillcutUrl(Context context, String contestIdx) {
			return prefs(context).getString("KEY_LAST_WIN_STILLCUT_URL" + contestIdx, "");
		}

		public static boolean canLoadProfileImage(Context context) {
			return prefs(context).getBoolean("KEY_PROFILEIMAGE_MODIFY", true);
		}

		/** The best mark of a video, shown by the players as AppPrefs.getVideoBestTitle. */
		public static void saveMark(Context context, String mark) {
			// saveMarkTitle, save and saveIcon all forward here, so each overwrites this one key.
			put(context, "KEY_VIDEO_BEST_TITLE", mark);
		}

		public static void saveMarkTitle(Context context, String mark) {
			saveMark(context, mark);
		}

		public static void save(Context context, String mark) {
			saveMark(context, mark);
		}

		public static void saveIcon(Context context, String icon) {
			saveMark(context, icon);
		}
	}
}
