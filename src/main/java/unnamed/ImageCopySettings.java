/*
 * Reads two boolean preferences from the default shared preferences: whether taken photos and
 * whether picked images should be copied. Each is false when unset.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public final class ImageCopySettings {
    /**
     * Used only to reach the default shared preferences.
     */
    Context context;

    public ImageCopySettings(Context context) {
        this.context = context;
    }

    public final boolean shouldCopyTakenPhotos() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pl.aprilapps.easyimage.copy_taken_photos", false);
    }

    public final boolean shouldCopyPickedImages() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pl.aprilapps.easyimage.copy_picked_images", false);
    }
}
