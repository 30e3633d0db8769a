/*
 * Stand-in for the chat-heads library (served by no registry): the configuration that the app
 * extends; the size of a bubble and where the first one is placed.
 */
package com.c.a.a;

import android.content.Context;

public class ChatHeadConfig {

    private final int headSize;
    private int initialX;
    private int initialY;

    public ChatHeadConfig(Context context) {
        headSize = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setInitialPosition(int x, int y) {
        initialX = x;
        initialY = y;
    }

    public int getHeadSize() {
        return headSize;
    }

    public int getInitialX() {
        return initialX;
    }

    public int getInitialY() {
        return initialY;
    }
}
