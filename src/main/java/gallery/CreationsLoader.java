/*
 * Returns the regular .png files directly inside a folder, newest first by last-modified time; a
 * null folder or a failed listing gives an empty list.
 */
package gallery;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the pictures the editors saved into a folder, newest first.
 */
public class CreationsLoader {
    private final Context context;

    public CreationsLoader(Context context) {
        this.context = context;
    }

    public List<File> loadFiles(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when dir is not a directory or cannot be read, hence the null
        // check below.
        File[] found = dir == null ? null : dir.listFiles(file -> file.isFile() && file.getName().endsWith(".png"));
        if (found != null) {
            files.addAll(Arrays.asList(found));
            files.sort(Comparator.comparingLong(File::lastModified).reversed());
        }
        return files;
    }
}
