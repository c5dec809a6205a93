// Stand-in for the image picker library's file helper (library not served): turns picked content
// into files the app can read.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    /** Copies the content behind uri into a new file in the app's cache directory. */
    public static File fileFromUri(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = File.createTempFile("picked_", extension == null ? null : "." + extension, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            copy(in, file);
        }
        return file;
    }

    /** Copies each file into the app's pictures directory. */
    public static void copyFiles(Context context, List<File> files) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                copy(in, new File(dir, file.getName()));
            }
        }
    }

    public static List<File> toFileList(File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        return files;
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
