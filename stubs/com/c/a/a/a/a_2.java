/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the manager of the
 * bubbles. A tap on a bubble opens its chat, or closes it when it is open; a long press removes
 * the bubble; a drag moves it (see com.c.a.a.a_2).
 */
package com.c.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.c.a.a.ChatHeadConfig;
import com.c.a.a.g;
import com.c.a.a.j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bubbles here are laid out in a row from the configured position, each one head size further
 * right. Changing the arrangement only swaps the stored object and notifies the listener, and a
 * long press removes a bubble. The library differs: setting an arrangement animates the bubbles
 * into its layout, and a bubble is removed by dragging it onto a close target.
 */
public class a_2<T extends Serializable> {

    private final Context context;
    private final b container;
    private final List<com.c.a.a.a_2<T>> heads = new ArrayList<>();
    private ChatHeadConfig config;
    private j<T> adapter;
    private g listener;
    private com.c.a.a.b arrangement;
    private com.c.a.a.a_2<T> openHead;

    public a_2(Context context, b container) {
        this.context = context;
        this.container = container;
    }

    public void a(ChatHeadConfig config) {
        this.config = config;
    }

    public void a(j<T> adapter) {
        this.adapter = adapter;
    }

    public void a(g listener) {
        this.listener = listener;
    }

    public void a(Class<? extends com.c.a.a.b> type, Bundle extras) {
        com.c.a.a.b previous = arrangement;
        try {
            arrangement = type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        listener.a(previous, arrangement);
    }

    public com.c.a.a.b o() {
        return arrangement;
    }

    public List<com.c.a.a.a_2<T>> d() {
        return heads;
    }

    /** The bubble of key, or null. */
    public com.c.a.a.a_2<T> b(T key) {
        for (com.c.a.a.a_2<T> head : heads) {
            if (head.key.equals(key)) {
                return head;
            }
        }
        return null;
    }

    /** Adds a bubble for key, placed after the others, and opens its chat when setSelected. */
    public com.c.a.a.a_2<T> a(T key, boolean sticky, boolean setSelected) {
        int size = config.getHeadSize();
        final com.c.a.a.a_2<T> head = new com.c.a.a.a_2<>(context, key, listener, size,
                config.getInitialX() + heads.size() * size, config.getInitialY());
        head.setImageDrawable(adapter.a(key));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean wasOpen = head == openHead;
                a(true);
                if (!wasOpen) {
                    open(head);
                }
            }
        });
        head.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                remove(head);
                return true;
            }
        });
        heads.add(head);
        container.addView(head);
        listener.a(key);
        if (setSelected) {
            a(true);
            open(head);
        }
        return head;
    }

    /** Reloads the icon of key's bubble. */
    public void a(T key) {
        com.c.a.a.a_2<T> head = b(key);
        if (head != null) {
            head.setImageDrawable(adapter.a(key));
        }
    }

    /** Closes the open chat, if any. */
    public void a(boolean animated) {
        if (openHead != null) {
            com.c.a.a.a_2<T> head = openHead;
            openHead = null;
            adapter.b(head.key, head, container.chat);
            hideChat();
        }
    }

    private void open(com.c.a.a.a_2<T> head) {
        openHead = head;
        container.showChat(true, (int) head.getVerticalSpring().getCurrentValue() + config.getHeadSize());
        adapter.c(head.key, head, container.chat);
    }

    private void hideChat() {
        container.showChat(false, 0);
    }

    private void remove(com.c.a.a.a_2<T> head) {
        if (head == openHead) {
            openHead = null;
            hideChat();
        }
        adapter.a(head.key, head, container.chat);
        heads.remove(head);
        container.removeView(head);
        if (heads.isEmpty()) {
            container.close();
        }
        listener.a(head.key, true);
    }
}
