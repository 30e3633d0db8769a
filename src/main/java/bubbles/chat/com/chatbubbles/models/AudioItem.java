/*
 * Holds one entry of the audio picker: a title that AudioListAdapter reads as a file path, and a
 * selected flag that the caller toggles to show the row's mark.
 */
package bubbles.chat.com.chatbubbles.models;

public class AudioItem {

	private String title;
	private String subtitle;
    private boolean selected; //track selected item
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
	public String toString() {
		// Prints the title under the label text1 and the subtitle under text2.
		return "AudioItem{" +
				"text1='" + title + '\'' +
				", text2='" + subtitle + '\'' +
                ", isSelected=" + selected +
				'}';
	}
   
}
