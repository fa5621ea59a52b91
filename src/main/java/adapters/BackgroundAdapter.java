package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.cv.suit.photoeditor.R;

/**
 * Grid of drawable pictures in the order of the given array. The suit, frame and size lists add a
 * tap or a caption to it.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    protected final Context context;
    protected final int[] images;

    public BackgroundAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry is a drawable resource id, shown at the same position in the grid.
        holder.image.setImageResource(images[position]);
        // The position is read at tap time, not bind time, so an item that has moved since binding
        // reports where it is now.
        holder.itemView.setOnClickListener(view -> onItemClick(holder.getAdapterPosition()));
    }

    /** Called on a tap on the item at position; the plain grid leaves taps to its list. */
    protected void onItemClick(int position) {
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        /**
         * Only SizeAdapter fills the caption and makes it visible. The other grids leave it as the
         * layout sets it.
         */
        public final TextView caption;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            caption = itemView.findViewById(R.id.item_caption);
        }
    }
}
