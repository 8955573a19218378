/*
 * Methods an adapter offers so that drags reorder rows and swipes dismiss them.
 */
package nl.melvalia.smsforwarder.ui.filters;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
