/*
 * Stand-in for the gallery library (served by no registry): its screen, the images in a grid of
 * the given columns under the given title.
 */
package com.mzelzoghbi.zgallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each image is decoded here from a file path, at a quarter of its size, on the main thread, and
 * tapping an image does nothing. The library loads its images in the background through an
 * image-loading library and opens a full-screen viewer when one is tapped.
 */
public class GalleryActivity extends Activity {

    static final String EXTRA_PATHS = "paths";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TITLE_COLOR = "titleColor";
    static final String EXTRA_TITLE_BACKGROUND = "titleBackground";
    static final String EXTRA_COLUMNS = "columns";
    static final String EXTRA_BACKGROUND = "background";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        final int size = getResources().getDisplayMetrics().widthPixels / Math.max(getIntent().getIntExtra(EXTRA_COLUMNS, 2), 1);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getIntent().getIntExtra(EXTRA_BACKGROUND, Color.BLACK));

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextColor(getIntent().getIntExtra(EXTRA_TITLE_COLOR, Color.WHITE));
        title.setBackgroundColor(getIntent().getIntExtra(EXTRA_TITLE_BACKGROUND, Color.DKGRAY));
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        layout.addView(title);

        GridView grid = new GridView(this);
        grid.setNumColumns(getIntent().getIntExtra(EXTRA_COLUMNS, 2));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths == null ? 0 : paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(GalleryActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                return image;
            }
        });
        layout.addView(grid);
        setContentView(layout);
    }
}
