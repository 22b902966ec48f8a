/*
 * Holds process-wide state for the app: a few static in-memory fields (a gift list, loading flags,
 * a timestamp, a countdown flag), fixed arrays of language codes and config keys, and the
 * ChatLimitType enum. AppPrefs wraps a single SharedPreferences file named after the package. Its
 * accessors reach that file through getPreferences, and resetPreferences opens the same name and
 * mode directly. Getters return a hard-coded default when a key was never written, and setters
 * write one key and commit it at once. Many keys take a caller-supplied suffix such as a tag,
 * index, idol or channel id, so one accessor pair covers many stored entries.
 */
package com.britevia.amazer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.britevia.amazer.data.retrofit.GiftInfo;
import com.britevia.amazer.ui.fragment.shop.ShopHomeFragment;

import java.util.ArrayList;

/**
 * Static-only holder: nothing here needs an instance, and the in-memory fields live as long as the
 * process. resetPreferences clears only the preference file, not these fields.
 */
public class AppGlobals {
	
	/**
	 * One shared list for the whole process, created once at class load and held only in memory.
	 * Code that replaces or mutates it affects every reader that holds the reference.
	 */
	public static ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
	
	/**
	 * Plain in-memory flags that start false and are never persisted. They reset only when the
	 * process restarts.
	 */
	public static boolean isRefreshing = false;
	public static boolean isLoading = false;

	/**
	 * Starts at -1 until some caller assigns a time. It is held only in memory, unlike the
	 * persisted time values in AppPrefs.
	 */
	public static long lastUpdateTime = -1;

	/**
	 * In-memory flag that starts false and is never written to preferences.
	 */
	public static boolean countdownSkippable = false;

	/**
	 * Each constant's name() becomes part of a stored key in getIdolChatConfig and
	 * setIdolChatConfig. Renaming a constant therefore points it at a different entry, and values
	 * saved under the old name are no longer read. Each of the five constants has its own default
	 * in getIdolChatConfig.
	 */
	public enum ChatLimitType {
		panalty_time,
		time_limit,
		count_limit,
		copynpaste_count_limit,
		copynpaste_matching_percent,
	}
	
	/**
	 * Seven two-letter language codes in a public, non-final array. Any caller can reassign the
	 * field or overwrite its elements, so later readers see whatever was stored last.
	 */
	public static String[] languageCodes = {"zh", "ja", "es", "id", "th", "ko", "en"};
	
	/**
	 * The array reference is final but its elements can still be assigned. Each of the six entries
	 * matches a branch in getIdolConfig, so each has a non-zero default there. A key added here
	 * without a matching branch would default to 0.
	 */
	public final static String[] configKeys = {"disc_len","disc_max_line","reply_len","reply_limit_line","upload_pic_cnt","upload_mov_cnt"};
	
	/**
	 * App 에서 사용되는 Preference
	 */
	public static final class AppPrefs {

