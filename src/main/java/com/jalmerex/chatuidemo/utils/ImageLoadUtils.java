/*
 * Produces a base64 JPEG string for a media cover, from either a frame of a video or a downloaded
 * image; any failure gives an empty string.
 */
package com.jalmerex.chatuidemo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 视频封面：取视频首帧或网络图片，转为base64的JPEG
 */
public class ImageLoadUtils {

	/**
	 * isVideo为true时取url视频的首帧，否则下载url的图片；得不到图片时返回""
	 */
	public String getVideoConver(boolean isVideo, String url, Context context) {
		try {
			// Both branches block until the media is fetched, so the caller waits for the network.
			Bitmap bitmap = isVideo ? getVideoFrame(url) : ImageLoader.getInstance().loadImageSync(url);
			if (bitmap == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 80, and NO_WRAP keeps the base64 text free of line breaks.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	private Bitmap getVideoFrame(String url) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
			return retriever.getFrameAtTime();
		} finally {
			// Released in finally, so the retriever is freed even when the source cannot be
			// opened.
			retriever.release();
		}
	}
}
