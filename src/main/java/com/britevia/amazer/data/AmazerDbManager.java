/*
 * Wraps one SQLite database file through a nested SQLiteOpenHelper and offers synchronized read
 * and write methods for four tables: recorded videos, their sections, live chat messages and
 * avatar shop items. Every data method reaches the database through ro() or rw(), which open it on
 * first use. On that first open, an older file goes through onUpgrade, which creates the chat and
 * avatar tables if missing and adds newer video and section columns. Most writes run in their own
 * transaction, and reads copy each cursor row, column by column, into ShootVideoInfo,
 * ShootVideoSectionInfo, LiveChatInfo or ShopItemInfo objects. Deleting a video also deletes its
 * rows in the sections table; for incomplete videos it clears the video's directory on disk too.
 */
package com.britevia.amazer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType;
import com.britevia.amazer.ui.fragment.shop.data.PriceType;
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Keeps no cached rows of its own; each query builds new result objects from the cursor, so
 * callers never share them with later reads.
 */
public class AmazerDbManager {

	/**
	 * Shared instance, set by the first createInstnace call and never cleared in this class.
	 */
	private static AmazerDbManager instance = null;

	/**
	 * Log tag for failed queries and for exceptions reported through TraceScope.
	 */
	private final static String TAG = "duks.db";

	/**
	 * Schema version given to SQLiteOpenHelper. A stored file with a lower number triggers
	 * onUpgrade. A higher stored number goes to the helper's default onDowngrade, which throws
	 * because this class does not override it.
	 */
	public final static int DB_VERSION_INT = 106;
	/**
	 * File name the helper opens, and the name isNotExistDB looks for in the app's database list.
	 */
	public final static String DB_NAME = "amazer.db";	

	public final static String DB_TABLE_VIDEO			= "video";
	public final static String DB_TABLE_SECTIONS		= "sections";
	public final static String DB_TABLE_LIVE_CHAT 		= "livechat";
	public final static String DB_TABLE_AVATAR			= "avatar";

	/**
	 * Row key column used by all four tables. For avatar rows the caller supplies it, while live
	 * chat rows get it from AUTOINCREMENT.
	 */
	public final static String DB_RECORD_IDX			= "idx";
	public final static String DB_RECORD_USER_IDX		= "user_idx";
	public final static String DB_RECORD_USER_NAME		= "username";
	public final static String DB_RECORD_USER_FULLNAME	= "fullname";
	public final static String DB_RECORD_USER_PROFILE_IMG	= "profile_img";
	public final static String DB_RECORD_USER_GENDER	= "gender";
	public final static String DB_RECORD_USER_COUNTRY	= "country";
	public final static String DB_RECORD_USER_AVATAR	= "avatar";
	public final static String DB_RECORD_USER_LANG		= "lang";
	public final static String DB_RECORD_USER_TYPE		= "user_type";
	public final static String DB_RECORD_USER_CONNECT_TIME	= "connect_time";
	public final static String DB_RECORD_CHAT_TYPE		= "chat_type";
	public final static String DB_RECORD_CHAT_MESSAGE	= "chat_message";
	public final static String DB_RECORD_TIMESTAMP		= "timestamp";
	public final static String DB_RECORD_COMPLETE		= "complete";
	public final static String DB_RECORD_PATH			= "path";
	public final static String DB_RECORD_THUMBNAIL_PATH = "thumbnail_path";
	public final static String DB_RECORD_CATEGORY_IDX	= "category_idx";
	public final static String DB_RECORD_CATEGORY_NAME	= "category_name";
	public final static String DB_RECORD_MSG			= "msg";
	public final static String DB_RECORD_VIDEO_IDX		= "video_idx";
	public final static String DB_RECORD_DURATION		= "duration";
	/**
	 * Named order_video rather than order, so the ORDER BY clauses built below can name it without
	 * quoting a reserved word.
	 */
	public final static String DB_RECORD_ORDER			= "order_video";	
	public final static String DB_RECORD_SPEED			= "speed";
	public final static String DB_RECORD_INTIME			= "in_time";
	public final static String DB_RECORD_OUTTIME		= "out_time";
	public final static String DB_RECORD_GUIDE_PATH		= "guide_path";	
	public final static String DB_RECORD_AUDIO_IDX		= "audio_idx";	
	public final static String DB_RECORD_AUDIO_PATH		= "audio_path";
	/**
	 * These four columns are added to an existing video table by the ALTER steps in DBUpdate.
	 */
	public final static String DB_RECORD_USER_TAG_DATA	= "user_tag_data";
	public final static String DB_RECORD_AUDIO_STARTTIME= "audio_starttime";
	public final static String DB_RECORD_AUDIO_ENDTIME	= "audio_endtime";
	public final static String DB_RECORD_CAPTURE_TYPE	= "capture_type";

	public final static String DB_RECORD_AUDIO_COVER_PATH = "audio_cover_path";
	public final static String DB_RECORD_LRC_PATH		= "lrc_path";
	public final static String DB_RECORD_DIRPATH		= "dir_path";

	/**
	 * Avatar table columns, used only inside this class.
	 */
	private final String DB_RECORD_TYPE     = "type";
	/**
	 * The stored column name is exactly "defaul", because the CREATE statement uses this constant.
	 * Changing the string would make avatar queries miss the column in files that already exist.
	 */
	private final String DB_RECORD_DEFAULT  = "defaul";
	private final String DB_RECORD_SPINE_FILE  = "spine_file";
	private final String DB_RECORD_SPINE_SKIN  = "spine_skin";
	private final String DB_RECORD_SPINE_KEY   = "spine_key";
	private final String DB_RECORD_THUMBNAIL   = "thumbnail";
	private final String DB_RECORD_SPLIT_IMAGE = "split_image";
	private final String DB_RECORD_VERSION  = "version";


