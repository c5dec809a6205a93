package unnamed;

import com.bribevan.music.editor.imagePicker.EasyImage;

/**
 * Gives empty defaults for two callbacks so subclasses override only what they need.
 */
public abstract class EasyImageCallbacks implements EasyImage.a{

    @Override
    public void a(Exception e) {}

    @Override
    public void a(EasyImage.ImageSource source) {}
}
