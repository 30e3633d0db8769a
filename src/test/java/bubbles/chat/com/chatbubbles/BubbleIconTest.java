/*
 * Draws the first bubble's icon into a 100x100 bitmap and checks chosen pixels to confirm how a
 * chat's avatar is composed: label colour, ring, badge, letter, or a photo filling the circle. A
 * last test checks which sector kind and index PieDrawer assigns for several item counts. Native
 * graphics mode makes Robolectric rasterise for real, so getPixel reads the colours actually
 * drawn.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListener;
import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListenerTest;

import com.c.b.PieDrawer;
import com.palette.color.util.NameColorMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleIconTest {

    private static Bitmap icon() {
        // Bounds are set before drawing because PieDrawable sizes its circle from getBounds.
        Drawable drawable = Chats.bubbles().get(0).getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void letterOnTheChatsColourWithRingAndUnreadBadge() {
        int id = Chats.store("Ann", 3, 3, null);
        Chats.openChat("Ann");
        Bitmap icon = icon();

        // (50,10) lies just inside the ring at the top, so it shows the label's colour, which
        // NameColorMapper derives from the stored conversation's id as text.
        assertEquals(NameColorMapper.instance.getColor(String.valueOf(id)), icon.getPixel(50, 10));
        // (50,1) falls on the ring at the top edge, which is white here.
        assertEquals(Color.WHITE, icon.getPixel(50, 1));
        // (15,70) is at the lower left, where the badge's red background is expected.
        assertEquals(Color.RED, icon.getPixel(15, 70));
        int letterPixels = 0;
        // Counts white pixels in the central 30x30 square. More than 20 shows a letter was drawn,
        // without depending on the font's exact shape.
        for (int x = 35; x < 65; x++) {
            for (int y = 35; y < 65; y++) {
                if (icon.getPixel(x, y) == Color.WHITE) {
                    letterPixels++;
                }
            }
        }
        assertTrue(letterPixels > 20);
    }

    @Test
    public void storedPhotoFillsTheCircle() {
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(NotificationListenerTest.posted("com.whatsapp",
                NotificationListenerTest.whatsApp(Chats.context(), "Bea", "hi").setLargeIcon(photo)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("hi")), System.currentTimeMillis()));
        Chats.openChat("Bea");
        Bitmap icon = icon();

        // Both the centre and a point near the left edge are blue, so the single photo covers the
        // whole circle rather than one sector.
        assertEquals(Color.BLUE, icon.getPixel(50, 50));
        assertEquals(Color.BLUE, icon.getPixel(10, 50));
        assertEquals(Color.WHITE, icon.getPixel(50, 1));
    }

    @Test
    public void sectorsFollowTheItemCount() {
        // sectorFor uses only its two arguments here, so every constructor argument can be null.
        PieDrawer drawer = new PieDrawer(null, null, null, null, null);
        // Two items give halves. Three give a half first, then quarters at indexes 3 and 4. The
        // fourth of four is a quarter. A single item, and index 4 of 5, each get a full circle.
        assertEquals(PieDrawer.SectorKind.HALF_CIRCLE, drawer.sectorFor(1, 2));
        assertEquals(2, drawer.sectorFor(1, 2).getIndex());
        assertEquals(PieDrawer.SectorKind.HALF_CIRCLE, drawer.sectorFor(0, 3));
        assertEquals(PieDrawer.SectorKind.QUARTER_CIRCLE, drawer.sectorFor(1, 3));
        assertEquals(3, drawer.sectorFor(1, 3).getIndex());
        assertEquals(4, drawer.sectorFor(2, 3).getIndex());
        assertEquals(PieDrawer.SectorKind.QUARTER_CIRCLE, drawer.sectorFor(3, 4));
        assertEquals(4, drawer.sectorFor(3, 4).getIndex());
        assertEquals(PieDrawer.SectorKind.FULL_CIRCLE, drawer.sectorFor(0, 1));
        assertEquals(PieDrawer.SectorKind.FULL_CIRCLE, drawer.sectorFor(4, 5));
    }
}
