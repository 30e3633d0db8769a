/*
 * Holds one chat message as public fields that ChatAdapter reads directly. A type of "out" picks
 * the outgoing layout, and isGroup is a string checked for "true". photo is a file path, and in
 * groups the text carries a "sender: " prefix before the body. titleId links the message to its
 * conversation, and id identifies the message itself.
 */
package bubbles.chat.com.chatbubbles.models;

public class ChatMessage {

    public String title;
    public String text;
    public String date;
    public Integer titleId;
    public String photo;
    public String type;
    public String isGroup;
    public Integer id;

    public ChatMessage(Integer id, String title, String text, String date, Integer titleId, String photo,
                       String type, String isGroup) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
        this.titleId = titleId;
        this.photo =  photo;
        this.type = type;
        this.isGroup = isGroup;
    }

    /**
     * Same as the constructor above but leaves id null.
     */
    public ChatMessage(String title, String text, String date, Integer titleId, String photo,
                       String type, String isGroup) {
        this.title = title;
        this.text = text;
        this.date = date;
        this.titleId = titleId;
        this.photo =  photo;
        this.type = type;
        this.isGroup = isGroup;
    }
    @Override
    public String toString(){
        // type is not printed, and there is no space before "isGroup:".
        return "  ID: " + id + "    Title: " + title + "    text: " + text + "    date: " + date +
                "  ID Title:  " + titleId + "    photo: " + photo + "isGroup:" + isGroup;
    }

}
