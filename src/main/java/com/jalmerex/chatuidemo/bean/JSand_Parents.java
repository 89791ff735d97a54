/*
 * Plain data holder with private contact, identity, password and login-time fields; it declares no
 * constructors, accessors or methods.
 */
package com.jalmerex.chatuidemo.bean;

/**
 * 家和校后台数据
 */
public class JSand_Parents {

	private static final long serialVersionUID = 4682632000764804625L;

	private String cellphone;

	private String name;

	private int sex;

	private String comment;

	private String password;

	private String pyName;

	private long loginTime;
}
