/*
 * Stand-in for the emoji library (shrunk names, served by no registry): the emoji panel. a() makes
 * the button show or hide a row of emoji at the end of root; a tapped one goes into the field at
 * the cursor.
 */
package hani.momanii.supernova_emoji_library.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * The button here adds, or shows and hides, one fixed row of twelve emoji at the end of root, with
 * no categories and no delete key, and the button's icon never changes. The library opens a popup
 * emoji keyboard with categories and switches the button's icon between keyboard and smiley.
 */
public class a_2 {

    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDE2E",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF89", "\uD83D\uDD25"};

    private final Context context;
    private final ViewGroup root;
    private final EmojiconEditText field;
    private final ImageView button;
    private View panel;

    public a_2(Context context, View root, EmojiconEditText field, ImageView button) {
        this.context = context;
        this.root = (ViewGroup) root;
        this.field = field;
        this.button = button;
    }

    public void a() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panel == null) {
                    panel = createPanel();
                    root.addView(panel);
                } else {
                    panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private View createPanel() {
        LinearLayout row = new LinearLayout(context);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(28);
            item.setPadding(12, 8, 12, 8);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int start = Math.max(field.getSelectionStart(), 0);
                    int end = Math.max(field.getSelectionEnd(), 0);
                    field.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        scroll.addView(row);
        return scroll;
    }
}
