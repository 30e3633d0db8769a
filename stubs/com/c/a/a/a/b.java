/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the container, an
 * overlay window that holds the bubbles and, below them, the ViewGroup of the open chat.
 */
package com.c.a.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class b extends FrameLayout {

    final FrameLayout chat;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;

    @SuppressWarnings("deprecation")
    public b(Context context) {
        super(context);
        chat = new FrameLayout(context);
        chat.setVisibility(GONE);
        addView(chat, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(this, params);
    }

    /**
     * Shows the chat below top, in a window over the whole screen that takes the keyboard, or
     * hides it and shrinks the window to the bubbles.
     */
    void showChat(boolean open, int top) {
        chat.setVisibility(open ? VISIBLE : GONE);
        ((LayoutParams) chat.getLayoutParams()).topMargin = top;
        params.width = open ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = params.width;
        params.flags = open ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(this, params);
    }

    void close() {
        windowManager.removeView(this);
    }
}
