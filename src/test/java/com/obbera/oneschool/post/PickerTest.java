/*
 * Walks the picture picker from the composer through the all-pictures grid, the album list, one
 * album's grid, the preview screen and the camera capture. After each return it checks which paths
 * the composer's picture view holds. Pictures are written with ComposeTest.putPicture into two
 * folders, and thumbnails are counted with ComposeTest.loaded, which needs the native graphics
 * mode declared here. The second test checks the picker's cap of nine pictures.
 */
package com.obbera.oneschool.post;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.IM.activity.IMAlbumActivity;
import com.obbera.oneschool.module.IM.activity.IMSelectPictureActivity;
import com.obbera.oneschool.module.IM.activity.PicturePreviewActivity;
import com.obbera.oneschool.module.Post.activity.SendNewsActivity;
import com.obbera.oneschool.module.Post.view.SendNewsPictureItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.obbera.oneschool.post.ComposeTest.findText;
import static com.obbera.oneschool.post.ComposeTest.loaded;
import static com.obbera.oneschool.post.ComposeTest.putPicture;
import static com.obbera.oneschool.post.ComposeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The picture picker (albums, pictures, camera, preview) hands the chosen paths to the composer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /**
     * Fails with NullPointerException when the id is absent and with ClassCastException when the
     * view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsPreviewAndCameraReturnPathsToComposer() throws Exception {
        // Three pictures in two folders give an all-pictures entry of 3, the camera album of 2 and
        // the screenshot album of 1.
        File a = putPicture("DCIM/Camera", "a.jpg", 60, 40, 1000000L);
        putPicture("DCIM/Camera", "b.jpg", 60, 40, 2000000L);
        putPicture("Pictures/Screenshots", "s.png", 30, 20, 3000000L);
        SendNewsActivity send = ComposeTest.openComposer("13800000611", R.id.ll_create_text_and_picture_post);
        SendNewsPictureItemView pictures = send.findViewById(R.id.picture_item_view);
        ViewGroup thumbs = send.findViewById(R.id.ll_picture_content);

        // the grid opens first; leaving it shows the albums
        thumbs.getChildAt(0).performClick();
        IMSelectPictureActivity grid = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        // Leaving the grid through finish_ll shows the album list instead of returning to the
        // composer.
        grid.findViewById(R.id.finish_ll).performClick();
        IMAlbumActivity albums = AppRunner.runUntilShown(IMAlbumActivity.class, 5000);
        View list = albums.findViewById(R.id.album_listview);
        AppRunner.runUntil(() -> findText(list, "相机") != null, 5000);
        assertNotNull(findText(list, "所有图片  (3)"));
        assertNotNull(findText(list, "截图  (1)"));
        // Three covers: all pictures, camera and screenshots each show one decoded bitmap.
        AppRunner.runUntil(() -> loaded(list) == 3, 5000);
        assertEquals("each album shows its cover", 3, loaded(list));

        // one album's pictures, no camera tile; one chosen, previewed and sent
        tap(findText(list, "相机  (2)"));
        IMSelectPictureActivity camera = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        assertEquals("相机", text(camera, R.id.second_tv));
        GridView cells = camera.findViewById(R.id.lv_picture);
        AppRunner.runUntil(() -> cells.getChildCount() == 2 && loaded(cells) == 2, 5000);
        assertEquals("the pictures' thumbnails show", 2, loaded(cells));
        // An album's grid has no camera tile, so cell 0 is already a picture; the resulting path
        // is checked only for its folder.
        cells.getChildAt(0).performClick();
        assertEquals("完成(1)", text(camera, R.id.tv_send_picture));
        camera.findViewById(R.id.tv_preview).performClick();
        PicturePreviewActivity preview = AppRunner.runUntilShown(PicturePreviewActivity.class, 5000);
        assertEquals("1/1", text(preview, R.id.image_indicator));
        preview.findViewById(R.id.tv_send_picture).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        // The list leaves out the trailing add-picture entry.
        List<String> chosen = pictures.getPictureListWithoutAddPictureUrl();
        assertEquals(1, chosen.size());
        // Uri.parse(...).getPath() turns either a file URI or a plain path into a path, and only
        // the folder is compared.
        assertEquals(a.getParent(), new File(Uri.parse(chosen.get(0)).getPath()).getParent());

        // the camera tile: permission asked, the photo written through the app's FileProvider
        thumbs.getChildAt(1).performClick();
        IMSelectPictureActivity all = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        GridView allCells = all.findViewById(R.id.lv_picture);
        AppRunner.runUntil(() -> allCells.getChildCount() == 4, 5000);
        allCells.getChildAt(0).performClick();
        // The camera tile first requests CAMERA. Robolectric shows no permission dialog, so the
        // test grants the permission and delivers the result itself.
        assertEquals(Manifest.permission.CAMERA, shadowOf(all).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        all.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obbera.oneschool.uikit.fileprovider", output.getAuthority());
        // The capture URI's path under /external/ maps into external storage; a.jpg's bytes are
        // written there before RESULT_OK is returned to the grid.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        Files.copy(a.toPath(), photo.toPath());
        shadowOf(all).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        // The captured photo is added after the earlier choice, as a plain absolute path.
        assertEquals(Arrays.asList(chosen.get(0), photo.getAbsolutePath()), pictures.getPictureListWithoutAddPictureUrl());

        // a thumbnail previews them all; a picture unticked there leaves the post
        thumbs.getChildAt(0).performClick();
        preview = AppRunner.runUntilShown(PicturePreviewActivity.class, 5000);
        // Tapping the first thumbnail opens the preview on picture 1 of 2.
        assertEquals("1/2", text(preview, R.id.image_indicator));
        // iv_select unticks the picture shown, leaving one counted.
        preview.findViewById(R.id.iv_select).performClick();
        assertEquals("完成(1)", text(preview, R.id.tv_send_picture));
        preview.findViewById(R.id.tv_send_picture).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        // Only the captured photo remains.
        assertEquals(Arrays.asList(photo.getAbsolutePath()), pictures.getPictureListWithoutAddPictureUrl());

        // every picture unticked and no text: nothing to post
        thumbs.getChildAt(0).performClick();
        preview = AppRunner.runUntilShown(PicturePreviewActivity.class, 5000);
        // The remaining picture is unticked too, so the composer gets an empty list and, with no
        // text, refuses to post.
        preview.findViewById(R.id.iv_select).performClick();
        preview.findViewById(R.id.tv_send_picture).performClick();
        AppRunner.runUntil(() -> AppRunner.top() == send, 5000);
        send.findViewById(R.id.post).performClick();
        assertEquals(send.getString(R.string.no_content_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingPastTheLimitTellsHowManyMayBePicked() throws Exception {
        // Ten pictures with increasing timestamps; with the camera tile the grid has 11 cells.
        for (int i = 0; i < 10; i++) putPicture("DCIM/Camera", "p" + i + ".jpg", 8, 8, 1000000L + i);
        SendNewsActivity send = ComposeTest.openComposer("13800000612", R.id.ll_create_text_and_picture_post);
        ((ViewGroup) send.findViewById(R.id.ll_picture_content)).getChildAt(0).performClick();
        IMSelectPictureActivity pick = AppRunner.runUntilShown(IMSelectPictureActivity.class, 5000);
        GridView cells = pick.findViewById(R.id.lv_picture);
        AppRunner.runUntil(() -> cells.getChildCount() == 11, 5000);
        // All ten are tapped; the tenth is refused with the limit toast, and the count stays at 9.
        for (int i = 1; i <= 10; i++) cells.getChildAt(i).performClick();
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9)", text(pick, R.id.tv_send_picture));
    }
}
