package cn.com.belterix.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.ClassesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

import com.elrazo.multiselectalbum.Bimp;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Class albums: create, rename and delete an album (ClassPictureCreate, ClassPictureView's album
 * grid), upload pictures to it (PublishPicture), view them (PictureAlbumView) and delete them.
 */
public class AlbumsTest extends ClassesTestBase {

    private static Map<String, ClassesModule.Album> albums() {
        return Backend.store().table("classes.albums");
    }

    private static ClassesModule.Album onlyAlbum() {
        synchronized (Backend.store()) {
            assertEquals(1, albums().size());
            return albums().values().iterator().next();
        }
    }

    private static AlbumModel modelOf(ClassesModule.Album a) {
        AlbumModel m = new AlbumModel();
        m.setId(Long.parseLong(a.id));
        m.setName(a.name);
        m.setDescription(a.description);
        m.setClassId(a.classId);
        m.setCount("0");
        return m;
    }

    @Test
    public void teacherCreatesRenamesAndDeletesAnAlbum() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        codeOf(klass);
        signIn("wang", "secret1");

        final ClassPictureCreate create = Robolectric.buildActivity(ClassPictureCreate.class).setup().get();
        create.findViewById(R.id.widget_class_pics_create_class_ll).performClick();
        pickInDialog(waitForDialog(AlbumDialog.class), "小学" + Calendar.getInstance().get(Calendar.YEAR) + "级一班");
        ((EditText) create.findViewById(R.id.widget_class_pics_create_name)).setText("春游");
        ((EditText) create.findViewById(R.id.widget_class_pics_create_desc)).setText("公园");
        create.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        FoxConfirmDialog uploadNow = waitForDialog(FoxConfirmDialog.class);
        uploadNow.findViewById(R.id.dialog_button_negative).performClick();
        assertEquals("春游", onlyAlbum().name);
        assertEquals(klass.id, onlyAlbum().classId);

        Intent edit = new Intent(AppContext.getInstance(), ClassPictureCreate.class);
        edit.putExtra("album", modelOf(onlyAlbum()));
        final ClassPictureCreate rename = Robolectric.buildActivity(ClassPictureCreate.class, edit).setup().get();
        ((EditText) rename.findViewById(R.id.widget_class_pics_create_name)).setText("秋游 & 野餐");
        rename.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the rename", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        assertEquals("秋游 & 野餐", onlyAlbum().name);

