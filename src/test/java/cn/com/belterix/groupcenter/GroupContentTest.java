package cn.com.belterix.groupcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.ContactsModule;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.bean.GroupFileModel;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.groupcenter.task.GetGroupPicTask;
import cn.com.belterix.groupcenter.task.GroupAlbumTask;
import cn.com.belterix.groupcenter.task.GroupDelFileTask;
import cn.com.belterix.groupcenter.task.GroupDelPicTask;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Group notices, albums and files: publish a notice and see it listed; make an album, upload a
 * picture, delete it; list a file and delete it.
 */
public class GroupContentTest extends AppTestBase {

    private User wang, ming;
    private ContactsModule.Forum group;
    private ForumDTO forum;

    @Before
    public void addGroup() throws Exception {
        wang = addUser("teacher", "wang", "secret1", "王老师");
        ming = addUser("student", "ming", "secret1", "李小明");
        group = ContactsModule.addGroup(wang, "王老师的群", ming);
        forum = new ForumDTO();
        forum.setId(Long.parseLong(group.id));
        forum.setForumId(Long.parseLong(group.id));
        forum.setFieldId(3);
        forum.setName(group.name);
        signIn("wang", "secret1");
    }

    @Test
    public void noticePublishedIsListed() throws Exception {
        String json = new GroupApiImpl().pubGroupNotice(app(), forum.getId(), forum.getFieldId(),
                "家长会", "周五下午三点开家长会", null, Collections.<File>emptyList());
        assertTrue(new Gson().fromJson(json, GroupNoticePubModel.class).isSuccess());

        Intent intent = new Intent().putExtra("key_forum_dto", forum);
        final GroupNoticeActivity notices = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.listview);
        waitFor("the notice listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        assertEquals("家长会", ContactsModule.group(group.id).notices.get(0).title);
    }

