/*
 * Prints the home screen's toolbar title and the title of each card in its two lists, for reading;
 * nothing is asserted.
 */
package com.bribevan.music.editor;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.best.ringtonemaker.mp3.editor.R;
import com.bribevan.music.editor.activity.MainActivity_audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs MainActivity_audio in Robolectric and prints what the home
 * screen shows, its title and the title of every card.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity_audio activity = Robolectric.buildActivity(MainActivity_audio.class).setup().get();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[]{R.id.recycler_view, R.id.recycler_view1}) {
            RecyclerView grid = activity.findViewById(id);
            // Without an explicit measure and layout the lists have no size, create no item views,
            // and getChildCount is zero. The 1080 by 4000 px box lays out as many cards as fit in
            // it.
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 4000);
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("Card: " + ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
            }
        }
    }
}
