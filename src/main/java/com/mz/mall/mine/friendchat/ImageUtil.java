/*
 * Image helpers for chat: loading a picture after shrinking it, writing a bitmap to the chat image
 * directory as JPEG, and small path tests and conversions. compressImage does the main work. It
 * decodes the file, retrying with coarser sampling on out-of-memory, then re-encodes it as JPEG at
 * lower quality and size until it fits the byte limit. It writes the result to the chat image
 * directory and falls back to the original path when the result does not fit or cannot be saved.
 */
package com.mz.mall.mine.friendchat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtil {
	public static Bitmap loadBitmap(Context context, String imagePath) {
		Bitmap bitmap = null;

		// 压缩截取
		imagePath = compressImage(context, imagePath, 2097152L);

		bitmap = BitmapFactory.decodeFile(imagePath);

		return bitmap;
	}

	/**
	 * 保存图片到消息图片file的缓存目录
	 */
	public static String saveBitmapToCache(Context context, Bitmap bitmap) {
		String imagePath = null;

		if (bitmap != null) {
			File saveFileDir = new File(ChatImageDirs.getChatImageDir(context));
			if (!saveFileDir.isDirectory()) {
				saveFileDir.mkdirs();
			}
			// Files are named by the current time in milliseconds and written at JPEG quality 100.
			// The result is null for a null bitmap or when the write throws.
			File file = new File(ChatImageDirs.getChatImageDir(context)
					+ System.currentTimeMillis() + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				imagePath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return imagePath;
	}

	public static boolean isImageFile(String url) {
		// The suffix test is case-sensitive over the listed spellings only, so "a.Jpg" and "a.gif"
		// both return false; url must be non-null.
		if (url.endsWith(".png") || url.endsWith(".PNG") || url.endsWith(".jpg")
				|| url.endsWith(".jpeg") || url.endsWith(".JPG") || url.endsWith(".JPEG")) {
			return true;
		}
		return false;
	}

	public static String toFileUri(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			fileName = "file://" + fileName;
		}

		return fileName;
	}

	public static boolean isHttpUrl(String url) {
		return !TextUtils.isEmpty(url)
				&& (url.toLowerCase(Locale.ENGLISH).startsWith("http://")
						|| url.toLowerCase(Locale.ENGLISH).startsWith("https://"));
	}

	/**
	 * 根据路径压缩图片，将压缩后得到的图片存入本地的图片缓存目录，返回文件路径；
	 * 无法压缩到指定大小或保存失败时返回原路径
	 */
    public static String compressImage(Context context, String filePath,
			long maxSize) {
		// 图片压缩
		Bitmap bitmap = null;
		ByteArrayOutputStream bitmapBaos = null;
		BitmapFactory.Options option_bounds = new BitmapFactory.Options();
		option_bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option_bounds);

		// 同比例缩放
		int outWidth = option_bounds.outWidth;
		int outHeight = option_bounds.outHeight;

		int maxwidth = option_bounds.outWidth;
		int maxheight = option_bounds.outHeight;
		float zoom = 1.0f;
		while (outWidth * zoom > maxwidth || outHeight * zoom > maxheight) {
			zoom *= 0.75f;
		}

		try {
			int attempted = 1;
			int cur_sample_size = 1;
			int quality = 90;
			BitmapFactory.Options option_sample = new BitmapFactory.Options();
			// 内存不足时加大采样率重试
			do {
				option_sample.inSampleSize = cur_sample_size;
				try {
					bitmap = BitmapFactory.decodeFile(filePath, option_sample);
					if (bitmap == null) {
						return null;
					}
				} catch (OutOfMemoryError ex) {
					cur_sample_size = cur_sample_size * 2;
					attempted++;
				}
			} while (bitmap == null && attempted < 100);
			if (bitmap == null) {
				return null;
			}

			int attempted2 = 1;
			boolean overflow;
			do {
				try {
					attempted2++;
					if (option_sample.outWidth > maxwidth
							|| option_sample.outHeight > maxheight
							|| bitmapBaos != null && bitmapBaos.size() > maxSize) {
						// Rescaling happens once an earlier pass produced more than maxSize bytes.
						// The target is the original size times zoom, and zoom drops by 0.75 after
						// every pass.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) (outWidth * zoom),
								(int) (outHeight * zoom), false);
						if (bitmap == null)
							return null;
					}
					bitmapBaos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bitmapBaos);
					int size = bitmapBaos.size();
					if (size > maxSize) {
						// Quality shrinks in proportion to the overshoot but not below 50. For
						// example, at quality 90 with maxSize 2097152 and a 4194304-byte result,
						// 90*2097152/4194304 = 45, which is raised to 50.
						quality = (int) (quality * maxSize / size);
						quality = quality > 50 ? quality : 50;
						bitmapBaos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bitmapBaos);
					}
				} catch (OutOfMemoryError ex) {

				}
				zoom = zoom * 0.75f;
				// Overflow stays true if no JPEG was produced or the last one is still over
				// maxSize. The loop ends at the first fit or after 99 passes.
				overflow = bitmapBaos == null
						|| bitmapBaos.size() > maxSize;
				if (!overflow) {
					break;
				}
			} while (attempted2 < 100);

			bitmap.recycle();
			// On overflow the original path is returned. Otherwise the fitted bytes are written to
			// a new time-named file in the chat image directory and that path is returned, with
			// the original path as the fallback on a write error.
			if (overflow) {
				return filePath;
			} else {
				// 保存压缩图片
				String compressFilePath = null;
				FileOutputStream fos = null;
				try {
					compressFilePath = ChatImageDirs.getChatImageDir(context)
							+ System.currentTimeMillis() + ".jpg";
					fos = new FileOutputStream(compressFilePath);
					fos.write(bitmapBaos.toByteArray());
					fos.close();

					return compressFilePath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return filePath;
			}
		} catch (OutOfMemoryError e) {
			return filePath;
		}
	}
}