        // A second album; the grid (newest first) shows both, and the first is deleted from it.
        new PhotoAlbumApiImpl().findCreatAlbum(app(), klass.id, "3", "运动会", "");
        ClassPictureView pictures = Robolectric.buildActivity(ClassPictureView.class).setup().get();
        final GridView grid = (GridView) pictures.findViewById(R.id.widget_class_pics_fragement_gridview);
        waitFor("the albums in the grid", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm(waitForDialog(FoxConfirmDialog.class));
        waitFor("the album gone", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return albums().size() == 1 && grid.getAdapter().getCount() == 1;
            }
        });
        assertEquals("秋游 & 野餐", onlyAlbum().name);
    }

    @Test
    public void picturesAreUploadedViewedAndDeleted() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        signIn("wang", "secret1");
        assertTrue(new PhotoAlbumApiImpl().findCreatAlbum(app(), klass.id, "3", "运动会", "").contains("true"));
        AlbumModel album = modelOf(onlyAlbum());

        // Two pictures picked (what the picture picker leaves in Bimp), sent as they are.
        AppContext.getSharedPreferenceUtils().put("upload_orgin", true);
        Bimp.drr.clear();
        Bimp.bmp.clear();
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("pic", ".png");
            Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Bimp.drr.add(f.getAbsolutePath());
            Bimp.bmp.add(bmp);
        }
        Intent publish = new Intent(app(), PublishPicture.class);
        publish.putExtra("album", album);
        final PublishPicture upload = Robolectric.buildActivity(PublishPicture.class, publish).setup().get();
        upload.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the upload", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        });
        assertEquals(2, Backend.store().<ClassesModule.Photo>table("classes.photos").size());

        Intent view = new Intent(app(), PictureAlbumView.class);
        view.putExtra("album", album);
        PictureAlbumView albumView = Robolectric.buildActivity(PictureAlbumView.class, view).setup().get();
        final GridView grid = (GridView) albumView.findViewById(R.id.widget_class_pics_album_gridview);
        waitForPictures(grid, 2);
        // A picture tapped opens in the gallery over the album.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(albumView.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GalleryFragment);

        String first = Backend.store().<ClassesModule.Photo>table("classes.photos").keySet().iterator().next();
        String reply = new PhotoAlbumApiImpl().findDeletePictures(app(), album.getId() + "", first);
        assertTrue(reply.contains("true"));
        assertEquals(1, Backend.store().<ClassesModule.Photo>table("classes.photos").size());

        // A pull to refresh shows the album as it now is.
        ((PullToRefreshGridView) albumView.findViewById(R.id.class_picture_pulltofresh)).headerRefreshing();
        waitForPictures(grid, 1);
    }

    @Test
    public void deleteModeCoversTheNextPageOfPictures() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        signIn("wang", "secret1");
        new PhotoAlbumApiImpl().findCreatAlbum(app(), klass.id, "3", "运动会", "");
        ClassesModule.Album a = onlyAlbum();
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < 25; i++) {
            File f = File.createTempFile("pic", ".png");
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            files.add(f);
        }
        assertTrue(new PhotoAlbumApiImpl().findUploadPictures(app(), a.id, "", files).contains("true"));

        // The owner's album: its header menu offers delete mode; a page of 24 is shown.
        Intent view = new Intent(app(), PictureAlbumView.class);
        view.putExtra("album", new Gson().fromJson("{\"id\":" + a.id + ",\"name\":\"运动会\",\"count\":\"25\",\"uid\":\""
                + teacher.id + "\"}", AlbumModel.class));
        final PictureAlbumView albumView = Robolectric.buildActivity(PictureAlbumView.class, view).setup().get();
        final GridView grid = (GridView) albumView.findViewById(R.id.widget_class_pics_album_gridview);
        waitForPictures(grid, 24);
        albumView.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        ListView menu = find(albumView.bottomPopuWindow.getContentView(), ListView.class);
        menu.performItemClick(null, 2, 2);

        // Still in delete mode, the next page comes in and its picture can be shown and picked.
        ((PullToRefreshGridView) albumView.findViewById(R.id.class_picture_pulltofresh)).showFootView();
        waitForPictures(grid, 25);
        grid.getAdapter().getView(24, null, grid);
    }

    @Test
    public void onlyTheOwnerOrTeacherMayDeleteAnAlbum() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        student.classIds.add(klass.id);
        signIn("wang", "secret1");
        new PhotoAlbumApiImpl().findCreatAlbum(app(), klass.id, "3", "运动会", "");
        String albumId = onlyAlbum().id;

        signIn("xiaoming", "secret1");
        ClassPictureView pictures = Robolectric.buildActivity(ClassPictureView.class).setup().get();
        final GridView grid = (GridView) pictures.findViewById(R.id.widget_class_pics_fragement_gridview);
        waitFor("the album in the grid", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        ShadowDialog.reset();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new PhotoAlbumApiImpl().deleteClassAlbum(app(), albumId).contains("true"));
        assertEquals(1, albums().size());
    }

    @Test
    public void aPictureWithoutWordsShowsNoneOfThePictureBefore() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 10; i++)
            words.append("运动会上同学们都跑得很快。");
        GalleryParam first = new GalleryParam();
        first.setDescription(words.toString());
        List<GalleryParam> pictures = new ArrayList<GalleryParam>();
        pictures.add(first);
        pictures.add(new GalleryParam());

        // The gallery an album's pictures open in, over the home screen; paged on to the second.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, GalleryFragment.newInstance(null, pictures));
        shadowOf(Looper.getMainLooper()).idle();
        View gallery = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView description = (TextView) gallery.findViewById(R.id.description);
        description.performClick();
        assertEquals("", description.getText().toString());
    }
}
