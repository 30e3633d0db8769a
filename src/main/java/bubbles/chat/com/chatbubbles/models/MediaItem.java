package bubbles.chat.com.chatbubbles.models;

/**
 * Media entry whose raw bytes are in data. toString prints only title and count, never the bytes.
 */
public class MediaItem {

    public String title;
    public byte[] data;
    public String note;
    public Integer count;
    public Integer id;

    public MediaItem(Integer id, String title, byte[] data, Integer count, String note) {
        this.id = id;
        this.title = title;
        this.data = data;
        this.count = count;
        this.note = note;
    }
    /**
     * Leaves id null.
     */
    public MediaItem(String title, byte[] data, Integer count, String note) {
        this.title = title;
        this.data = data;
        this.count = count;
        this.note = note;
    }

    @Override
    public String toString(){
        return "Title: " + title + "  count: " + count;
    }

}
