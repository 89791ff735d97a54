/*
 * Logs in to GotyeAPI with the name extra when the service is started with the action
 * gotyeim.login; any other start does nothing.
 */
package com.jalmerex.chatuidemo.ui.gotyeapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gotye.api.GotyeAPI;

/**
 * 聊天服务：收到 gotyeim.login 时用 name 登录聊天
 */
public class GotyeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "gotyeim.login".equals(intent.getAction())) {
			GotyeAPI.getInstance().login(intent.getStringExtra("name"));
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it, so a
		// login happens only on an explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
