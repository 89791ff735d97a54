/*
 * Small file helpers: a null-to-empty path guard, a recursive size total, a size formatter, and a
 * recursive removal of files older than a given time.
 */
package com.jalmerex.chatuidemo.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 列表用的图片路径；null或空时为""，否则原样返回
	 */
	public static String AppendToNameEnd(String path) {
		return StringUtils.isEmpty(path) ? "" : path;
	}

	/**
	 * 目录（含子目录）中文件的总大小；null或不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			// A plain file adds its own length, which ends the recursion.
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error or missing permission; such a directory counts as
		// 0.
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 如 0B、512B、12.30KB、1.20MB、2.00GB
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Thresholds are powers of 1024: 1023 gives 1023B, 1536 gives 1.50KB, and 1048576 gives
		// 1.00MB.
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format(fileS / 1024.0) + "KB";
		} else if (fileS < 1073741824) {
			return df.format(fileS / 1048576.0) + "MB";
		}
		return df.format(fileS / 1073741824.0) + "GB";
	}

	/**
	 * 删除目录（含子目录）中最后修改时间早于curTime的文件，返回删除的文件数
	 */
	public static int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File child : files) {
					// Subdirectories are emptied first so their own delete can succeed; a
					// directory that still holds newer files cannot be deleted and is not counted.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime && child.delete()) {
						deletedFiles++;
					}
				}
			}
		}
		return deletedFiles;
	}
}
