/*
 * Decodes image files at a reduced size, saves bitmaps as JPEG files in the directory from
 * URIUtil.getAppFIlePath, and checks whether a file is small enough to send. getSmallBitmap makes
 * two decode passes: the first reads only the dimensions, and the second decodes with a
 * power-of-two sample size chosen from them.
 */
package com.jalmerex.chatuidemo.utils.gotye;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、保存工具
 */
public class BitmapUtil {

	/** 按 reqWidth x reqHeight 缩小解码，解码失败返回 null */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the factor while halving again still covers both requested sides; for 4000x3000
		// with 1000x1000 requested it stops at 2, since 4000/4 by 3000/4 leaves only 750 in
		// height.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 存为 JPEG，返回文件路径；失败返回 null */
	public static String saveBitmapFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(URIUtil.getAppFIlePath() + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/** 文件存在且不超过 SendImageMessage.IMAGE_MAX_SIZE_LIMIT KB 才能直接发送 */
	public static boolean checkCanSend(String path) {
		File file = new File(path);
		return file.exists() && file.length() <= SendImageMessage.IMAGE_MAX_SIZE_LIMIT * 1024;
	}

	/** 文件不存在时返回 null */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
