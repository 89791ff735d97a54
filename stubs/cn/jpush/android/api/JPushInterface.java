// Stands in for the JPush SDK's JPushInterface (the real SDK is not served): keeps the tags in memory.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static Set<String> tags = new LinkedHashSet<String>();

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new LinkedHashSet<String>(newTags);
		callback.gotResult(0, null, newTags);
	}

	/** Stand-in only: the tags last set. */
	public static Set<String> getTags() {
		return new LinkedHashSet<String>(tags);
	}
}
