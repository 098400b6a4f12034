/*
 * Robolectric tests of the picture gallery and the single-picture viewer, built on pictures put on
 * the apistub Store's CDN. The gallery is opened from feed rows posted with the Ui helper: a
 * post's multi_photos list fills the gallery pages, and multi_original_photos supplies the
 * originals. The viewer is opened directly by intent. Saving is checked by counting files in the
 * app's save directory before and after, for a signed-in user, for a visitor sent to login
 * instead, and for a save still running when the viewer closes.
 */
package com.obbera.oneschool.actions;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.NewsPictureViewActivity;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.module.News.activity.ImageGalleryActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.IM.adapter.HackyViewPager;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The picture gallery (swipe, original quality, save) and the single-picture viewer. */
@RunWith(AppTestRunner.class)
public class GalleryTest {

    /** A PNG of the given size put on the stand-in's CDN; returns its URL. */
    static String picture(String key, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The image is blank; only its size matters, which later tells a saved original from
            // its preview.
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Store.I.putCdnFile(key, out.toByteArray());
    }

    private static File[] saved() {
        File[] f = new File(SdcardUtils.getInstance().getSavePicPath()).listFiles();
        // listFiles returns null when the directory does not exist yet, so an empty array keeps
        // the before counts at 0.
        return f == null ? new File[0] : f;
    }

    @Test
    public void galleryOpensAtTheTappedPictureSwipesLoadsOriginalAndSaves() throws IOException {
        Store.User me = Ui.me("13817000001");
        String[] p = {picture("g1.png", 40, 30), picture("g2.png", 40, 30), picture("g3.png", 40, 30)};
        String hq = picture("g3-hq.png", 80, 60);
        // Only the third original differs from its preview, so only the third page should offer
        // the original-quality button.
        Ui.post(me, "三张图", "annotation", "{\"multi_photos\":[\"" + p[0] + "\",\"" + p[1] + "\",\"" + p[2]
                + "\"],\"multi_original_photos\":[\"" + p[0] + "\",\"" + p[1] + "\",\"" + hq + "\"]}");
        XiaoyouMainActivity main = Ui.start();
        assertTrue(Ui.waitFor(() -> Ui.row(Ui.followedPage(main), "三张图") != null));
        // Tapping the second thumbnail must open the gallery at index 1, hence 2/3.
        Ui.tap(Ui.row(Ui.followedPage(main), "三张图").findViewById(R.id.iv_pic_two));
        ImageGalleryActivity gallery = AppRunner.runUntilShown(ImageGalleryActivity.class, 10000);
        AppRunner.idle(1000);
        TextView indicator = gallery.findViewById(R.id.image_indicator);
        assertEquals("2/3", indicator.getText().toString());

        ((HackyViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The idle lets the pager's jump to the last index, 2, settle before the indicator is read
        // as 3/3.
        AppRunner.idle(1000);
        assertEquals("3/3", indicator.getText().toString());
        View original = gallery.findViewById(R.id.image_load_origin_img);
        assertEquals(View.VISIBLE, original.getVisibility());
        Ui.tap(original);
        assertTrue("hidden once the original is shown", Ui.waitFor(() -> original.getVisibility() == View.GONE));

        int before = saved().length;
        Ui.tap(gallery.findViewById(R.id.image_save));
        assertTrue(Ui.waitFor(() -> Ui.toasted("图片已保存到相册")));
        File[] now = saved();
        assertEquals(before + 1, now.length);
        // Newest first by modification time, so now[0] is the file this save wrote.
        Arrays.sort(now, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertTrue(now[0].getName().endsWith(".png"));
        // 80 pixels wide means the 80×60 original was saved; the 40×30 preview would give 40.
        assertEquals("the original was saved", 80, ImageIO.read(now[0]).getWidth());
    }

    @Test
    public void visitorSavingIsAskedToLogIn() {
        String p = picture("v1.png", 40, 30);
        // The same picture twice gives a two-page gallery, so a tap on the first thumbnail reads
        // 1/2.
        Ui.post(Ui.user("13817000003"), "访客看图", "annotation", "{\"multi_photos\":[\"" + p + "\",\"" + p + "\"]}");
        XiaoyouMainActivity main = Ui.start();
        // The row is looked up in the home content, not in the followed page as in the previous
        // test.
        View home = main.findViewById(R.id.fl_main_content);
        assertTrue(Ui.waitFor(() -> Ui.row(home, "访客看图") != null));
        Ui.tap(Ui.row(home, "访客看图").findViewById(R.id.iv_pic_one));
        ImageGalleryActivity gallery = AppRunner.runUntilShown(ImageGalleryActivity.class, 10000);
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.image_indicator)).getText().toString());
        int before = saved().length;
        Ui.tap(gallery.findViewById(R.id.image_save));
        assertNotNull(AppRunner.runUntilShown(RegisterAndLoginActivity.class, 5000));
        // No file is written, since the save went to login instead.
        assertEquals(before, saved().length);
    }

    /** Signs in, starts the app and opens the single-picture viewer on a new picture of the stand-in's CDN. */
    static NewsPictureViewActivity viewer(String phone, String key) {
        Ui.me(phone);
        Ui.start();
        // The 50×50 picture's URL reaches the viewer through the pictureUrl extra.
        NewsPictureViewActivity viewer = (NewsPictureViewActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(),
                NewsPictureViewActivity.class).putExtra("pictureUrl", picture(key, 50, 50)));
        AppRunner.idle(1000);
        return viewer;
    }

    @Test
    public void pictureViewerSavesToTheAlbum() {
        NewsPictureViewActivity viewer = viewer("13817000002", "single.png");
        int before = saved().length;
        Ui.tap(viewer.findViewById(R.id.iv_download_pic));
        assertTrue(Ui.waitFor(() -> Ui.text("图片已经保存") != null));
        assertEquals(before + 1, saved().length);
    }

    @Test
    public void viewerClosedDuringASaveShowsNoDialog() throws Exception {
        NewsPictureViewActivity viewer = viewer("13817000004", "closed.png");
        int before = saved().length;
        // Class.forName looks the class up by name only; the tap and the finish both happen inside
        // the lock, so the download can only complete after the screen is gone.
        synchronized (Class.forName("apistub.Uploads")) {   // the CDN holds the picture until the screen is closed
            Ui.tap(viewer.findViewById(R.id.iv_download_pic));
            viewer.finish();
            AppRunner.idle(300);
        }
        // The file is still written after the screen closed; only the dialog is expected to be
        // left out.
        assertTrue(Ui.waitFor(() -> saved().length == before + 1));
        AppRunner.idle(500);
        assertFalse("no 图片已经保存 dialog on the closed screen", ShadowDialog.getLatestDialog() instanceof AlertDialogHelper);
    }
}
