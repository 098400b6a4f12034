/*
 * Tests the post composer end to end against Store.I. Pictures are first written into the emulated
 * media store. The app is then driven through the main screen's + entry, the picture picker and
 * the member chooser. The saved post is read back from Store.I, and its picture URLs are fetched
 * and compared with the chosen files. putPicture, openComposer, findText, tap and loaded are
 * shared with PickerTest. Native graphics mode gives decoded bitmaps real pixels, which loaded
 * needs to tell pictures from placeholders.
 */
package com.obbera.oneschool.post;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.MemberManagementActivity;
import com.obbera.oneschool.module.IM.activity.IMSelectPictureActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.Post.activity.SendNewsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

import apistub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Compose a post from the main screen's + entry, with pictures, mentions and anonymity (graphics as the start command has them). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    /** Saves a picture of random pixels in the folder (as DCIM/Camera) and registers it in the media store, as the camera app does. */
    static File putPicture(String folder, String name, int w, int h, long takenMs) throws Exception {
        // Pixels are seeded from takenMs, so the same timestamp always yields the same image;
        // neighbouring random pixels rarely match, which is what loaded() relies on.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(takenMs);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, random.nextInt());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The text after the last dot gives both the MIME subtype and the ImageIO format name,
        // e.g. a.jpg gives image/jpeg and writer "jpg", while b.png gives image/png and "png".
        String format = name.substring(name.lastIndexOf('.') + 1);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (format.equals("jpg") ? "jpeg" : format));
        v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        // The tests give each picture a distinct value here, so the picker's newest-first order is
        // fixed.
        v.put(MediaStore.Images.Media.DATE_TAKEN, takenMs);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The media store assigns the file path on insert, and the image is written there
        // afterwards; the parent folders are created first because they may not exist yet.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(image, format, file);
            return file;
        }
    }

    /** Signs in, starts the app and opens the composer through the + entry and the chooser row given. */
    static SendNewsActivity openComposer(String phone, int chooserRow) {
        // Sign-in comes before launch, so the app starts with the session already present.
        AppRunner.signIn(phone);
        AppRunner.launch(null);
        return compose(AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000), chooserRow);
    }

    /** On the main screen: + and then the chooser row given. */
    static SendNewsActivity compose(XiaoyouMainActivity main, int chooserRow) {
        main.findViewById(R.id.iv_tab_post).performClick();
        // Waits 500 ms so the chooser opened by + is laid out before its row is clicked; the row
        // is looked up on the main activity, in whose views it lives.
        AppRunner.idle(500);
        main.findViewById(chooserRow).performClick();
        return AppRunner.runUntilShown(SendNewsActivity.class, 5000);
    }

    /** The first TextView under root showing text that contains s, or null. */
    static TextView findText(View root, String s) {
        // Matches by substring, unlike Ui.find, and does not check visibility, so hidden views can
        // match too.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the text as a finger does: the nearest clickable view holding it gets the click. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The loop has already climbed to the first ancestor with a click listener; it tests
        // hasOnClickListeners, not isClickable.
        v.performClick();
    }

    /** How many pictures under v show a loaded bitmap of random pixels (the placeholders and icons are of one colour). */
    static int loaded(View v) {
        // Only shown ImageViews holding a BitmapDrawable count; other drawables give no bitmap.
        Bitmap b = v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() : null;
        // A bitmap counts when its corner pixel differs from its centre pixel: e.g. a 60×40 cover
        // compares (0,0) with (30,20). putPicture's random pixels almost always differ there; a
        // single-colour placeholder never does.
        int n = b != null && b.getPixel(0, 0) != b.getPixel(b.getWidth() / 2, b.getHeight() / 2) ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += loaded(((ViewGroup) v).getChildAt(i));
        return n;
    }

    /**
     * Reads the whole response body, so a post's URLs can be compared with the chosen files.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The user's posts at the stand-in, newest first, as the API serves them to that user. */
    static JSONArray posts(Store.User me) throws Exception {
        // Called by reflection for the same reason as Ui.held; the result's toString() is parsed
        // as JSON and only its posts array is kept.
        Object page = Store.class.getMethod("userPosts", long.class, Store.User.class, String.class, int.class)
                .invoke(Store.I, me.id, me, null, 20);
        return new JSONObject(page.toString()).getJSONArray("posts");
    }

    @Test
    public void textPostWithTwoPicturesAndMentionReachesStandInAndFeed() throws Exception {
        // b.png is taken later than a.jpg, so the picker lists b first; with the camera tile the
        // grid has three cells.
        File a = putPicture("DCIM/Camera", "a.jpg", 120, 90, 1000000L);
        File b = putPicture("DCIM/Camera", "b.png", 80, 60, 2000000L);
        // The friend's account is created by a sign-in of its own before the author signs in
        // inside openComposer.
        AppRunner.signIn("13822220602");
        long friend = Store.I.byNickname("校友13822220602").id;
        SendNewsActivity send = openComposer("13822220601", R.id.ll_create_text_and_picture_post);
        Store.User me = Store.I.byNickname("校友13822220601");
        // The mention list opened below lists followees, so the follow must exist in Store.I
        // before that list opens.
        Store.I.follow(me, friend);
        assertEquals("发布说说", ((TextView) send.findViewById(R.id.post_title)).getText().toString());

        // pictures: the + thumbnail opens the picker's grid, newest first after the camera tile
        ((ViewGroup) send.findViewById(R.id.ll_picture_content)).getChildAt(0).performClick();
        IMSelectPictureActivity pick = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        GridView grid = pick.findViewById(R.id.lv_picture);
        // Cell 0 is the camera tile, so this waits for cells 1 and 2, b and a, to show decoded
        // bitmaps.
        AppRunner.runUntil(() -> grid.getChildCount() == 3 && loaded(grid) == 2, 5000);
        assertEquals("the grid shows both pictures", 2, loaded(grid));
        // Tapping cell 1 and then cell 2 selects b then a, and that order reaches the post, as the
        // chosen array below expects.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        pick.findViewById(R.id.tv_send_picture).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);

        // text and a mention picked among the followees
        TextView text = send.findViewById(R.id.et_content_describe);
        // The trailing @ is where the picked mention goes; the app appends the nickname and a
        // space, giving the text asserted below.
        text.setText("春天的校园 @");
        send.findViewById(R.id.rl_at_friend).performClick();
        Activity members = AppRunner.runUntilShown(MemberManagementActivity.class, 5000);
        AppRunner.runUntil(() -> findText(members.getWindow().getDecorView(), "校友13822220602") != null, 10000);
        // The friend's name is a label inside a row; tap climbs to the view holding the click
        // listener.
        tap(findText(members.getWindow().getDecorView(), "校友13822220602"));
        members.findViewById(R.id.ok_tv).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        assertEquals("春天的校园 @校友13822220602 ", text.getText().toString());

        send.findViewById(R.id.post).performClick();
        // Up to 30 s are allowed, because both pictures must be compressed and uploaded before the
        // new post opens.
        NewsDetailActivity detail = AppRunner.runUntilShown(NewsDetailActivity.class, 30000);
        assertNotNull("the new post opens after it is sent", detail);

        // Index 0 is the newest post, the one just sent.
        JSONObject post = posts(me).getJSONObject(0);
        assertEquals("春天的校园 @校友13822220602 ", post.getString("content"));
        assertEquals("false", post.getString("is_anonymous"));
        JSONObject annotation = post.getJSONObject("annotation");
        JSONArray photos = annotation.getJSONArray("multi_photos"), originals = annotation.getJSONArray("multi_original_photos");
        // The post's main image is the first compressed picture.
        assertEquals(photos.getString(0), post.getString("image_url"));
        // Widths follow the chosen order b, a: 80 and then 120.
        assertEquals("[80,120]", annotation.getJSONArray("multi_photo_widths").toString());
        File[] chosen = {b, a};
        for (int i = 0; i < 2; i++) {
            // each picture twice at cdn.example: recompressed as a JPEG under 70 % of the file, and the file itself
            byte[] small = fetch(photos.getString(i));
            // The size bound is taken from the file on disk, e.g. a 20,000-byte source allows at
            // most 14,000 bytes for its compressed copy.
            assertTrue(photos.getString(i).startsWith("http://cdn.example/") && small.length <= chosen[i].length() * 0.7);
            // The compressed copy must decode as an image and keep its width: 80 for b.png, 120
            // for a.jpg.
            assertEquals(chosen[i].getName().endsWith(".png") ? 80 : 120, ImageIO.read(new java.io.ByteArrayInputStream(small)).getWidth());
            // The original URL must serve exactly the bytes of the chosen file.
            assertArrayEquals(java.nio.file.Files.readAllBytes(chosen[i].toPath()), fetch(originals.getString(i)));
        }

        // the main screen heard "sendnews": its followed feed shows the post with its pictures
        detail.onBackPressed();
        // Back on the main screen, the followed feed must show the post without any manual
        // refresh.
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 5000);
        AppRunner.runUntil(() -> findText(main.getWindow().getDecorView(), "春天的校园") != null, 10000);
        TextView inFeed = findText(main.getWindow().getDecorView(), "春天的校园");
        assertNotNull("the followed feed shows the new post", inFeed);
        // The picture grid is looked up inside the text's parent, so both must sit under the same
        // row.
        ViewGroup row = (ViewGroup) inFeed.getParent();
        ViewGroup nine = row.findViewById(R.id.nine_picture);
        AppRunner.runUntil(() -> loaded(nine) == 2, 10000);
        assertEquals("both pictures load back from cdn.example", 2, loaded(nine));
    }

    @Test
    public void anonymousActivityPostThenEmptyAndRepeatedPostsAreRefused() throws Exception {
        SendNewsActivity send = openComposer("13800000621", R.id.ll_sv_start);
        Store.User me = Store.I.byNickname("校友13800000621");
        assertEquals("发布活动", ((TextView) send.findViewById(R.id.post_title)).getText().toString());
        // With no text and no pictures, posting is refused with a toast and nothing is sent.
        send.findViewById(R.id.post).performClick();
        assertEquals(send.getString(R.string.no_content_tip), ShadowToast.getTextOfLatestToast());

        ((TextView) send.findViewById(R.id.et_content_describe)).setText("周末一起爬山");
        // name_group toggles anonymity, which the stored post shows as is_anonymous "true".
        send.findViewById(R.id.name_group).performClick();
        send.findViewById(R.id.post).performClick();
        assertNotNull(AppRunner.runUntilShown(NewsDetailActivity.class, 10000));
        JSONObject post = posts(me).getJSONObject(0);
        // The activity row of the chooser stores the type "act".
        assertEquals("act", post.getString("type"));
        assertEquals("true", post.getString("is_anonymous"));

        // the same text again within the hour, as a question (no anonymity there): refused before sending
        AppRunner.top().onBackPressed();
        SendNewsActivity again = compose(AppRunner.runUntilShown(XiaoyouMainActivity.class, 5000), R.id.ll_sv_upload);
        assertEquals("发布问答", ((TextView) again.findViewById(R.id.post_title)).getText().toString());
        // The question composer hides the anonymity toggle.
        assertEquals(View.GONE, again.findViewById(R.id.name_group).getVisibility());
        ((TextView) again.findViewById(R.id.et_content_describe)).setText("周末一起爬山");
        again.findViewById(R.id.post).performClick();
        assertEquals(again.getString(R.string.content_repeat), ShadowToast.getTextOfLatestToast());
        // Idles a second so that a request, had one been sent, would have reached Store.I before
        // the count of one is checked.
        AppRunner.idle(1000);
        assertEquals(1, posts(me).length());
    }

    @Test
    public void gifOverFiveMegabytesIsRefusedBeforeUpload() throws Exception {
        // putPicture registers the file as image/gif; its content is then replaced below with a
        // GIF header followed by zeros.
        File gif = putPicture("DCIM/Camera", "big.gif", 10, 10, 1000000L);
        // 5200 × 1024 = 5,324,800 bytes, above 5 × 1024 × 1024 = 5,242,880.
        byte[] data = new byte[5200 * 1024];
        System.arraycopy("GIF89a".getBytes(), 0, data, 0, 6);
        java.nio.file.Files.write(gif.toPath(), data);
        SendNewsActivity send = openComposer("13800000631", R.id.ll_create_text_and_picture_post);
        ((ViewGroup) send.findViewById(R.id.ll_picture_content)).getChildAt(0).performClick();
        IMSelectPictureActivity pick = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        GridView grid = pick.findViewById(R.id.lv_picture);
        // Two cells: the camera tile and the single GIF.
        AppRunner.runUntil(() -> grid.getChildCount() == 2, 5000);
        grid.getChildAt(1).performClick();
        pick.findViewById(R.id.tv_send_picture).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        send.findViewById(R.id.post).performClick();
        String limit = send.getString(R.string.gif_picture_size_limit);
        // showedToast searches every toast shown so far, not just the latest, so later toasts
        // cannot hide this one.
        AppRunner.runUntil(() -> ShadowToast.showedToast(limit), 10000);
        assertTrue("the GIF limit is told", ShadowToast.showedToast(limit));
        AppRunner.idle(500);
        // After the limit toast, the latest toast is the compress-failure notice: the send stops
        // there.
        assertEquals(send.getString(R.string.not_start_task_because_compress_fail), ShadowToast.getTextOfLatestToast());
        // The composer stays on top and no dialog is left showing.
        assertTrue(AppRunner.top() == send && !ShadowDialog.getLatestDialog().isShowing());
        // No post reached Store.I.
        assertEquals(0, posts(Store.I.byNickname("校友13800000631")).length());
    }
}
