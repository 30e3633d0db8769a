/*
 * Holds one lazily created, process-wide map from a conversation key to the newest
 * NotificationInfo that carries a reply action. NotificationListener fills it while parsing
 * notifications, and ReplyHelper reads it to send replies. Entries are never removed.
 */
package bubbles.chat.com.chatbubbles.NotificationClasses;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class NotificationCache {
	@SuppressLint("StaticFieldLeak")
	private static NotificationCache instance = null;
	private HashMap<String, NotificationInfo> notifications;

	private NotificationCache() {
		notifications = new HashMap<String, NotificationInfo>();
	}

	public static NotificationCache getInstance() {
		if (instance == null) {
			instance = new NotificationCache();
		}
		return instance;
	}

	/**
	 * Returns null for an unknown key. A null key is looked up like any other, because HashMap
	 * accepts one.
	 */
	public NotificationInfo getNotification(String key) {
		if (hasNotification(key)) {
			return notifications.get(key);
		}
		return null;
	}

	public void putNotification(NotificationInfo notification) {
		// The latest entry with a reply action replaces the title's earlier one, so replies use
		// the newest reply intent.
		if (notification.getReplyAction() != null) {
			notifications.put(notification.getKey(), notification);
		}
	}

	public boolean hasNotification(String key) {
		return notifications.containsKey(key);
	}
}
