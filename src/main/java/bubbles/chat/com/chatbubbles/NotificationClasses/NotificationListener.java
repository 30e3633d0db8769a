/*
 * Watches posted notifications from two package names and turns each into a conversation title and
 * message text, choosing a parser by API level and by the notification's template. A new text is
 * saved through ChatDatabase as a title row plus an incoming ChatMessage, and the title's bubble
 * is opened through the bound ChatHeadService. Each notification that passes the time check and
 * parses is also sent as a local "Msg" broadcast. Parsing caches reply-capable notifications in
 * NotificationCache under their title for ReplyHelper. Data moves between steps through instance
 * fields such as isGroup, iconBytes, title and text.
 */
package bubbles.chat.com.chatbubbles.NotificationClasses;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import bubbles.chat.com.chatbubbles.ChatDatabase;
import bubbles.chat.com.chatbubbles.ChatHeadService;
import bubbles.chat.com.chatbubbles.models.ChatMessage;
import bubbles.chat.com.chatbubbles.models.MediaItem;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

@SuppressLint("OverrideAbstract")
public class NotificationListener extends NotificationListenerService {

    /**
     * Static, and set in onCreate. This is the private "Preferences" file. Its "setCount" and
     * "title" entries decide, in onNotificationPosted, whether a title's unread count grows or is
     * reset to zero.
     */
    static SharedPreferences preferences;
    public static ChatDatabase database;

    private Handler handler;
    Context baseContext;
    /**
     * Last stored text per title. A repost with the same title and text is neither saved nor
     * bubbled again, but it is still broadcast.
     */
    private HashMap<String, String> recentTexts;
    /**
     * Copied from the matching title row. Because it is a field, it keeps its earlier value when
     * no row matches; it starts at 1.
     */
    int unreadCount = 1;
    String title, formattedDate, text, isGroup;
    ChatMessage message;
    MediaItem bubble;
    Date date;
    /**
     * PNG bytes of the current notification's picture or large icon. onNotificationPosted clears
     * it, parseNotification fills it, and it is saved with the title row.
     */
    byte[] iconBytes;
    ArrayList<MediaItem> bubbles = new ArrayList<MediaItem>();
    ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    ArrayList<ChatMessage> titleMessages = new ArrayList<ChatMessage>();
    private ServiceConnection serviceConnection = new ChatHeadConnection(this);
    SimpleDateFormat dateFormat;
    private ChatHeadService chatHeadService;
    /**
     * Post time of the last notification whose text was new. Notifications with an earlier time
     * are ignored.
     */
    long lastPostTime;
    SharedPreferences defaultPreferences;
    /**
     * The same singleton ReplyHelper reads, so cached entries are shared between the two.
     */
    private NotificationCache cache = NotificationCache.getInstance();
    String blank = " ";
    NotificationInfo currentInfo;
    boolean hasSender = false;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onDestroy. It
     * prevents binding twice and unbinding when not bound.
     */
    public boolean connected;

    /**
     * Wraps an unread conversation's reply PendingIntent and RemoteInput in an Action with no icon
     * and the label "send_reply", so it can be fired like any reply action. Returns null when the
     * conversation, its intent or its input is missing.
     */
    public static NotificationCompat.Action buildReplyAction(
            final NotificationCompat.CarExtender.UnreadConversation conversation) {
        if (conversation != null && conversation.getReplyPendingIntent() != null && conversation.getRemoteInput() != null)
            return new NotificationCompat.Action.Builder(
                    0, "send_reply", conversation.getReplyPendingIntent())
                    .addRemoteInput(conversation.getRemoteInput())
                    .build();
        else
            return null;
    }

    private NotificationInfo createInfo(final StatusBarNotification sbn) {
        return new NotificationInfo(sbn);
    }

    /**
     * The notification text wins. The newest line, which is the last array entry, is used only
     * when the text is null.
     */
    private String getMessageText(String from, String text, CharSequence[] lines) {
        // Below API 21 there is no template
        if (text != null)
            return text;
        else if (lines == null)
            return text;

        String sequence = lines[lines.length - 1].toString();

        // Only WhatsApp lines are rewritten; the "Sender @ Group: Text" pattern keeps the sender
        // and the text and drops the group, e.g. "Ann @ Team: hi" gives "Ann: hi". Any other
        // line loses its "Name: " prefix, and a line without one stays whole.
        switch (from) {
            case "WhatsApp":
                if (sequence.matches("^.+\\s@\\s.+:\\s.+$"))
                    sequence = sequence.split(" @ ", 2)[0] + ": " + sequence.split(": ", 2)[1];
                else if (sequence.contains(": "))
                    sequence = sequence.split(": ", 2)[1];
        }

        return sequence;
    }

