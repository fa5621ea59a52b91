/*
 * Shows a list of files as a grid of downsampled thumbnails and turns a tap on a cell into an
 * ImageItemFragment that the owning activity shows, with the file's path and position as its
 * arguments. The cell layout and holder come from BackgroundAdapter, so that holder must expose an
 * image view.
 */
package gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.cv.suit.photoeditor.Activities.CvCreationActivity;
import com.pellalix.cv.suit.photoeditor.R;

import java.io.File;
import java.util.List;

import adapters.BackgroundAdapter;
import app.creation.ImageItemFragment;
import utils.BitmapDecoder;
import utils.ImageFileHelper;

/**
 * Grid of the saved pictures; a tap opens the picture in ImageItemFragment.
 */
public class CreationsAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    /**
     * Width and height passed to BitmapDecoder: a 1600x1200 picture halves to 800x600, then to
     * 400x300, and stops there because 1200/8 is 150, below 200.
     */
    private static final int THUMB_SIZE = 200;
    /**
     * Held by reference, so getItemCount reads the caller's list size on each call.
     */
    private final List<File> files;
    private final CvCreationActivity activity;

    /**
     * The two flags are taken as the screen passes them; the grid has a single form, so they
     * change nothing.
     */
    public CreationsAdapter(List<File> files, CvCreationActivity activity, boolean showThumbnails, boolean selectable) {
        this.files = files;
        this.activity = activity;
    }

    @Override
    public BackgroundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundAdapter.ViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(BackgroundAdapter.ViewHolder holder, int position) {
        String path = files.get(position).getAbsolutePath();
        holder.image.setImageBitmap(BitmapDecoder.decodeSampled(path, THUMB_SIZE, THUMB_SIZE));
        // The position is read when the tap happens rather than when the cell is bound, so it
        // follows later moves; it is NO_POSITION (-1) if the item is gone.
        holder.itemView.setOnClickListener(view -> openItem(path, holder.getAdapterPosition()));
    }

    /**
     * The path and position go into the fragment's arguments Bundle under the ImageFileHelper
     * keys.
     */
    private void openItem(String path, int position) {
        Bundle args = new Bundle();
        args.putString(ImageFileHelper.EXTRA_PATH, path);
        args.putInt(ImageFileHelper.EXTRA_POSITION, position);
        ImageItemFragment fragment = new ImageItemFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
