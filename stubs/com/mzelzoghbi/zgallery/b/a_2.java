/*
 * Stand-in for the gallery library (shrunk names, served by no registry): the colour of the
 * gallery's title.
 */
package com.mzelzoghbi.zgallery.b;

import android.graphics.Color;

public enum a_2 {
    WHITE(Color.WHITE),
    BLACK(Color.BLACK);

    public final int color;

    a_2(int color) {
        this.color = color;
    }
}
