package bubbles.chat.com.chatbubbles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import bubbles.chat.com.chatbubbles.NotificationClasses.NotificationListener;

/**
 * The launcher. Starts NotificationListener, whose onStartCommand starts and binds
 * ChatHeadService, and asks for notification access and for drawing over other apps
 * while they are not granted.
 */
public class MainActivity extends Activity {

    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        startService(new Intent(this, NotificationListener.class));

        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }
}
