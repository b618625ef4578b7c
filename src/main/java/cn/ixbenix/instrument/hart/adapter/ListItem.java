/*
 * Row model for EditableListAdapter. Title and type are fixed at construction. Text is mutable,
 * starts as an empty string, and edit rows write into it as the user types.
 */
package cn.ixbenix.instrument.hart.adapter;

public class ListItem {
    /**
     * getView compares item types against these two codes; any other value falls back to the
     * default row view.
     */
    public static int TYPE_TEXT = 0;
    public static int TYPE_EDIT = 1;
    private String title;
    private int type = 0;
    private String text = "";

    public ListItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