    @Test
    public void aNoticesPictureTappedOpensItselfBesideAFile() throws Exception {
        List<File> files = new ArrayList<File>();
        for (String name : new String[] {"a.png", "b.txt", "c.png"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[] {1, 2, 3});
            out.close();
            files.add(f);
        }
        new GroupApiImpl().pubGroupNotice(app(), forum.getId(), forum.getFieldId(),
                "春游", "照片和须知", null, files);
        Intent intent = new Intent().putExtra("key_forum_dto", forum);
        GroupNoticeActivity notices = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.listview);
        waitFor("the notice listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        // The gallery holds the two pictures; the file is a row of its own.
        ViewGroup gallery = (ViewGroup) adapter(list).getView(0, null, list).findViewById(R.id.pictures);
        assertEquals(2, gallery.getChildCount());
        gallery.getChildAt(1).performClick();
        Intent viewer = nextStartedActivity(notices);
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("galleryParams")).size());
        assertEquals(1, viewer.getIntExtra("defIndex", -1));
    }

    @Test
    public void noticesShowWhenAFailedFirstLoadIsRetried() throws Exception {
        new GroupApiImpl().pubGroupNotice(app(), forum.getId(), forum.getFieldId(),
                "家长会", "周五下午三点开家长会", null, Collections.<File>emptyList());
        Intent intent = new Intent().putExtra("key_forum_dto", forum);
        final GroupNoticeActivity notices;
        int port = backend().port();
        backend().stop();
        try {
            notices = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().get();
            waitFor("the error view", 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return notices.findViewById(R.id.view_http_err).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            backend().start(port);
        }
        notices.findViewById(R.id.refresh_page).performClick();
        final ListView list = (ListView) notices.findViewById(R.id.listview);
        waitFor("the notice listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void albumPictureUploadedThenDeleted() throws Exception {
        GroupNoticePubModel album = run(new GroupAlbumTask(), forum.getId() + "", "3", null, "春游", "四月春游", null);
        assertTrue(album.isSuccess());
        String albumId = String.valueOf(album.getId());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        out.close();
        List<File> files = new ArrayList<File>();
        files.add(picture);
        assertTrue(run(new GroupAlbumTask(), forum.getId() + "", "3", albumId, null, "", files).isSuccess());

        GroupAlbumModel pictures = run(new GetGroupPicTask(app()), forum.getId(), 3L, Long.parseLong(albumId), 1L, 20L);
        assertEquals(1, pictures.getList().size());
        String pictureId = String.valueOf(pictures.getList().get(0).getId());

        GroupDeleteNoticeModel deleted = run(new GroupDelPicTask(app()), forum.getId() + "", "3", albumId, pictureId);
        assertTrue(deleted.isSuccess());
        assertEquals(0, run(new GetGroupPicTask(app()), forum.getId(), 3L, Long.parseLong(albumId), 1L, 20L).getList().size());
    }

    @Test
    public void picturesLoadedAfterARefreshGoOnFromThePageAfterIt() throws Exception {
        GroupNoticePubModel made = run(new GroupAlbumTask(), forum.getId() + "", "3", null, "春游", "四月春游", null);
        ContactsModule.Album stored = ContactsModule.group(group.id).albums.get(0);
        synchronized (Backend.store()) {
            for (int i = 0; i < 60; i++) {
                ContactsModule.Photo photo = new ContactsModule.Photo();
                photo.id = Backend.store().nextId();
                photo.uid = wang.id;
                photo.name = "p" + i;
                stored.photos.add(photo);
            }
        }
        GroupAlbumListModel album = new GroupAlbumListModel();
        album.setId(made.getId());
        album.setUid(wang.id);
        album.setName("春游");
        Intent intent = new Intent().putExtra("album", album).putExtra("key_forum_dto", forum);
        GroupPicActivity pictures = Robolectric.buildActivity(GroupPicActivity.class, intent).setup().get();
        final GridView grid = (GridView) pictures.findViewById(R.id.widget_class_pics_album_gridview);
        PullToRefreshGridView pull = (PullToRefreshGridView) pictures.findViewById(R.id.class_picture_pulltofresh);
        waitForPictures(grid, 24);
        pull.showFootView();
        waitForPictures(grid, 48);
        pull.headerRefreshing();
        waitForPictures(grid, 24);
        pull.showFootView();
        waitForPictures(grid, 48);
    }

    @Test
    public void fileListedThenDeleted() throws Exception {
        ContactsModule.GroupFile file = ContactsModule.addGroupFile(group, ming, "作业要求.doc", new byte[]{1, 2, 3});
        // The list as GroupFileView asks for it.
        String json = new GroupApiImpl().getGroupFile(app(), forum.getId(), forum.getFieldId(), 15, null, null);
        GroupFileModel listed = new Gson().fromJson(json, GroupFileModel.class);
        assertEquals(1, listed.getList().size());
        assertEquals("作业要求.doc", listed.getList().get(0).getName());

        GroupDeleteNoticeModel deleted = run(new GroupDelFileTask(app()), forum.getId() + "", "3", file.id);
        assertTrue(deleted.isSuccess());
        assertTrue(ContactsModule.group(group.id).files.isEmpty());
        // Once gone it cannot be deleted again.
        assertFalse(run(new GroupDelFileTask(app()), forum.getId() + "", "3", file.id).isSuccess());
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Runs a task of the app and waits for what its listener gets. */
    @SafeVarargs
    private final <I, R> R run(BaseTask<I, R> task, I... params) throws Exception {
        final List<Object> result = new ArrayList<Object>();
        task.setTaskListener(new BaseTask.TaskListener<R>() {
            @Override
            public void onSuccess(R r) {
                result.add(r);
            }

            @Override
            public void onFailed(HttpConnectException e) {
                result.add(e);
            }
        });
        task.execute(params);
        waitFor("the task", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        if (result.get(0) instanceof HttpConnectException)
            throw (HttpConnectException) result.get(0);
        @SuppressWarnings("unchecked")
        R r = (R) result.get(0);
        return r;
    }
}
