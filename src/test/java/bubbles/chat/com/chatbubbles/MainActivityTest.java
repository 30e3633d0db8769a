/*
 * Robolectric tests of MainActivity at launch. When the overlay and notification-listener
 * permissions are missing, the activity is expected to open both settings screens in turn and
 * start NotificationListener. Once that listener runs, it starts ChatHeadService. The second test
 * grants both permissions first and expects no settings screen at all.
 */
package bubbles.chat.com.chatbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

/** Starts the app as its launcher does: MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheListenerWhichBindsTheBubbleService() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApplication = shadowOf(application);
        ChatHeadService bubbles = Robolectric.buildService(ChatHeadService.class).create().get();
        // A real ChatHeadService binder is registered for bind intents that name ChatHeadService,
        // so a bind made during the flow gets connected instead of being left pending.
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(new Intent(application, ChatHeadService.class),
                new ComponentName(application, ChatHeadService.class), bubbles.onBind(null));

        // setup() drives create, start, resume and visible, so everything MainActivity does on
        // launch has happened by this line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, MainActivity.instance);
        // Started activities come out in launch order: first the overlay permission screen,
        // addressed to this package, then the notification listener settings.
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + application.getPackageName(), overlay.getDataString());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent started = shadowApplication.getNextStartedService();
        assertEquals(NotificationListener.class.getName(), started.getComponent().getClassName());

        // The listener is built from the very intent the activity started and then given a start
        // command, with flags 0 and start id 1.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class, started).create().startCommand(0, 1).get();
        // Nothing in the test calls onListenerConnected, so connected has to be set by the
        // listener's own start path and the work it posted, which idle runs here.
        Chats.idle();

        assertTrue(listener.connected);
        // The next started service after NotificationListener is expected to be ChatHeadService.
        assertEquals(ChatHeadService.class.getName(), shadowApplication.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void asksForNoSettingOnceBothAreGranted() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The listener permission is granted by listing this app's NotificationListener component
        // in the secure setting of enabled listeners.
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(application, NotificationListener.class).flattenToString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // null means the activity started nothing, not even one of the two settings screens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
