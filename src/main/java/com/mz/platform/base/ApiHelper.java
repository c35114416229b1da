/*
 * Static helpers for server responses, input checks and a few network actions. Error bodies are
 * parsed with Gson or JSONObject into a description or a code, with a resource string or -1 as the
 * fallback. The parse helpers unwrap the Data field of a BaseResponseBean. The share flows request
 * share data by key and show a progress dialog on the calling BaseActivity until the ApiHandler
 * answers, then pass a filled PropertyBean to ShareUtil. locateAndReport runs a location client
 * until it gets a nonzero fix, stores it in AppState and preferences, then calls fetchAreaCode,
 * which sets AppState.areaCode.
 */
package com.mz.platform.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.main.home.ContentItemBean;
import com.mz.mall.main.home.ContentParamsBean;
import com.mz.platform.common.banner.CommonBannerBean;
import com.mz.platform.common.consts.ShareRequestParamsBean;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.Logger;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.download.ResponseCallback;
import com.mz.platform.util.sharesdk.PropertyBean;
import com.mz.platform.util.sharesdk.ShareCallback;
import com.mz.platform.util.sharesdk.ShareCallback2;
import com.mz.platform.util.sharesdk.ShareDataBean;
import com.mz.platform.util.sharesdk.ShareUtil;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * API辅助类
 */
public class ApiHelper {

    /**
     * fetchAndShareByKey and requestShareProduct attach no ShareCallback when the key passed in is
     * this same String reference; a ShareCallback2 is attached either way.
     */
    public static String defaultShareKey = "2bfd666d42f789aa30ad1480d903519d";
    public static String signKeyC = "778637eb40acf5aa710871323b105aae";
    public static String signKeyD = "e0771ccec183bdbc3c34f579b44ff4e2";
    public static String signKeyE = "654e2d8b99220e0429dcf5182ed92410";
    public static String signKeyF = "d2d6086318c95f0230baa99209aa0719";
    public static String signKeyG = "72288c770506b77c64f7869b5ab9cf60";
    public static String signKeyH = "70db9850bf506eca140306284c615675";
    public static String signKeyI = "dba702d14bcb1c4eb474d839ca0dde06";
    public static String signKeyJ = "b480a92848c9639e1d40323c9ded5a61";

    /**
     * 获取ErrorType的错误描述
     */
    public static String getErrorDesc(JSONObject obj) {
        // Delegates through the object's JSON text, so obj must not be null.
        return getErrorDesc(obj.toString());
    }

