// Stands in for the JPush SDK's TagAliasCallback (the real SDK is not served).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