		/**
		 * Opens the package-named preference file. From API 11 (HONEYCOMB) onward it passes
		 * MODE_MULTI_PROCESS, which makes the framework reload the file when another process has
		 * changed it. Below API 11 it falls back to MODE_PRIVATE. The typed getters throw
		 * ClassCastException if a key was stored with a different type, so each key must keep one
		 * type across all its accessors.
		 */
		private static SharedPreferences getPreferences(Context context) {

			return context.getSharedPreferences(
					context.getPackageName(),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		}

		/**
		 * Preference 초기화. The DB copy flag is kept.
		 */
		public static void resetPreferences(Context context) {
			
			// The flag must be read before the clear. Reading it afterwards would always return
			// false, and the flag would be lost.
			boolean isCopyComplete = isDbCopyComplete(context);
			
			// Uses the same file name and mode as getPreferences, so the clear wipes exactly the
			// file that every other accessor reads.
			SharedPreferences.Editor spe = context.getSharedPreferences(
					context.getPackageName(), 
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
			// clear removes every key in the file, including all suffixed per-tag and per-id
			// entries. commit applies the clear before any later puts in this method.
			spe.clear();
			spe.commit();

			// Rewrites the saved flag in a second commit. Between the two commits the file briefly
			// has no flag at all, so a reader in that gap would get the false default.
			setDbCopyComplete(context, isCopyComplete);
		}

		/**
		 * Each setter follows one pattern: open an editor, put one key, then commit. commit writes
		 * to disk on the calling thread and returns only when the write has finished. Its boolean
		 * result is not checked here.
		 */
		public static void setLastViewNoticeTime(Context context, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LASTVIEW_NOTICE", time);
			spe.commit();
		}

		/**
		 * Time getters in this class mostly return -1 when the key is absent. Callers can
		 * therefore tell "never set" apart from a real value of zero or more.
		 */
		public static long getLastViewNoticeTime(Context context) {
			return getPreferences(context).getLong("KEY_LASTVIEW_NOTICE", -1);
		}

		public static void setUploadFormKey(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_UPLOAD_FORM_KEY", value);
			spe.commit();
		}

		/**
		 * Absent value comes back as null here, while several other string getters (push key,
		 * uuid) return an empty string. Callers must check for the matching kind of empty result.
		 */
		public static String getUploadFormKey(Context context) {
			return getPreferences(context).getString("KEY_UPLOAD_FORM_KEY", null);
		}

		public static void setPushKey(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_PUSH_KEY", value);
			spe.commit();
		}

		public static String getPushKey(Context context) {
			// Returns an empty string, not null, when no push key has been stored.
			return getPreferences(context).getString("KEY_PUSH_KEY", "");
		}

		public static void setUserUuid(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_USER_UUID", value);
			spe.commit();
		}

		public static String getUserUuid(Context context) {
			return getPreferences(context).getString("KEY_USER_UUID", "");
		}

		public static void setIntroVisible(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_INTRO_VISIBLE", value);
			spe.commit();
		}

		/**
		 * Defaults to true, so the intro counts as visible until a false value is written.
		 */
		public static boolean isIntroVisible(Context context) {
			return getPreferences(context).getBoolean("KEY_INTRO_VISIBLE", true);
		}

		public static void setViewTutorial(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_VIEW_TUTORIAL", value);
			spe.commit();
		}

		/**
		 * Also defaults to true until a false value is stored.
		 */
		public static boolean isViewTutorial(Context context) {
			return getPreferences(context).getBoolean("KEY_VIEW_TUTORIAL", true);
		}

		public static String getInviteUid(Context context) {
			return getPreferences(context).getString("KEY_INVITE_UID", "");
		}

		public static void setInviteUid(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_INVITE_UID", value);
			spe.commit();
		}

		public static String getInviteJsonStr(Context context) {
			return getPreferences(context).getString("KEY_INVITE_JSON_STR", "");
		}

		public static void setInviteJsonStr(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_INVITE_JSON_STR", value);
			spe.commit();
		}

		public static String getLastAdId(Context context) {
			return getPreferences(context).getString("KEY_LAST_AD_ID", "");
		}

		public static void setLastAdId(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_AD_ID", value);
			spe.commit();
		}

		/**
		 * Returns -1 when no index has been stored yet.
		 */
		public static long getActivityLastIdx(Context context) {
			return getPreferences(context).getLong("KEY_ACTIVITY_LAST_IDX", -1);
		}

		public static void setActivityLastIdx(Context context, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_ACTIVITY_LAST_IDX", value);
			spe.commit();
		}

		/**
		 * Animation durations default to 500 and 200 when no stored value exists. The stored
		 * values are returned unchanged, with no range check.
		 */
		public static long getAmazingAniDuration(Context context) {
			return getPreferences(context).getLong("KEY_AMAZING_ANI_DURATION", 500);
		}

		public static void setAmazingAniDuration(Context context, long duration) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_AMAZING_ANI_DURATION", duration);
			spe.commit();
		}

		public static long getAmazingAniDuration2(Context context) {
			return getPreferences(context).getLong("KEY_AMAZING_ANI_DURATION2", 200);
		}

		public static void setAmazingAniDuration2(Context context, long duration) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_AMAZING_ANI_DURATION2", duration);
			spe.commit();
		}

		/**
		 * Three related durations with separate keys, defaulting to 500, 800 and 300.
		 */
		public static long getWinPercentAniDuration(Context context) {
			return getPreferences(context).getLong("KEY_WIN_PERCENT_ANI_DURATION", 500);
		}

		public static void setWinPercentAniDuration(Context context, long duration) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_WIN_PERCENT_ANI_DURATION", duration);
			spe.commit();
		}

		public static long getWinPercentAniDuration2(Context context) {
			return getPreferences(context).getLong("KEY_WIN_PERCENT_ANI_DURATION2", 800);
		}

