// Stands in for the Gotye IM SDK's GotyeUser (the real SDK is not served): a chat user and its icon.
package com.gotye.api;

public class GotyeUser {
	private final String name;
	GotyeMedia icon;

	public GotyeUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public GotyeMedia getIcon() {
		return icon;
	}
}
