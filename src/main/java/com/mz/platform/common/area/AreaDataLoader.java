/*
 * Keeps a local copy of the province, city and district tree in the AreaTable database table and
 * reads it back one level at a time. fetchAreas requests the full list from the area endpoint, and
 * parseAreas turns the JSON response into BaiduAreaBean objects. saveAreas then replaces the
 * table's contents with them, stamped with one shared time, and loadChildAreas later queries rows
 * by parent id, sorted by Spell. Each method catches and prints its own exceptions, so callers get
 * an empty list or nothing instead of an error.
 */
package com.mz.platform.common.area;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 省市区的缓存管理
 */
public class AreaDataLoader {

    /**
     * 加载自己的所有子地址
     *
     * @param context
     * @param filterId
     * @return
     */
    public static List<BaiduAreaBean> loadChildAreas(Context context, int filterId) {
        // Returned even when the query fails, so the caller gets a non-null list that is empty
        // when nothing matched or an error occurred.
        List<BaiduAreaBean> items = new ArrayList<BaiduAreaBean>();
        BaiduAreaBean item = null;
        try {
            Cursor cursor = null;
            // Selects the direct children of filterId, ordered by Spell so that rows with the same
            // initial letter sit together.
            String statement = "select * from AreaTable where ParentId=" + filterId + " order by Spell";
            cursor = AppDatabaseHelper.getInstance(context).rawQuery2(statement);
            // moveToFirst returns false for an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    item = new BaiduAreaBean();
                    // Columns are looked up by name, so reading does not depend on the table's
                    // column order.
                    item.Level = cursor.getInt(cursor.getColumnIndex("Level"));
                    item.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    item.ParentId = cursor.getInt(cursor.getColumnIndex("ParentId"));
                    item.RegionId = cursor.getInt(cursor.getColumnIndex("RegionId"));
                    item.Spell = cursor.getString(cursor.getColumnIndex("Spell"));
                    item.Time = cursor.getLong(cursor.getColumnIndex("Time"));
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 保存数据
     *
     * @param mDatas
     */
    public static void saveAreas(Context context, List<BaiduAreaBean> mDatas) {
        if (mDatas == null)
            return;
        List<ContentValues> images = new ArrayList<ContentValues>();
        try {
            // Old rows are wiped only when there is new data, so an empty download leaves the
            // existing cache in place.
            if (mDatas.size() != 0)
                AppDatabaseHelper.getInstance(context).deleteAll("AreaTable");
            // One timestamp, taken before the loop, gives every row of this batch the same Time
            // value.
            long time = System.currentTimeMillis();
            for (int i = 0; i < mDatas.size(); i++) {
                BaiduAreaBean item = mDatas.get(i);
                ContentValues values = new ContentValues();
                values.put("Level", item.Level);
                values.put("Name", item.Name);
                values.put("ParentId", item.ParentId);
                values.put("RegionId", item.RegionId);
                values.put("Spell", item.Spell);
                values.put("Time", time);
                images.add(values);
            }
            AppDatabaseHelper.getInstance(context).insertAll("AreaTable", images);
            // After a successful insert the caller's list is cleared, so the list passed in is
            // empty on return.
            mDatas.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析省市区
     *
     * @param json
     * @return
     */
    public static List<BaiduAreaBean> parseAreas(String json) {
        BaseResponseBean<List<BaiduAreaBean>> mBean = null;
        List<BaiduAreaBean> mDatas = new ArrayList<BaiduAreaBean>();
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the generic type BaseResponseBean<List<BaiduAreaBean>> at
            // runtime so Gson can build the nested list. A response with a null or missing Data
            // leaves the empty list in place.
            mBean = gson.fromJson(
                    json,
                    new TypeToken<BaseResponseBean<List<BaiduAreaBean>>>() {
                    }.getType());
            if (mBean != null && mBean.Data != null)
                mDatas = mBean.Data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDatas;
    }

    /**
     * 请求所有地址，直接保存在数据库里面
     *
     * @param context
     */
    public static void fetchAreas(final Context context) {
        // doInBackground only starts the request and returns true. Parsing and saving happen in
        // the handler's onSuccess.
        AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                NetworkClient.getInstance(context).get(ApiUrls.AREA_LIST_URL,
                        new ApiHandler<JSONObject>(context) {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // The JSON object is turned back into text so that parseAreas can
                                // decode it with Gson.
                                List<BaiduAreaBean> areas = parseAreas(data.toString());
                                saveAreas(context, areas);
                            }

                            // This handler does nothing on error, so saveAreas is not called and
                            // the cached rows stay as they were.
                            @Override
                            public void onError2(int statusCode, String error) {
                            }
                        });
                return true;
            }

        };

        task.execute(0);
    }

}