	/**
	 * Used by isNotExistDB to list the app's database files.
	 */
	Context mContext = null;
	private AmazerDbHelper mHelper = null;

	/**
	 * Building the helper does not open the file; that first happens when ro() or rw() is called.
	 */
	public AmazerDbManager(Context context) {
		mContext = context;
		mHelper = new AmazerDbHelper(context);		
	}


	/**
	 * Routes the helper's create and upgrade callbacks to createTables and DBUpdate; it holds no
	 * state beyond the name and version passed to super.
	 */
	private class AmazerDbHelper extends SQLiteOpenHelper {

		public AmazerDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION_INT);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// old version written as major.minor.patch
			int a = oldVersion / 10000;
			int b = oldVersion / 100 % 100;
			int c = oldVersion % 100;
			// Example: a stored version of 105 gives 105/10000=0, 105/100%100=1 and 105%100=5, so
			// DBUpdate receives "0.1.5". The string only reaches the trace call, so every upgrade
			// runs the same steps whatever the old version was.
			String ver = String.format("%d.%d.%d", a,b,c);
			DBUpdate(db, mContext, ver);
		}

	}

	/**
	 * Brings an older file up to the current layout inside one transaction. Each step can run
	 * again without effect: the chat and avatar tables use CREATE TABLE IF NOT EXISTS, and each
	 * ALTER TABLE ADD COLUMN has its own catch. Running it twice therefore leaves the schema
	 * unchanged.
	 */
	private synchronized void DBUpdate(SQLiteDatabase db, Context mContext2, String v) {
		TraceScope scope = TraceScope.enter(v);
		db.beginTransaction();

		StringBuilder sbCreateTableLiveChat = new StringBuilder();		
		sbCreateTableLiveChat.append("CREATE TABLE IF NOT EXISTS ");
		sbCreateTableLiveChat.append(DB_TABLE_LIVE_CHAT);
		sbCreateTableLiveChat.append(" (");
		// AUTOINCREMENT keeps chat ids growing and never reuses ids of deleted rows. This lets
		// getLiveChatInfos page by comparing idx values.
		sbCreateTableLiveChat.append(DB_RECORD_IDX); sbCreateTableLiveChat.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbCreateTableLiveChat.append(DB_RECORD_USER_IDX); sbCreateTableLiveChat.append(" TEXT, ");
		sbCreateTableLiveChat.append(DB_RECORD_USER_NAME); sbCreateTableLiveChat.append(" TEXT, ");		
		sbCreateTableLiveChat.append(DB_RECORD_USER_FULLNAME); sbCreateTableLiveChat.append(" TEXT, ");		
		sbCreateTableLiveChat.append(DB_RECORD_USER_PROFILE_IMG); sbCreateTableLiveChat.append(" TEXT, ");	
		sbCreateTableLiveChat.append(DB_RECORD_USER_GENDER); sbCreateTableLiveChat.append(" TEXT, ");		
		sbCreateTableLiveChat.append(DB_RECORD_USER_COUNTRY); sbCreateTableLiveChat.append(" TEXT, ");	
		sbCreateTableLiveChat.append(DB_RECORD_USER_AVATAR); sbCreateTableLiveChat.append(" TEXT, ");	
		sbCreateTableLiveChat.append(DB_RECORD_USER_LANG); sbCreateTableLiveChat.append(" TEXT, ");
		sbCreateTableLiveChat.append(DB_RECORD_USER_TYPE); sbCreateTableLiveChat.append(" TEXT, ");
		sbCreateTableLiveChat.append(DB_RECORD_USER_CONNECT_TIME); sbCreateTableLiveChat.append(" INTEGER, ");
		sbCreateTableLiveChat.append(DB_RECORD_CHAT_TYPE); sbCreateTableLiveChat.append(" TEXT, ");
		sbCreateTableLiveChat.append(DB_RECORD_CHAT_MESSAGE); sbCreateTableLiveChat.append(" TEXT, ");
		sbCreateTableLiveChat.append(DB_RECORD_TIMESTAMP); sbCreateTableLiveChat.append(" INTEGER);");

		db.execSQL(sbCreateTableLiveChat.toString());

		StringBuilder sbCreateTableAvatarItem = new StringBuilder();
		sbCreateTableAvatarItem.append("CREATE TABLE IF NOT EXISTS ");
		sbCreateTableAvatarItem.append(DB_TABLE_AVATAR);
		sbCreateTableAvatarItem.append(" (");
		// Plain INTEGER PRIMARY KEY: addAvatarShopItemInfo supplies the idx itself, and inserting
		// an idx that already exists fails instead of replacing the row.
		sbCreateTableAvatarItem.append(DB_RECORD_IDX); sbCreateTableAvatarItem.append(" INTEGER PRIMARY KEY, ");
		sbCreateTableAvatarItem.append(DB_RECORD_TYPE); sbCreateTableAvatarItem.append(" TEXT, ");
		sbCreateTableAvatarItem.append(DB_RECORD_DEFAULT); sbCreateTableAvatarItem.append(" INTEGER, ");
		sbCreateTableAvatarItem.append(DB_RECORD_SPINE_FILE); sbCreateTableAvatarItem.append(" TEXT, ");
		sbCreateTableAvatarItem.append(DB_RECORD_SPINE_SKIN); sbCreateTableAvatarItem.append(" TEXT, ");
		sbCreateTableAvatarItem.append(DB_RECORD_SPINE_KEY).append(" TEXT, "); 
		sbCreateTableAvatarItem.append(DB_RECORD_THUMBNAIL).append(" TEXT, "); 
		sbCreateTableAvatarItem.append(DB_RECORD_SPLIT_IMAGE).append(" TEXT, "); 
		sbCreateTableAvatarItem.append(DB_RECORD_VERSION); sbCreateTableAvatarItem.append(" TEXT);");

		db.execSQL(sbCreateTableAvatarItem.toString());

		// columns that already exist make ALTER fail; that is ignored
		try {
			// If the video table itself is absent, this ALTER fails with "no such table" and is
			// swallowed the same way.
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", DB_TABLE_VIDEO, DB_RECORD_USER_TAG_DATA);
			db.execSQL(sql);			
		} catch (Exception e) {
		}

		try {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DB_TABLE_VIDEO, DB_RECORD_AUDIO_STARTTIME);
			db.execSQL(sql);			
		} catch (Exception e) {
		}				

		try {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DB_TABLE_VIDEO, DB_RECORD_AUDIO_ENDTIME);
			db.execSQL(sql);			
		} catch (Exception e) {
		}		

		try {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DB_TABLE_VIDEO, DB_RECORD_CAPTURE_TYPE);
			db.execSQL(sql);			
		} catch (Exception e) {
		}		

		try {
			// Section rows written before these timing columns existed hold NULL in them, which
			// Cursor.getLong reads back as 0.
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DB_TABLE_SECTIONS, DB_RECORD_INTIME);
			db.execSQL(sql);			
		} catch (Exception e) {
		}

		try {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", DB_TABLE_SECTIONS, DB_RECORD_OUTTIME);
			db.execSQL(sql);			
		} catch (Exception e) {
		}

		// Marking success lets endTransaction commit the created tables and added columns together
		// as one unit.
		db.setTransactionSuccessful();
		db.endTransaction();
		TraceScope.exit(scope);
	}


	private synchronized void createTables(SQLiteDatabase db) {
	}


	/**
	 * Both accessors return the helper's cached connection. The first call opens the file and runs
	 * onCreate or onUpgrade if needed, so either accessor can throw when the file cannot be
	 * opened.
	 */
	public synchronized SQLiteDatabase ro() {
		return mHelper.getReadableDatabase();
	}

	/**
	 * The same object comes back on each call, so a transaction begun on one rw() call covers the
	 * insert, update and delete issued through later rw() calls in the same method.
	 */
	public synchronized SQLiteDatabase rw() {
		return mHelper.getWritableDatabase();
	}

	public synchronized void closeDBManager() {
	}

	/**
	 * Returns the existing instance when there is one. Only the first caller's context is kept;
	 * contexts passed on later calls are ignored.
	 */
	public static AmazerDbManager createInstnace(Context context) {

		if (null != instance) {
			return instance;
		}
		instance = new AmazerDbManager(context);
		return instance;
	}


	/**
	 * Checks the app's database list by name instead of opening the file, so calling it never
	 * creates the database. It returns true when no entry equals DB_NAME, including when the list
	 * is empty.
	 */
	public synchronized boolean isNotExistDB() {		

		boolean ret = true;
		String[] strDBList = mContext.databaseList();
		for (String name : strDBList) {
			if (name.equals(DB_NAME)) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public synchronized void deleteAllDB() {
		TraceScope scope = TraceScope.enter();
		TraceScope.exit(scope);
	}

	/**
	 * Removes every row of the named table (null where clause) and returns how many were removed.
	 * Any failure, such as an unknown table name, is logged and yields 0; the table itself stays
	 * in place.
	 */
	public synchronized int deleteTable(String tablename) {
		TraceScope scope = TraceScope.enter("tablename="+tablename);
		int ret = 0;
		try {
			ret = rw().delete(tablename, null, null);				
		} catch (Exception e) {
			TraceScope.exception(e);			
		}
		TraceScope.exit(scope);
		return ret;
	}

	/**
	 * Inserts one avatar row keyed by the item's own idx. The type is stored as its enum name and
	 * the default flag as 1 or 0, so the read methods can convert them back. SQLiteDatabase.insert
	 * signals a failed insert, such as a duplicate idx, by returning -1; that result is discarded
	 * here, so the existing row stays as it was.
	 */
	public synchronized void addAvatarShopItemInfo(ShopItemInfo avatarItem) {
		rw().beginTransaction();

		ContentValues values = new ContentValues();
		values.put(DB_RECORD_IDX, avatarItem.getIdx());
		values.put(DB_RECORD_TYPE, avatarItem.getType().name());
		values.put(DB_RECORD_DEFAULT, (avatarItem.getDefault()==true) ? 1 : 0);
		values.put(DB_RECORD_SPINE_FILE, avatarItem.getSpine_file());
		values.put(DB_RECORD_SPINE_SKIN, avatarItem.getSpine_skin());
		values.put(DB_RECORD_SPINE_KEY, avatarItem.getSpine_key());
		values.put(DB_RECORD_THUMBNAIL, avatarItem.getThumbnail());
		values.put(DB_RECORD_SPLIT_IMAGE, avatarItem.getSplit_image());
		values.put(DB_RECORD_VERSION, avatarItem.getVersion());

		rw().insert(DB_TABLE_AVATAR, null, values);

		rw().setTransactionSuccessful();
		rw().endTransaction();
	}

	/**
	 * Passing -1 reads the whole table instead of one idx. Each row overwrites avatarItem, so with
	 * several matches the result is the cursor's last row, and with no match or a failed query it
	 * is null.
	 */
	public synchronized ShopItemInfo getAvatarShopItemInfo(int itemIdx) {

		ShopItemInfo avatarItem = null;
		Cursor cursor = null;

		String selection;

		if (itemIdx != -1) {
			selection = DB_RECORD_IDX + "=" + itemIdx;
		} else {
			selection = null;
		}

		try {
			cursor = ro().query(DB_TABLE_AVATAR, null, selection, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				avatarItem = new ShopItemInfo();

				avatarItem.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
				// valueOf needs the stored text to match an AvatarItemType constant exactly; any
				// other text throws IllegalArgumentException.
				avatarItem.setType(AvatarItemType.valueOf(cursor.getString(cursor.getColumnIndex(DB_RECORD_TYPE))));
				avatarItem.setDefault((cursor.getInt(cursor.getColumnIndex(DB_RECORD_DEFAULT)) == 1) ? true : false);
				avatarItem.setSpine_file(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_FILE)));
				avatarItem.setSpine_skin(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_SKIN)));
				avatarItem.setSpine_key(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_KEY)));
				avatarItem.setThumbnail(cursor.getString(cursor.getColumnIndex(DB_RECORD_THUMBNAIL)));
				avatarItem.setSplit_image(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPLIT_IMAGE)));
				avatarItem.setVersion(cursor.getString(cursor.getColumnIndex(DB_RECORD_VERSION)));

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return avatarItem;
	}

	/**
	 * Finds a row whose type is the given enum name and whose default flag is 1; the name is
	 * placed in single quotes inside the where clause. As in getAvatarShopItemInfo, the last
	 * matching row wins, and null means none matched.
	 */
	public synchronized ShopItemInfo getAvatarShopItemDefault(AvatarItemType type) {
		ShopItemInfo avatarItem = null;
		Cursor cursor = null;

		String XStype=type.name();
		String selection=DB_RECORD_TYPE+"='"+ XStype+"' and "+ DB_RECORD_DEFAULT+"=1";
		try {
			cursor = ro().query(DB_TABLE_AVATAR, null, selection, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				avatarItem = new ShopItemInfo();
				avatarItem.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
				avatarItem.setType(AvatarItemType.valueOf(cursor.getString(cursor.getColumnIndex(DB_RECORD_TYPE))));
				avatarItem.setDefault((cursor.getInt(cursor.getColumnIndex(DB_RECORD_DEFAULT)) == 1) ? true : false);
				avatarItem.setSpine_file(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_FILE)));
				avatarItem.setSpine_skin(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_SKIN)));
				avatarItem.setSpine_key(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPINE_KEY)));
				avatarItem.setThumbnail(cursor.getString(cursor.getColumnIndex(DB_RECORD_THUMBNAIL)));
				avatarItem.setSplit_image(cursor.getString(cursor.getColumnIndex(DB_RECORD_SPLIT_IMAGE)));
				avatarItem.setVersion(cursor.getString(cursor.getColumnIndex(DB_RECORD_VERSION)));
				// Default items are reported as owned; getAvatarShopItemInfo does not set this
				// flag.
				avatarItem.setOwn(true);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return avatarItem;

	}

	public synchronized ArrayList<ShopItemInfo> getAvatarShopItemListByPriceType(PriceType type) {
		return null;
	}

	/**
	 * Passing -1 gives a null where clause, so it clears the whole avatar table, just as
	 * deleteAllAvatarShopItemInfos does.
	 */
	public synchronized void deleteAvatarShopItemInfo(int itemIdx) {
		rw().beginTransaction();

		String selection;

		if (itemIdx != -1) {
			selection = DB_RECORD_IDX + "=" + itemIdx;
		} else {
			selection = null;
		}

		rw().delete(DB_TABLE_AVATAR, selection, null);

		rw().setTransactionSuccessful();
		rw().endTransaction();
	}

	public synchronized void deleteAllAvatarShopItemInfos() {
		rw().beginTransaction();

		rw().delete(DB_TABLE_AVATAR, null, null);

		rw().setTransactionSuccessful();
		rw().endTransaction();
	}



	/**
	 * Saves a video as an upsert: the update targets the row with the object's idx, and a new row
	 * is inserted only when the update changes 0 rows. idx is never put into values, so an update
	 * keeps the row's key and an insert leaves the key to the table definition. Example: idx 7
	 * already present updates that row, while an idx with no row inserts a new one.
	 */
	public synchronized int addVideo(ShootVideoInfo info) {

		rw().beginTransaction();
		try {

		ContentValues values = new ContentValues();	
		values.put(DB_RECORD_USER_IDX, info.getUser_idx());
		values.put(DB_RECORD_COMPLETE, (info.isComplete()==true) ? 1 : 0);		
		values.put(DB_RECORD_PATH, info.getPath());
		values.put(DB_RECORD_THUMBNAIL_PATH, info.getThumbnail_path());
		values.put(DB_RECORD_CATEGORY_IDX, info.getCategory_idx());
		values.put(DB_RECORD_CATEGORY_NAME, info.getCategory_name());
		values.put(DB_RECORD_MSG, info.getMsg());
		values.put(DB_RECORD_GUIDE_PATH, info.getGuide_path());
		values.put(DB_RECORD_AUDIO_IDX, info.getAudio_idx());
		values.put(DB_RECORD_AUDIO_PATH, info.getAudio_path());
		values.put(DB_RECORD_AUDIO_COVER_PATH, info.getAudio_cover_path());
		values.put(DB_RECORD_LRC_PATH, info.getLrc_path());
		values.put(DB_RECORD_DIRPATH, info.getDir_path());
		// Set on both update and insert, so a saved video becomes the newest row by timestamp; the
		// lookup after the transaction relies on this.
		values.put(DB_RECORD_TIMESTAMP, System.currentTimeMillis());		
		values.put(DB_RECORD_USER_TAG_DATA, info.getUser_tag_data());
		values.put(DB_RECORD_AUDIO_STARTTIME, info.getAudio_starttime());
		values.put(DB_RECORD_AUDIO_ENDTIME, info.getAudio_endtime());
		values.put(DB_RECORD_CAPTURE_TYPE, info.getCapture_type());

		int check = rw().update(DB_TABLE_VIDEO, values, DB_RECORD_IDX+"=?", new String[]{""+info.getIdx()});
		if ( check == 0 ) {
			rw().insertWithOnConflict(DB_TABLE_VIDEO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}

		rw().setTransactionSuccessful();
		} finally {
		rw().endTransaction();
		}

		// Runs after endTransaction, so it reads the committed data. It returns the idx of the
		// newest row by timestamp, which is the row just written unless another row carries an
		// equal or later timestamp.
		ShootVideoInfo lastinfo = getLastVideoInfo();		
		return lastinfo.getIdx();		
	}

	public synchronized ShootVideoInfo getLastVideoInfo() {		
		
		return getLastVideoInfo(-1);		
	}

	/**
	 * The argument is compared with the complete column, not idx: -1 leaves the table unfiltered,
	 * 1 picks the newest completed video and 0 the newest incomplete one. Null is returned when no
	 * row matches or the query fails.
	 */
	public synchronized ShootVideoInfo getLastVideoInfo(int VideoIdx) {
		ShootVideoInfo info = null;
		Cursor cursor = null;
		String selection = null;
		if (VideoIdx != -1) {
			selection = DB_RECORD_COMPLETE+"="+VideoIdx;
		}

		try {
			cursor = ro().query(DB_TABLE_VIDEO, null, selection, null, null, null, DB_RECORD_TIMESTAMP+" desc");				
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}						

		// only the newest row is read
		if (cursor != null && cursor.moveToFirst()) {
			info = new ShootVideoInfo();				
			info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
			info.setUser_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_IDX)));
			info.setComplete((cursor.getInt(cursor.getColumnIndex(DB_RECORD_COMPLETE)) == 1) ? true : false);
			info.setPath(cursor.getString(cursor.getColumnIndex(DB_RECORD_PATH)));
			info.setThumbnail_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_THUMBNAIL_PATH)));
			info.setCategory_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_IDX)));
			info.setCategory_name(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_NAME)));
			info.setMsg(cursor.getString(cursor.getColumnIndex(DB_RECORD_MSG)));
			info.setGuide_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_GUIDE_PATH)));
			info.setAudio_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_IDX)));
			info.setAudio_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_PATH)));
			info.setAudio_cover_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_COVER_PATH)));
			info.setLrc_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_LRC_PATH)));
			info.setDir_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_DIRPATH)));
			info.setTimestamp(cursor.getLong(cursor.getColumnIndex(DB_RECORD_TIMESTAMP)));
			info.setUser_tag_data(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_TAG_DATA)));
			// Rows created before the audio time and capture columns existed hold NULL there and
			// read back as 0.
			info.setAudio_starttime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_STARTTIME)));
			info.setAudio_endtime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_ENDTIME)));
			info.setCapture_type(cursor.getInt(cursor.getColumnIndex(DB_RECORD_CAPTURE_TYPE)));
		}

		if (cursor != null) {
			cursor.close();
		}

		return info;
	}

	public synchronized ArrayList<ShootVideoInfo>  getVideoInfo(){

		return getVideoInfo(null);
	}

	/**
	 * Lists only completed rows (complete=1), newest first; a non-null VideoIdx narrows the result
	 * to that idx through a bound argument. The list is empty, never null, when nothing matches or
	 * the query fails.
	 */
	public synchronized ArrayList<ShootVideoInfo>  getVideoInfo(String VideoIdx){	
		ShootVideoInfo info = null;
		Cursor cursor = null;
		String selection = DB_RECORD_COMPLETE+"=1";
		String[] selectionArgs = null;
		if (VideoIdx != null) {			
			selection = selection + " and "  + DB_RECORD_IDX+"=?";
			selectionArgs = new String[]{VideoIdx};
		}

		try {
			cursor = ro().query(DB_TABLE_VIDEO, null, selection, selectionArgs, null, null, DB_RECORD_TIMESTAMP+" desc");				
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}
		ArrayList<ShootVideoInfo> videos = new ArrayList<ShootVideoInfo>();
		if (cursor != null && cursor.moveToFirst()) {
			do {				
				info = new ShootVideoInfo();				
				info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
				info.setUser_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_IDX)));
				info.setComplete((cursor.getInt(cursor.getColumnIndex(DB_RECORD_COMPLETE)) == 1) ? true : false);
				info.setPath(cursor.getString(cursor.getColumnIndex(DB_RECORD_PATH)));
				info.setThumbnail_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_THUMBNAIL_PATH)));
				info.setCategory_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_IDX)));
				info.setCategory_name(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_NAME)));
				info.setMsg(cursor.getString(cursor.getColumnIndex(DB_RECORD_MSG)));
				info.setGuide_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_GUIDE_PATH)));
				info.setAudio_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_IDX)));
				info.setAudio_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_PATH)));
				info.setAudio_cover_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_COVER_PATH)));
				info.setLrc_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_LRC_PATH)));
				info.setDir_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_DIRPATH)));				
				info.setTimestamp(cursor.getLong(cursor.getColumnIndex(DB_RECORD_TIMESTAMP)));	
				info.setUser_tag_data(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_TAG_DATA)));
				info.setAudio_starttime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_STARTTIME)));
				info.setAudio_endtime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_ENDTIME)));
				info.setCapture_type(cursor.getInt(cursor.getColumnIndex(DB_RECORD_CAPTURE_TYPE)));
				
				videos.add(info);

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return videos;
	}

	/**
	 * Converts the number to text and delegates, so both overloads delete the video row and its
	 * sections the same way.
	 */
	public synchronized void deleteVideo(int idx) {
		deleteVideo(""+idx);
	}

	/**
	 * Although named for all videos, it deletes only incomplete rows (complete=0); completed
	 * videos stay. The rows are read first because their idx and dir_path are needed for cleanup,
	 * and both are gone once the delete commits.
	 */
	public synchronized void deleteVideoAll() {

		ArrayList<ShootVideoInfo> listVideo = new ArrayList<ShootVideoInfo>();		
		{
			ShootVideoInfo info = null;
			Cursor cursor = null;
			String selection =  DB_RECORD_COMPLETE+"=0" ;			

			try {
				cursor = ro().query(DB_TABLE_VIDEO, null, selection, null, null, null, DB_RECORD_TIMESTAMP+" desc");				
			} catch (SQLiteException e) {				
				Log.e(TAG, e.toString());
			}

			if (cursor != null && cursor.moveToFirst()) {
				do {				
					info = new ShootVideoInfo();				
					info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
					info.setUser_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_IDX)));
					info.setComplete((cursor.getInt(cursor.getColumnIndex(DB_RECORD_COMPLETE)) == 1) ? true : false);
					info.setPath(cursor.getString(cursor.getColumnIndex(DB_RECORD_PATH)));
					info.setThumbnail_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_THUMBNAIL_PATH)));
					info.setCategory_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_IDX)));
					info.setCategory_name(cursor.getString(cursor.getColumnIndex(DB_RECORD_CATEGORY_NAME)));
					info.setMsg(cursor.getString(cursor.getColumnIndex(DB_RECORD_MSG)));
					info.setGuide_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_GUIDE_PATH)));
					info.setAudio_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_IDX)));
					info.setAudio_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_PATH)));
					info.setAudio_cover_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_AUDIO_COVER_PATH)));
					info.setLrc_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_LRC_PATH)));
					info.setDir_path(cursor.getString(cursor.getColumnIndex(DB_RECORD_DIRPATH)));					
					info.setTimestamp(cursor.getLong(cursor.getColumnIndex(DB_RECORD_TIMESTAMP)));
					info.setUser_tag_data(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_TAG_DATA)));
					info.setAudio_starttime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_STARTTIME)));
					info.setAudio_endtime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_AUDIO_ENDTIME)));

					info.setCapture_type(cursor.getInt(cursor.getColumnIndex(DB_RECORD_CAPTURE_TYPE)));
					listVideo.add(info);					

				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		}


		// Only the video rows are removed inside this transaction. The section deletes and
		// directory clearing below each run separately, one video at a time.
		rw().beginTransaction();		
		String selection_video = DB_RECORD_COMPLETE + "=0";
		rw().delete(DB_TABLE_VIDEO, selection_video, null);		
		rw().setTransactionSuccessful();
		rw().endTransaction();

		for (ShootVideoInfo shootVideoInfo : listVideo) {
			deleteSectionsAll(""+shootVideoInfo.getIdx());
			try {
				// Errors while clearing are swallowed, so one bad directory does not stop the
				// loop. A null dir_path makes the File constructor throw NullPointerException,
				// which also lands in this catch.
				CommonUtils.clearDirectory(new File(shootVideoInfo.getDir_path()), true);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Deletes the video row with a bound argument, then lets deleteSectionsAll remove its sections
	 * in a second transaction, so the two deletes commit separately.
	 */
	public synchronized void deleteVideo(String idx) {
		String selection_video = DB_RECORD_IDX + "=?";
		rw().beginTransaction();
		rw().delete(DB_TABLE_VIDEO, selection_video, new String[]{String.valueOf(idx)});
		rw().setTransactionSuccessful();
		rw().endTransaction();
		deleteSectionsAll(idx);
	}

	/**
	 * Uses the same update-then-insert upsert as addVideo, keyed by the section's idx, with idx
	 * left out of values.
	 */
	public synchronized int addSectionInfo(ShootVideoSectionInfo info) {
		rw().beginTransaction();
		try {

		ContentValues values = new ContentValues();	
		values.put(DB_RECORD_VIDEO_IDX, info.getVideo_idx());
		values.put(DB_RECORD_ORDER, info.getOrder());
		values.put(DB_RECORD_PATH, info.getPath());
		values.put(DB_RECORD_DURATION, info.getDuration());
		values.put(DB_RECORD_SPEED, info.getSpeed());	
		values.put(DB_RECORD_INTIME, info.getInTime());	
		values.put(DB_RECORD_OUTTIME, info.getOutTime());	

		int check = rw().update(DB_TABLE_SECTIONS, values, DB_RECORD_IDX+"=?", new String[]{""+info.getIdx()});
		if ( check == 0 ) {
			rw().insertWithOnConflict(DB_TABLE_SECTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}

		rw().setTransactionSuccessful();
		} finally {
		rw().endTransaction();
		}

		// Returns the idx of the section with the highest order for this video, which is the one
		// just saved only when its order is the largest. Example: with orders 0, 1 and 2 stored,
		// saving order 3 returns the new row's idx, but re-saving order 1 returns the idx of the
		// order 3 row.
		ShootVideoSectionInfo lastinfo = getLastSectionInfo(info.getVideo_idx());		
		return lastinfo.getIdx();			
	}

	/**
	 * Sorts the video's sections by order, highest first, and reads only the first row. The result
	 * is the section with the highest order, or null when the video has none.
	 */
	public synchronized ShootVideoSectionInfo getLastSectionInfo(int VideoIdx) {		
		ShootVideoSectionInfo info = null;

		Cursor cursor = null;
		String selection = DB_RECORD_VIDEO_IDX+"="+VideoIdx;

		try {
			cursor = ro().query(DB_TABLE_SECTIONS, null, selection, null, null, null, DB_RECORD_ORDER+" desc");				
		} catch (SQLiteException e) {			
			Log.e(TAG, e.toString());
		}						

		if (cursor != null && cursor.moveToFirst()) {
			info = new ShootVideoSectionInfo();				
			info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
			info.setVideo_idx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_VIDEO_IDX)));
			info.setOrder(cursor.getInt(cursor.getColumnIndex(DB_RECORD_ORDER)));
			info.setPath(cursor.getString(cursor.getColumnIndex(DB_RECORD_PATH)));
			info.setDuration(cursor.getLong(cursor.getColumnIndex(DB_RECORD_DURATION)));
			info.setSpeed(cursor.getFloat(cursor.getColumnIndex(DB_RECORD_SPEED)));
			info.setInTime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_INTIME)));
			info.setOutTime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_OUTTIME)));

		}

		if (cursor != null) {
			cursor.close();
		}

		return info;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or for text that is not a whole
	 * number.
	 */
	public synchronized ArrayList<ShootVideoSectionInfo> getSectionInfos(String VideoIdx){
		return getSectionInfos(Integer.parseInt(VideoIdx));		
	}

	/**
	 * Returns the video's sections sorted by order value, lowest first, or an empty list when it
	 * has none or the query fails.
	 */
	public synchronized ArrayList<ShootVideoSectionInfo> getSectionInfos(int VideoIdx) {

		ArrayList<ShootVideoSectionInfo> sections = new ArrayList<ShootVideoSectionInfo>();
		ShootVideoSectionInfo info = null;
		Cursor cursor = null;
		String selection = DB_RECORD_VIDEO_IDX+"="+VideoIdx;		

		try {			
			cursor = ro().query(DB_TABLE_SECTIONS, null, selection, null, null, null, DB_RECORD_ORDER+" asc");

		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				info = new ShootVideoSectionInfo();
				info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
				info.setVideo_idx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_VIDEO_IDX)));
				info.setOrder(cursor.getInt(cursor.getColumnIndex(DB_RECORD_ORDER)));
				info.setPath(cursor.getString(cursor.getColumnIndex(DB_RECORD_PATH)));
				info.setDuration(cursor.getLong(cursor.getColumnIndex(DB_RECORD_DURATION)));
				info.setSpeed(cursor.getFloat(cursor.getColumnIndex(DB_RECORD_SPEED)));
				info.setInTime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_INTIME)));
				info.setOutTime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_OUTTIME)));
				sections.add(info);
			} while(cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return sections;
	}

	/**
	 * Removes one section by its own idx; the remaining sections of the same video keep their
	 * order values, so gaps can appear.
	 */
	public synchronized void deleteSection(int sectionIdx) {

		String selection_section = DB_RECORD_IDX+"="+sectionIdx;
		rw().beginTransaction();		
		rw().delete(DB_TABLE_SECTIONS, selection_section, null);		
		rw().setTransactionSuccessful();
		rw().endTransaction();

	}

	/**
	 * Removes every section whose video_idx equals the given text, which is written into the where
	 * clause unquoted.
	 */
	public synchronized void deleteSectionsAll(String videoIdx) {
		String selection_section = DB_RECORD_VIDEO_IDX+"="+videoIdx;		
		rw().beginTransaction();		
		rw().delete(DB_TABLE_SECTIONS, selection_section, null);		
		rw().setTransactionSuccessful();
		rw().endTransaction();
	}

	/**
	 * Appends one chat message; idx is left out so AUTOINCREMENT assigns the next larger id, which
	 * getLiveChatInfos pages by.
	 */
	public synchronized void addLiveChatInfo(LiveChatInfo info) {
		rw().beginTransaction();

		ContentValues values = new ContentValues();
		values.put(DB_RECORD_USER_IDX, info.getUser_idx());
		values.put(DB_RECORD_USER_NAME, info.getUserName());
		values.put(DB_RECORD_USER_FULLNAME, info.getFullName());
		values.put(DB_RECORD_USER_PROFILE_IMG, info.getProfileImgUrl());
		values.put(DB_RECORD_USER_GENDER, info.getGender());
		values.put(DB_RECORD_USER_COUNTRY, info.getCountry());
		values.put(DB_RECORD_USER_AVATAR, info.getAvatar());
		values.put(DB_RECORD_USER_LANG, info.getLang());
		values.put(DB_RECORD_USER_TYPE, info.getUsertype());
		values.put(DB_RECORD_USER_CONNECT_TIME, info.getConnectTime());
		values.put(DB_RECORD_CHAT_TYPE, info.getChatType());
		values.put(DB_RECORD_CHAT_MESSAGE, info.getChatMessage());
		values.put(DB_RECORD_TIMESTAMP, info.getTimeStamp());

		rw().insert(DB_TABLE_LIVE_CHAT, null, values);

		rw().setTransactionSuccessful();
		rw().endTransaction();
	}

	/**
	 * Pages backwards through chat history. It takes size rows with idx below lastLiveMsgIdx, or
	 * the newest size rows when that is -1, and fetches them newest first so LIMIT keeps the
	 * latest ones; the sort below restores ascending idx. Example: ids 1 to 50, lastLiveMsgIdx 30
	 * and size 10 give 29 down to 20, returned as 20 to 29; passing 20 next fetches 10 to 19.
	 */
	public synchronized ArrayList<LiveChatInfo> getLiveChatInfos(int lastLiveMsgIdx, int size) {

		ArrayList<LiveChatInfo> results = new ArrayList<LiveChatInfo>();
		Cursor cursor = null;

		String selection;

		if (lastLiveMsgIdx != -1) {
			selection = DB_RECORD_IDX + "<" + lastLiveMsgIdx;
		} else {
			selection = null;
		}

		try {
			// size becomes the LIMIT text: 0 returns no rows, and SQLite treats a negative limit
			// as no limit.
			cursor = ro().query(DB_TABLE_LIVE_CHAT, null, selection, null, null, null, DB_RECORD_IDX + " desc", "" + size);
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				LiveChatInfo info = new LiveChatInfo();

				info.setIdx(cursor.getInt(cursor.getColumnIndex(DB_RECORD_IDX)));
				info.setUser_idx(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_IDX)));
				info.setUserName(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_NAME)));
				info.setFullName(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_FULLNAME)));
				info.setProfileImgUrl(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_PROFILE_IMG)));
				info.setGender(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_GENDER)));
				info.setCountry(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_COUNTRY)));
				info.setAvatar(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_AVATAR)));
				info.setLang(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_LANG)));
				info.setUsertype(cursor.getString(cursor.getColumnIndex(DB_RECORD_USER_TYPE)));
				info.setConnectTime(cursor.getLong(cursor.getColumnIndex(DB_RECORD_USER_CONNECT_TIME)));
				info.setChatType(cursor.getString(cursor.getColumnIndex(DB_RECORD_CHAT_TYPE)));
				info.setChatMessage(cursor.getString(cursor.getColumnIndex(DB_RECORD_CHAT_MESSAGE)));
				info.setTimeStamp(cursor.getLong(cursor.getColumnIndex(DB_RECORD_TIMESTAMP)));

				results.add(info);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		// sort --
		if (results.size() > 0) {
			Collections.sort(results, mLiveChatComparator);
		}

		return results;
	}

	public synchronized void deleteLiveChatInfos() {
		rw().beginTransaction();
		rw().delete(DB_TABLE_LIVE_CHAT, null, null);
		rw().setTransactionSuccessful();
		rw().endTransaction();
	}

	/**
	 * Compares idx values directly instead of subtracting them, so the result cannot overflow into
	 * the wrong sign; equal ids give 0.
	 */
	private Comparator<LiveChatInfo> mLiveChatComparator = new Comparator<LiveChatInfo>() {

		@Override
		public int compare(LiveChatInfo left, LiveChatInfo right) {

			return (left.getIdx() < right.getIdx()) ? -1 : (left.getIdx() == right.getIdx()) ? 0 : 1;
		}
	};

	/**
	 * Timing helper whose factory methods return null, so the enter and exit calls elsewhere in
	 * this class cost nothing and log nothing. exception is the only member that writes to the
	 * log.
	 */
	private static class TraceScope {
		private String msg_;
		/**
		 * Start time in milliseconds since the epoch, taken in the constructor.
		 */
		private long time_;

		private TraceScope(String msg) {
			msg_ = msg;
			time_ = new Date().getTime();

			// trace message is built but not logged
			new StringBuilder().append(" >>> ").append(msg_);
		}

		private void close() {
			// Elapsed time is the difference between now and time_, in milliseconds.
			long time2 = new Date().getTime();

			new StringBuilder().append(" <<< ").append(msg_).append(" (").append(time2 - time_).append(") elapsed");
		}

		/**
		 * Logs at error level under the outer TAG; deleteTable routes its failures here.
		 */
		public static void exception(Throwable e) {
			Log.e(TAG, "Exception: " + e);
		}

		// tracing is off: no scope is created
		public static TraceScope enter(String msg) {
			return null;
		}

		public static TraceScope enter() {
			return null;
		}

		/**
		 * Accepts the null that enter returns and does nothing with it.
		 */
		public static void exit(TraceScope scope) {
		}

	}

}
