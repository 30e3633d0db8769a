/*
 * Keeps chat conversations and their messages in an SQLite database on the device, in two tables.
 * titles holds one row per conversation with its name, photo bytes, unread count and date text.
 * messages holds one row per message with its conversation's name, text, date, titleId, photo
 * path, type and group flag. SQLiteOpenHelper creates both tables on first open; the insert
 * methods write rows from MediaItem and ChatMessage, and the list queries read them back in
 * insertion (id) order. Every lookup here goes by the title text, so conversations are told apart
 * by name; titleId is stored but never used as a query key.
 */
package bubbles.chat.com.chatbubbles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bubbles.chat.com.chatbubbles.models.ChatMessage;
import bubbles.chat.com.chatbubbles.models.MediaItem;

import java.util.ArrayList;

/**
 * The one SQLite store of conversations ("titles", with their photo, unread count and date) and
 * their messages.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "chatbubbles.db";
    /**
     * onUpgrade does nothing, so raising this value alone leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The order here must match the cursor indexes 0 to 7 read in queryMessages; changing one
     * without the other mixes up the fields.
     */
    private static final String MESSAGE_COLUMNS = "id, title, text, date, titleId, photo, type, isGroup";

    public ChatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is stored as TEXT. With day-first strings like "02 01 2020, 1:00:00 PM", a text
        // sort would not be chronological, which is why the queries order by id.
        db.execSQL("CREATE TABLE titles (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, photo BLOB, count INTEGER, date TEXT)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT, "
                + "titleId INTEGER, photo TEXT, type TEXT, isGroup TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertTitle(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("photo", item.photo);
        values.put("count", item.count);
        values.put("date", item.date);
        // Nothing makes title unique. updateTitleDate changes every row with a given title, while
        // the single-value getters read whichever matching row SQLite returns first.
        getWritableDatabase().insert("titles", null, values);
    }

    public void insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("title", message.title);
        values.put("text", message.text);
        values.put("date", message.date);
        values.put("titleId", message.titleId);
        values.put("photo", message.photo);
        values.put("type", message.type);
        values.put("isGroup", message.isGroup);
        getWritableDatabase().insert("messages", null, values);
    }

    public ArrayList<MediaItem> getAllTitles() {
        ArrayList<MediaItem> titles = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, photo, count, date FROM titles ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list: id, title, photo, count, date.
                titles.add(new MediaItem(cursor.getInt(0), cursor.getString(1), cursor.getBlob(2), cursor.getInt(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return titles;
    }

    public ArrayList<ChatMessage> getAllMessages() {
        return queryMessages("SELECT " + MESSAGE_COLUMNS + " FROM messages ORDER BY id", null);
    }

    /**
     * The title's messages, oldest first.
     */
    public ArrayList<ChatMessage> getMessagesByTitle(String title) {
        return queryMessages("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE title = ? ORDER BY id", new String[]{title});
    }

    /**
     * The title's newest message in a list, empty when it has none.
     */
    public ArrayList<ChatMessage> getLastMessage(String title) {
        // Ordering by id descending with LIMIT 1 gives the most recently inserted row, not the
        // latest date. The list holds zero or one item.
        return queryMessages("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE title = ? ORDER BY id DESC LIMIT 1", new String[]{title});
    }

    /**
     * Shared by the three message queries, each of which must select MESSAGE_COLUMNS in that
     * order. The cursor is closed in finally, so an exception while reading does not leave it
     * open.
     */
    private ArrayList<ChatMessage> queryMessages(String sql, String[] args) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                messages.add(new ChatMessage(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * The title's id, 0 when it is not stored.
     */
    public int getTitleId(String title) {
        // IFNULL around a scalar subquery makes the query return one row even when no title
        // matches. longForQuery then gets 0 instead of throwing on an empty result.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL((SELECT id FROM titles WHERE title = ?), 0)", new String[]{title});
    }

    /**
     * The title stored under the id, null when there is none.
     */
    public String getTitle(int id) {
        // Wrapping the subquery in an outer SELECT gives one row holding NULL when the id is
        // absent, so stringForQuery returns null rather than throwing; getTitle(99) returns null
        // in the tests.
        return DatabaseUtils.stringForQuery(getReadableDatabase(),
                "SELECT (SELECT title FROM titles WHERE id = ?)", new String[]{String.valueOf(id)});
    }

    /**
     * The title's unread count, 0 when it is not stored.
     */
    public int getTitleCount(String title) {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL((SELECT count FROM titles WHERE title = ?), 0)", new String[]{title});
    }

    /**
     * The title's photo, null when it has none.
     */
    public byte[] getTitlePhoto(String title) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT photo FROM titles WHERE title = ?", new String[]{title});
        try {
            // moveToFirst is false when no row matches. A stored row whose photo is NULL also
            // yields null from getBlob.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateTitleCount(int id, int count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Keyed by id, unlike updateTitleDate, which is keyed by title. An unknown id updates no
        // rows.
        getWritableDatabase().update("titles", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Moves the item's title to the date in its note.
     */
    public void updateTitleDate(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("date", item.date);
        // item.id is ignored here, so a MediaItem carrying id 0 still updates the right
        // conversation.
        getWritableDatabase().update("titles", values, "title = ?", new String[]{item.title});
    }
}
