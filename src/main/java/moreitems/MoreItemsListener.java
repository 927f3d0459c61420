package moreitems;

/**
 * Marker for the activity that hosts a MoreItemsDialog (the SQLite home screen's "more" menu).
 */
public interface MoreItemsListener {
}
