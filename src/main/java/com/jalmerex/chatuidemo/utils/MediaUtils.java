/*
 * Classifies a path as video, audio or other by its file extension.
 */
package com.jalmerex.chatuidemo.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 媒体类型工具
 */
public class MediaUtils {

	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "flv", "wmv", "mov");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "amr", "aac", "ogg", "m4a", "wma");

	/**
	 * 按扩展名（忽略大小写及?后的参数）返回 "video"、"audio"，其余为 "other"
	 */
	public static String getContentTypeByPath(String path) {
		if (path == null) {
			return "other";
		}
		String p = path;
		// The query is cut off first, so a URL such as clip.mp4?t=1 still ends in mp4.
		int q = p.indexOf('?');
		if (q >= 0) {
			p = p.substring(0, q);
		}
		// With no dot, lastIndexOf gives -1 and the whole path becomes the extension, which
		// matches a list only if the path is itself a name like mp3.
		String ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (VIDEO.contains(ext)) {
			return "video";
		} else if (AUDIO.contains(ext)) {
			return "audio";
		}
		return "other";
	}
}
