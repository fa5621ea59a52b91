/*
 * Shows one saved image full-screen with delete, share and back actions. onCreateView reads the
 * file path and list position from the fragment arguments, inflates the layout, wires the three
 * buttons and shows the image from that path. Deleting goes through ImageFileHelper and, on
 * success, tells the hosting CvCreationActivity to drop the item at the stored position and go
 * back, so the host must be a CvCreationActivity. Sharing builds a send intent, wraps it in a
 * chooser and starts it through logAndStartActivity.
 */
package app.creation;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pellalix.cv.suit.photoeditor.Activities.CvCreationActivity;
import com.pellalix.cv.suit.photoeditor.R;
import com.safedk.android.utils.Logger;

import java.io.File;

import utils.ImageFileHelper;

public class ImageItemFragment extends Fragment {

    String filePath;
    int position;
    ImageView imagePreview;
    Button shareButton;
    Button deleteButton;
    ImageView backButton;

    Bitmap bitmap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The arguments bundle must be set before the view is created; missing path or position
        // keys fall back to the given defaults.
        this.filePath = getArguments().getString(ImageFileHelper.EXTRA_PATH, "nothing/valuese/are/more");
        this.position = getArguments().getInt(ImageFileHelper.EXTRA_POSITION, 0);

        File file = new File(filePath);
        Log.i("image_info", filePath + " " + this.position);

        View layout = inflater.inflate(R.layout.fragment_cv_creation_item, container, false);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        bitmap = BitmapFactory.decodeFile(this.filePath, options);


        deleteButton = layout.findViewById(R.id.delete_press);
        deleteButton.setOnClickListener(v -> {
                onDeleteClicked(v);
        });

        shareButton = layout.findViewById(R.id.share_press);
        shareButton.setOnClickListener(v -> {
            // The File built from the path at creation is the one shared, even if the path is read
            // again later.
            shareImage(file, v);
        });

        backButton = layout.findViewById(R.id.back_press);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply defers to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        imagePreview = layout.findViewById(R.id.image_events);
        imagePreview.setImageURI(Uri.parse(filePath));

        return layout;
    }

    /**
     * Builds a fresh File from the stored path so delete works on the same file the preview shows.
     */
    private void onDeleteClicked(View v) {
        File file = new File(filePath);

        // On success the host drops the list entry at the position read from the arguments, then
        // closes this screen; on failure a toast shows and the screen stays open.
        if (ImageFileHelper.deleteImage(getActivity(), file)) {
            ((CvCreationActivity) requireActivity()).removeItem(position);

            ((CvCreationActivity) requireActivity()).onBackPressed();
        } else {
            Toast.makeText(
                    getActivity(),
                    requireActivity().getResources()
                    .getString(R.string.txt_error_failed_to_load),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both branches send the image as EXTRA_STREAM with an image MIME type through a chooser; only
     * the way the URI is built and granted differs by platform version.
     */
    private void shareImage(File f, View item) {
        try {
            // From Android 7 on the image is shared through a content URI with a read grant,
            // because a raw file URI in an intent throws there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = androidx.core.content.FileProvider
                        .getUriForFile(getActivity(), "com.pellalix.cv.suit.photoeditor.fileprovider", f);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The URI also goes into ClipData so the read grant flag below applies to it for
                // whichever app the user picks.
                intent.setClipData(ClipData.newRawUri("", uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                logAndStartActivity(this, Intent.createChooser(intent, "Share Image Via!"));
            }
            else {
                // Older platforms accept a plain file URI built straight from the path, so no
                // provider or grant is needed.
                Uri uri = Uri.parse("file://" + f.getPath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                logAndStartActivity(this, Intent.createChooser(intent, "Share Image Via!"));
            }
        } catch (NullPointerException e) {
            // A null activity or context during sharing ends here and shows the share-failure
            // toast instead of crashing.
            Toast.makeText(
                    getActivity(),
                    getActivity()
                            .getResources()
                            .getString(R.string.txt_error_failed_to_share),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Logs the call and skips a null intent before starting the activity
    public static void logAndStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently rather than passed to startActivity.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

}
