/*
 * Size grid: BackgroundAdapter's icon binding plus a caption from a parallel captions array.
 */
package adapters;

import android.content.Context;
import android.view.View;

/**
 * The size icons, each with its caption underneath.
 */
public class SizeAdapter extends BackgroundAdapter {
    private final String[] captions;

    public SizeAdapter(Context context, int[] icons, String[] captions) {
        super(context, icons);
        this.captions = captions;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // captions must hold at least as many entries as icons, since position runs up to
        // icons.length minus one.
        holder.caption.setText(captions[position]);
        holder.caption.setVisibility(View.VISIBLE);
    }
}
