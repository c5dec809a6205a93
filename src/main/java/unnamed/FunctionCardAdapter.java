/*
 * Shows a list of feature cards, each with a title, a background colour and an icon loaded from
 * the app's asset prefix. Tapping a card reports its adapter position to the ItemClickListener.
 * The functions list is read on every bind, so it must not change without the RecyclerView being
 * notified.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class FunctionCardAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Each FeatureItem supplies the card's title, colour and icon path.
     */
    public ArrayList<FeatureItem> functions;
    ItemClickListener clickListener;

    public FunctionCardAdapter(Context context, ArrayList<FeatureItem> functions , ItemClickListener clickListener ) {
        this.context = context;
        this.functions = functions;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return this.functions.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FunctionCardViewHolder viewHolder = (FunctionCardViewHolder) holder;

        FeatureItem function = functions.get(position);

        viewHolder.titleText.setText(function.title);
        // The colour value goes straight to the card background.
        viewHolder.card.setCardBackgroundColor(function.color);
        // The icon path is relative and is joined to MusicEditorUtils.assetUrlPrefix to form the
        // full load address.
        Glide.with(context).load(MusicEditorUtils.assetUrlPrefix + function.iconPath).into(viewHolder.iconImage);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_raw_function, parent, false);
        return new FunctionCardViewHolder(v);
    }

    public final class FunctionCardViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView iconImage;
        public CardView card;
        RelativeLayout cardContainer;

        public FunctionCardViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            iconImage = itemView.findViewById(R.id.image);
            card = itemView.findViewById(R.id.card);
            cardContainer = itemView.findViewById(R.id.card1);

            // Uses getAdapterPosition at click time, so the listener gets the card's current index
            // even after the list has shifted.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickListener.onItemClick(getAdapterPosition());
                }
            });

        }
    }


}
