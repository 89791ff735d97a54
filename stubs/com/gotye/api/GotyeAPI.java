// Stands in for the Gotye IM SDK's GotyeAPI (the real SDK is not served): an in-process chat whose
// users, groups and messages live in memory; callbacks reach the delegates on the main thread.
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GotyeAPI {
	private static final GotyeAPI instance = new GotyeAPI();
	private static final Map<String, GotyeUser> users = new HashMap<String, GotyeUser>();
	private static final Map<Long, GotyeGroup> groups = new LinkedHashMap<Long, GotyeGroup>();
	private static final Map<Long, List<GotyeMessage>> messages = new HashMap<Long, List<GotyeMessage>>();
	private static final List<GotyeDelegate> listeners = new ArrayList<GotyeDelegate>();
	private static GotyeUser loginUser;

	public static GotyeAPI getInstance() {
		return instance;
	}

	public void init(Context context, String appKey) {
	}

	public void login(String name) {
		loginUser = user(name);
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onLogin(0, loginUser);
			}
		});
	}

	public void logout() {
		loginUser = null;
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onLogout(0);
			}
		});
	}

	/** 1 = online, 0 = offline. */
	public int isOnline() {
		return loginUser != null ? 1 : 0;
	}

	public GotyeUser getLoginUser() {
		return loginUser;
	}

	public void addListener(GotyeDelegate delegate) {
		listeners.add(delegate);
	}

	public void removeListener(GotyeDelegate delegate) {
		listeners.remove(delegate);
	}

	public void reqGroupList() {
		final List<GotyeGroup> list = new ArrayList<GotyeGroup>();
		for (GotyeGroup g : groups.values()) {
			if (loginUser != null && g.members.contains(loginUser.getName())) {
				list.add(g);
			}
		}
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onGetGroupList(0, list);
			}
		});
	}

	public void getUserDetail(GotyeUser user, boolean forceRequest) {
		final GotyeUser detail = user == null ? null : users.get(user.getName());
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onGetUserDetail(detail == null ? 1 : 0, detail);
			}
		});
	}

	/** The media path is a local file already. */
	public void downloadMedia(final GotyeMedia media) {
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onDownloadMedia(0, media);
			}
		});
	}

	public void reqModifyUserInfo(GotyeUser user, String iconPath) {
		final GotyeUser stored = user(user.getName());
		stored.icon = new GotyeMedia(iconPath);
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onModifyUserInfo(0, stored);
			}
		});
	}

	public List<GotyeMessage> getMessageList(GotyeGroup group) {
		return new ArrayList<GotyeMessage>(messages(group.getGroupID()));
	}

	/** Stores the message in its group and answers the sender with onSendMessage. */
	public void sendMessage(final GotyeMessage message) {
		messages(message.getReceiver().getGroupID()).add(message);
		post(new Call() {
			void on(GotyeDelegate d) {
				d.onSendMessage(0, message);
			}
		});
	}

	// ---- Stand-in calls (not in the real SDK) for the start command and the tests ----

	/** Makes userName a member of the group, creating the group (and the user) if needed. */
	public static GotyeGroup addGroupMember(long groupId, String groupName, String userName) {
		GotyeGroup g = groups.get(groupId);
		if (g == null) {
			g = new GotyeGroup(groupId, groupName);
			groups.put(groupId, g);
		}
		user(userName);
		if (!g.members.contains(userName)) {
			g.members.add(userName);
		}
		return g;
	}

	/** A text from another member: stored in the group and delivered to a logged-in member's delegates. */
	public static GotyeMessage receiveText(long groupId, String fromUser, String text) {
		GotyeGroup g = addGroupMember(groupId, String.valueOf(groupId), fromUser);
		final GotyeMessage message = GotyeMessage.createTextMessage(users.get(fromUser), g, text);
		messages(groupId).add(message);
		if (loginUser != null && g.members.contains(loginUser.getName())) {
			post(new Call() {
				void on(GotyeDelegate d) {
					d.onReceiveMessage(message);
				}
			});
		}
		return message;
	}

	/** Forgets every user, group, message, delegate and the login. */
	public static void reset() {
		users.clear();
		groups.clear();
		messages.clear();
		listeners.clear();
		loginUser = null;
	}

	private static GotyeUser user(String name) {
		GotyeUser u = users.get(name);
		if (u == null) {
			u = new GotyeUser(name);
			users.put(name, u);
		}
		return u;
	}

	private static List<GotyeMessage> messages(long groupId) {
		List<GotyeMessage> list = messages.get(groupId);
		if (list == null) {
			list = new ArrayList<GotyeMessage>();
			messages.put(groupId, list);
		}
		return list;
	}

	private abstract static class Call {
		abstract void on(GotyeDelegate d);
	}

	/** Later, on the main thread, calls the delegates registered now and still registered then. */
	private static void post(final Call call) {
		final List<GotyeDelegate> delegates = new ArrayList<GotyeDelegate>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (GotyeDelegate d : delegates) {
					if (listeners.contains(d)) {
						call.on(d);
					}
				}
			}
		});
	}
}
