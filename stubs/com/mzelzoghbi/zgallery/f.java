/*
 * Stand-in for the gallery library (shrunk names, served by no registry): the builder that opens
 * GalleryActivity over a list of image paths.
 */
package com.mzelzoghbi.zgallery;

import android.app.Activity;
import android.content.Intent;

import com.mzelzoghbi.zgallery.b.a_2;

import java.util.ArrayList;

public class f {

    private final Activity activity;
    private final Intent intent;

    private f(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        intent = new Intent(activity, GalleryActivity.class);
        intent.putStringArrayListExtra(GalleryActivity.EXTRA_PATHS, paths);
    }

    public static f a(Activity activity, ArrayList<String> paths) {
        return new f(activity, paths);
    }

    /** The title bar's colour, a colour resource. */
    public f b(int colorRes) {
        intent.putExtra(GalleryActivity.EXTRA_TITLE_BACKGROUND, activity.getResources().getColor(colorRes));
        return this;
    }

    public f a(String title) {
        intent.putExtra(GalleryActivity.EXTRA_TITLE, title);
        return this;
    }

    /** The title's text colour. */
    public f a(a_2 titleColor) {
        intent.putExtra(GalleryActivity.EXTRA_TITLE_COLOR, titleColor.color);
        return this;
    }

    /** The grid's columns. */
    public f a(int columns) {
        intent.putExtra(GalleryActivity.EXTRA_COLUMNS, columns);
        return this;
    }

    /** The grid's background colour, a colour resource. */
    public f c(int colorRes) {
        intent.putExtra(GalleryActivity.EXTRA_BACKGROUND, activity.getResources().getColor(colorRes));
        return this;
    }

    public void a() {
        activity.startActivity(intent);
    }
}
