/*
 * Captures what is needed to answer a posted notification without opening it: a reply Action and
 * the RemoteInputs that go with it. The constructor reads the notification's car extender. When
 * its unread conversation has both a reply PendingIntent and a RemoteInput,
 * NotificationListener.buildReplyAction turns them into the action, and the inputs are read back
 * from that action. Otherwise getReplyAction returns null, and NotificationCache.putNotification
 * ignores the object. The listener sets the key afterwards, and the cache stores the object under
 * it.
 */
package bubbles.chat.com.chatbubbles.NotificationClasses;

import android.app.Notification;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationInfo implements Serializable {
    private boolean isReply = false;
    private String key;


    private NotificationCompat.Action replyAction;
    private RemoteInput[] remoteInputs;

    NotificationInfo(StatusBarNotification sbn) {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(sbn.getNotification());
        List<RemoteInput> remoteInputs = new ArrayList<RemoteInput>();

        isReply = false;
        if (isReply) {
            for (NotificationCompat.Action action : wearableExtender.getActions()) {
                if (action != null) {
                    if (action.getRemoteInputs() != null) {
                        remoteInputs.addAll(Arrays.asList(action.getRemoteInputs()));
                        this.replyAction = action;
                    }
                }

            }
        }

        if (isReply && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (wearableExtender.getActions() != null) {
                for (NotificationCompat.Action action : wearableExtender.getActions()) {
                    if (action != null && action.getRemoteInputs() != null) {
                        this.remoteInputs = action.getRemoteInputs();
                    }
                    this.replyAction = action;

                }
            }
            return;
        } else if (isReply && (this.remoteInputs == null || this.remoteInputs.length == 0)) {

            for (NotificationCompat.Action action : wearableExtender.getActions()) {
                if (action != null) {
                    if (action.getRemoteInputs() != null) {
                        remoteInputs.addAll(Arrays.asList(action.getRemoteInputs()));
                        this.replyAction = action;
                    }
                }

            }

            this.remoteInputs = new RemoteInput[remoteInputs.size()];
            remoteInputs.toArray(this.remoteInputs);
        }

        // Each of the three calls builds a fresh Action from the same conversation, so the stored
        // action and inputs match. The inputs are the single RemoteInput the builder added.
        if (NotificationListener.buildReplyAction(findUnreadConversation(sbn)) != null) {
            this.replyAction = NotificationListener.buildReplyAction(findUnreadConversation(sbn));
            this.remoteInputs = NotificationListener.buildReplyAction(findUnreadConversation(sbn)).getRemoteInputs();
        }
    }

    /**
     * The support library reads the car extension from the notification's extras. The result is
     * null when the posting app added no unread conversation.
     */
    private NotificationCompat.CarExtender.UnreadConversation findUnreadConversation(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender(notification);
        return carExtender.getUnreadConversation();
    }

    /**
     * NotificationListener sets this to the parsed title. That title becomes the cache key, and
     * ReplyHelper.sendReply must be given the same value.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Null when no reply action could be built.
     */
    public RemoteInput[] getRemoteInputs() {
        return this.remoteInputs;
    }

    public NotificationCompat.Action getReplyAction() {
        return this.replyAction;
    }

    public String getKey() {
        return key;
    }
}
