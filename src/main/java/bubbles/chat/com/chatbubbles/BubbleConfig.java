package bubbles.chat.com.chatbubbles;

import android.content.Context;

import com.c.a.a.ChatHeadConfig;

/**
 * The bubbles' configuration: the first bubble starts at (x, y).
 */
public class BubbleConfig extends ChatHeadConfig {

    public BubbleConfig(Context context, int x, int y) {
        super(context);
        setInitialPosition(x, y);
    }
}
