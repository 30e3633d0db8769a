/*
 * Binds a conversation's messages into a RecyclerView, picking an outgoing or incoming layout from
 * each message's type. A group message's text is split at its first colon into a sender, coloured
 * by NameColorMapper, and a body. A photo message whose path matches shows the decoded image,
 * which opens the file when tapped. Incoming rows also ask ChatDatabase for the chat's unread
 * count and draw a divider above the first unread message. Timestamps lose their seconds and start
 * with "Today" when they fall on the current date.
 */
package bubbles.chat.com.chatbubbles.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubbles.chat.com.chatbubbles.ChatDatabase;
import bubbles.chat.com.chatbubbles.R;
import bubbles.chat.com.chatbubbles.models.ChatMessage;

import com.palette.color.util.NameColorMapper;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.File;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private final static int MESSAGE_OUT = 0;
    private final static int MESSAGE_IN = 1;
    /**
     * Static, so it is shared by every ChatAdapter, and each new adapter replaces it with a
     * database opened on its own context.
     */
    private static ChatDatabase database;
    private Context context;
    private List<ChatMessage> messages;
    private SharedPreferences prefs;
    /**
     * Refreshed from the database on each incoming bind while chatId is set; otherwise it keeps
     * its last value, which starts at 0 and shows no divider.
     */
    private int unreadCount;
    private boolean needsRefresh = false;
    private String chatId;

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages, String chatId){
        this.context = context;
        this.messages = messages;
        this.chatId = chatId;
        database = new ChatDatabase(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact type "out" selects the outgoing layout; any other value is treated as
        // incoming.
        String type = messages.get(position).type;
        if(type.equals("out")) {
            return MESSAGE_OUT;
        } else {
            return MESSAGE_IN;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message;
        ChatMessage incoming;
        switch (holder.getItemViewType()) {
            case MESSAGE_OUT:
                OurViewHolder ourViewHolder = (OurViewHolder) holder;
                message = messages.get(position);

                // A message counts as a group message when isGroup contains "true" and its text
                // has a colon; everything before the first colon is the sender, so "Ann: hi" gives
                // "Ann".
                if(message.text.contains(":") && message.isGroup.contains("true")){
                    String sender = message.text.substring(0, message.text.indexOf(":"));
                    int color = NameColorMapper.instance.getColor(sender);
                    ourViewHolder.title.setText(sender);
                    ourViewHolder.title.setTextColor(color);
                    ourViewHolder.title.setVisibility(View.VISIBLE);
                }

                // A photo row needs both a path inside the WhatsApp Images folder and "Photo" in
                // the text. The bitmap is scaled to a fixed 600x600, whatever its aspect ratio; a
                // file that no longer decodes leaves the row as its text.
                if(message.photo.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images") && message.text.contains("Photo")){
                    // The image is shown first and swapped back to text below if decoding fails,
                    // so the click listener is still attached in that case.
                    ourViewHolder.image.setVisibility(View.VISIBLE);
                    ourViewHolder.message.setVisibility(View.GONE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(message.photo);
                    if (myBitmap == null) {
                        ourViewHolder.image.setVisibility(View.GONE);
                        ourViewHolder.message.setVisibility(View.VISIBLE);
                        ourViewHolder.message.setText(message.text);
                    } else {
                        Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, 600, 600, true);
                        ourViewHolder.image.setImageBitmap(scaled);
                    }
                    ourViewHolder.image.setOnClickListener(new FileOpenListener(message.photo)
                    );
                }
                else
                {
                    if(message.text.contains(":") && message.isGroup.contains("true"))
                    {
                        // Skips the colon and the character after it, normally a space: for "Ann:
                        // hi" the colon is at index 3, so the body starts at index 5 and reads
                        // "hi". The text needs at least one character after the colon.
                        String thisText = message.text.substring(message.text.indexOf(":")+2, message.text.length());
                        ourViewHolder.message.setText(thisText);
                        ourViewHolder.image.setVisibility(View.GONE);
                        ourViewHolder.message.setVisibility(View.VISIBLE);
                    }else
                    {
                        // The title is hidden only for plain messages here; group photo rows keep
                        // the title set above.
                        if (ourViewHolder.title != null) {
                            ourViewHolder.title.setVisibility(View.GONE);
                        }
                        ourViewHolder.image.setVisibility(View.GONE);
                        ourViewHolder.message.setVisibility(View.VISIBLE);
                        ourViewHolder.message.setText(message.text);
                    }
                }


                // formatTime returns null when the stored date does not parse; the substring calls
                // below then throw, and the catch shows the value unchanged.
                String date = formatTime(message.date);

                try{
                    Calendar now = Calendar.getInstance();
                    // Uses the same day pattern as formatTime's output, so a plain string
                    // comparison tells whether the message is from today.
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
                    String currentDate = dayFormat.format(now.getTime());
                    String datePart = date.substring(0, date.indexOf(","));
                    // The time part keeps the space after the comma, so " 4:07 PM" becomes "Today,
                    // 4:07 PM".
                    String timePart = date.substring(date.indexOf(",") + 1, date.length());

                    if(datePart.equals(currentDate))
                    {
                        ourViewHolder.time.setText(("Today, " + timePart));
                    }
                    else
                    {
                        ourViewHolder.time.setText(date);
                    }
                }catch (Exception e){
                    ourViewHolder.time.setText(date);
                    e.printStackTrace();
                }
                break;
            case MESSAGE_IN:
                ThereViewHolder thereViewHolder = (ThereViewHolder) holder;
                incoming = messages.get(position);

                if(incoming.text.contains(":") && incoming.isGroup.contains("true")){
                    String sender = incoming.text.substring(0, incoming.text.indexOf(":"));
                    int color = NameColorMapper.instance.getColor(sender);
                    thereViewHolder.title.setText(sender);
                    thereViewHolder.title.setTextColor(color);
                    thereViewHolder.title.setVisibility(View.VISIBLE);
                }

                if(incoming.photo.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images") && incoming.text.contains("Photo")){
                    // The row shows the text unless the photo below decodes.
                    thereViewHolder.image.setVisibility(View.GONE);
                    thereViewHolder.message.setVisibility(View.VISIBLE);
                    thereViewHolder.message.setText(incoming.text);
                    try
                    {
                        // Paths containing "Images/Sent" are never decoded, so those rows stay as
                        // text.
                        if(!incoming.photo.contains("Images/Sent")){
                            Bitmap myBitmap = BitmapFactory.decodeFile(incoming.photo);
                            // When decodeFile returns null, createScaledBitmap throws; the catch
                            // leaves the text-only state set above.
                            Bitmap scaled = Bitmap.createScaledBitmap(myBitmap, 600, 600, true);
                            thereViewHolder.image.setVisibility(View.VISIBLE);
                            thereViewHolder.message.setVisibility(View.GONE);
                            thereViewHolder.image.setImageBitmap(scaled);
                            thereViewHolder.image.setOnClickListener(new FileOpenListener(incoming.photo));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else
                {
                    if(incoming.text.contains(":") && incoming.isGroup.contains("true"))
                    {
                        String thisText = incoming.text.substring(incoming.text.indexOf(":")+2, incoming.text.length());
                        thereViewHolder.image.setVisibility(View.GONE);
                        thereViewHolder.message.setVisibility(View.VISIBLE);
                        thereViewHolder.message.setText(thisText);
                    }else
                    {
                        // Hides the title so a recycled holder that showed a group sender does not
                        // keep it for a plain message.
                        thereViewHolder.title.setVisibility(View.GONE);
                        thereViewHolder.image.setVisibility(View.GONE);
                        thereViewHolder.message.setVisibility(View.VISIBLE);
                        thereViewHolder.message.setText(incoming.text);
                    }
                }

                if (chatId != null)
                {
                    unreadCount = database.getTitleCount(chatId);
                }

                // the unread divider sits above the first unread message
                thereViewHolder.unreadText.setVisibility(View.GONE);
                thereViewHolder.unreadLine.setVisibility(View.GONE);
                // This assumes the unread messages are the last ones in the list. With 20 messages
                // and 3 unread, the divider goes on the row at adapter position 17. The check uses
                // getAdapterPosition rather than the bound position.
                if (unreadCount > 0 && messages.size() - unreadCount == thereViewHolder.getAdapterPosition())
                {
                    thereViewHolder.unreadText.setVisibility(View.VISIBLE);
                    thereViewHolder.unreadLine.setVisibility(View.VISIBLE);
                    thereViewHolder.unreadText.setText(unreadCount + " UNREAD MESSAGES");
                    // Cleared again by setMessages, which rebinds every row, so the divider is
                    // redrawn against the new count.
                    needsRefresh = true;
                }

                // Same "Today" rule and fallback as the outgoing branch.
                String incomingDate = formatTime(incoming.date);

                try{
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
                    String currentDate = dayFormat.format(now.getTime());

                    String datePart = incomingDate.substring(0, incomingDate.indexOf(","));
                    String timePart = incomingDate.substring(incomingDate.indexOf(",") + 1, incomingDate.length());

                    if(datePart.equals(currentDate))
                    {
                        thereViewHolder.time.setText(("Today, " + timePart));
                    }
                    else
                    {
                        thereViewHolder.time.setText(incomingDate);
                    }
                }catch (Exception e){
                    thereViewHolder.time.setText(incomingDate);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Drops the seconds from the stored timestamp, so "4:07:33 PM" becomes "4:07 PM" with the day
     * part unchanged. It returns null when parsing fails, and callers must handle that.
     */
    private String formatTime(String oldTime) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd MM yyyy, h:mm:ss a", Locale.ENGLISH);
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MM yyyy, h:mm a", Locale.ENGLISH);
        try {
            Date date = fmt.parse(oldTime);
            return fmtOut.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMessageText(int position) {
        return messages.get(position).text;
    }

    /**
     * Appends to the list this adapter holds, which is the caller's list, and announces just the
     * new last position instead of rebinding everything.
     */
    public void addMessage(ChatMessage message){
        messages.add(message);
        notifyItemInserted(messages.size()-1);
    }

    /**
     * Replaces the list and rebinds every row; the flag set by a drawn unread divider is cleared.
     */
    public void setMessages(ArrayList<ChatMessage> messages){
        // The new list is stored by reference, not copied.
        this.messages = messages;
        notifyDataSetChanged();
        if (needsRefresh)
        {
            notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than MESSAGE_OUT gets the incoming layout.
        switch (viewType) {
            case MESSAGE_OUT:
                viewHolder = new OurViewHolder(LayoutInflater.from(context).inflate(R.layout.our_chats, parent, false));
                break;
            default:
                viewHolder = new ThereViewHolder(LayoutInflater.from(context).inflate(R.layout.there_chats, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Contract for reporting taps and long presses on a row, with the view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int pos);
        void onItemLongClick(View v, int pos);
    }

    /**
     * Holds the views of an outgoing row. The text size is read once, when the holder is created,
     * so a changed preference only affects holders made afterwards.
     */
    private class OurViewHolder extends RecyclerView.ViewHolder {
        TextView message, title;
        TextView time;
        ImageView image;

        OurViewHolder(View itemView) {
            super(itemView);

            int defaultSize = 15;
            int userChatSize = prefs.getInt("bubbles_chat_size", defaultSize);
            title = itemView.findViewById(R.id.tv_title);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            // The stored size is offset by 15 sp, so the default of 15 gives 30 sp text.
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, userChatSize + 15);

            image = itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Holds the views of an incoming row, including the unread divider's text and line.
     */
    private class ThereViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView message, title;
        TextView time;
        ImageView image;
        EmojiconTextView unreadText;
        LinearLayout unreadLine;

        ThereViewHolder(View itemView) {
            super(itemView);

            int defaultSize = 15;
            int userChatSize = prefs.getInt("bubbles_chat_size", defaultSize);
            title = itemView.findViewById(R.id.tv_title);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            image = itemView.findViewById(R.id.iv_image);
            unreadText = itemView.findViewById(R.id.textViewunread);
            unreadLine = itemView.findViewById(R.id.unreadLine);
            // Makes links in the message text respond to taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, userChatSize + 15);
        }
    }

    /**
     * Opens the file at a path in whatever app handles its type. The type is guessed from the file
     * name, so a ".jpg" path is sent as "image/jpeg".
     */
    private class FileOpenListener implements View.OnClickListener {
        private final String path;
        FileOpenListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            Uri file = Uri.fromFile(new File(path));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(file, URLConnection.guessContentTypeFromName(file.toString()));
            // Needed so startActivity also works when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
