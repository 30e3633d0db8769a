/*
 * Robolectric tests of the bubbles ChatHeadService shows. Opening a chat adds one bubble and a
 * foreground notification, tapping the open bubble closes its chat and clears the unread count,
 * and long-pressing the last bubble stops the service. A drag saves a vertical position that later
 * bubbles start from when the Bubble_position preference is on.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BubblesTest {

    @Test
    public void openChatAddsOneBubbleWithItsChatAndTheForegroundNotification() {
        Chats.store("Ann", 3, 0, null);
        ChatHeadService service = Chats.openChat("Ann");

        assertEquals(1, Chats.bubbles().size());
        TextView title = Chats.container().findViewById(R.id.centerTitle);
        assertEquals("Ann", title.getText().toString());

        ShadowService shadow = shadowOf(service);
        // Checks the foreground notification's id and that its content intent targets
        // MainActivity.
        assertEquals(1002, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening the same chat a second time must not add a second bubble.
        service.openChat("Ann");
        Chats.idle();
        assertEquals(1, Chats.bubbles().size());
    }

    @Test
    public void tapOnTheOpenBubbleClosesTheChatAndMarksItRead() {
        Chats.store("Ann", 3, 2, null);
        Chats.openChat("Ann");

        Chats.bubbles().get(0).performClick();

        // centerTitle belongs to the chat window, so its absence shows the window has closed.
        assertNull(Chats.container().findViewById(R.id.centerTitle));
        assertEquals(0, new ChatDatabase(Chats.context()).getTitleCount("Ann"));

        Chats.bubbles().get(0).performClick();
        assertEquals(1, ((ViewGroup) Chats.container().getChildAt(0)).getChildCount());
    }

    @Test
    public void removingTheLastBubbleStopsTheService() {
        Chats.store("Ann", 3, 0, null);
        ChatHeadService service = Chats.openChat("Ann");

        Chats.bubbles().get(0).performLongClick();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void dragEndSavesTheHeightThatTheNextBubblesStartAt() {
        Chats.store("Ann", 3, 0, null);
        Chats.openChat("Ann");
        com.c.a.a.a_2<?> bubble = Chats.bubbles().get(0);
        // Before any drag, the bubble starts at a vertical spring value of 200.
        assertEquals(200, (int) bubble.getVerticalSpring().getCurrentValue());

        long down = SystemClock.uptimeMillis();
        // Down at y 220 and up at 410 move the finger 190 px, so the saved value is 200 + 190 =
        // 390.
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 220, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 20, 300, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 20, 410, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 20, 410, 0));

        // The position is read from the "Preferences" file under the key "vertical".
        assertEquals(390, Chats.context().getSharedPreferences("Preferences", 0).getInt("vertical", 0));

        // With Bubble_position on, reopening the chat starts the bubble at the saved 390 instead
        // of 200.
        PreferenceManager.getDefaultSharedPreferences(Chats.context()).edit().putBoolean("Bubble_position", true).apply();
        Chats.openChat("Ann");
        assertEquals(390, (int) Chats.bubbles().get(0).getVerticalSpring().getCurrentValue());
    }
}
