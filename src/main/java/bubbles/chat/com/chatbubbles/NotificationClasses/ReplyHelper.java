/*
 * Sends a typed reply through the reply action cached for a conversation. sendReply finds the
 * NotificationInfo under the key and puts the reply under the result key of each of its remote
 * inputs. It then attaches those results to a fresh intent and fires the cached PendingIntent with
 * that intent as fill-in. It returns false when nothing is cached, there is no action, or the
 * PendingIntent was canceled.
 */
package bubbles.chat.com.chatbubbles.NotificationClasses;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

public class ReplyHelper {
	private NotificationCache cache;
	private Context context;

	public ReplyHelper(Context context) {
		cache = NotificationCache.getInstance();
		this.context = context;
	}

	public boolean sendReply(String key, String reply) {
		NotificationInfo info = cache.getNotification(key);
		if (info == null) {
			return false;
		}

		Intent sendIntent = new Intent();
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle msg = new Bundle();
		for (RemoteInput input : info.getRemoteInputs()) {
			msg.putCharSequence(input.getResultKey(), reply);
		}

		RemoteInput.addResultsToIntent(info.getRemoteInputs(), sendIntent, msg);

		try {
			NotificationCompat.Action replyAction = info.getReplyAction();
			if (replyAction == null) {
				return false;
			}
			replyAction.actionIntent.send(context, 0, sendIntent);
			return true;
		} catch (PendingIntent.CanceledException e) {
			return false;
		}
	}
}
