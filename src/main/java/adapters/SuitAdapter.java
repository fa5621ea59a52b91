/*
 * Suit grid built on BackgroundAdapter; a tap hands the tapped item's adapter position to the suit
 * selection listener.
 */
package adapters;

import android.content.Context;

import listeners.SuitSelectionListener;

public class SuitAdapter extends BackgroundAdapter {
    private final SuitSelectionListener listener;

    public SuitAdapter(Context context, int[] suits, SuitSelectionListener listener) {
        super(context, suits);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onSuitSelected(position);
    }
}