    /**
     * 获取ErrorType的错误描述
     */
    public static String getErrorDesc(String errorStr) {
        // This resource message is returned when the text is empty, fails to parse, parses to
        // null, or lacks both a positive Code and a nonempty Desc.
        String str = ResUtil.getString(R.string.a8);
        if (!TextUtils.isEmpty(errorStr)) {
            try {
                // 解析code
                Type type = new TypeToken<BaseResponseBean<Object>>() {
                }.getType();

                // Example: {"Code":3,"Desc":"busy"} returns "busy", while {"Code":0,"Desc":"busy"}
                // keeps the resource message because Code must be above 0. A null bean throws on
                // the next line, and that exception is caught below.
                BaseResponseBean<Object> bean = new Gson().fromJson(errorStr.toString(), type);
                if (!TextUtils.isEmpty(bean.Desc) && bean.Code > 0) {
                    str = bean.Desc;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 获取ErrorType的错误码
     */
    public static int getErrorCode(JSONObject obj) {
        // Delegates through the object's JSON text, so obj must not be null.
        return getErrorCode(obj.toString());
    }

    /**
     * 获取ErrorType的错误码
     */
    public static int getErrorCode(String str) {
        // -1 means empty or null input, or text that is not a JSON object. -100 means a valid
        // object whose Code is missing or not numeric. A numeric string such as "5" is coerced by
        // optInt to 5.
        int code = -1;
        if (!TextUtils.isEmpty(str)) {
            try {
                code = new JSONObject(str).optInt("Code", -100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * 验证手机号
     */
    public static boolean isValidPhone(String phone) {
        // Matches exactly eleven digits: a leading 1, then 3, 4, 5, 7 or 8, then nine more. For
        // example 13000000000 matches and 12000000000 does not. A null phone throws.
        String regExp = "^1[34578]\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 验证座机号和手机号长度
     */
    public static boolean isValidLength(String phone) {
        // Only the character count is checked, not whether the characters are digits. Lengths 7,
        // 8, 10, 11 and 12 pass, so 9 fails. A null phone throws.
        int len = phone.length();
        if (len == 7 || len == 8 || len == 10 || len == 11 || len == 12) {
            return true;
        }
        return false;
    }

    /**
     * 验证手机号长度
     */
    public static boolean isElevenDigits(String phone) {
        // Checks only the length, so "abcdefghijk" returns true. Use isValidPhone to check the
        // format.
        int len = phone.length();
        if (len == 11) {
            return true;
        }
        return false;
    }

    /**
     * 验证邮箱
     */
    public static boolean isValidEmail(String email) {
        String regExp = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|"
                + "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 图片上传
     */
    public static String uploadImage(Context context, String imgPath, ResponseCallback<File> callback) {
        // Returns whatever NetworkClient.download returns, unchanged. The upload URL, the path and
        // a true flag are passed straight through.
        return NetworkClient.getInstance(context).download(ApiUrls.UPLOAD_IMAGE, imgPath, true, callback);
    }

    /**
     * 发送验证码
     */
    public static String sendSmsCode(Context context, String phoneNum, String captchaCode, int type, int smsType,
                                     ApiHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        // Phone is left out when null or empty. Type, CaptchaCode and SmsType are always sent,
        // CaptchaCode even when null.
        if (!TextUtils.isEmpty(phoneNum))
            params.put("Phone", phoneNum);
        params.put("Type", type);
        params.put("CaptchaCode", captchaCode);
        params.put("SmsType", smsType);
        return NetworkClient.getInstance(context).get(ApiUrls.SEND_SMS_CODE, params, handler);
    }

    /**
     * 发送验证码
     *
     * @param sendModel 发送模式，大于0时才传入
     */
    public static String sendSmsCodeWithModel(Context context, String phoneNum, String captchaCode, int type,
                                              int smsType, int sendModel, ApiHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(phoneNum))
            params.put("Phone", phoneNum);
        params.put("Type", type);
        params.put("CaptchaCode", captchaCode);
        params.put("SmsType", smsType);
        // A sendModel of 0 or below leaves SendModel out, which makes the request identical to
        // sendSmsCode.
        if (sendModel > 0)
            params.put("SendModel", sendModel);
        return NetworkClient.getInstance(context).get(ApiUrls.SEND_SMS_CODE, params, handler);
    }

    /**
     * 分享到微信朋友圈
     */
    public static void shareToWechatMoments(Context context, PropertyBean info, PlatformActionListener listener) {
        // A non-Activity context is ignored without notice: nothing is shared and the listener is
        // never called.
        if (context instanceof Activity) {
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.title = info.Title;
            sp.text = info.Content;
            sp.url = info.ClickUrl;
            sp.imageUrl = info.PictureUrl;
            // 网页分享
            sp.shareType = 4;
            Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
            // The listener is set before share() so that it receives this share's result.
            weixin.setPlatformActionListener(listener);
            weixin.share(sp);
        }
    }

    /**
     * 获取分享数据然后分享
     */
    public static synchronized void shareByKey(Context context, String key) {
        // A null shareTypes list makes fetchAndShareByKey use ShareUtil's default share call
        // instead of a platform list.
        if (context instanceof Activity) {
            fetchAndShareByKey(context, key, null);
        }
    }

    /**
     * 获取分享数据然后按指定平台分享
     */
    public static void shareByKeyAndIds(Context context, String key, ArrayList<Integer> shareTypes) {
        // Same flow as shareByKey, but not synchronized. A non-empty shareTypes list restricts the
        // platforms offered.
        if (context instanceof Activity) {
            fetchAndShareByKey(context, key, shareTypes);
        }
    }

    /**
     * 获取产品分享数据然后分享
     */
    public static synchronized void shareProductByType(Context context, String key, int shareType,
                                                       ShareRequestParamsBean shareParamsBean) {
        // The later code casts context to BaseActivity for the progress dialog, so the instanceof
        // Activity check alone does not make that cast succeed.
        if (context instanceof Activity) {
            requestShareProduct(context, key, shareType, shareParamsBean);
        }
    }

    /**
     * 请求产品分享接口
     */
    public static void requestShareProduct(final Context context, final String key, int shareType,
                                           ShareRequestParamsBean shareParamsBean) {
        // 拼装参数
        RequestParams params = new RequestParams();
        params.put("key", key);
        // Types 1002 and 1004 send product_code. Type 1003 sends the same product_code value under
        // the name product_id, plus advert_id. Any other type sends only key, and shareParamsBean
        // is not read, so it may be null in that case.
        switch (shareType) {
            case 1002:
                params.put("product_code", shareParamsBean.product_code);
                break;
            case 1003:
                params.put("product_id", shareParamsBean.product_code);
                params.put("advert_id", shareParamsBean.advert_id);
                break;
            case 1004:
                params.put("product_code", shareParamsBean.product_code);
                break;
            default:
                break;
        }
        // 发送请求
        String tag = NetworkClient.getInstance(context).get(ApiUrls.SHARE_DATA, params, new ApiHandler<JSONObject>(context) {

            // The dialog is closed first, so it is dismissed even when the body yields no
            // PropertyBean and nothing is shared.
            @Override
            public void onSuccess(JSONObject resObject) {
                ((BaseActivity) context).closeProgressDialog();
                // 属性解析
                PropertyBean info = parsePropertyBean(resObject.toString());

                if (info != null) {
                    // 属性设置
                    info.siteUrl = info.ClickUrl;
                    info.titleUrl = info.ClickUrl;
                    info.PictureUrl = info.PictureUrl;
                    info.site = context.getString(R.string.m);
                    // 分享数据对象初始化
                    ShareDataBean sdBean = new ShareDataBean();
                    // sdBean carries the request key and the response's RefCode and RefType. It is
                    // used only by ShareCallback.
                    sdBean.Key = key;
                    sdBean.RefCode = info.RefCode;
                    sdBean.RefType = info.RefType;
                    info.callbackResult = new ShareCallback2(context);
                    // This is a reference comparison. Only a caller passing defaultShareKey itself
                    // skips the ShareCallback.
                    if (key != defaultShareKey) {
                        info.callback = new ShareCallback(context, sdBean);
                    }

                    // 分享
                    ShareUtil.share(context, info);
                }
            }

            @Override
            public void onError2(int errorNo, String strMsg) {
                ((BaseActivity) context).closeProgressDialog();
                // strMsg goes through getErrorDesc, so an unparseable error body shows the generic
                // resource message.
                ToastUtil.show(context, getErrorDesc(strMsg));
            }
        });

        ((BaseActivity) context).showProgressDialog(tag, true);
    }

    /**
     * 获取分享数据然后分享
     */
    public static void fetchAndShareByKey(final Context context, final String key, final ArrayList<Integer> shareTypes) {
        // 拼装参数
        RequestParams params = new RequestParams();
        // Only key is sent. Unlike requestShareProduct, no product fields are added.
        params.put("key", key);

        // 发送请求
        String tag = NetworkClient.getInstance(context).get(ApiUrls.SHARE_DATA, params, new ApiHandler<JSONObject>(context) {

            @Override
            public void onSuccess(JSONObject resObject) {
                ((BaseActivity) context).closeProgressDialog();

                // 属性解析
                PropertyBean info = parsePropertyBean(resObject.toString());

                if (info != null) {
                    // 属性设置
                    info.siteUrl = info.ClickUrl;
                    info.titleUrl = info.ClickUrl;
                    info.PictureUrl = info.PictureUrl;
                    info.site = context.getString(R.string.m);
                    // 分享数据对象初始化
                    ShareDataBean sdBean = new ShareDataBean();
                    sdBean.Key = key;
                    sdBean.RefCode = info.RefCode;
                    sdBean.RefType = info.RefType;
                    info.callbackResult = new ShareCallback2(context);
                    // This is a reference comparison against defaultShareKey. An equal string from
                    // elsewhere still gets a ShareCallback.
                    if (key != defaultShareKey) {
                        info.callback = new ShareCallback(context, sdBean);
                    }

                    // 分享
                    if (shareTypes != null && shareTypes.size() != 0) {
                        ShareUtil.share(context, info, shareTypes);
                    } else {
                        ShareUtil.share(context, info);
                    }
                }
            }

            @Override
            public void onError2(int errorNo, String strMsg) {
                ((BaseActivity) context).closeProgressDialog();
                // The same fallback as requestShareProduct: an unparseable error body shows the
                // generic resource message.
                ToastUtil.show(context, getErrorDesc(strMsg));
            }
        });

        ((BaseActivity) context).showProgressDialog(tag, true);
    }

    /**
     * 解析分享属性
     */
    public static PropertyBean parsePropertyBean(String str) {
        // Starting from a new bean means a parse exception returns that bean's Data instead of
        // throwing.
        BaseResponseBean<PropertyBean> res = new BaseResponseBean<PropertyBean>();
        try {
            res = new Gson().fromJson(str, new TypeToken<BaseResponseBean<PropertyBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.Data;
    }

    /**
     * 基本数据对象返回
     */
    public static BaseResponseBean<Object> parseResponseBean(String str) {
        // Unlike the other parsers, this returns the whole bean, and null on any parse failure.
        // The exception is dropped without logging.
        BaseResponseBean<Object> res = null;
        try {
            res = new Gson().fromJson(str, new TypeToken<BaseResponseBean<Object>>() {
            }.getType());
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 定位并上报
     */
    public static void locateAndReport(final Context context, final Handler handler) {
        // Each call builds its own LocationClient. Only this listener stops it, once both
        // coordinates are nonzero.
        final LocationClient client = new LocationClient(context);
        LocationClientOption options = new LocationClientOption();
        options.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        options.setCoorType("bd09ll");// 返回百度经纬度坐标
        options.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        client.setLocOption(options);

        client.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                // A zero latitude or longitude counts as no fix. The listener stays registered and
                // requestLocation runs again, repeating until both values are nonzero.
                if ((lat != 0 && lng != 0)) {
                    AppState.latitude = lat;
                    AppState.longitude = lng;

                    PreferenceStore pref = PreferenceStore.getInstance(context);
                    String city = location.getCity();
                    String province = location.getProvince();
                    String district = location.getDistrict(); // 区县
                    String address = location.getAddrStr();

                    // Each preference is written only when nonempty, so a fix without, say, a
                    // district keeps the district saved earlier.
                    if (!TextUtils.isEmpty(province)) {
                        pref.putString("province", province);
                    }
                    if (!TextUtils.isEmpty(city)) {
                        pref.putString("city", city);
                    }
                    if (!TextUtils.isEmpty(district)) {
                        pref.putString("district", district);
                    }
                    if (!TextUtils.isEmpty(address)) {
                        pref.putString("address", address);
                    }

                    // 获取地区编码
                    fetchAreaCode(context, province, city, district);

                    Logger.d("location result", location.getLatitude() + "----" + location.getLongitude() + "--"
                            + location.getAddrStr() + "---" + location.getLocType());
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        // Receivers recognize this message by what 10909 and read the address from
                        // obj, which may be null or empty.
                        msg.what = 10909;
                        msg.obj = address;
                        handler.sendMessage(msg);
                    }

                    // The listener is unregistered before stop(), so this callback is not run
                    // again for this client.
                    client.unRegisterLocationListener(this);
                    client.stop();
                } else {
                    // 重新请求定位
                    client.requestLocation();
                }
            }
        });
        client.start();
    }

    /**
     * 获取地区编码
     */
    public static void fetchAreaCode(final Context context, String province, String city, String district) {
        // Any one nonempty part triggers the request. The empty or null parts are still put into
        // the params.
        if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(district)) {
            RequestParams params = new RequestParams();
            params.put("Province", province);
            params.put("City", city);
            params.put("District", district);
            // 标记需要缓存
            params.put("need_cache_key", true);
            // 发送请求
            NetworkClient.getInstance(context).get(ApiUrls.AREA_CODE, params, new ApiHandler<JSONObject>(context) {

                @Override
                public void onSuccess(JSONObject resObject) {
                    BaseResponseBean<AreaCodeBean> tempBean = null;
                    try {
                        tempBean = new Gson().fromJson(resObject.toString(),
                                new TypeToken<BaseResponseBean<AreaCodeBean>>() {
                                }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tempBean != null && tempBean.Data != null) {
                        // Data.Code is stored as text. On a parse failure, a missing Data or an
                        // error response, AppState.areaCode keeps its previous value.
                        AppState.areaCode = String.valueOf(tempBean.Data.Code);
                    }
                }

                // Errors are ignored: no message is shown and the area code is left unchanged.
                @Override
                public void onError2(int errorNo, String strMsg) {

                }
            });
        }
    }

    /**
     * 根据编码获取内容
     */
    public static String fetchContentByCode(Context context, String code, ApiHandler<JSONObject> handler) {
        // The returned String is NetworkClient's result for this request. The response is handled
        // by the caller's handler.
        RequestParams params = new RequestParams();
        params.put("ContentCode", code);
        return NetworkClient.getInstance(context).get(ApiUrls.CONTENT_BY_CODE, params, handler);
    }

    /**
     * 根据编码获取类别信息
     */
    public static String fetchCategoryByCode(Context context, String code, ApiHandler<JSONObject> handler) {
        // Same pattern as fetchContentByCode, with CategoryCode sent to the category URL.
        RequestParams params = new RequestParams();
        params.put("CategoryCode", code);
        return NetworkClient.getInstance(context).get(ApiUrls.CATEGORY_BY_CODE, params, handler);
    }

    /**
     * 解析Banner列表
     */
    public static List<CommonBannerBean> parseBannerList(String str) {
        // A parse exception returns the Data of this new bean rather than throwing.
        BaseResponseBean<List<CommonBannerBean>> res = new BaseResponseBean<List<CommonBannerBean>>();
        try {
            res = new Gson().fromJson(str, new TypeToken<BaseResponseBean<List<CommonBannerBean>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.Data;
    }

    /**
     * 解析内容列表
     */
    public static List<ContentItemBean> parseContentItemList(String str) {
        // A parse exception returns the Data of this new bean rather than throwing.
        BaseResponseBean<List<ContentItemBean>> res = new BaseResponseBean<List<ContentItemBean>>();
        try {
            res = new Gson().fromJson(str, new TypeToken<BaseResponseBean<List<ContentItemBean>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.Data;
    }

    /**
     * 解析内容参数
     */
    public static ContentParamsBean parseContentParams(String str) {
        // The whole string is mapped onto ContentParamsBean, not a Data field. An exception
        // returns this new empty bean, but Gson returns null for empty input.
        ContentParamsBean res = new ContentParamsBean();
        try {
            res = new Gson().fromJson(str, new TypeToken<ContentParamsBean>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
