// Stands in for the Gotye IM SDK's GotyeGroup (the real SDK is not served): a chat group and its members.
package com.gotye.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GotyeGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long id;
	private final String name;
	final List<String> members = new ArrayList<String>();

	GotyeGroup(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getGroupID() {
		return id;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
