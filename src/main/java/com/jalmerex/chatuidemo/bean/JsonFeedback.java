/*
 * Gson reads the server's result reply into this; a missing success key leaves false, so
 * ModifyPasswdActivity treats it as a failure.
 */
package com.jalmerex.chatuidemo.bean;

/**
 * 服务器操作结果 {success, msg}
 */
public class JsonFeedback {
	private boolean success;
	private String msg;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
