/*
 * Uploads a local image file as an "image/jpeg" part to one of two endpoints and parses the
 * server's reply into a PictureBean. The two upload methods differ only in the target URL, and
 * both get their client from NetworkClient with the same content type and the value 18000000. The
 * handler receives the raw JSON, which the caller can pass to parsePicture.
 */
package com.mz.platform.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class PictureApi {

    /**
     * 上传图片文件，文件不存在时返回 null
     */
    public static String uploadPicture(Context context, String filePath,
            ApiHandler<JSONObject> handler) {
        File file = new File(filePath);
        RequestParams elems = new RequestParams();
        try {
            // The part is added under an empty name; if the file is missing, no request is sent
            // and the handler is never called.
            elems.put("", file, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Returns whatever NetworkClient.post returns for this upload.
        return NetworkClient.getInstance(context, "image/jpeg", 18000000).post(ApiUrls.UPLOAD_PICTURE,
                elems, handler);
    }
    
    /**
     * 上传图片文件到另一接口，文件不存在时返回 null
     */
    public static String uploadPictureAlt(Context context, String filePath,
            ApiHandler<JSONObject> handler) {
        File file = new File(filePath);
        RequestParams elems = new RequestParams();
        try {
            elems.put("", file, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Same as uploadPicture, except that the target is UPLOAD_PICTURE_ALT.
        return NetworkClient.getInstance(context, "image/jpeg", 18000000).post(ApiUrls.UPLOAD_PICTURE_ALT,
                elems, handler);
    }

    public static PictureBean parsePicture(String jsonStr) {
        // Starts from an empty bean, so the result is never null; a parse failure or a missing
        // Data gives a bean whose PicId and PicUrl are null.
        PictureBean bean = new PictureBean();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseResponseBean<PictureBean>>() {
            }.getType();
            BaseResponseBean<PictureBean> pictureResult = gson.fromJson(jsonStr, type);
            if (pictureResult != null && pictureResult.Data != null) {
                bean = pictureResult.Data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