    /**
     * Picks the title below API 21. For the title the switch matches, it reads the newest line:
     * "Ann @ Team: hi" gives "Team" and marks isGroup, "Ann @ Team" with no text also gives
     * "Team", and "Ann: hi" gives "Ann". With no lines it returns the title itself. Every other
     * title is returned unchanged.
     */
    private String getSenderName(String from, CharSequence[] lines) {
        String sender;
        switch (from) {
            case "WhatsApp":
                if (lines == null)
                    return from;

                sender = lines[lines.length - 1].toString();

                if (sender.matches("^.+\\s@\\s.+:\\s.+$")) {
                    isGroup = "true";
                    sender = sender.split(": ", 2)[0].split(" @ ", 2)[1];
                } else if (sender.split(": ", 2)[0].contains(" @ ")) {
                    sender = sender.split(": ", 2)[0].split(" @ ", 2)[1];
                } else {
                    sender = sender.split(": ", 2)[0];
                }
                break;
            default:
                sender = from;
        }
        return sender;
    }

    /**
     * True for text like "Ann: hi": any characters, a colon, whitespace, then more characters.
     * onNotificationPosted stores the result as the isGroup string "true" or "false".
     */
    private boolean hasSenderPrefix(String text) {
        return text.matches("^.+:\\s.+");
    }

    /**
     * Text for API 21 to 23. Without a template, a title like "Ann @ Team" puts the sender before
     * the text, giving "Ann: hi", and any other title leaves the text alone. BigText keeps the
     * text. An inbox summary with lines uses its newest line, rewritten for the matched title as
     * in getMessageText. Any other template gives "", which parseNotification rejects as empty.
     */
    public String getTemplateText(String from, String text, CharSequence[] lines, CharSequence template) {
        if (template == null && from.matches("^.+\\s@\\s.+$"))
            //Text should look like: Sender @ Group: Text
            return from.split(" @ ", 2)[0] + ": " + text;
        else if (template == null)
            return text;

        if (template.equals("android.app.Notification$BigTextStyle"))
            return text;
        else if (template.equals("android.app.Notification$InboxStyle") && lines != null) {
            String sequence = lines[lines.length - 1].toString();

            switch (from) {
                case "WhatsApp":
                    if (sequence.matches("^.+\\s@\\s.+:\\s.+$"))
                        sequence = sequence.split(" @ ", 2)[0] + ": " + sequence.split(": ", 2)[1];
                    else if (sequence.contains(": "))
                        sequence = sequence.split(": ", 2)[1];

            }
            return sequence;
        } else
            return "";
    }

