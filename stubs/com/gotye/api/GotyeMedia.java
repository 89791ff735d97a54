// Stands in for the Gotye IM SDK's GotyeMedia (the real SDK is not served): a picture kept as a local file.
package com.gotye.api;

public class GotyeMedia {
	private final String path;
	private final String url;

	public GotyeMedia(String path) {
		this.path = path;
		this.url = "file://" + path;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}
}
