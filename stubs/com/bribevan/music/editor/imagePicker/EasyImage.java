// Stand-in for the image picker library (library not served): opens the gallery and turns the
// picked content into files for the callbacks. It opens no camera. The gallery result comes back
// through the activity's onActivityResult with request code 4972.
package com.bribevan.music.editor.imagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.FileHelper;
import unnamed.ImageCopySettings;

public class EasyImage {
    private static final int GALLERY_REQUEST_CODE = 4972;

    /** Receives the picked files, an error, or the source of a cancelled pick. */
    public interface Callbacks {
        void onImagePickerError(Exception e);

        void onImagesPicked(List<File> imageFiles);

        void onCanceled(ImageSource source);
    }

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE
    }

    /** Opens the gallery; type is the caller's tag for the pick, which this stand-in does not use. */
    public static void openGallery(Activity activity, int type) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST_CODE);
    }

    /** True when the result carries no picked content, which is how a camera result comes back. */
    public static boolean isPhoto(Intent data) {
        return data == null || (data.getData() == null && data.getClipData() == null);
    }

    /** Hands the picked document to the callbacks as a file copied into the cache directory. */
    public static void handleDocument(Intent data, Activity activity, Callbacks callbacks) {
        try {
            callbacks.onImagesPicked(FileHelper.toFileList(FileHelper.fileFromUri(activity, data.getData())));
        } catch (IOException e) {
            callbacks.onImagePickerError(e);
        }
    }

    /** Handles a camera photo result; as this stand-in opens no camera, there is no photo to hand over. */
    public static void handleCameraPhoto(Activity activity, Callbacks callbacks) {
        callbacks.onImagePickerError(new IllegalStateException("No photo was taken"));
    }

    /** Clears the picker's state after a result; this stand-in keeps none between a pick and its result. */
    public static void clearPickerState(Context context) {
    }

    public static ImageCopySettings configuration(Context context) {
        return new ImageCopySettings(context);
    }
}
