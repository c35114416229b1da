/*
 * Builds the path of a chatImage folder inside the app cache directory, ending with a separator.
 */
package com.mz.mall.mine.friendchat;

import android.content.Context;

import java.io.File;

public class ChatImageDirs {

  public static String getChatImageDir(Context context) {
    return context.getCacheDir() + File.separator + "chatImage" + File.separator;
  }

}
