/*
 * Stores and reads a per-user address history in the HistoryLocationTable database table, keyed by
 * the userName value from PreferenceStore. saveLocations keeps only entries with PutRegionalType
 * 1. For each one it removes any existing row with the same DetailAddress for that user and
 * inserts the entry again with a new time, all in one transaction. loadLocations and hasLocations
 * read back the rows whose UserName matches.
 */
package com.mz.platform.common.area;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.database.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史地址管理
 */
public class HistoryLocationStore {

    /**
     * 保存多个历史地址
     *
     * @param context
     * @param mDatas
     */
    public static void saveLocations(Context context, List<AreaBean> mDatas) {
        // Nothing is written for an empty list or when no user name is stored, so history is never
        // saved without a user.
        if (mDatas == null || mDatas.size() == 0)
            return;
        String userName = PreferenceStore.getInstance(context).getString("userName", "");
        if (TextUtils.isEmpty(userName))
            return;
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < mDatas.size(); i++) {
                AreaBean item = mDatas.get(i);
                // Only entries with PutRegionalType 1 count as history rows; the others are
                // skipped in both passes.
                if (item.PutRegionalType == 1) {
                    // 惟一性判断，如果已存在，需要删除后再重新添加，这样以实现改变其更新时间
                    db.delete("HistoryLocationTable", "DetailAddress=? AND UserName=?", new String[]{item.DetailAddress, userName});
                }
            }
            // Every delete runs before any insert, and all inserted rows share this one time
            // value.
            long time = System.currentTimeMillis();
            for (int i = 0; i < mDatas.size(); i++) {
                AreaBean item = mDatas.get(i);
                if (item.PutRegionalType == 1) {
                    ContentValues values = new ContentValues();
                    values.put("UserName", userName);
                    values.put("Province", item.Province);
                    values.put("City", item.City);
                    values.put("District", item.District);
                    values.put("ProvinceId", item.ProvinceId);
                    values.put("CityId", item.CityId);
                    values.put("DistrictId", item.DistrictId);
                    values.put("LocationType", item.LocationType);
                    values.put("Lng", item.Lng);
                    values.put("Lat", item.Lat);
                    values.put("DetailAddress", item.DetailAddress);
                    values.put("PutRegionalType", item.PutRegionalType);
                    values.put("Time", time);
                    db.insert("HistoryLocationTable", null, values);
                }
            }
            // Marks the transaction for commit. If any step throws, endTransaction in the finally
            // block rolls back both the deletes and the inserts.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static List<AreaBean> loadLocations(Context context) {
        // Stays null when there are no rows or reading fails, so callers must handle null as well
        // as a list.
        List<AreaBean> items = null;
        try {
            String userName = PreferenceStore.getInstance(context).getString("userName", "");
            List<ContentValues> rows = AppDatabaseHelper.getInstance(context).findRowsByColumn(
                    "HistoryLocationTable", userName, "UserName");
            if (rows != null && rows.size() != 0) {
                items = new ArrayList<AreaBean>();
                for (int i = 0; i < rows.size(); i++) {
                    AreaBean b = new AreaBean();
                    ContentValues values = rows.get(i);
                    // Columns are read by name, using the same names that saveLocations writes.
                    b.Province = values.getAsString("Province");
                    b.City = values.getAsString("City");
                    b.District = values.getAsString("District");
                    b.ProvinceId = values.getAsInteger("ProvinceId");
                    b.CityId = values.getAsInteger("CityId");
                    b.DistrictId = values.getAsInteger("DistrictId");
                    b.LocationType = values.getAsInteger("LocationType");
                    b.Lng = values.getAsDouble("Lng");
                    b.Lat = values.getAsDouble("Lat");
                    b.DetailAddress = values.getAsString("DetailAddress");
                    b.PutRegionalType = values.getAsInteger("PutRegionalType");
                    items.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public static boolean hasLocations(Context context) {
        // Returns false for a missing user name before touching the database.
        String userName = PreferenceStore.getInstance(context).getString("userName", "");
        if (TextUtils.isEmpty(userName))
            return false;
        List<ContentValues> rows = AppDatabaseHelper.getInstance(context).findRowsByColumn(
                "HistoryLocationTable", userName, "UserName");
        if (rows == null || rows.size() == 0)
            return false;
        return true;
    }

}
