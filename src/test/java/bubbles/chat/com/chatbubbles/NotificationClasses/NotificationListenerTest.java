/*
 * Robolectric tests of NotificationListener. They build chat notifications with
 * NotificationCompat, hand them to onNotificationPosted as StatusBarNotifications, and read back
 * what landed in ChatDatabase and in local broadcasts. The static builders whatsApp, replyable and
 * posted are public, so other tests can make the same notifications. setOpenChat writes the
 * preferences that decide whether a chat counts as open. postOn fakes the SDK level, so one run
 * covers the older and newer ways of reading extras.
 */
package bubbles.chat.com.chatbubbles.NotificationClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;

import bubbles.chat.com.chatbubbles.ChatDatabase;
import bubbles.chat.com.chatbubbles.models.ChatMessage;
import bubbles.chat.com.chatbubbles.models.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private Context context;
    private NotificationListener listener;
    private ChatDatabase database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh service for each test, created but never bound; onNotificationPosted is called
        // on it directly.
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        database = new ChatDatabase(context);
    }

    public static NotificationCompat.Builder whatsApp(Context context, String title, String text) {
        return new NotificationCompat.Builder(context, "chats").setSmallIcon(1)
                .setContentTitle(title).setContentText(text);
    }

    /** A chat notification whose car extension replies through a broadcast of replyAction. */
    public static NotificationCompat.Builder replyable(Context context, String title, String text, String replyAction) {
        // Request code and flags are 0, and PendingIntents match by their intent, so only the
        // action tells two reply intents apart.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, 0, new Intent(replyAction), 0);
        // The reply action carries a RemoteInput keyed reply_text, the key under which the reply
        // text is filled in.
        NotificationCompat.CarExtender.UnreadConversation conversation =
                new NotificationCompat.CarExtender.UnreadConversation.Builder(title)
                        .setReplyAction(replyIntent, new RemoteInput.Builder("reply_text").build()).addMessage(text).build();
        return whatsApp(context, title, text).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .extend(new NotificationCompat.CarExtender().setUnreadConversation(conversation));
    }

    public static StatusBarNotification posted(String pack, NotificationCompat.Builder builder, long postTime) {
        Notification notification = builder.build();
        // Flags are replaced, not added to: the built notification keeps only
        // FLAG_ONLY_ALERT_ONCE.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // Package and op package are both pack, with id 1, no tag, uid and initial pid 0 and no
        // override group key; postTime becomes getPostTime().
        return new StatusBarNotification(pack, pack, 1, null, 0, 0, notification, Process.myUserHandle(), null, postTime);
    }

    private void post(NotificationCompat.Builder builder) {
        // Each post takes the current time, so a later post is never dated before an earlier one.
        listener.onNotificationPosted(posted("com.whatsapp", builder, System.currentTimeMillis()));
    }

    /** Posts as the release sdk would show it to the listener, which reads the extras by release. */
    private void postOn(int sdk, NotificationCompat.Builder builder) {
        // Releases up to 23 date a post by the notification's own time.
        StatusBarNotification sbn = posted("com.whatsapp", builder.setWhen(System.currentTimeMillis()), System.currentTimeMillis());
        int release = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so ReflectionHelpers rewrites it; the finally restores
        // the real level even when the listener throws, so later posts and tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            listener.onNotificationPosted(sbn);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", release);
        }
    }

    private void postBigText(String title, String text) {
        post(whatsApp(context, title, text).setStyle(new NotificationCompat.BigTextStyle().bigText(text)));
    }

    private void setOpenChat(String title) {
        // apply updates the in-memory preferences at once, so the listener sees the new title on
        // its next post without waiting for disk.
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("title", title).putBoolean("setCount", false).apply();
    }

    @Test
    public void storesConversationsAndTheirNewMessages() {
        final List<Intent> broadcasts = new ArrayList<>();
        // LocalBroadcastManager delivers through the main looper, so broadcasts are counted only
        // after the idle below.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("Msg"));

        postBigText("Ann", "hi");
        // The identical second post is expected to add no second hi: Ann ends with exactly hi and
        // old.
        postBigText("Ann", "hi");
        // An inbox summary: the Bob line is expected to add no title, while "Ann @ Team: hi" is
        // stored under Team as a group message with text "Ann: hi".
        post(whatsApp(context, "WhatsApp", "2 messages")
                .setStyle(new NotificationCompat.InboxStyle().addLine("Bob: yo").addLine("Ann @ Team: hi")));
        // A post from another package; Cy gets no title, so getTitleId returns 0.
        listener.onNotificationPosted(posted("com.other", whatsApp(context, "Cy", "hey"), System.currentTimeMillis()));
        postBigText("Ann", "old");
        // postTime 0 dates this post before every earlier one, and Ann's two messages show it was
        // dropped.
        listener.onNotificationPosted(posted("com.whatsapp", whatsApp(context, "Ann", "older")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("older")), 0));

        List<ChatMessage> ann = database.getMessagesByTitle("Ann");
        assertEquals(2, ann.size());
        assertEquals("hi", ann.get(0).text);
        assertEquals("in", ann.get(0).type);
        assertNotNull(ann.get(0).date);
        assertEquals("old", ann.get(1).text);

        List<ChatMessage> team = database.getMessagesByTitle("Team");
        assertEquals(1, team.size());
        assertEquals("Ann: hi", team.get(0).text);
        assertEquals("true", team.get(0).isGroup);

        List<MediaItem> titles = database.getAllTitles();
        // Only Ann and Team exist, since Bob's inbox line and Cy's post add no title.
        assertEquals(2, titles.size());
        assertEquals(0, database.getTitleId("Cy"));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, broadcasts.size());
        // The broadcast at index 2 carries the group line under the group's title, not under the
        // sender's.
        assertEquals("Team", broadcasts.get(2).getStringExtra("title"));
        assertEquals("Ann: hi", broadcasts.get(2).getStringExtra("text"));
    }

    @Test
    public void unreadCountRisesUnlessTheChatIsOpen() {
        setOpenChat("Bob");
        postBigText("Ann", "one");
        postBigText("Ann", "two");
        postBigText("Ann", "three");
        // Bob is the open chat, so each of Ann's three posts adds one unread message: 3.
        assertEquals(3, database.getTitleCount("Ann"));

        setOpenChat("Ann");
        postBigText("Ann", "four");
        // A post into the open chat leaves the count at 0 rather than adding one.
        assertEquals(0, database.getTitleCount("Ann"));
    }

    @Test
    public void newConversationStartsWithOneUnreadAndItsOwnPhoto() {
        // An empty title means no chat is open, so every post counts as unread.
        setOpenChat("");
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Only this first post has a large icon; the photo is expected to stay after the later
        // posts without one.
        post(whatsApp(context, "Ann", "one").setLargeIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("one")));
        postBigText("Ann", "two");
        postBigText("Ann", "three");
        assertNotNull(database.getTitlePhoto("Ann"));
        // The new conversation starts at 1 and the two later posts add one each: 3.
        assertEquals(3, database.getTitleCount("Ann"));

        postBigText("Bob", "hello");
        assertEquals(1, database.getTitleCount("Bob"));
        // Bob's first post has no large icon, so no photo is stored for Bob.
        assertNull(database.getTitlePhoto("Bob"));
    }

    @Test
    public void everyReleaseTakesLinesWithAnAtSignOrNoSenderAndGroupTitles() {
        for (int sdk : new int[]{19, 22, 35}) {
            // Releases below 21 get a null content text here; postOn sets SDK_INT, so each pass
            // takes the listener's path for that release.
            String text = sdk < 21 ? null : "2 messages";
            // The text itself holds an at sign, and it is expected to be stored whole under Ann
            // once the "Ann: " prefix is removed.
            String mail = "mail " + sdk + " to a@b.com";
            postOn(sdk, whatsApp(context, "WhatsApp", text)
                    .setStyle(new NotificationCompat.InboxStyle().addLine("Bob: yo").addLine("Ann: " + mail)));
            List<ChatMessage> ann = database.getMessagesByTitle("Ann");
            assertEquals(mail, ann.get(ann.size() - 1).text);

            // A line with no sender prefix is expected to be stored; as it has no title to check,
            // it is found as the last of all messages.
            postOn(sdk, whatsApp(context, "WhatsApp", text)
                    .setStyle(new NotificationCompat.InboxStyle().addLine("Bob: yo").addLine("hello " + sdk)));
            List<ChatMessage> all = database.getAllMessages();
            assertEquals("hello " + sdk, all.get(all.size() - 1).text);
        }

        // A single message titled "sender @ group" is stored under the group, with the sender put
        // before the text.
        postOn(22, whatsApp(context, "Ann @ Team", "hi"));
        assertEquals("Ann: hi", database.getMessagesByTitle("Team").get(0).text);
    }

    @Test
    public void replyGoesThroughTheLatestNotificationsAction() {
        post(replyable(context, "Eve", "one", "old reply"));
        // Two notifications for Eve with different reply actions; this later one is the newest.
        post(replyable(context, "Eve", "two", "reply"));

        // sendReply is expected to return true, and the newest broadcast's action shows which
        // PendingIntent fired: the latest post's, not the first.
        assertTrue(new ReplyHelper(context).sendReply("Eve", "ok"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("reply", sent.get(sent.size() - 1).getAction());
    }
}
