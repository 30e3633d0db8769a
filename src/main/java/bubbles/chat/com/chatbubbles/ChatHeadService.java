/*
 * Keeps one on-screen bubble per chat id and a chat panel for the one selected, backed by a
 * ChatDatabase and three SharedPreferences files. openChat maps a title to an id and calls
 * setupBubbles, which builds the bubble manager, its callbacks and a foreground notification only
 * while stopped is true. The panel callback loads the title's messages into a window of the newest
 * 30 (or all unread) and wires sending by notification reply, copying, paging and media shortcuts.
 * Much state is static so the static reload task can reach it, and onCreate must run before
 * anything else uses it.
 */
package bubbles.chat.com.chatbubbles;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationCache;
import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationInfo;
import bubbles.chat.com.chatbubbles.NotificationClasses.ReplyHelper;

import com.c.a.a.g;
import com.c.a.a.j;
import com.c.a.a.n;
import com.c.b.FillStyle;
import com.c.b.LabelItem;
import com.c.b.PieDrawable;
import com.c.b.a.Badge;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.mzelzoghbi.zgallery.f;
import com.palette.color.util.NameColorMapper;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ChatHeadService extends Service {

    /**
     * Created once per service instance and returned from onBind for every client that binds.
     */
    private final IBinder binder = new ServiceBinder(this);
    // Binder that hands out the running service
    public class ServiceBinder extends Binder {
        ChatHeadService service;
        ServiceBinder(ChatHeadService service) {
            this.service = service;
        }

        /**
         * Returns the enclosing instance, which is the same object the constructor stored in the
         * service field.
         */
        public ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    /**
     * Static so the static LoadMessagesTask and its runnable can reach them; onCreate assigns
     * database and preferences, so they are null until the service is created.
     */
    static ChatDatabase database;
    static SharedPreferences preferences;
    /**
     * Holds the "attached" flag: 1 while a chat panel is shown, 2 after the panel is taken down or
     * when no list view exists yet.
     */
    SharedPreferences savedPreferences;
    /**
     * Supplies the user settings read here: bubble border width and color, and whether the saved
     * vertical position is reused.
     */
    SharedPreferences defaultPreferences;
    @SuppressLint("StaticFieldLeak")
    static RecyclerView messageRecyclerView;
    /**
     * allMessages is the whole history of the open title; visibleMessages is its tail from
     * messageOffset on, or the very same list when it has 30 or fewer entries.
     */
    static ArrayList<bubbles.chat.com.chatbubbles.models.ChatMessage> allMessages, visibleMessages;
    /**
     * Index in allMessages of the first message shown. Zero means the whole list is shown, which
     * LoadMessagesTask takes as the cue to recompute the newest-30 window.
     */
    static int messageOffset;
    @SuppressLint("StaticFieldLeak")
    static bubbles.chat.com.chatbubbles.adapters.ChatAdapter messageAdapter;
    /**
     * Set by the scroll listener; when true, a reload jumps to the last message so new ones stay
     * in view.
     */
    static boolean atBottom;

    /**
     * Maps a chat id to its inflated panel so the removal callbacks can take the view out of its
     * parent.
     */
    private Map<String, View> chatViews = new HashMap<>();
    private NotificationManager notificationManager;
    private NotificationCache notificationCache;
    /**
     * Id of the title last passed to openChat; its string form is the key handed to the bubble
     * manager.
     */
    static int currentChatId;
    @SuppressLint("StaticFieldLeak")
    private static com.c.a.a.a.a_2<String> bubbleManager;
    /**
     * Built in onCreate, which Android runs on the main thread, so runnables posted to it run on
     * the UI thread where the adapter and list may be touched.
     */
    static Handler mainHandler;

    /**
     * allMessages starts as an empty list so size checks made before any load do not see null.
     */
    public ChatHeadService() {
        allMessages = new ArrayList<>();
    }

    ImageView sendButton, audioButton, galleryButton;
    /**
     * Reloads the open title's messages and refreshes the adapter; being static, it works only
     * through the static fields.
     */
    private static class LoadMessagesTask extends AsyncTask<String, Void, bubbles.chat.com.chatbubbles.models.ChatMessage> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected bubbles.chat.com.chatbubbles.models.ChatMessage doInBackground(String... strings) {

            // The list rebuild runs on the main thread via mainHandler rather than in the
            // background; it is posted before doInBackground returns, so before onPostExecute is
            // scheduled.
            runOnMainHandler(new LoadMessagesRunnable());
            return null;
        }

        class LoadMessagesRunnable implements Runnable {


            @Override
            public void run() {
                try {
                    //get message list for the open title and keep the latest 30 visible

                    allMessages = new ArrayList<>();
                    // The "title" key is written when a panel is built, so this reads the history
                    // of the chat last shown; "1.0" is only the fallback when no title was stored.
                    allMessages = database.getMessagesByTitle(preferences.getString("title","1.0"));

                    // Example: 100 messages with messageOffset 0 gives offset 70 and 30 shown; if
                    // messageOffset was already 70 from an earlier load it is kept, so 101
                    // messages show 31.
                    if (allMessages.size() > 30) {
                        if (messageOffset == 0){
                            messageOffset = allMessages.size() - 30;
                        }
                        visibleMessages = new ArrayList<>(allMessages.subList(messageOffset, allMessages.size()));
                    }
                    else {
                        // Both names now refer to the same list object.
                        visibleMessages = allMessages;
                    }

                }catch (Exception e){
                    // A failure is only printed; visibleMessages keeps whatever it held before.
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void onPostExecute(bubbles.chat.com.chatbubbles.models.ChatMessage chatMessage) {
            super.onPostExecute(chatMessage);

            // Clearing the pool first stops view holders built for the old list from being reused
            // for the new one.
            messageRecyclerView.getRecycledViewPool().clear();
            // Both branches hand over the same list; only the at-bottom case also scrolls to the
            // last item.
            if(atBottom) {
                messageAdapter.setMessages(visibleMessages);
                messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
            } else{
                messageAdapter.setMessages(visibleMessages);
            }
        }
    }

    private static void runOnMainHandler(Runnable runnable) {
        // Queues the runnable on the main thread; needs mainHandler, so onCreate must have run.
        mainHandler.post(runnable);
    }

    SimpleDateFormat dateFormat;
    String timestamp;
    String contactTitle;
    bubbles.chat.com.chatbubbles.models.ChatMessage newMessage;
    bubbles.chat.com.chatbubbles.models.MediaItem threadRecord;
    int unreadCount;
    byte[] attachmentBytes = null;
    /**
     * Records a sent message for a chat id: stores it, updates the title's thread row, then
     * appends it to the visible list and scrolls to it. chatId must parse as an integer, and
     * messageAdapter and messageRecyclerView must exist, so it is called only from the send button
     * of a built panel.
     */
    private void sendMessage(String message, String chatId) {

        //update titles and messages table
        contactTitle = database.getTitle(Integer.valueOf(chatId));
        // Timestamps are day, month and year, then 12-hour time with seconds and an AM/PM marker,
        // in English and the device's time zone; the same string goes to the message and the
        // thread row.
        dateFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        timestamp = dateFormat.format(new Date());

        // Direction is "out"; the two remaining text fields are left empty for sent messages.
        newMessage = new bubbles.chat.com.chatbubbles.models.ChatMessage(contactTitle, message, timestamp, database.getTitleId(contactTitle), "", "out", "");
        database.insertMessage(newMessage);

        // The thread row gets attachmentBytes, which starts as null, and unreadCount as read when
        // the panel was built, together with the new timestamp.
        threadRecord = new bubbles.chat.com.chatbubbles.models.MediaItem(database.getTitleId(contactTitle), contactTitle, attachmentBytes, unreadCount, timestamp);

        //update title thread after message is sent
        database.updateTitleDate(threadRecord);

        // Appending to the adapter shows the message without a reload, and the scroll keeps it in
        // view.
        messageAdapter.addMessage(newMessage);
        messageRecyclerView.scrollToPosition(messageAdapter.getItemCount()-1);

    }

    /**
     * Builds the bubble image for a chat id: the title's photo if it has one, else its first
     * letter, plus a badge when the stored count is non-zero, all inside a border from the default
     * preferences. Lookup failures are printed and treated as no photo and a count of 0.
     */
    private Drawable createBubbleDrawable(String chatId) {
        // The letter color is taken from the id string, not from the title.
        int color = NameColorMapper.instance.getColor(chatId);
        PieDrawable drawable = new PieDrawable();
        String title = database.getTitle(Integer.valueOf(chatId));
        byte[] image = null;
        try {
            if (title != null)
                image = database.getTitlePhoto(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;
        try {
            if (title != null)
                count = database.getTitleCount(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (image != null){
            FillStyle fs = new FillStyle();
            fs.bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            drawable.add(fs);
        } else {
            // Titles shorter than two characters get no letter, leaving only the badge and border.
            // The letter is taken after trimming, so " Ann" gives "A".
            if (title!= null && title.length() >= 2) {
                String letter = title.trim().substring(0, 1);
                drawable.add(new LabelItem().setText(letter).setColor(color));
            }
        }
        if (count != 0) {
            // The count is shown as plain digits, e.g. 4 gives "4", with white and red colors at
            // an angle of 135.
            drawable.add(new Badge().setText(String.valueOf(count)).setAngle(135).setColors(Color.WHITE, Color.RED));
        }
        // Border width defaults to 3 and color to white; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        int lineWidth = defaultPreferences.getInt("bubbles_width_border", 3);
        String colorHex = defaultPreferences.getString("colorType", "#ffffff");
        drawable.setBorder(Color.parseColor(colorHex), lineWidth);
        return drawable;
    }

    /**
     * Only delegates to showForegroundNotification; setupBubbles calls it after building the
     * bubbles.
     */
    private void refreshForegroundNotification() {
        showForegroundNotification();
    }

    /**
     * Puts the service in the foreground with a fixed notification that opens MainActivity. On
     * Android O and later a notification needs a channel, so one is created the first time;
     * earlier releases set the priority on the notification instead.
     */
    @SuppressLint("WrongConstant")
    public void showForegroundNotification() {

        // The manager is fetched on first use and kept in the field for later calls.
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder foregroundNotificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // Checking for an existing channel lets repeated calls reuse it rather than create it
            // again; vibration is turned off.
            if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                channel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("my_package_first_channel");
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
            foregroundNotificationBuilder = new NotificationCompat.Builder(this, "my_package_channel_1");
            Intent notificationIntent;
            PendingIntent pendingIntent;
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and no flags; CLEAR_TOP with SINGLE_TOP brings an already open
            // MainActivity to the front instead of stacking a new copy.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            foregroundNotificationBuilder.setContentTitle("You have new messages")
                    .setSmallIcon(R.drawable.chatbubbles)
                    .setContentText("Read it Silently")
                    .setColor(Color.WHITE)
                    .setContentIntent(pendingIntent)
                    .setTicker("You have new messages");
        } else {
            // Before Android O the builder takes no channel, so PRIORITY_HIGH on the notification
            // stands in for the channel importance.
            foregroundNotificationBuilder = new NotificationCompat.Builder(this);
            Intent notificationIntent;
            PendingIntent pendingIntent;
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            foregroundNotificationBuilder.setContentTitle("You have new messages")
                    .setSmallIcon(R.drawable.chatbubbles)
                    .setContentText("Read it Silently")
                    .setColor(Color.WHITE)
                    .setContentIntent(pendingIntent)
                    .setTicker("You have new messages")
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }


        Notification foregroundNotification = foregroundNotificationBuilder.build();
        // Id 1002 identifies the foreground notification; a later call with the same id replaces
        // it.
        startForeground(1002, foregroundNotification);

    }

    /**
     * Opens the bubble for a title: resolves its id, makes sure the bubble manager exists, then
     * passes the id to bubbleManager.a with three arguments when bubbleManager.b returns null for
     * it, or with one argument otherwise. In the second path it may first reload the message list
     * if that title's panel is open.
     */
    public void openChat(String contactTitle) {
        currentChatId = database.getTitleId(contactTitle);
        setupBubbles();
        if (bubbleManager.b(String.valueOf(currentChatId)) == null) {
            boolean addingFromUri = false;
            boolean setSelected = true;
            bubbleManager.a(String.valueOf(currentChatId), addingFromUri, setSelected);
        } else {
            // With no list view yet there can be no open panel, so attached is reset to 2 before
            // the check below.
            if(messageRecyclerView == null)
                savedPreferences.edit().putInt("attached", 2).apply();

            // The reload runs only when this title is the one last opened and its panel is marked
            // attached (1).
            if (preferences.getString("title", "1.0").equals(contactTitle) && savedPreferences.getInt("attached", 2) == 1) {
                new LoadMessagesTask().execute();
            }

            bubbleManager.a(String.valueOf(currentChatId));
        }

    }

    /**
     * True while no bubble manager is active: set in onCreate and when the last bubble goes,
     * cleared at the end of setupBubbles.
     */
    boolean stopped;
    /**
     * Builds the bubble manager, its view callbacks, its listener and the foreground notification,
     * but only while stopped is true, so repeated calls leave an active manager alone. Any
     * exception is printed and stopped stays true, so the next call tries again.
     */
    public void setupBubbles() {
        try {
            if (stopped) {
                com.c.a.a.a.b container = new com.c.a.a.a.b(this);
                bubbleManager = new com.c.a.a.a.a_2<>(this, container);
                // Starting height is the saved "vertical" value when the Bubble_position setting
                // is on, else 200; the saved value also falls back to 200.
                int verticalPos = preferences.getInt("vertical", 200);
                if (defaultPreferences.getBoolean("Bubble_position", false)){
                    bubbleManager.a(new BubbleConfig(this, 0, verticalPos));}
                else{
                    bubbleManager.a(new BubbleConfig(this, 0, 200));
                }


                bubbleManager.a(new j<String>() {
                    @Override
                    public Drawable a(String chatId) {
                        // Each call builds a new drawable from the current database values.
                        return createBubbleDrawable(chatId);
                    }

                    // Builds the chat panel for a chat id: records it as the open title, inflates
                    // the layout, loads messages into a windowed adapter, wires the buttons and
                    // listeners, adds a banner ad and the emoji popup, then adds the panel to
                    // viewGroup and returns it.
                    @Override
                    public View c(final String chatId, com.c.a.a.a_2 bubbleView, ViewGroup viewGroup) {


                        notificationCache = NotificationCache.getInstance();


                        contactTitle = database.getTitle(Integer.valueOf(chatId));

                        // setCount false and attached 1 mark this title as shown; both removal
                        // callbacks below set them back.
                        preferences.edit().putBoolean("setCount", false).apply();
                        preferences.edit().putString("title", contactTitle).apply();
                        savedPreferences.edit().putInt("attached", 1).apply();

                        // The cache is emptied before the lookup, so every open inflates a fresh
                        // layout, and the detach callbacks find the view that is shown.
                        chatViews.clear();
                        View chatView = chatViews.get(chatId);

                        if (chatView == null) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            if (inflater != null) {
                                // The layout goes into the chatView field because every later
                                // lookup in this callback reads the field, not the local variable.
                                ChatHeadService.this.chatView = inflater.inflate(R.layout.chat_bubble_layout, viewGroup, false);
                            }
                            messageInput = ChatHeadService.this.chatView.findViewById(R.id.et_message);
                            messageRecyclerView = ChatHeadService.this.chatView.findViewById(R.id.recyclerView);


                            sendButton = ChatHeadService.this.chatView.findViewById(R.id.btn_send);
                            audioButton = ChatHeadService.this.chatView.findViewById(R.id.go_to_audio);
                            galleryButton = ChatHeadService.this.chatView.findViewById(R.id.go_to_gallery);
                            refreshLayout = ChatHeadService.this.chatView.findViewById(R.id.swipeRefreshLayout);
                            emojiButton = ChatHeadService.this.chatView.findViewById(R.id.emoji_btn);
                            rootView = ChatHeadService.this.chatView.findViewById(R.id.root_view34);


                            titleView = ChatHeadService.this.chatView.findViewById(R.id.centerTitle);
                            titleView.setText(contactTitle);


                            // Pulling down widens the window by up to 30 older messages.
                            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    new LoadOlderMessagesTask().execute();
                                }
                            });

                            sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Empty input returns before anything is sent or stored.
                                    String message = messageInput.getText().toString();
                                    if (TextUtils.isEmpty(message)) {
                                        return;
                                    }

                                    // A reply is tried only when a cached notification exists for
                                    // the open title; otherwise sent stays false.
                                    NotificationInfo notificationInfo = notificationCache.getNotification(preferences.getString("title",""));
                                    ReplyHelper replyHelper = new ReplyHelper(ChatHeadService.this);
                                    boolean sent = false;
                                    if (notificationInfo != null) {
                                        sent = replyHelper.sendReply(preferences.getString("title",""), message);
                                    }

                                    if (sent) {
                                        // On success the title's count is set to 0 and only then
                                        // is the message stored and shown, so a failed reply
                                        // leaves no local record.
                                        database.updateTitleCount(Integer.valueOf(chatId), 0);
                                        bubbleManager.a(chatId);
                                        sendMessage(message, chatId);
                                        messageInput.setText("");
                                    } else {
                                        // The typed text stays for the next try.
                                        Toast.makeText(getBaseContext(), "Unable To Send, Try Again Later", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            audioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // NEW_TASK is needed to start an activity from a service, and
                                    // REORDER_TO_FRONT brings an existing AudioActivity forward
                                    // instead of adding another.
                                    Intent intent = new Intent(getBaseContext(), AudioActivity.class);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    bubbleManager.a(true);

                                }
                            });

                            galleryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The task reads the gallery folder off the main thread and
                                    // then opens the viewer.
                                    new LoadGalleryTask().execute();
                                    bubbleManager.a(true);

                                }
                            });




                            try {

                                // The unread count is read first because it decides both where the
                                // window starts and where the list scrolls.
                                unreadCount = database.getTitleCount(contactTitle);

                                allMessages = database.getMessagesByTitle(contactTitle);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Predictive item animations are off for this list; see
                            // NoPredictiveLayoutManager.
                            layoutManager = new NoPredictiveLayoutManager(ChatHeadService.this);
                            messageRecyclerView.setLayoutManager(layoutManager);
                            messageRecyclerView.setHasFixedSize(true);

                            //Limit messageRecyclerView messages to 30 for loading
                            //(older messages are added on swipe refresh)
                            try {
                                // Example: 100 messages with 45 unread gives offset 55 and shows
                                // all 45 unread; with 10 unread, offset is 70 and 30 are shown.
                                if (allMessages.size() > 30) {
                                    if (unreadCount > 30)
                                        messageOffset = allMessages.size() - unreadCount;
                                    else
                                        messageOffset = allMessages.size() - 30;
                                    visibleMessages = new ArrayList<>(allMessages.subList(messageOffset, allMessages.size()));
                                } else {
                                    // Nothing is cut off, so a reload starts its window afresh.
                                    messageOffset = 0;
                                    visibleMessages = allMessages;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A new adapter is built for each panel, tied to the title it shows.
                            messageAdapter = new bubbles.chat.com.chatbubbles.adapters.ChatAdapter(ChatHeadService.this, visibleMessages, contactTitle);
                            messageRecyclerView.setAdapter(messageAdapter);

                            messageRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getBaseContext(), messageRecyclerView, new bubbles.chat.com.chatbubbles.adapters.ChatAdapter.ItemClickListener() {

                                @Override
                                public void onItemClick(View item, int position) {

                                }

                                @Override
                                public void onItemLongClick(View item, int position) {
                                    // Copies the text from the space after the first ": " onward,
                                    // so "Ann: hi" copies " hi"; with no ": " indexOf gives -1 and
                                    // the whole text is copied.
                                    String copiedText = messageAdapter.getMessageText(position).substring(messageAdapter.getMessageText(position).indexOf(": ") + 1, messageAdapter.getMessageText(position).length());

                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text", copiedText);

                                    if (clipboard != null) {
                                        clipboard.setPrimaryClip(clip);
                                    }

                                    Toast.makeText(ChatHeadService.this, "Copied", Toast.LENGTH_SHORT).show();
                                }
                            }));


                            messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                    int visibleItemCount = layoutManager.getChildCount();
                                    int totalItemCount = layoutManager.getItemCount();
                                    int pastItemsCount = layoutManager.findFirstVisibleItemPosition();

                                    // Example: 30 items, first visible position 22 and 8 on screen
                                    // gives 30 >= 30, so atBottom is true.
                                    atBottom = (visibleItemCount + pastItemsCount >= totalItemCount);
                                }
                            });


                            // With no unread messages the list opens at its last item, otherwise
                            // at the first unread one. Example: 30 shown with 10 unread scrolls to
                            // position 20.
                            if (unreadCount == 0) {
                                messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                            } else {
                                messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - unreadCount);
                            }

                            // The local chatView now points at the panel that is added and
                            // returned below; the map entry lets the removal callbacks find it.
                            chatView = ChatHeadService.this.chatView;
                            chatViews.put(chatId, ChatHeadService.this.chatView);

                        }


                        // A new banner is created, added to the layout's banner container and
                        // loaded on every panel build.
                        adView = new AdView(ChatHeadService.this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

                        LinearLayout adContainer = ChatHeadService.this.chatView.findViewById(R.id.banner_container);
                        adContainer.addView(adView);

                        adView.loadAd();

                        emojiPopup = new hani.momanii.supernova_emoji_library.a.a_2(ChatHeadService.this, rootView, messageInput, emojiButton);
                        emojiPopup.a();


                        viewGroup.addView(chatView);
                        return chatView;
                    }

                    // Takes the panel out of viewGroup but keeps its map entry, resets the title's
                    // count to 0, calls bubbleManager.a with the id when bubbleManager.o() is
                    // non-null, and marks the chat detached.
                    @Override
                    public void b(String chatId, com.c.a.a.a_2<? extends Serializable> bubbleView, ViewGroup viewGroup) {
                        View chatView = chatViews.get(chatId);
                        if (chatView != null) {
                            viewGroup.removeView(chatView);
                        }

                        database.updateTitleCount(Integer.valueOf(chatId), 0);
                        if (bubbleManager.o() != null) {
                            bubbleManager.a(chatId);
                        }

                        // attached 2 and setCount true undo the flags set when the panel was
                        // built.
                        savedPreferences.edit().putInt("attached", 2).apply();
                        preferences.edit().putBoolean("setCount", true).apply();
                    }

                    // Like the callback above, but also drops the map entry and leaves the stored
                    // count untouched.
                    @Override
                    public void a(String chatId, com.c.a.a.a_2<? extends Serializable> bubbleView, ViewGroup viewGroup) {
                        View chatView = chatViews.get(chatId);
                        if (chatView != null) {
                            chatViews.remove(chatId);
                            viewGroup.removeView(chatView);
                        }

                        savedPreferences.edit().putInt("attached", 2).apply();
                        preferences.edit().putBoolean("setCount", true).apply();

                    }
                });

                bubbleManager.a(new g() {
                    @Override
                    public void a(com.c.a.a.a_2 bubbleView) {
                    }

                    @Override
                    public void b(com.c.a.a.a_2 bubbleView) {

                        // Saves the bubble's current height so the next setupBubbles can restore
                        // it when Bubble_position is on; with no spring the old value stays.
                        if (bubbleView.getVerticalSpring() != null) {
                            preferences.edit().putInt("vertical", (int) bubbleView.getVerticalSpring().getCurrentValue()).apply();
                        }

                    }

                    @Override
                    public void a(Object chatId) {
                    }

                    // When bubbleManager.d() is empty, stopped is set so a later openChat rebuilds
                    // everything, and the service leaves the foreground, stops itself and cancels
                    // notification 111.
                    @Override
                    public void a(Object chatId, boolean userAction) {
                        if (bubbleManager.d().isEmpty()) {
                            stopped = true;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            stopForeground(true);
                            stopSelf();
                            if (notificationManager != null)
                                notificationManager.cancel(111);

                        }


                    }

                    @Override
                    public void a(com.c.a.a.b bubbleState, com.c.a.a.b bubbleState2) {

                    }
                });

                bubbleManager.a(n.class, null);
                stopped = false;

                // The foreground notification is posted once per successful setup.
                refreshForegroundNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View chatView;

    SwipeRefreshLayout refreshLayout;
    ViewGroup rootView;
    EmojiconEditText messageInput;
    ImageView emojiButton;
    hani.momanii.supernova_emoji_library.a.a_2 emojiPopup;
    NoPredictiveLayoutManager layoutManager;

    AdView adView;

    TextView titleView;

    /**
     * Every bind returns the same binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared fields are created here, before any bind or openChat call can use them.
        database = new ChatDatabase(this);
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        savedPreferences = getSharedPreferences("SavedCL", Context.MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificationCache = NotificationCache.getInstance();
        // Starts true so the first setupBubbles call builds the manager.
        stopped = true;
        mainHandler = new Handler();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Start requests get Service's default handling.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Widens the window by 30 older messages after a swipe refresh, rebuilds the adapter, then
     * scrolls to where the added block ends and stops the refresh spinner.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadOlderMessagesTask extends AsyncTask<Void,Void,Void> {
        /**
         * Window start before this load; onPostExecute uses it to work out the scroll target.
         */
        int previousOffset;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The window change runs on the main thread through mainHandler; it is posted before
            // onPostExecute is scheduled.
            runOnMainHandler(new LoadOlderMessagesRunnable());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try{
                // Example: 100 messages, previous offset 70, new offset 40, so 60 visible; 60 -
                // (100 - 70 + 1) = 29, the last of the added older messages, just above the one
                // that was first before.
                messageRecyclerView.scrollToPosition(visibleMessages.size() - (allMessages.size() - previousOffset + 1));
                refreshLayout.setRefreshing(false);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        class LoadOlderMessagesRunnable implements Runnable {

            @Override
            public void run() {
                previousOffset = messageOffset;

                // Steps back 30 and clamps at 0, so a window starting at 12 grows to the whole
                // list.
                messageOffset = messageOffset - 30;

                if (messageOffset < 0){
                    messageOffset = 0;
                }

                try {
                    // If subList rejects the range, visibleMessages keeps its old contents and the
                    // adapter below is built from them.
                    visibleMessages = new ArrayList<>(allMessages.subList(messageOffset, allMessages.size()));
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                // A fresh adapter is set rather than updating the old one; the scroll position is
                // set afterwards in onPostExecute.
                messageAdapter = new bubbles.chat.com.chatbubbles.adapters.ChatAdapter(ChatHeadService.this, visibleMessages, contactTitle);
                messageRecyclerView.setAdapter(messageAdapter);


            }
        }
    }

    /**
     * Collects file paths from a fixed folder under external storage, newest first, and opens a
     * gallery of up to 20 of them with MainActivity.instance as its context.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadGalleryTask extends AsyncTask<Void, Void, Void> {
        ArrayList<String> paths;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            paths = new ArrayList<String>();
            // A missing or unreadable folder makes listFiles return null, which leaves paths
            // empty.
            File media = new File(Environment.getExternalStorageDirectory(),
                    "WhatsApp/Media/WhatsApp Images/");
            File[] files = media.listFiles();

            if (files != null) {
                // Sorted oldest first by modification time and reversed below, so the list ends
                // newest first; subfolders are skipped.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });

                for (File file : files) {
                    if (!file.isDirectory())
                        paths.add(file.getAbsolutePath());
                }
            }
            Collections.reverse(paths);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                ArrayList<String> n = new ArrayList<>();
                // Example: 57 paths gives the 20 newest; 8 paths are all used.
                if (paths.size() <= 20)
                    n.addAll(paths);
                else {
                    for (int i = 0; i < 20; i++)
                        n.add(paths.get(i));
                }

                // The gallery is opened with the static MainActivity.instance as its context, and
                // any failure is only printed.
                MainActivity activity = MainActivity.instance;
                new Intent(ChatHeadService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                f.a(activity, n)
                        .b(R.color.colorPrimary)
                        .a("Photo Gallery")
                        .a(com.mzelzoghbi.zgallery.b.a_2.WHITE)
                        .a(3)
                        .c(R.color.colorPrimary)
                        .a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LinearLayoutManager for the message list with predictive item animations turned off.
     */
    private static class NoPredictiveLayoutManager extends LinearLayoutManager {
        NoPredictiveLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false tells RecyclerView not to run predictive item animations for this
            // list.
            return false;
        }
    }


}
