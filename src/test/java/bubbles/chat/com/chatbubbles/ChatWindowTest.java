/*
 * Robolectric tests of the chat window ChatHeadService opens on a 360x800 dp screen. They cover
 * which messages load and how their rows look, reloading on a new message, and sending replies
 * through a notification's reply action. They also cover copying on long press, loading older
 * messages on swipe down, and the emoji panel. Each test sets up a conversation through
 * Chats.store or a posted notification, opens it with Chats.openChat, and reads ChatHeadService's
 * static messageRecyclerView and messageAdapter.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.RemoteInput;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListener;
import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListenerTest;
import bubbles.chat.com.chatbubbles.models.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChatWindowTest {

    @Before
    public void setUp() {
        Chats.runTasksInPlace();
    }

    /**
     * Chats.idle runs before the lookup because findViewHolderForAdapterPosition returns null for
     * a row not yet laid out.
     */
    private static View row(int position) {
        Chats.idle();
        return ChatHeadService.messageRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheLatestThirtyWithTheUnreadDivider() {
        // 45 messages with 10 unread: the window loads the latest 30, m15 to m44. The first
        // unread, m35, is therefore at position 35 - 15 = 20.
        Chats.store("Ann", 45, 10, null);
        Chats.openChat("Ann");

        assertEquals("Ann", text(Chats.container(), R.id.centerTitle));
        assertEquals(30, ChatHeadService.messageAdapter.getItemCount());
        View firstUnread = row(20);
        assertEquals("m35", text(firstUnread, R.id.tv_message));
        // The divider text appears on the first unread row and carries the count.
        assertEquals("10 UNREAD MESSAGES", text(firstUnread, R.id.textViewunread));
    }

    @Test
    public void groupRowsShowTheSenderAndTodaysTime() {
        // Dates are stored in this text pattern; formatting the current time makes the row show
        // "Today, " rather than a date.
        String now = new SimpleDateFormat("dd MM yyyy, h:mm:ss a", Locale.ENGLISH).format(new Date());
        ChatDatabase database = new ChatDatabase(Chats.context());
        int id = Chats.store("Team", 0, 0, null);
        // In a group, the text is stored as "sender: body", and the row splits it into tv_title
        // "Ann" and tv_message "hi".
        database.insertMessage(new ChatMessage("Team", "Ann: hi", now, id, "", "in", "true"));
        database.insertMessage(new ChatMessage("Team", "ok", now, id, "", "out", ""));
        Chats.openChat("Team");

        View incoming = row(0);
        assertEquals("Ann", text(incoming, R.id.tv_title));
        assertEquals("hi", text(incoming, R.id.tv_message));
        assertTrue(text(incoming, R.id.tv_time).startsWith("Today, "));
        View outgoing = row(1);
        assertEquals("ok", text(outgoing, R.id.tv_message));
        // Outgoing rows have no unreadLine view at all, so findViewById returns null.
        assertNull(outgoing.findViewById(R.id.unreadLine));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentPhotoWhoseFileIsGoneShowsItsText() {
        int id = Chats.store("Ann", 0, 0, null);
        // The photo path names a file that does not exist, so the row falls back to showing the
        // message text.
        new ChatDatabase(Chats.context()).insertMessage(new ChatMessage("Ann", "Photo", Chats.DATE, id,
                "/storage/emulated/0/WhatsApp/Media/WhatsApp Images/gone.jpg", "out", ""));
        Chats.openChat("Ann");

        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_message).getVisibility());
        assertEquals("Photo", text(row, R.id.tv_message));
    }

    @Test
    public void aNewMessageReloadsTheOpenChatAfterALongerOne() {
        // Ann's 100 messages against Bob's 31 after one more insert. Reopening Bob must show Bob's
        // latest 30, ending with "new" at index 29, rather than anything sized or kept from Ann's
        // chat.
        Chats.store("Ann", 100, 0, null);
        ChatHeadService service = Chats.openChat("Ann");
        int bob = Chats.store("Bob", 30, 0, null);
        service.openChat("Bob");
        new ChatDatabase(Chats.context()).insertMessage(new ChatMessage("Bob", "new", Chats.DATE, bob, "", "in", "false"));
        service.openChat("Bob");
        Chats.idle();

        assertEquals(30, ChatHeadService.messageAdapter.getItemCount());
        assertEquals("new", ChatHeadService.messageAdapter.getMessageText(29));
        assertEquals("new", text(row(29), R.id.tv_message));
    }

    @Test
    public void sendReplyGoesThroughTheCachedReplyAction() {
        Context context = Chats.context();
        // Posting a notification that carries a reply action lets the service keep that action for
        // Cara, and sendButton uses it.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(NotificationListenerTest.posted("com.whatsapp",
                NotificationListenerTest.replyable(context, "Cara", "hi", "reply"), System.currentTimeMillis()));
        ChatHeadService service = Chats.openChat("Cara");

        // A send with an empty field stores nothing, leaving only the posted message.
        service.sendButton.performClick();
        assertEquals(1, new ChatDatabase(context).getMessagesByTitle("Cara").size());

        service.messageInput.setText("see you");
        service.sendButton.performClick();

        // The reply goes out as a broadcast whose RemoteInput results hold the text under
        // "reply_text"; the newest broadcast is the one sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("see you", RemoteInput.getResultsFromIntent(sent).getCharSequence("reply_text").toString());
        List<ChatMessage> messages = new ChatDatabase(context).getMessagesByTitle("Cara");
        assertEquals("see you", messages.get(1).text);
        assertEquals("out", messages.get(1).type);
        // A send also stores the text as an "out" message and resets Cara's unread count to 0. It
        // shows the text as row 1 and clears the field.
        assertEquals(0, new ChatDatabase(context).getTitleCount("Cara"));
        assertEquals("see you", text(row(1), R.id.tv_message));
        assertEquals("", service.messageInput.getText().toString());
    }

    @Test
    public void sendWithoutReplyActionSaysSo() {
        // Dan is stored directly, with no notification, so no reply action exists; the send shows
        // a toast and stores nothing.
        Chats.store("Dan", 1, 0, null);
        ChatHeadService service = Chats.openChat("Dan");

        service.messageInput.setText("hello");
        service.sendButton.performClick();

        assertEquals("Unable To Send, Try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new ChatDatabase(Chats.context()).getMessagesByTitle("Dan").size());
    }

    @Test
    public void longPressCopiesTheMessageText() {
        int id = Chats.store("Team", 0, 0, null);
        new ChatDatabase(Chats.context()).insertMessage(new ChatMessage("Team", "Ann: hi", Chats.DATE, id, "", "in", "true"));
        Chats.openChat("Team");
        View row = row(0);

        long down = SystemClock.uptimeMillis();
        // Presses at the row's centre so RecyclerClickListener's findChildViewUnder finds this
        // row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        ChatHeadService.messageRecyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout fires GestureDetector's long press
        // without any up event.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);

        ClipboardManager clipboard = (ClipboardManager) Chats.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is what follows the colon in "Ann: hi", with its leading space kept.
        assertEquals(" hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeDownAddsTheOlderMessages() throws Exception {
        Chats.store("Ann", 45, 0, null);
        Chats.openChat("Ann");
        RecyclerView list = ChatHeadService.messageRecyclerView;
        // The pull starts a refresh only while the list is at its top.
        list.scrollToPosition(0);
        Chats.idle();

        ViewGroup refresh = (ViewGroup) list.getParent();
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Drags from y 10 to 600 in 30 px steps, far beyond the distance that triggers a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Robolectric draws no frames, so the spinner's animation never ends by itself: end it.
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // mRefreshListener is SwipeRefreshLayout's private animation listener; calling its
        // onAnimationEnd does what the finished spinner animation would.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(refresh)).onAnimationEnd(null);
        Chats.idle();

        // All 45 messages are now loaded, oldest first, starting at m0.
        assertEquals(45, ChatHeadService.messageAdapter.getItemCount());
        assertEquals("m0", ChatHeadService.messageAdapter.getMessageText(0));
    }

    @Test
    public void emojiButtonPutsTheTappedEmojiInTheField() {
        Chats.store("Ann", 1, 0, null);
        ChatHeadService service = Chats.openChat("Ann");
        service.messageInput.setText("hi ");
        // The cursor at 3, after "hi ", is where the emoji should be inserted.
        service.messageInput.setSelection(3);

        service.emojiButton.performClick();
        ViewGroup root = Chats.container().findViewById(R.id.root_view34);
        // The emoji panel is the first child of root_view34's last child, and its first child is
        // the first emoji.
        ViewGroup panel = (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        TextView emoji = (TextView) panel.getChildAt(0);
        emoji.performClick();

        assertEquals("hi " + emoji.getText(), service.messageInput.getText().toString());
    }
}
