/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the adapter through
 * which the manager asks the app for a bubble's icon and its chat view.
 */
package com.c.a.a;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface j<T> {

    /** The icon of the bubble for key. */
    Drawable a(T key);

    /** Opens the chat of key: adds its view to parent and returns it. */
    View c(T key, a_2<? extends Serializable> head, ViewGroup parent);

    /** The chat of key was closed. */
    void b(T key, a_2<? extends Serializable> head, ViewGroup parent);

    /** The bubble of key was removed. */
    void a(T key, a_2<? extends Serializable> head, ViewGroup parent);
}
