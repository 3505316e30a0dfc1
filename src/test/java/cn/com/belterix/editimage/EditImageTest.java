package cn.com.belterix.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import backend.Backend;
import backend.User;

import cn.com.belterix.account.PerfectInfoFragment;
import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.CropperActivity;

import com.torrevio.view.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Image editing: a teacher marks a picture of a student's answer with the pen and a text, and it
 * is saved marked, its id answered as edited.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest extends ServicesTestBase {

    private static byte[] whitePng(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The editor opened on the stored picture of that id, once it shows the picture. */
    private EditImageActivity openEditor(String id) throws Exception {
        ArrayList<EditImageBean> pictures = new ArrayList<EditImageBean>();
        EditImageBean bean = new EditImageBean();
        bean.setId(id);
        pictures.add(bean);
        Intent open = new Intent(app(), EditImageActivity.class);
        open.putExtra(Intent.EXTRA_STREAM, pictures);
        open.putExtra("def_index", 0);
        final EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, open).setup().get();
        waitFor("the picture", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.getCanvasView().getBitmap() != null && editor.getCanvasView().getWidth() > 0;
            }
        });
        return editor;
    }

    @Test
    public void aPictureIsMarkedAndSaved() throws Exception {
        user(null, "teacher", "wang", "王老师");
        signInAs("wang");
        String id = "e" + System.nanoTime();
        Backend.store().putFile("resource/" + id, whitePng(200, 100), "image/png");


        EditImageActivity editor = openEditor(id);
        assertEquals(200, editor.getCanvasView().getBitmap().getWidth());

        // A red line across the middle of the picture, and a text.
        RectF drawn = editor.getCanvasView().getDrawnRect();
        float y = drawn.centerY();
        editor.getCanvasView().drawLine(drawn.left + 1, y, drawn.centerX(), y, drawn.right - 1, y);
        editor.addText("很好", Color.BLUE);
        editor.findViewById(R.id.header_operate).performClick();

        ShadowActivity shadow = Shadows.shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> edited = shadow.getResultIntent().getStringArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, edited.size());
        assertEquals(id, edited.get(0));
        File saved = new File(EditImageActivity.editedPath(id));
        assertTrue(saved.isFile());
        byte[] png = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap marked = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(marked);
        assertEquals(200, marked.getWidth());
        assertEquals(Color.RED, marked.getPixel(100, 50));
        assertEquals(Color.WHITE, marked.getPixel(100, 5));
    }

    @Test
    public void anUntouchedPictureIsNotSaved() throws Exception {
        user(null, "teacher", "li", "李老师");
        signInAs("li");
        String id = "e" + System.nanoTime();
        Backend.store().putFile("resource/" + id, whitePng(50, 50), "image/png");
        EditImageActivity editor = openEditor(id);
        editor.findViewById(R.id.header_operate).performClick();
        assertTrue(Shadows.shadowOf(editor).getResultIntent().getStringArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
        assertTrue(!new File(EditImageActivity.editedPath(id)).exists());
    }

    /**
     * A picture chosen for the profile photo goes through the cropper the profile starts
     * (PerfectInfoFragment: 150 by 150, into its photo file), which saves the framed part at that
     * size.
     */
    @Test
    public void aChosenPictureIsCroppedAndSaved() throws Exception {
        user(null, "teacher", "zhao", "赵老师");
        signInAs("zhao");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), whitePng(400, 300));

        PerfectInfoFragment profile = PerfectInfoFragment.newInstance(null, "zhao");
        BaseActivity screen = show(profile);
        profile.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStartedActivity(screen);
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());

        final CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        waitFor("the picture in the cropper", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropper.findViewById(R.id.cropper).isShown() && cropper.findViewById(R.id.cropper).getWidth() > 0;
            }
        });
        cropper.findViewById(R.id.ok).performClick();
        waitFor("the crop saved", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropper).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("output"));
        assertNotNull(saved);
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
    }

    @Test
    public void takingAPhotoHandsTheCameraAFileItMayWrite() throws Exception {
        com.elrazo.multiselectalbum.Bimp.bmp.clear();
        Intent pick = new Intent(app(), cn.com.belterix.activity.ActivityChooseBitmapActivity.class);
        pick.putExtra("id", 1L);
        Activity screen = Robolectric.buildActivity(cn.com.belterix.activity.ActivityChooseBitmapActivity.class, pick).setup().get();
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.gv_main);
        // The add cell opens the camera/album menu; its first row is the camera.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        android.widget.ListView menu = (android.widget.ListView) Shadows.shadowOf(app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.item_bottom_pup_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent camera = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }
}
