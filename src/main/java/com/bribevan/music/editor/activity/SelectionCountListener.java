/*
 * Receives DragSelectAdapter's item callbacks for SelectAudio and acts only on removals. A
 * remaining count above zero rewrites the activity's Next[n] label, and a count of zero hides the
 * Next button; drop, click and play callbacks do nothing.
 */
package com.bribevan.music.editor.activity;

import android.view.View;

import unnamed.ItemClickListener;

final class SelectionCountListener implements ItemClickListener {
    final SelectAudio activity;

    SelectionCountListener(SelectAudio selectAudioScreen) {
        this.activity = selectAudioScreen;
    }

    @Override
    public final void onItemDropped(int position) {
    }

    @Override
    public final void onItemRemoved(int count, boolean isPlaying) {
        if (count > 0) {
            this.activity.nextText.setText(String.valueOf("Next[" + count + "]"));
            return;
        }
        this.activity.nextLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onItemClick(int position) {
    }

    @Override
    public final void onPlayClick(int position, boolean isContentUri) {
    }
}
