/*
 * Tests VideoPlayActivity with Robolectric's ShadowMediaPlayer. Before the page opens, each test
 * registers either media info or an exception for a URL. It then opens the page with that URL in
 * the "url" extra and fires the surface callbacks by hand. The player is reached through
 * reflection on private fields to check its data source and whether it is playing.
 */
package com.obbera.oneschool.active;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VideoPlayActivity plays the video its "url" extra names (nothing in the app opens it). */
@RunWith(AppTestRunner.class)
public class VideoPlayTest {

    /** Opens the page for url and reports its surface as the system does once the window shows. */
    static VideoPlayActivity play(String url) {
        // The page is opened straight from an Intent, so the test does not depend on any launching
        // screen.
        VideoPlayActivity page = (VideoPlayActivity) AppRunner.open(
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("url", url));
        SurfaceView surface = page.findViewById(R.id.mSurfaceView);
        // Robolectric's fake holder never creates a surface by itself, so every callback the page
        // registered is told of it here; without this, none of them would see a surface.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return page;
    }

    static MediaPlayer media(VideoPlayActivity page) {
        // Both field names are read by reflection, so renaming mMediaPlayerHelper or its
        // mediaPlayer field breaks these tests.
        Object helper = ReflectionHelpers.getField(page, "mMediaPlayerHelper");
        return ReflectionHelpers.getField(helper, "mediaPlayer");
    }

    @Test
    public void playsItsUrlAndPlayButtonPausesAndResumes() {
        String url = "http://www.campus-video.example/v/plain.mp4";
        // The media info sets a 90000 ms duration and no preparation delay, and it must be
        // registered before the page sets this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        VideoPlayActivity page = play(url);
        // The spinner turning invisible is taken as the sign that the player has prepared and
        // started.
        AppRunner.runUntil(() -> page.findViewById(R.id.pb).getVisibility() == View.INVISIBLE, 5000);
        MediaPlayer mp = media(page);
        assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        AppRunner.runUntil(() -> ((TextView) page.findViewById(R.id.tv_time)).getText().toString().contains("/"), 3000);
        // 90000 ms shows as 01:30, the total after the slash.
        assertTrue(((TextView) page.findViewById(R.id.tv_time)).getText().toString().endsWith("01:30"));

        page.findViewById(R.id.play).performClick();
        assertFalse(mp.isPlaying());
        page.findViewById(R.id.play).performClick();
        assertTrue(mp.isPlaying());
    }

    @Test
    public void unplayableSourceKeepsTheSpinner() {
        String url = "http://www.campus-video.example/v/missing.mp4";
        // ShadowMediaPlayer throws this IOException when the page sets the URL as its data source,
        // so preparation never completes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        VideoPlayActivity page = play(url);
        AppRunner.idle(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pb).getVisibility());
        assertFalse(media(page).isPlaying());
    }
}
