package bubbles.chat.com.chatbubbles.models;

/**
 * A conversation's title row: its photo bytes, unread count and last message date. toString
 * prints only title and count, never the bytes.
 */
public class MediaItem {

    public String title;
    public byte[] photo;
    public String date;
    public Integer count;
    public Integer id;

    public MediaItem(Integer id, String title, byte[] photo, Integer count, String date) {
        this.id = id;
        this.title = title;
        this.photo = photo;
        this.count = count;
        this.date = date;
    }
    /**
     * Leaves id null.
     */
    public MediaItem(String title, byte[] photo, Integer count, String date) {
        this.title = title;
        this.photo = photo;
        this.count = count;
        this.date = date;
    }

    @Override
    public String toString(){
        return "Title: " + title + "  count: " + count;
    }

}
