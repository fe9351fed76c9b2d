package zalmelio.quickeyboard.tableview;

/**
 * Where an item stands in a UITableView: its position in the flat list, its group, and its row
 * within the group (-1 for the group's header).
 */
public class IndexPath {
    private int position;
    private int group;
    private int row;

    public IndexPath(int position, int group, int row) {
        this.position = position;
        this.group = group;
        this.row = row;
    }

    public int getPosition() {
        return position;
    }

    public int getGroup() {
        return group;
    }

    public int getRow() {
        return row;
    }
}
