/*
 * Stores search history in the SQLite table SearchRecordTable, one row per user id, record name
 * and type, each with a timestamp. Signed-in rows use the session's UserName; otherwise the id
 * comes from the preference "user_name" and is cached in the static currentUserId. saveRecord
 * deletes any matching row and then inserts a fresh one, so a repeated search moves to the newest
 * spot. loadRecords reads newest first, filters by user and type, keeps four and deletes the rest
 * through deleteRecords. For anonymous users, deleteRecords uses the currentUserId that one of the
 * other two methods set.
 */
package com.mz.mall.main.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mz.mall.config.AppState;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.database.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：保存历史记录管理类
 */
public class SearchRecordManager {
	/**
	 * Shared across all calls; it stays null until saveRecord or loadRecords assigns it.
	 */
	private static String currentUserId;
	private static String userNameKey = "user_name";
	private static String anonymousUserId = "anonymous_user";

	/**
	 * 描述:保存历史记录，如果已存在该纪录，则更新时间到最新
	 */
	public static void saveRecord(Context context, String recordName, int type) {
		// Empty or null names are never stored.
		if (TextUtils.isEmpty(recordName)) {
			return;
		}

		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		// The delete and the insert share one transaction. If the insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back the delete as well.
		try {
			db.beginTransaction();

			//先删除已存在的历史纪录--type为另外一种不删除
			if (AppState.UserSession == null) {
				// On the first anonymous save in a process, the id is set to anonymous_user and
				// written to preferences; later saves read the stored id with that same default.
				if (currentUserId == null) {
					currentUserId = anonymousUserId;
					savePreference(userNameKey, context, currentUserId);
				} else {
					currentUserId = PreferenceStore.getInstance(context).getString(userNameKey, anonymousUserId);
				}
				db.delete("SearchRecordTable", "UserId=? AND RecordName=? AND Type=?", new String[] {
						currentUserId, recordName, String.valueOf(type) });
			} else {
				db.delete("SearchRecordTable", "UserId=? AND RecordName=? AND Type=?", new String[] {
						AppState.UserSession.UserName, recordName, String.valueOf(type) });
			}

			//插入新的历史纪录
			long time = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			if (AppState.UserSession == null) {
				if (currentUserId == null) {
					currentUserId = anonymousUserId;
					savePreference(userNameKey, context, currentUserId);
				} else {
					currentUserId = PreferenceStore.getInstance(context).getString(userNameKey, anonymousUserId);
				}

				values.put("UserId", currentUserId);
			} else {
				values.put("UserId", AppState.UserSession.UserName);
			}

			values.put("RecordName", recordName);
			values.put("Time", time);
			values.put("Type", type);

			db.insert("SearchRecordTable", null, values);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static void savePreference(String key, Context context, String value) {
		PreferenceStore.getInstance(context).putString(key, value);
	}

	/**
	 * 描述:获取历史记录，小于四条全部显示，大余四条显示最新的四条
	 */
	public static List<SearchItemBean> loadRecords(Context context, int type) {
		Cursor cursor = null;
		List<SearchItemBean> historyList = new ArrayList<SearchItemBean>();
		try {
			// All rows are read and then filtered in code rather than with a WHERE clause; user
			// ids are matched ignoring case.
			String sql = "select * from SearchRecordTable order by Time desc";
			cursor = AppDatabaseHelper.getInstance(context).rawQuery2(sql);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					String userId = cursor.getString(cursor.getColumnIndex("UserId"));

					int itemtype = cursor.getInt(cursor.getColumnIndex("Type"));
					//登陆
					if (AppState.UserSession != null) {
						if (AppState.UserSession.UserName.equalsIgnoreCase(userId) && itemtype == type) {
							SearchItemBean item = new SearchItemBean();
							item.Name = cursor.getString(cursor.getColumnIndex("RecordName"));
							historyList.add(item);
						}
					} else {
						// Anonymous lookups use the stored id and fall back to the literal
						// "userId" when none is stored.
						currentUserId = PreferenceStore.getInstance(context).getString(userNameKey, "userId");
						if (currentUserId.equalsIgnoreCase(userId) && itemtype == type) {
							SearchItemBean item = new SearchItemBean();
							item.Name = cursor.getString(cursor.getColumnIndex("RecordName"));
							historyList.add(item);
						}
					}

					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Keeps the newest four. With six matches, the two oldest names, at indices 4 and 5, go
		// into the array, are cut from the list and are deleted from the table for this user and
		// type.
		if (historyList.size() > 4) {
			int size = historyList.size() - 4;
			String[] array = new String[size];
			for (int i = 4; i < historyList.size(); i++) {
				array[i - 4] = historyList.get(i).Name;
			}
			historyList.subList(4, historyList.size()).clear();
			deleteRecords(array, context, type);
		}
		return historyList;
	}

	public static void deleteRecords(String[] recordNames, Context context, int type) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
		try {
			db.beginTransaction();
			// All names are removed in one transaction, so an exception partway through leaves
			// every row in place.
			for (int i = 0; i < recordNames.length; i++) {
				if (AppState.UserSession == null) {
					db.delete("SearchRecordTable", "UserId=? AND RecordName=? AND Type=?", new String[] {
							currentUserId, recordNames[i], String.valueOf(type) });
				} else {
					db.delete("SearchRecordTable", "UserId=? AND RecordName=? AND Type=?", new String[] {
							AppState.UserSession.UserName, recordNames[i], String.valueOf(type) });
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

}