		public static void setWinPercentAniDuration2(Context context, long duration) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_WIN_PERCENT_ANI_DURATION2", duration);
			spe.commit();
		}

		public static long getWinPercentAniDuration3(Context context) {
			return getPreferences(context).getLong("KEY_WIN_PERCENT_ANI_DURATION3", 300);
		}

		public static void setWinPercentAniDuration3(Context context, long duration) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_WIN_PERCENT_ANI_DURATION3", duration);
			spe.commit();
		}

		/**
		 * The tag is appended straight to the key, so each tag gets its own entry. For example,
		 * tag "A" writes "KEY_AMAZING_CONTENT_IDSA". Java string concatenation turns a null tag
		 * into the text "null".
		 */
		public static void setAmazingContentIds(Context context, String tag, String ids) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_AMAZING_CONTENT_IDS"+tag, ids);
			spe.commit();
		}

		public static String getAmazingContentIds(Context context, String tag) {
			return getPreferences(context).getString("KEY_AMAZING_CONTENT_IDS"+tag, "");
		}

		/**
		 * Float ratios default to 0.8f and are stored with putFloat, so they must always be
		 * written through the float setters.
		 */
		public static float getAvatarRatio(Context context) {
			return getPreferences(context).getFloat("KEY_AVATAR_RATIO", 0.8f);
		}

		public static void setAvatarRatio(Context context, float ratio) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putFloat("KEY_AVATAR_RATIO", ratio);
			spe.commit();
		}

		public static float getAvatarHomeRatio(Context context) {
			return getPreferences(context).getFloat("KEY_AVATAR_HOME_RATIO", 0.8f);
		}

		public static void setAvatarHomeRatio(Context context, float ratio) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putFloat("KEY_AVATAR_HOME_RATIO", ratio);
			spe.commit();
		}

		/**
		 * The default colour depends on the key. The INVENTORY mode gets its own default, and any
		 * other key, including null, gets the first default. A colour stored under the key always
		 * wins over either default.
		 */
		public static int getAvatarShopBgColor(Context context, String key) {
			
			int defaultColor = Color.parseColor("#382417");
			// name() of an enum constant is its declared identifier, so this matches only the
			// exact string "INVENTORY". The equals call is made on that constant, so a null key
			// does not throw here.
			if (ShopHomeFragment.Mode.INVENTORY.name().equals(key))
				defaultColor = Color.parseColor("#3c2415");
				
			// Per-mode key. For example, key "INVENTORY" reads
			// "KEY_AVATAR_SHOP_BG_COLORINVENTORY".
			return getPreferences(context).getInt("KEY_AVATAR_SHOP_BG_COLOR" + key, defaultColor);
		}

		public static void setAvatarShopBgColor(Context context, String key, int color) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_AVATAR_SHOP_BG_COLOR" + key, color);
			spe.commit();

		}

		public static String getAvatarShopBgUrl(Context context, String key) {
			return getPreferences(context).getString("KEY_AVATAR_SHOP_BG_URL" + key, "");
		}

		public static void setAvatarShopBgUrl(Context context, String key, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_AVATAR_SHOP_BG_URL" + key, value);
			spe.commit();
		}

		/**
		 * The key is the prefix followed by the int and the tag, with nothing between them. For
		 * example, type 2 with tag "home" gives "KEY_MAIN_TABTITLE2home".
		 */
		public static void setMainTabTitle(Context context, int type, String tag, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_MAIN_TABTITLE" + type + tag, value);
			spe.commit();
		}

		public static String getMainTabTitle(Context context, int type, String tag) {
			return getPreferences(context).getString("KEY_MAIN_TABTITLE" + type + tag, "");
		}

		/**
		 * One entry per index, each defaulting to -1 until a time is stored for that index.
		 */
		public static long getMypagePopupCheckTime(Context context, int index) {
			return getPreferences(context).getLong("KEY_MYPAGE_POPUP_CHECKTIME" + index, -1);
		}

		public static void setMypagePopupCheckTime(Context context, int index, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_MYPAGE_POPUP_CHECKTIME" + index, time);
			spe.commit();
		}

		/**
		 * Returns null when the URL has never been written. No method shown here writes this key.
		 */
		public static String getKconApplicationFormBannerUrl(Context context) {
			return getPreferences(context).getString("KEY_KCON_APPLICATION_FORM_BANNER_URL", null);
		}

		public static long getLastKconApplicationFormBanner(Context context) {
			return getPreferences(context).getLong("KEY_LAST_KCON_APPLICATION_FORM_BANNER", -1);
		}

		public static void setLastKconApplicationFormBanner(Context context, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_KCON_APPLICATION_FORM_BANNER", time);
			spe.commit();
		}

		public static String getKconApplicationFormTags(Context context) {
			return getPreferences(context).getString("KEY_KCON_APPLICATION_FORM_TAGS", null);
		}

		public static void setKconApplicationFormTags(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_KCON_APPLICATION_FORM_TAGS", value);
			spe.commit();
		}

		/**
		 * Returns 2 whenever no int is stored under this key.
		 */
		public static int getAutoPlay(Context context) {
			return getPreferences(context).getInt("KEY_AUTO_PLAY", 2);
		}

		public static boolean isProfileImageModify(Context context) {
			return getPreferences(context).getBoolean("KEY_PROFILEIMAGE_MODIFY", true);
		}

		public static void setProfileImageModify(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_PROFILEIMAGE_MODIFY", value);
			spe.commit();
		}

		/**
		 * Stored per battle id and defaulting to an empty string.
		 */
		public static String getLastWinStillcutUrl(Context context, String battleIdx) {
			return getPreferences(context).getString("KEY_LAST_WIN_STILLCUT_URL"+battleIdx, "");
		}

		public static void setLastWinStillcutUrl(Context context, String battleIdx, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_WIN_STILLCUT_URL"+battleIdx, value);
			spe.commit();
		}

		public static boolean isBattleWinTooltip(Context context) {
			return getPreferences(context).getBoolean("KEY_BATTLE_WIN_TOOLTIP", true);
		}

		public static void setBattleWinTooltip(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_BATTLE_WIN_TOOLTIP", value);
			spe.commit();
		}

		/**
		 * Both accessors use the literal "KEY_LAST_ARTIST_UPDATED0", and the two must stay
		 * identical to share the stored value.
		 */
		public static long getLastArtistUpdated(Context context) {
			return getPreferences(context).getLong("KEY_LAST_ARTIST_UPDATED0", -1);
		}

		public static void setLastArtistUpdated(Context context, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_ARTIST_UPDATED0", time);
			spe.commit();
		}

		public static boolean isCameraStickerNoticeShown(Context context) {
			return getPreferences(context).getBoolean("KEY_SHOW_CAMERA_STICKER_NOTICE", false);
		}

		public static void setCameraStickerNoticeShown(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_SHOW_CAMERA_STICKER_NOTICE", value);
			spe.commit();
		}

		public static void setRanking(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_RANKING", value);
			spe.commit();
		}

		public static String getRanking(Context context) {
			return getPreferences(context).getString("KEY_RANKING", null);
		}

		public static void setSd(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_SD", value);
			spe.commit();
		}

		public static String getSd(Context context) {
			return getPreferences(context).getString("KEY_SD", null);
		}

		/**
		 * Defaults to false when nothing is stored under this key.
		 */
		public static boolean isAutoNextOff(Context context) {
			return getPreferences(context).getBoolean("KEY_AUTO_NEXT_OFF", false);
		}

		public static boolean isFirstUserCheck(Context context) {
			return getPreferences(context).getBoolean("KEY_FIRST_USER_CHECK", false);
		}

		public static void setFirstUserCheck(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_FIRST_USER_CHECK", value);
			spe.commit();
		}

		/**
		 * Defaults to true until a false value is written.
		 */
		public static boolean isVideoScrollTutorialShown(Context context) {
			return getPreferences(context).getBoolean("KEY_SHOW_VIDEO_SCROLL_TUTO", true);
		}

		public static void setVideoScrollTutorialShown(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_SHOW_VIDEO_SCROLL_TUTO", value);
			spe.commit();
		}

		public static void setVideoBestTitle(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_VIDEO_BEST_TITLE", value);
			spe.commit();
		}

		/**
		 * Falls back to the literal "BEST" when no title is stored.
		 */
		public static String getVideoBestTitle(Context context) {
			return getPreferences(context).getString("KEY_VIDEO_BEST_TITLE", "BEST");
		}

		public static void setIdolOfficialLastCreated(Context context, String officialIdx, String createdAt) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_IDOL_OFFICIAL_LAST_CREATED" + officialIdx, createdAt);
			spe.commit();
		}

		public static String getIdolOfficialLastCreated(Context context, String officialIdx) {
			return getPreferences(context).getString("KEY_IDOL_OFFICIAL_LAST_CREATED" + officialIdx, "");
		}

		public static void setMainBottomCameraBtnTitle(Context context, String tag, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_MAIN_BOTTOM_CAMERA_BTN_TITLE" + tag, value);
			spe.commit();
		}

		public static void setChatRoomLastTime(Context context, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_CHAT_ROOM_LAST_TIME", time);
			spe.commit();
		}

		public static long getChatRoomLastTime(Context context) {
			return getPreferences(context).getLong("KEY_CHAT_ROOM_LAST_TIME", -1);
		}

		/**
		 * One time per user id, with -1 meaning none stored.
		 */
		public static long getLastReadAmazingTime(Context context, String userIdx) {
			return getPreferences(context).getLong("KEY_LAST_READ_AMAZING_TIME"+userIdx, -1);
		}

		public static void setLastReadAmazingTime(Context context, String userIdx, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_READ_AMAZING_TIME"+userIdx, value);
			spe.commit();
		}

		/**
		 * Each topic key gets its own boolean, false by default, so an unknown topic reads as not
		 * subscribed.
		 */
		public static void setSubscribeTopic(Context context, String key, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_SUBSCRIBE_TOPIC"+key, value);
			spe.commit();
		}

		public static boolean isSubscribeTopic(Context context, String key) {
			return getPreferences(context).getBoolean("KEY_SUBSCRIBE_TOPIC"+key, false);
		}

		public static void setNoticeShowType(Context context, String key, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_NOTICE_SHOW_TYPE"+key, value);
			spe.commit();
		}

		public static String getNoticeShowType(Context context, String key) {
			return getPreferences(context).getString("KEY_NOTICE_SHOW_TYPE" + key, "");
		}

		public static void setNoticeShowValue(Context context, String key, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_NOTICE_SHOW_VALUE"+key, value);
			spe.commit();
		}

		/**
		 * Defaults to 0, not -1, so an absent value cannot be told apart from a stored zero.
		 */
		public static long getNoticeShowValue(Context context, String key) {
			return getPreferences(context).getLong("KEY_NOTICE_SHOW_VALUE" + key, 0);
		}

		public static void setNoticeTodayNeverYmd(Context context, String key, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_NOTICE_TODAY_NEVER_YMD"+key, value);
			spe.commit();
		}

		public static String getNoticeTodayNeverYmd(Context context, String key) {
			return getPreferences(context).getString("KEY_NOTICE_TODAY_NEVER_YMD" + key, "");
		}

		/**
		 * Both sticker-button accessors use the literal "KET_STICKER_BUTTON_URL". Changing it in
		 * one accessor only would split the value across two entries.
		 */
		public static void setStickerButtonUrl(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KET_STICKER_BUTTON_URL", value);
			spe.commit();
		}

		public static String getStickerButtonUrl(Context context) {
			return getPreferences(context).getString("KET_STICKER_BUTTON_URL", null);
		}

		/**
		 * Returns -1 from the getter when no date has been stored.
		 */
		public static void setLastStickerButtonDate(Context context, long date) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_STICKER_BUTTON_DATE", date);
			spe.commit();
		}

		public static long getLastStickerButtonDate(Context context) {
			return getPreferences(context).getLong("KEY_LAST_STICKER_BUTTON_DATE", -1);
		}

		public static void setLastSelectArtistName(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_SELECT_ARTIST_NAME", value);
			spe.commit();
		}

		public static String getLastSelectArtistName(Context context) {
			return getPreferences(context).getString("KEY_LAST_SELECT_ARTIST_NAME", null);
		}

		public static void setLastSelectArtistImgUrl(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_SELECT_ARTIST_IMG_URL", value);
			spe.commit();
		}

		public static String getLastSelectArtistImgUrl(Context context) {
			return getPreferences(context).getString("KEY_LAST_SELECT_ARTIST_IMG_URL", null);
		}

		/**
		 * Defaults to false when no guest-mode value has been stored.
		 */
		public static boolean isGuestMode(Context context) {
			return getPreferences(context).getBoolean("KEY_GUEST_MODE", false);
		}

		public static void setGuestMode(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_GUEST_MODE", value);
			spe.commit();
		}

		/**
		 * Starts at 0. Callers increment it by reading the count and writing it back, and nothing
		 * here makes that pair atomic.
		 */
		public static int getGuestModeSwipeCount(Context context) {
			return getPreferences(context).getInt("KEY_GUEST_MODE_SWIPE_COUNT", 0);
		}

		public static void setGuestModeSwipeCount(Context context, int count) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_GUEST_MODE_SWIPE_COUNT", count);
			spe.commit();
		}

		public static void setGuestFavoriteArtistInfos(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_GUEST_FAVORITE_ARTIST_INFOS", value);
			spe.commit();
		}

		/**
		 * Returns an empty string when nothing is stored. Callers that parse the value must handle
		 * the empty case.
		 */
		public static String getGuestFavoriteArtistInfos(Context context) {
			return getPreferences(context).getString("KEY_GUEST_FAVORITE_ARTIST_INFOS", "");
		}

		/**
		 * This is the one flag that resetPreferences carries across a clear.
		 */
		public static boolean isDbCopyComplete(Context context) {
			return getPreferences(context).getBoolean("KEY_DB_COPY_COMPLETE", false);
		}

		public static void setDbCopyComplete(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_DB_COPY_COMPLETE", value);
			spe.commit();
		}

		public static void setLiveForegroundNotiData(Context context, String data) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LIVE_FOREGROUND_NOTI_DATA", data);
			spe.commit();
		}

		/**
		 * Returns null when no data has been stored.
		 */
		public static String getLiveForegroundNotiData(Context context) {
			return getPreferences(context).getString("KEY_LIVE_FOREGROUND_NOTI_DATA", null);
		}

		/**
		 * Returns -1 when no live index has been stored.
		 */
		public static long getLastViewLiveIdx(Context context) {
			return getPreferences(context).getLong("KEY_LAST_VIEW_LIVE_IDX", -1);
		}

		public static void setLastViewLiveIdx(Context context, long liveIdx) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_VIEW_LIVE_IDX", liveIdx);
			spe.commit();
		}

		public static void setLoginIdx(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LOGIN_IDX", value);
			spe.commit();
		}

		public static String getLoginIdx(Context context) {
			return getPreferences(context).getString("KEY_LOGIN_IDX", "");
		}

		public static void setLoginTopImageUrl(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LOGIN_TOP_IMAGEURL", value);
			spe.commit();
		}

		public static String getLoginTopImageUrl(Context context) {
			return getPreferences(context).getString("KEY_LOGIN_TOP_IMAGEURL", "");
		}

		/**
		 * Defaults to false until a true value is written.
		 */
		public static boolean isCreateNotificationChannel(Context context) {
			return getPreferences(context).getBoolean("KEY_CREATE_NOTIFICATION_CHANNEL", false);
		}

		public static void setCreateNotificationChannel(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_CREATE_NOTIFICATION_CHANNEL", value);
			spe.commit();
		}

		public static void setNewCoinVersion(Context context, int version) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_NEW_COIN_VERSION", version);
			spe.commit();
		}

		public static void setTopMenuSize(Context context, long size) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_TOP_MENU_SIZE", size);
			spe.commit();
		}

		/**
		 * Int value per idol id, with -1 when none is stored.
		 */
		public static int getLastAutoBattle(Context context, String idolIdx) {
			return getPreferences(context).getInt("KEY_LAST_AUTO_BATTLE" + idolIdx, -1);
		}

		public static void setLastAutoBattle(Context context, String idolIdx, int value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_LAST_AUTO_BATTLE" + idolIdx, value);
			spe.commit();
		}

		public static String getLastPostLocation(Context context) {
			return getPreferences(context).getString("KEY_LAST_POST_LOCATION", "");
		}

		public static String getLastPostAvatarWearData(Context context) {
			return getPreferences(context).getString("KEY_LAST_POST_AVATAR_WEARDATA", "");
		}

		public static void setLastPostAvatarWearData(Context context, String wearData) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_POST_AVATAR_WEARDATA", wearData);
			spe.commit();
		}

		/**
		 * Picks a per-key default, then lets a stored value override it. For example,
		 * "upload_pic_cnt" with nothing stored returns 7. A key outside the six known ones returns
		 * 0 unless a value is stored.
		 */
		public static int getIdolConfig(Context context, String key) {

			int defaultValue = 0;

			// The equals call is made on the literal, so a null key falls through every branch and
			// keeps the default of 0.
			if ("disc_len".equals(key)) {
				defaultValue = 100;
			} else if ("disc_max_line".equals(key)) {
				defaultValue = 15;
			} else if ("reply_len".equals(key)) {
				defaultValue = 50;
			} else if ("reply_limit_line".equals(key)) {
				defaultValue = 1;
			} else if ("upload_pic_cnt".equals(key)) {
				defaultValue = 7;
			} else if ("upload_mov_cnt".equals(key)) {
				defaultValue = 1;
			}

			// Stored key is "KEY_IDOLCONFIG_" plus the key, for example "KEY_IDOLCONFIG_disc_len".
			// It must be written with setIdolConfig, because getInt throws if the entry holds
			// another type.
			return getPreferences(context).getInt("KEY_IDOLCONFIG_" + key, defaultValue);
		}

		public static void setIdolConfig(Context context, String key, int value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_IDOLCONFIG_" + key, value);
			spe.commit();
		}

		/**
		 * The wrong count and the lock time both default to 0.
		 */
		public static void setCouponWrongCount(Context context, int value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_COUPON_WRONG_COUNT", value);
			spe.commit();
		}

		public static int getCouponWrongCount(Context context) {
			return getPreferences(context).getInt("KEY_COUPON_WRONG_COUNT", 0);
		}

		public static void setCouponWrongLockTime(Context context, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_COUPON_WRONG_LOCK_TIME", value);
			spe.commit();
		}

		/**
		 * Returns 0 when no lock time is stored.
		 */
		public static long getCouponWrongLockTime(Context context) {
			return getPreferences(context).getLong("KEY_COUPON_WRONG_LOCK_TIME", 0);
		}

		/**
		 * Defaults to true until a false value is written.
		 */
		public static boolean isUseSoundControl(Context context) {
			return getPreferences(context).getBoolean("KEY_USE_SOUND_CONTROL", true);
		}

		public static void setUseSoundControl(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_USE_SOUND_CONTROL", value);
			spe.commit();
		}

		public static boolean isUseLogUploadIdolPost(Context context) {
			return getPreferences(context).getBoolean("KEY_USE_LOG_UPLOAD_IDOL_POST", false);
		}

		public static void setUseLogUploadIdolPost(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_USE_LOG_UPLOAD_IDOL_POST", value);
			spe.commit();
		}

		public static void setSpineDownloadData(Context context, String data) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_SPINE_DOWNLOAD_DATA", data);
			spe.commit();
		}

		/**
		 * Returns null when no download data has been stored.
		 */
		public static String getSpineDownloadData(Context context) {
			return getPreferences(context).getString("KEY_SPINE_DOWNLOAD_DATA", null);
		}
		
		/**
		 * Defaults to false until the flag is set.
		 */
		public static boolean isCoinMigration(Context context) {
			return getPreferences(context).getBoolean("KEY_COIN_MIGRATION", false);
		}

		public static void setCoinMigration(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_COIN_MIGRATION", value);
			spe.commit();
		}

		public static void setNotificationPauseTime(Context context, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_NOTIFICATION_PAUSE_TIME", time);
			spe.commit();
		}

		/**
		 * Returns 0 when no pause time is stored, unlike the -1 default of most time getters.
		 */
		public static long getNotificationPauseTime(Context context) {
			return getPreferences(context).getLong("KEY_NOTIFICATION_PAUSE_TIME", 0);
		}

		public static void setLastModifiedAvatarMasterdata(Context context, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_MODIFIED_AVATAR_MASTERDATA", value);
			spe.commit();
		}

		/**
		 * Returns -1 when no value has been stored.
		 */
		public static long getLastModifiedAvatarMasterdata(Context context) {
			return getPreferences(context).getLong("KEY_LAST_MODIFIED_AVATAR_MASTERDATA", -1);
		}

		public static void setNotiDisableAll(Context context, boolean value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putBoolean("KEY_NOTI_DISABLE_ALL", value);
			spe.commit();
		}

		public static void setIdolRoomType(Context context, int roomtype) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_IDOLROOM_TYPE", roomtype);
			spe.commit();
		}

		/**
		 * Returns 0 when no room type is stored.
		 */
		public static int getIdolRoomType(Context context) {
			return getPreferences(context).getInt("KEY_IDOLROOM_TYPE", 0);
		}

		/**
		 * Returns 0 when no id has been stored yet.
		 */
		public static int getLastNotificationId(Context context) {
			return getPreferences(context).getInt("KEY_LAST_NOTIFICATION_ID", 0);
		}

		public static void setLastNotificationId(Context context, int notificationId) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_LAST_NOTIFICATION_ID", notificationId);
			spe.commit();
		}
		
		/**
		 * One entry per channel id, and the getter returns -1 for a channel with no stored time.
		 */
		public static void setLastChatReadTime(Context context, String channelId, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_LAST_CHAT_READ_TIME"+channelId, time);
			spe.commit();
		}

		public static long getLastChatReadTime(Context context, String channelId) {
			return getPreferences(context).getLong("KEY_LAST_CHAT_READ_TIME"+channelId, -1);
		}

		/**
		 * Both battle-index setters use a key suffix, so each key gets its own stored string.
		 */
		public static void setLastBattleIdx(Context context, String key, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_BATTLE_IDX"+key, value);
			spe.commit();
		}

		public static void setLastTodayBattleIdx(Context context, String key, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_TODAY_BATTLE_IDX"+key, value);
			spe.commit();
		}

		public static void setLastPostThanksMsg(Context context, String message) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_LAST_POST_THANKS_MSG", message);
			spe.commit();
		}

		public static String getLastPostThanksMsg(Context context) {
			return getPreferences(context).getString("KEY_LAST_POST_THANKS_MSG", "");
		}

		public static String getIdolBiasArtistIdx(Context context) {
			return getPreferences(context).getString("KEY_IDOL_BIAS_ARTIST_IDX", "");
		}

		public static void setIdolBiasArtistIdx(Context context, String value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_IDOL_BIAS_ARTIST_IDX", value);
			spe.commit();
		}

		/**
		 * The attend count (default 0) and the last attend day (default empty string) are stored
		 * per artist id under separate keys.
		 */
		public static int getIdolAttendCount(Context context, String artistIdx) {
			return getPreferences(context).getInt("KEY_IDOL_ATTEND_COUNT" + artistIdx, 0);
		}

		public static void setIdolAttendCount(Context context, String artistIdx, int count) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_IDOL_ATTEND_COUNT" + artistIdx, count);
			spe.commit();
		}

		public static String getIdolAttendLastDay(Context context, String artistIdx) {
			return getPreferences(context).getString("KEY_IDOL_ATTEND_LAST_DAY" + artistIdx, "");
		}

		public static void setIdolAttendLastDay(Context context, String artistIdx, String day) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_IDOL_ATTEND_LAST_DAY" + artistIdx, day);
			spe.commit();
		}

		/**
		 * Returns 1 when no view type is stored.
		 */
		public static int getLastIdolViewType(Context context) {
			return getPreferences(context).getInt("KEY_LAST_IDOL_VIEW_TYPE", 1);
		}

		public static void setLastIdolViewType(Context context, int viewType) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_LAST_IDOL_VIEW_TYPE", viewType);
			spe.commit();
		}

		/**
		 * Per-idol chat values. The times default to -1, the last message to an empty string, and
		 * the repeat count to 0.
		 */
		public static long getIdolChatPanaltyTime(Context context, String idolIdx) {
			return getPreferences(context).getLong("KEY_IDOL_CHAT_PANALTY_TIME" + idolIdx, -1);
		}

		public static void setIdolChatPanaltyTime(Context context, String idolIdx, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_IDOL_CHAT_PANALTY_TIME" + idolIdx, time);
			spe.commit();
		}

		public static long getIdolChatLastReadTime(Context context, String idolIdx) {
			return getPreferences(context).getLong("KEY_IDOL_CHAT_LAST_READ_TIME" + idolIdx, -1);
		}

		public static void setIdolChatLastReadTime(Context context, String idolIdx, long time) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_IDOL_CHAT_LAST_READ_TIME" + idolIdx, time);
			spe.commit();
		}

		public static String getIdolChatLastSendMsg(Context context, String idolIdx) {
			return getPreferences(context).getString("KEY_IDOL_CHAT_LAST_SEND_MSG" + idolIdx, "");
		}

		public static void setIdolChatLastSendMsg(Context context, String idolIdx, String msg) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putString("KEY_IDOL_CHAT_LAST_SEND_MSG" + idolIdx, msg);
			spe.commit();
		}

		/**
		 * Returns 0 for an idol with no stored count.
		 */
		public static int getIdolChatSameMsgCount(Context context, String idolIdx) {
			return getPreferences(context).getInt("KEY_IDOL_CHAT_SAME_MSG_COUNT" + idolIdx, 0);
		}

		public static void setIdolChatSameMsgCount(Context context, String idolIdx, int count) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putInt("KEY_IDOL_CHAT_SAME_MSG_COUNT" + idolIdx, count);
			spe.commit();
		}

		/**
		 * Works like getIdolConfig but is keyed by the enum. The default values are 60000 for
		 * panalty_time, 3000 for time_limit, 5 for count_limit, 3 for copynpaste_count_limit and
		 * 80 for copynpaste_matching_percent. A null key throws NullPointerException at the first
		 * name() call.
		 */
		public static long getIdolChatConfig(Context context, ChatLimitType key) {
			
			long defaultValue = 0;

			// Each of the five constants has a branch, so the initial 0 applies only to a constant
			// added to the enum without a matching branch.
			if (ChatLimitType.panalty_time.name().equals(key.name())) {
				// 60 * 1000 evaluates to 60000 as an int and is widened to long.
				defaultValue = 60 * 1000;
			} else if (ChatLimitType.time_limit.name().equals(key.name())) {
				defaultValue = 3 * 1000;
			} else if (ChatLimitType.count_limit.name().equals(key.name())) {
				defaultValue = 5;
			} else if (ChatLimitType.copynpaste_count_limit.name().equals(key.name())) {
				defaultValue = 3;
			} else if (ChatLimitType.copynpaste_matching_percent.name().equals(key.name())) {
				defaultValue = 80;
			}

			// The stored value, when present, replaces the default. For example, a stored 10 for
			// count_limit is returned instead of 5, under the key
			// "KEY_IDOL_CHAT_CONFIGcount_limit".
			return getPreferences(context).getLong("KEY_IDOL_CHAT_CONFIG" + key.name(), defaultValue);
		}

		/**
		 * Writes a long so that the getLong call in getIdolChatConfig can read it back. key.name()
		 * throws on a null key before any write happens.
		 */
		public static void setIdolChatConfig(Context context, ChatLimitType key, long value) {
			SharedPreferences.Editor spe = getPreferences(context).edit();
			spe.putLong("KEY_IDOL_CHAT_CONFIG" + key.name(), value);
			spe.commit();
		}
	}
}
