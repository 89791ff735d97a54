/*
 * Runs on its own thread to turn an image path into a file path that can be sent, and reports the
 * result through the Handler. A message with what 1 carries that path; what 0 means failure. Files
 * under 1000 bytes that BitmapUtil.checkCanSend accepts are sent unchanged. Any other file is
 * decoded at 500x500 by getSmallBitmap and written out again by saveBitmapFile.
 */
package com.jalmerex.chatuidemo.utils.gotye;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/** 
 * 对图片进行压缩处理后通过 Handler 发送结果
 */
public class SendImageMessage extends Thread {
	public static final int IMAGE_MAX_SIZE_LIMIT = 100;
	private String path;
	private Handler handler;

	public SendImageMessage(String path, Handler handler) {
		this.path = path;
		this.handler = handler;
	}

	@Override
	public void run() {

		File file = new File(path);
		if (!file.exists()) {
			Message msg = Message.obtain();
			msg.what = 0;
			// The missing-file case puts the string "null" in obj, not a null reference, so
			// receivers should check what rather than obj.
			msg.obj = "null";
			handler.sendMessage(msg);
			return;
		}
		if (file.length() < 1000) {// 如果文件小
			Message msg = Message.obtain();
			if (BitmapUtil.checkCanSend(file.getAbsolutePath())) {// 如果图片满足发送条件则直接发
				msg.what = 1;
				msg.obj = file.getAbsolutePath();
				handler.sendMessage(msg);

			} else {// 如果不满足条件就对图片进行缩小然后再发送
				msg.what = 1;
				msg.obj = BitmapUtil.saveBitmapFile(BitmapUtil
						.getSmallBitmap(file.getAbsolutePath(), 500, 500));
				handler.sendMessage(msg);

			}
		} else {// 如果文件比较大则缩小后再发送
			Bitmap bmp = BitmapUtil.getSmallBitmap(file.getAbsolutePath(), 500,
					500);
			// If the bitmap cannot be decoded, the handler is told with what 0.
			if (bmp != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = BitmapUtil.saveBitmapFile(bmp);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
