/*
 * Frame grid built on BackgroundAdapter; a tap passes the tapped item's adapter position to the
 * frame listener.
 */
package adapters;

import android.content.Context;

import listeners.FrameSelectListener;

public class FrameAdapter extends BackgroundAdapter {
    private final FrameSelectListener listener;

    public FrameAdapter(Context context, int[] frames, FrameSelectListener listener) {
        super(context, frames);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        // The position indexes the frames array the grid was built from.
        listener.onFrameSelected(position);
    }
}
