// Stands in for the Gotye IM SDK's GotyeDelegate (the real SDK is not served): every callback does
// nothing unless overridden.
package com.gotye.api;

import java.util.List;

public class GotyeDelegate {
	public void onLogin(int code, GotyeUser currentLoginUser) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser currentLoginUser) {
	}

	public void onGetGroupList(int code, List<GotyeGroup> grouplist) {
	}

	public void onGetMessageList(int code, int totalCount) {
	}

	public void onReceiveNotify(GotyeNotify notify) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onRemoveFriend(int code, GotyeUser user) {
	}

	public void onAddFriend(int code, GotyeUser user) {
	}

	public void onGetUserDetail(int code, GotyeUser user) {
	}

	public void onModifyUserInfo(int code, GotyeUser user) {
	}

	public void onDownloadMedia(int code, GotyeMedia media) {
	}
}
