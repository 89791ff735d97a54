/*
 * Turns an image Uri into a readable file path and supplies the app image directory that
 * BitmapUtil also writes to. uriToPath tries a file: path first, then the MediaStore DATA column,
 * and last copies the stream into a new millisecond-named .jpg in that directory.
 */
package com.jalmerex.chatuidemo.utils.gotye;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalmerex.chatuidemo.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class URIUtil {

	/** file: 直接取路径；content: 先查 DATA 列，读不到则把内容复制到应用目录。失败返回 null */
	public static String uriToPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null && c.moveToFirst()) {
				String path = c.getString(0);
				// A null or unreadable DATA path falls through to copying, as does a query that
				// throws.
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			// 没有 DATA 列时按内容复制
		} finally {
			if (c != null) {
				c.close();
			}
		}
		File file = new File(getAppFIlePath() + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/** 应用图片目录（以 / 结尾，不存在则创建） */
	public static String getAppFIlePath() {
		File dir = new File(AppContext.getContext().getCacheDir(), "gotye");
		// mkdirs returns false for an existing directory as well as on failure.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
