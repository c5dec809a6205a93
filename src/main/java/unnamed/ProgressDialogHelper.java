/*
 * Shows a modal progress dialog with an animated GIF from app assets and a text line callers can
 * update, then close. show builds and displays a new dialog and stores its views in fields.
 * setProgressText and dismiss act only on what the last show stored and do nothing before it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;

public final class ProgressDialogHelper
{
    AlertDialog dialog;
    ImageView gifView;
    Context context;
    TextView progressText;

    public ProgressDialogHelper(@NonNull Context context)
    {
        this.context = context;
    }

    public final void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.music_dialog_progress, null);
        builder.setView(view);
        this.progressText = view.findViewById(R.id.progress);
        this.gifView = view.findViewById(R.id.gif);
        Glide.with(this.context).load(MusicEditorUtils.assetUrlPrefix + "play_gif_progress.gif").into(this.gifView);
        this.dialog = builder.create();
        this.dialog.show();
        // With both cancel options off, only dismiss closes the dialog; the transparent window
        // background leaves only the layout's own drawing visible.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public final void setProgressText(String text)
    {
        if (this.progressText != null)
        {
            this.progressText.setText(text);
        }
    }

    public final void dismiss()
    {
        if (this.dialog != null && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
    }


}
