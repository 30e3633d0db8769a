/*
 * Test helpers that seed ChatDatabase with conversations, start ChatHeadService on one of them,
 * and then find the bubble views in the overlay window that Robolectric's window manager recorded.
 * Call store before openChat when the chat should already have messages. openChat drains the main
 * looper, so work the service posted has run before container() or bubbles() inspect the window.
 * runTasksInPlace makes AsyncTask background work synchronous for tests that need its result right
 * away.
 */
package bubbles.chat.com.chatbubbles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import bubbles.chat.com.chatbubbles.models.ChatMessage;
import bubbles.chat.com.chatbubbles.models.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Stored conversations and the bubbles' window, for the tests. */
final class Chats {

    /**
     * One fixed date string, shared by the title row and every message row that store writes.
     */
    static final String DATE = "05 03 2020, 4:07:09 PM";

    private Chats() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a conversation of incoming messages "m0", "m1"... with unread of them unread. */
    static int store(String title, int messages, int unread, byte[] photo) {
        ChatDatabase database = new ChatDatabase(context());
        database.insertTitle(new MediaItem(title, photo, unread, DATE));
        // Messages carry the title's id, so the title row is inserted first and its id read back
        // before any message goes in.
        int id = database.getTitleId(title);
        for (int i = 0; i < messages; i++) {
            // Each message is incoming ("in") and not a group message ("false"), with an empty
            // string after the id; for messages = 3 the texts are m0, m1 and m2.
            database.insertMessage(new ChatMessage(title, "m" + i, DATE, id, "", "in", "false"));
        }
        return id;
    }

    static ChatHeadService openChat(String title) {
        // create() runs onCreate before openChat, so the service is set up before it is asked to
        // open a chat.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().get();
        service.openChat(title);
        idle();
        return service;
    }

    /** AsyncTasks run their background part at once, on the calling thread. */
    static void runTasksInPlace() {
        // The override stays for every task submitted afterwards: execute runs the command inside
        // the call, so the background part has finished when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    static void idle() {
        // Runs what is queued on the paused main looper now, so work posted by the service happens
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bubbles' overlay window that was added last. */
    static ViewGroup container() {
        WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
        // The shadow keeps views in the order they were added; with no window added, get(-1)
        // throws IndexOutOfBoundsException.
        return (ViewGroup) views.get(views.size() - 1);
    }

    static List<com.c.a.a.a_2<?>> bubbles() {
        List<com.c.a.a.a_2<?>> bubbles = new ArrayList<>();
        ViewGroup container = container();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only direct children that are bubbles are collected; the container's chat
            // FrameLayout is skipped.
            if (container.getChildAt(i) instanceof com.c.a.a.a_2) {
                bubbles.add((com.c.a.a.a_2<?>) container.getChildAt(i));
            }
        }
        return bubbles;
    }
}
