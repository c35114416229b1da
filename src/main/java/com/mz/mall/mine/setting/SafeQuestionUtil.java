/*
 * Loads the security-question list from the server and lets the user pick one in a single-choice
 * dialog. showSafeQuestionPicker fetches the list with fetchSafeQuestionList behind a progress
 * dialog. It turns the JSON into SafeQuestionBean items with parseSafeQuestions, then hands the
 * chosen text and its Code to a QuestionSelectListener.
 */
package com.mz.mall.mine.setting;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.datapicker.DataPickerDialog;

import java.util.List;

import org.json.JSONObject;

public class SafeQuestionUtil {

    /**
     * 解析SafeQuestionBean
     */
    public static List<SafeQuestionBean> parseSafeQuestions(String result) {
        // Returns null, not an empty list, when the JSON cannot be parsed or has no Data. The
        // exception is only printed, so callers must check for null.
        List<SafeQuestionBean> questions = null;
        try {
            BaseResponseBean<List<SafeQuestionBean>> inStockGoodsBean = new Gson().fromJson(result, new TypeToken<BaseResponseBean<List<SafeQuestionBean>>>() {
            }.getType());
            if (null != inStockGoodsBean && null != inStockGoodsBean.Data) {
                questions = inStockGoodsBean.Data;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return questions;
    }

    /**
     * 获取安全问题列表
     */
    public static String fetchSafeQuestionList(Context context, ApiHandler<JSONObject> handler) {
        // No parameters are set, so the request carries only the URL. The string NetworkClient
        // returns is what callers pass to showProgressDialog.
        RequestParams para = new RequestParams();

        return NetworkClient.getInstance(context).get(
                ApiUrls.SAFE_QUESTION_LIST_URL, para, handler);
    }

    public static void showSafeQuestionPicker(final BaseActivity activity, String initAction, final QuestionSelectListener listener) {
        activity.showProgressDialog(fetchSafeQuestionList(activity, new ApiHandler<JSONObject>(activity) {
            @Override
            public void onSuccess(final JSONObject result) {
                activity.closeProgressDialog();
                // 解析数据
                final List<SafeQuestionBean> list = parseSafeQuestions(result.toString());
                // With no questions, the dialog is already closed and nothing else happens: no
                // picker and no message.
                if (list == null || list.size() == 0) {
                    return;
                }
                String[] safeQuestions = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    safeQuestions[i] = list.get(i).Content;
                }
                // The picker opens on the middle entry: five questions give index 2, and one
                // question gives 0.
                int select = list.size() / 2;

                DataPickerDialog.showSingleList(activity, safeQuestions, select, null, -1, "", null, new DataPickerDialog.SinglePickedListener() {
                    @Override
                    public void onSinglePicked(int index, String item, int typeIndex, String typeItem) {
                        // index is the row in safeQuestions, which follows list order, so the
                        // listener's second argument is that question's Code, not its position.
                        listener.onQuestionSelected(item, list.get(index).Code);
                    }
                });
            }

            @Override
            public void onError2(int status, String errInfo) {
                activity.closeProgressDialog();
                ToastUtil.show(
                        activity,
                        ApiHelper.getErrorDesc(errInfo));
            }
        }), true);
    }

    public interface QuestionSelectListener {
        void onQuestionSelected(String item, int index);
    }
}
