// Stand-in for the rating dialog library (library not served): asks for a star rating; a rating at
// or above the threshold opens the store page, a lower one asks for written feedback, which goes to
// the Builder's FeedbackListener. The views are built in code.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {

    public RatingDialog(final Context context, final Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        root.addView(icon);

        TextView title = new TextView(context);
        title.setText(builder.title);
        // A colour left 0 makes ContextCompat.getColor throw Resources.NotFoundException here; the
        // library falls back to its own colours for unset ones.
        title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        root.addView(title);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarBackgroundColor)));
        root.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Button negative = closeButton(context, builder.negativeText, builder.negativeTextColor);
        root.addView(negative);

        // The feedback form, shown in place of the rating bar after a low rating.
        final LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setVisibility(View.GONE);
        TextView formTitle = new TextView(context);
        formTitle.setText(builder.formTitle);
        form.addView(formTitle);
        final EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        form.addView(feedback);
        Button submit = new Button(context);
        submit.setText(builder.submitText);
        submit.setTextColor(ContextCompat.getColor(context, builder.positiveTextColor));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedback.getText().toString().trim();
                if (text.isEmpty()) {
                    feedback.setError("Please write your feedback");
                    return;
                }
                builder.feedbackListener.onFeedbackSubmitted(text);
                dismiss();
            }
        });
        form.addView(submit);
        form.addView(closeButton(context, builder.cancelText, builder.negativeTextColor));
        root.addView(form);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (rating >= builder.threshold) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.storeUrl)));
                    dismiss();
                } else {
                    ratingBar.setVisibility(View.GONE);
                    negative.setVisibility(View.GONE);
                    form.setVisibility(View.VISIBLE);
                }
            }
        });
        setContentView(root);
    }

    /** A button of the given text and colour resource that closes the dialog. */
    private Button closeButton(Context context, String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return button;
    }

    /** The dialog's settings; the colours are colour resource ids. */
    public static class Builder {
        public Context context;
        // Kept for the caller, which itself decides in which session the dialog shows.
        public int session;
        public String title;
        public float threshold;
        public Drawable icon;
        public int titleTextColor;
        public String negativeText;
        public int positiveTextColor;
        public int negativeTextColor;
        public String formTitle;
        public String formHint;
        public String submitText;
        public String cancelText;
        public int ratingBarColor;
        public int ratingBarBackgroundColor;
        public String storeUrl;
        public FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public interface FeedbackListener {
            void onFeedbackSubmitted(String feedback);
        }
    }
}
