/*
 * Checks ChatDatabase's edge cases on a fresh database. The last-message list is empty before any
 * message, and the newest insert becomes the last message. updateTitleDate matches by title, and
 * getTitle and getTitlePhoto return null when nothing matches.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bubbles.chat.com.chatbubbles.models.ChatMessage;
import bubbles.chat.com.chatbubbles.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    @Test
    public void lastMessageAndTitleDateFollowTheNewestMessage() {
        ChatDatabase database = new ChatDatabase(Chats.context());
        database.insertTitle(new MediaItem("Ann", null, 0, "01 01 2020, 1:00:00 PM"));
        // A title with no messages gives an empty list, not null.
        assertTrue(database.getLastMessage("Ann").isEmpty());

        database.insertMessage(new ChatMessage("Ann", "first", "01 01 2020, 1:00:00 PM", 1, "", "in", "false"));
        database.insertMessage(new ChatMessage("Ann", "second", "02 01 2020, 1:00:00 PM", 1, "", "out", "false"));
        // The second insert gets the higher id, so it is the last message.
        assertEquals("second", database.getLastMessage("Ann").get(0).text);

        // The listener passes id 0 for a conversation it has just stored: the title decides.
        database.updateTitleDate(new MediaItem(0, "Ann", null, 0, "02 01 2020, 1:00:00 PM"));
        // Only one title was inserted, so index 0 is Ann.
        assertEquals("02 01 2020, 1:00:00 PM", database.getAllTitles().get(0).date);

        // 99 is an id that no row has.
        assertNull(database.getTitle(99));
        assertNull(database.getTitlePhoto("Nobody"));
    }
}
