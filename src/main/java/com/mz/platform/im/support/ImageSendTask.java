/*
 * AsyncTask that prepares an image file off the UI thread, then builds and sends an image message
 * on the UI thread. doInBackground resolves the first path argument to a sendable file, and
 * onPostExecute passes the result to sendImage. sendImage shows a toast on failure or reports the
 * send status to the optional callback.
 */
package com.mz.platform.im.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mz.mall.R;
import com.mz.mall.mine.friendchat.ImageUtil;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.MessageType;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;

import java.io.File;

public class ImageSendTask extends AsyncTask<String, Void, String> {
	private ChatUser sender;
	private ChatUser receiver;
	private Context context;
	private MessageCallback callback;

	public ImageSendTask(Context context, ChatUser sender, ChatUser receiver, MessageCallback callback) {
		this.context = context;
		this.sender = sender;
		this.receiver = receiver;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... arg0) {
		return compressImage(arg0);
	}

	@Override
	protected void onPostExecute(String result) {
		sendImage(result);
	}

	protected String compressImage(String... values) {
		File file = new File(values[0]);
		if (file.exists()) {
			// Files under 6 MiB (6291456 bytes) are sent as they are when ImageUtil accepts them
			// as images. Otherwise, and for larger files, the bitmap is decoded and re-saved to
			// the cache.
			if (file.length() < 1024 * 1024 * 6) {
				if (ImageUtil.isImageFile(file.getAbsolutePath())) {
					return file.getAbsolutePath();
				} else {
					return ImageUtil.saveBitmapToCache(context, ImageUtil.loadBitmap(context, file.getAbsolutePath()));
				}
			} else {
				Bitmap bitmap = ImageUtil.loadBitmap(context, file.getAbsolutePath());
				if (bitmap != null) {
					return ImageUtil.saveBitmapToCache(context, bitmap);
				}
			}
		}
		// null means the file is missing or decoding failed, and sendImage turns it into a toast.
		return null;
	}

	protected void sendImage(String path) {
		if (path == null) {
			ToastUtil.show(context, ResUtil.getString(R.string.zp));
		} else {
			ChatMessage msg = ChatApi.getInstance().createImageMessage(sender, receiver, path);
			if (msg != null) {
				int statu = ChatApi.getInstance().sendMessage(msg);
				// The local path is set on the media after sendMessage returns and before the
				// callback sees the message.
				msg.getMedia().setPath(path);
				if (callback != null) {
					callback.onMessage(MessageType.MSG_TYPE_IMAGE, statu, msg);
				}
			} else {
				ToastUtil.show(context, ResUtil.getString(R.string.zo));
			}
		}
	}
}
