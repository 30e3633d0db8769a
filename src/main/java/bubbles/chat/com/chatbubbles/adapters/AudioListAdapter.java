/*
 * Fills a list widget with one row per AudioItem. Each row shows the file name cut out of the
 * item's title path and a mark when the item is selected. The adapter keeps the caller's list by
 * reference, so changes the caller makes to that list appear the next time rows are redrawn.
 */
package bubbles.chat.com.chatbubbles.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bubbles.chat.com.chatbubbles.R;
import bubbles.chat.com.chatbubbles.models.AudioItem;

import java.util.ArrayList;
import java.util.Objects;

public class AudioListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<AudioItem> items;
	
	public AudioListAdapter(Context context, ArrayList<AudioItem> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids follow positions when the list changes.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row and ignores convertView, which is why the ViewHolder lint
		// warning is suppressed.
		LayoutInflater mInflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        convertView = mInflater.inflate(R.layout.adapter_audio, null, true);
        AudioItem item = items.get(position);
        
        TextView txtTitle = convertView.findViewById(R.id.textView1);
        // The name is the text between the last "/" and the last ".", so "/music/song.mp3" shows
        // "song". Every title must contain a "." after its last "/".
        txtTitle.setText(item.getTitle().substring(item.getTitle().lastIndexOf("/")+1, item.getTitle().lastIndexOf(".")));
        
        TextView selectedMark = convertView.findViewById(R.id.textView2);
        selectedMark.setVisibility(items.get(position).isSelected() ? View.VISIBLE : View.GONE);
        
        return convertView;
	}
}