    /**
     * Title for API 24 and up. A non-null self display name is returned first. Otherwise BigText
     * keeps the title. An inbox summary with lines gives the group or sender from its newest line
     * for the matched title, and the title itself for other titles. Any other template gives null,
     * which makes parseNotification return null.
     */
    public String getTemplateTitle(String from, String selfDisplayName, CharSequence[] lines, CharSequence template, Bundle extras) {

        if (selfDisplayName != null) {
            return selfDisplayName;
        }


        if (template == null)
            return null;
        else if (template.equals("android.app.Notification$BigTextStyle"))
            return from;
        else if (template.equals("android.app.Notification$InboxStyle") && lines != null) {
            String sequence = lines[lines.length - 1].toString();

            switch (from) {

                case "WhatsApp":
                    if (sequence.matches("^.+\\s@\\s.+:\\s.+$"))
                        return sequence.split(": ", 2)[0].split(" @ ", 2)[1];
                    else if (sequence.split(": ", 2)[0].contains(" @ ")) {
                        try {
                            return sequence.split(": ", 2)[0].split(" @ ", 2)[1];

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else
                        return sequence.split(": ", 2)[0];
            }
            return from;
        } else {
            return null;
        }
    }

    /**
     * Title for API 21 to 23, the counterpart of getTemplateText. Without a template, "Ann @ Team"
     * gives "Team". BigText keeps the title. An inbox summary gives the group or sender from its
     * newest line. Any other template gives "", which still passes parseNotification's null check
     * on the title.
     */
    public String getTemplateSender(String title, CharSequence[] lines, CharSequence template) {
        if (template == null && title.matches("^.+\\s@\\s.+$"))
            //Text should look like: Sender @ Group: Text
            return title.split(" @ ", 2)[1];
        else if (template == null)
            return title;

        if (template.equals("android.app.Notification$BigTextStyle"))
            return title;
        else if (template.equals("android.app.Notification$InboxStyle") && lines != null) {
            String sequence = lines[lines.length - 1].toString();

            switch (title) {
                case "WhatsApp":
                    if (sequence.matches("^.+\\s@\\s.+:\\s.+$"))
                        return sequence.split(": ", 2)[0].split(" @ ", 2)[1];
                    else if (sequence.split(": ", 2)[0].contains(" @ "))
                        return sequence.split(": ", 2)[0].split(" @ ", 2)[1];
                    else
                        return sequence.split(": ", 2)[0];
            }
            return title;
        } else
            return "";
    }

    /**
     * Starts ChatHeadService before binding so it keeps running after the binding ends. It binds
     * through the application context. connected turns true only later, when ChatHeadConnection
     * receives the binder.
     */
    public void bindChatHeadService() {
        if (!connected) {
            Intent intent = new Intent(getApplicationContext(), ChatHeadService.class);
            startService(intent);

            getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs openChat on the handler's thread, the one onCreate ran on. Nothing happens while the
     * service is not yet connected or the key is null, and exceptions from openChat are only
     * logged.
     */
    public void showBubble(final String key) {

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (key != null) {

                    try {

                        if (chatHeadService != null) {
                            chatHeadService.openChat(key);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns {title, text}, or null when either cannot be found or the text is empty. Below API
     * 21 it reads the plain title, text and lines. API 21 to 23 use getTemplateSender and
     * getTemplateText. API 24 and up use getTemplateTitle and getInboxText and need a template.
     * Reply caching and icon capture both happen before the null check, so they also run for
     * notifications this method rejects.
     */
    public String[] parseNotification(Notification n, StatusBarNotification sbn) {
        String text = null;
        String title = null;
        if (Build.VERSION.SDK_INT >= 24) {
            Bundle extras = n.extras;
            if (extras != null) {
                CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                String from = extras.getString(Notification.EXTRA_TITLE);
                CharSequence message = extras.getCharSequence(Notification.EXTRA_TEXT);
                CharSequence template = extras.getCharSequence(Notification.EXTRA_TEMPLATE);
                String selfDisplayName = extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);

                // All three extras must exist; otherwise title and text stay null and the result
                // is null.
                if (template != null && from != null && message != null) {
                    text = getInboxText(from, message.toString(), lines, template);
                    title = getTemplateTitle(from, selfDisplayName, lines, template, extras);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            Bundle extras = n.extras;
            if (extras != null) {
                String from = extras.getString(Notification.EXTRA_TITLE);
                CharSequence message = extras.getCharSequence(Notification.EXTRA_TEXT);
                String template = extras.getString(Notification.EXTRA_TEMPLATE);
                if (from != null && message != null) {
                    CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                    title = getTemplateSender(from, lines, template);
                    text = getTemplateText(from, message.toString(), lines, template);
                }
            }
        } else
        {
            Bundle extras = n.extras;
            if (extras == null) {
                return null;
            }

            String from = extras.getString(Notification.EXTRA_TITLE);
            CharSequence message = extras.getCharSequence(Notification.EXTRA_TEXT);
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

            if (from == null) {
                return null;
            }

            if (message == null && lines == null) {
                return null;
            }
            title = getSenderName(from, lines);
            text = getMessageText(from, message != null ? message.toString() : null, lines);
        }


        // Only notifications whose flags equal exactly FLAG_ONLY_ALERT_ONCE and that have default
        // priority are cached for replies and have their icon captured. iconBytes stays null for
        // every other notification.
        if (sbn.getNotification().priority == Notification.PRIORITY_DEFAULT
                && sbn.getNotification().flags == Notification.FLAG_ONLY_ALERT_ONCE) {

            // The cache key is the parsed title, so a later ReplyHelper.sendReply call must pass
            // this same title.
            currentInfo = createInfo(sbn);
            currentInfo.setKey(title);
            // The cache keeps the latest entry per title, and only when a reply action exists.
            cache.putNotification(currentInfo);

            Bundle extras = sbn.getNotification().extras;
            if (extras != null) {
                if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                    Bitmap bitmap = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect. The bytes are
                    // saved with the title row.
                    Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.PNG, 100, stream);
                    iconBytes = stream.toByteArray();
                } else if (extras.containsKey(Notification.EXTRA_LARGE_ICON)) {
                    Bitmap largeIcon = null;
                    if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                        largeIcon = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                    }
                    if (extras.containsKey(Notification.EXTRA_LARGE_ICON)) {
                        Object large = extras.get(Notification.EXTRA_LARGE_ICON);
                        // From API 23 on the framework keeps the large icon as an Icon.
                        largeIcon = Build.VERSION.SDK_INT >= 23 && large instanceof Icon
                                ? ((BitmapDrawable) ((Icon) large).loadDrawable(this)).getBitmap()
                                : (Bitmap) large;
                    }
                    if (largeIcon != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        iconBytes = stream.toByteArray();
                    }
                }
            }
        }

        // An empty text, including the "" that some parsers return, rejects the notification. An
        // empty title does not.
        if (text == null || TextUtils.isEmpty(text) || title == null) {
            return null;
        }

        Bundle extras = n.extras;
        if (extras != null) {
            CharSequence template = extras.getCharSequence(Notification.EXTRA_TEMPLATE);
            String from = extras.getString(Notification.EXTRA_TITLE);
            // A BigText title like "Ann @ Team", or below API 21 a plain one, becomes title "Team"
            // and text "Ann  : hi"; the text is prefixed even when the split throws. From API 21 a
            // plain one already has its sender from getTemplateText.
            if (template == null ? Build.VERSION.SDK_INT < 21 : template.equals("android.app.Notification$BigTextStyle")) {
                if (from != null && from.contains("@")) {
                    try {
                        title = from.split(" @ ")[1].trim();
                        from = from.substring(0, from.indexOf("@"));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();

                    }
                    text = from + " : " + text;
                }
            }
        }
        return new String[]{title, text};
    }

    /**
     * Text for API 24 and up; the template is non-null here. BigText returns the notification
     * text. An inbox summary returns its newest line, rewritten for the matched title as in
     * getMessageText. Any other template, messaging style included, gives "", so parseNotification
     * returns null.
     */
    public String getInboxText(String from, String text, CharSequence[] lines, CharSequence template) {

        if (template.equals("android.app.Notification$BigTextStyle"))
            return text;
        else if (template.equals("android.app.Notification$InboxStyle") && lines != null) {
            String sequence = lines[lines.length - 1].toString();

            switch (from) {

                case "WhatsApp":
                    if (sequence.matches("^.+\\s@\\s.+:\\s.+$"))
                        sequence = sequence.split(" @ ", 2)[0] + ": " + sequence.split(": ", 2)[1];
                    else if (sequence.contains(": "))
                        sequence = sequence.split(": ", 2)[1];
                    break;
            }
            return sequence;
        } else
            return "";
    }

    /**
     * NotificationListenerService returns the binder through which the system delivers
     * notifications, so the super result must be returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getBaseContext();
        recentTexts = new HashMap<>();
        database = new ChatDatabase(baseContext);
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.getInt("number_of_image", 0);
        handler = new Handler();
        // Starting at creation time makes onNotificationPosted ignore notifications timed before
        // the listener started.
        lastPostTime = System.currentTimeMillis();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Reset for every notification; parseNotification can set it to "true" through
        // getSenderName before it is replaced below, and sets iconBytes to this one's icon.
        isGroup = " ";
        iconBytes = null;

        String pack = sbn.getPackageName();

        if (pack.equals("com.whatsapp") || pack.equals("com.wa")) {
            Bundle extras = sbn.getNotification().extras;
            String from = extras.getString(Notification.EXTRA_TITLE);

            // This value is used only for the first "title" extra, which the parsed title later
            // overwrites. hasSender records that a group title was seen.
            if (from != null && from.contains(" @ ")) {
                hasSender = true;
                from = from.split(" @ ")[1].trim();
            }

            // From API 24 the listener's post time is used; earlier versions use the
            // notification's own when. Either value is compared with lastPostTime, so an update
            // that reuses an older time is dropped before any broadcast.
            long postTime = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? sbn.getPostTime() : sbn.getNotification().when;
            if (postTime >= lastPostTime) {
                String msgText = "";

                if (sbn.getNotification().tickerText != null) {
                    msgText = sbn.getNotification().tickerText.toString();
                }

                Intent msgrcv = new Intent("Msg");
                msgrcv.putExtra("package", pack);
                msgrcv.putExtra("ticker", msgText);
                msgrcv.putExtra("title", from);
                long when = sbn.getNotification().when;
                date = new Date(when);
                // Day, month, year and 12-hour time with AM/PM, in English and the device's time
                // zone. This string becomes the message timestamp in the database and in the
                // broadcast.
                dateFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getDefault());
                formattedDate = dateFormat.format(date);
                msgrcv.putExtra("lines", extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
                msgrcv.putExtra("date", formattedDate);

                // A null result ends processing with no database write and no broadcast.
                String[] info = parseNotification(sbn.getNotification(), sbn);
                if (info == null)
                    return;

                try {
                    title = info[0];
                    text = info[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For example, "Ann: hi" parsed from the group title "Ann @ Team" gives "true",
                // and a text with no "Name: " prefix gives "false".
                isGroup = String.valueOf(hasSenderPrefix(text));


                // Only a title not seen before, or one whose last text differs, is stored.
                // lastPostTime moves only here.
                if (!recentTexts.containsKey(title) || (recentTexts.containsKey(title) && !recentTexts.get(title).equals(text))) {
                    lastPostTime = postTime;
                    try {

                        bubbles = database.getAllTitles();
                        messages = database.getAllMessages();
                        // The last-message list is read before this message is inserted, so it is
                        // empty for a title's first message, even when its row was just created.
                        titleMessages = database.getLastMessage(title);
                        boolean hasTitle = false;
                        int id = 0;
                        if (bubbles.size() != 0)
                            for (MediaItem item : bubbles) {
                                if (item.title.equals(title)) {
                                    id = item.id;
                                    // The last matching row decides the id and count.
                                    unreadCount = item.count;
                                    hasTitle = true;
                                }
                            }

                        if (!hasTitle) {
                            // A new conversation starts with this message unread.
                            bubble = new MediaItem(title, iconBytes, 1, formattedDate);
                            database.insertTitle(bubble);
                        }
                        if (titleMessages.size() > 0) {
                            // A failure here still shows the bubble and remembers the text
                            try {
                                MediaItem updated = new MediaItem(id, title, iconBytes, unreadCount, formattedDate);
                                database.updateTitleDate(updated);
                                message = new ChatMessage(title, text, formattedDate, database.getTitleId(title), "", "in", isGroup);
                                database.insertMessage(message);

                                // The count grows by one when the "setCount" preference is on or
                                // the stored "title" preference names another conversation. It is
                                // reset to 0 only when "setCount" is off and "title" equals this
                                // title.
                                if (preferences.getBoolean("setCount", false) || !preferences.getString("title", "").equals(title)) {
                                    database.updateTitleCount(id, database.getTitleCount(title) + 1);
                                } else {
                                    database.updateTitleCount(id, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // For a title with no earlier messages, the row is updated and the
                            // message inserted without the count update done in the other branch.
                            bubble = new MediaItem(id, title, iconBytes, unreadCount, formattedDate);
                            database.updateTitleDate(bubble);
                            message = new ChatMessage(title, text, formattedDate, database.getTitleId(title), "", "in", isGroup);
                            database.insertMessage(message);
                        }
                        // The "Bubble" default preference, on unless set, decides whether the chat
                        // head opens.
                        if (defaultPreferences.getBoolean("Bubble", true))
                            showBubble(title);
                        // The text is remembered only after the outer steps finish. An exception
                        // there leaves it unremembered, so a repost is handled again.
                        recentTexts.put(title, text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sent for every notification that passed the time check and parsed, new or
                // repeated. The parsed title replaces the raw one put earlier.
                msgrcv.putExtra("text", text);
                msgrcv.putExtra("title", title);
                msgrcv.putExtra("isgroup", isGroup);
                msgrcv.putExtra("format", formattedDate);
                LocalBroadcastManager.getInstance(baseContext).sendBroadcast(msgrcv);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The binding ends with the listener; its next onStartCommand binds again.
        if (connected)
            getApplicationContext().unbindService(serviceConnection);
        connected = false;
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which calls this
     * method again and rebinds.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindChatHeadService();
        return START_STICKY;
    }

    /**
     * Receives the ChatHeadService binder and writes the service reference and connected flag back
     * onto the listener that created it.
     */
    class ChatHeadConnection implements ServiceConnection {

        final NotificationListener listener;

        ChatHeadConnection(NotificationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only when ChatHeadService returns its ServiceBinder, that is, for a
            // same-process binding.
            ChatHeadService.ServiceBinder serviceBinder = (ChatHeadService.ServiceBinder) binder;
            listener.chatHeadService = serviceBinder.getService();
            listener.connected = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so the next onStartCommand binds again because connected
            // is false.
            listener.connected = false;
        }
    }
}
