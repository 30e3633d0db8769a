/*
 * Robolectric tests for the chat window's audio and gallery buttons, run against files written
 * under the emulated external storage's WhatsApp/Media folders. The audio test checks that
 * AudioActivity lists two files newest first, marks only the tapped row and starts playback. The
 * gallery test writes 23 JPEGs and checks that the opened GalleryActivity shows a three-column
 * grid of the 20 newest, with a thumbnail loaded. Both use Chats.store and Chats.openChat to set
 * up a chat before pressing a button.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mzelzoghbi.zgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AudioAndGalleryTest {

    @Before
    public void setUp() {
        Chats.runTasksInPlace();
    }

    /**
     * Writes one file under WhatsApp/Media/<folder>/ and sets its modification time, which the
     * newest-first ordering compares. mkdirs creates the folder tree on first use.
     */
    private static File media(String folder, String name, long modified, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Set after the write, because writing the content would otherwise move the time to now.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void audioButtonListsTheFilesNewestFirstAndPlaysTheTappedOne() throws IOException {
        // Empty content is enough: the listing reads only names and times, and playback is
        // described by the MediaInfo registered below.
        File older = media("WhatsApp Audio", "older.opus", 1000000, new byte[0]);
        File newer = media("WhatsApp Audio", "newer.opus", 2000000, new byte[0]);
        // Registers the newer file with ShadowMediaPlayer, with a 1000 ms duration, so the player
        // for the tapped row can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Chats.store("Ann", 1, 0, null);
        ChatHeadService service = Chats.openChat("Ann");

        service.audioButton.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, started).setup().get();

        ListView list = audio.findViewById(R.id.audioList);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The stored title is the full path, yet the row reads "newer", so the adapter's text
        // drops both the folder and the extension.
        assertEquals("newer", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        assertEquals("older", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView1)).getText().toString());

        list.performItemClick(first, 0, 0);

        // getView is called again after the click so the row is built from the selected flags that
        // the click just changed.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.textView2).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.textView2).getVisibility());
        assertTrue(audio.player.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryButtonOpensTheTwentyNewestImages() throws IOException {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // 23 images set 1 s apart make IMG-22 the newest. Keeping 20 drops IMG-0 to IMG-2, so the
        // last one kept is IMG-3.
        for (int i = 0; i < 23; i++) {
            media("WhatsApp Images", "IMG-" + i + ".jpg", 1000000L + i * 1000, jpeg.toByteArray());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first activity started by MainActivity off the queue, so a later
        // getNextStartedActivity can reach the gallery.
        shadowOf(main).getNextStartedActivity();
        Chats.store("Ann", 1, 0, null);
        ChatHeadService service = Chats.openChat("Ann");

        service.galleryButton.performClick();
        Chats.idle();

        Intent started = shadowOf(main).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Photo Gallery", ((TextView) screen.getChildAt(0)).getText().toString());
        GridView grid = (GridView) screen.getChildAt(1);
        assertEquals(3, grid.getNumColumns());
        assertEquals(20, grid.getAdapter().getCount());
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("IMG-22.jpg"));
        assertTrue(((String) grid.getAdapter().getItem(19)).endsWith("IMG-3.jpg"));
        Chats.idle();
        assertTrue(grid.getChildCount() > 0);
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
    }
}
