/*
 * Shows the files in the WhatsApp Audio folder on external storage as a list, newest first, and
 * plays the tapped one. onCreate reads the folder once and builds one AudioItem per plain file,
 * with the file's absolute path as its title, then hands the list to AudioListAdapter. The click
 * listener moves the selected flag to the tapped item and passes that path to play. The single
 * MediaPlayer field is shared by play and onDestroy: each tap releases the previous player before
 * making a new one, and onDestroy releases the last one.
 */
package bubbles.chat.com.chatbubbles;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bubbles.chat.com.chatbubbles.adapters.AudioListAdapter;
import bubbles.chat.com.chatbubbles.models.AudioItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the WhatsApp audio files, newest first; a tap marks the row and plays its file.
 */
public class AudioActivity extends Activity {

    /**
     * Filled once in onCreate and not re-read from disk, so files added later appear only when the
     * activity is created again.
     */
    ArrayList<AudioItem> items = new ArrayList<>();
    AudioListAdapter adapter;
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        // listFiles returns null when the folder does not exist or cannot be read; the list then
        // stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Audio/").listFiles();
        if (files != null) {
            // Newest first.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // The arguments are reversed so the larger lastModified sorts first, putting
                    // 2000000 before 1000000. Long.compare avoids the overflow that subtracting
                    // two longs and casting to int could cause.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are skipped, so only files become rows.
                if (!file.isDirectory()) {
                    AudioItem item = new AudioItem();
                    item.setTitle(file.getAbsolutePath());
                    items.add(item);
                }
            }
        }

        adapter = new AudioListAdapter(this, items);
        ListView list = findViewById(R.id.audioList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps at most one row
                // selected.
                for (AudioItem item : items) {
                    item.setSelected(false);
                }
                items.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                play(items.get(position).getTitle());
            }
        });
    }

    private void play(String path) {
        // Releasing the old player first stops the previous clip and frees it; without this, each
        // tap would leave another player alive.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous, so start runs only once the file is ready. An unreadable
            // file throws IOException, and the new player is then never started.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // player stays null until the first tap, hence the check.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
