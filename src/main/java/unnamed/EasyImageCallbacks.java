/*
 * Gives EasyImage.Callbacks empty error and cancel handlers, so subclasses implement only the
 * remaining callbacks.
 */
package unnamed;

import com.bribevan.music.editor.imagePicker.EasyImage;

public abstract class EasyImageCallbacks implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e) {}

    @Override
    public void onCanceled(EasyImage.ImageSource source) {}
}
