/*
 * Logged-in parent account, filled by Gson from the login reply and written back as JSON by
 * LoginActivity. ModifyPasswdActivity sends id as the account key. After a password change only
 * the separate pass entry is updated, not the password field stored here.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 家长用户，以Gson JSON存于AppConfig "user"（密码另存于 "pass"）
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String uuid;
	private String cellphone;
	private String name;
	private int sex;
	private String password;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
