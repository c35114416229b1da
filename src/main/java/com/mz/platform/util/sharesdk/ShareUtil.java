/*
 * Shows a dialog of the share platforms a page allows, then shares to the one picked. share
 * filters the four entries of the parallel PLATFORMS and LABELS arrays by the 1-based ids given,
 * keeping their order. shareTo fills the share parameters from the PropertyBean's title, content,
 * link and picture. It hands them to the ShareSDK platform of that name, with the bean's
 * callbackResult as listener.
 */
package com.mz.platform.util.sharesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mz.mall.R;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享面板：列出可分享的平台，选中后把内容交给该平台，结果回调 PropertyBean.callbackResult。
 * 平台编号（页面的 targets）：1 微信好友，2 微信朋友圈，3 QQ，4 新浪微博。
 */
public class ShareUtil {
    /**
     * Index i here and in LABELS is the same platform; its id on a page is i + 1.
     */
    private static final String[] PLATFORMS = { "Wechat", WechatMoments.NAME, "QQ", "SinaWeibo" };
    private static final int[] LABELS = { R.string.share_wechat, R.string.share_moments, R.string.share_qq,
            R.string.share_weibo };

    public static void share(Context context, PropertyBean info) {
        share(context, info, null);
    }

    /** platformIds 为空时列出全部平台 */
    public static void share(Context context, final PropertyBean info, ArrayList<Integer> platformIds) {
        final List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Example: ids [2, 4] keep indexes 1 and 3, so the dialog lists moments and weibo; an
            // id outside 1 to 4 matches nothing, and when nothing matches no dialog is shown.
            if (platformIds == null || platformIds.isEmpty() || platformIds.contains(i + 1)) {
                shown.add(i);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        String[] labels = new String[shown.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(LABELS[shown.get(i)]);
        }
        new AlertDialog.Builder(context).setTitle(R.string.share_to)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the dialog row, not the platform index, so it is mapped back
                        // through shown.
                        shareTo(PLATFORMS[shown.get(which)], info);
                    }
                }).show();
    }

    private static void shareTo(String name, PropertyBean info) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.title = info.Title;
        sp.text = info.Content;
        sp.url = info.ClickUrl;
        sp.imageUrl = info.PictureUrl;
        // 网页分享
        sp.shareType = 4;
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(info.callbackResult);
        platform.share(sp);
    }
}
