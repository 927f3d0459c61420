package app.filebrowser;

import java.util.ArrayList;

/**
 * A page of rows read from a cursor by DatabaseManager.readCursorRows: the cells of each row, the
 * Cursor FIELD_TYPE code of each cell (0 null, 1 integer, 2 float, 3 string, 4 blob), and the
 * column names.
 */
public final class QueryResult {
    /**
     * rows, types and columnNames are index-aligned: types.get(r).get(c) describes the cell
     * rows.get(r).get(c).
     */
    public ArrayList<ArrayList<FileSnapshot>> rows = new ArrayList<>();
    public ArrayList<ArrayList<Integer>> types = new ArrayList<>();
    public ArrayList<String> columnNames = new ArrayList<>();
}
