package zalmelio.quickeyboard.model;

/**
 * One row of the settings list: its view type, its label and its action index.
 */
public class ListModel {
    public int type;
    public String text;
    public int index;

    public ListModel(int type, String text, int index) {
        this.type = type;
        this.text = text;
        this.index = index;
    }
}
