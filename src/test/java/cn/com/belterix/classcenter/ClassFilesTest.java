package cn.com.belterix.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Backend;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.FilesGalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteProvider;

import com.tools.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Class files: a class's files listed by kind (ClassFileView), one downloaded to the device
 * (ClassFileTaskService) and then found among the finished downloads (ClassFilesDown).
 */
public class ClassFilesTest extends ClassesTestBase {

    /** Uploads a file to the teacher's classes the way the upload job does. */
    private static void upload(User teacher, String name, String text) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        HttpUtils http = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", teacher.id);
        Map<String, File> files = new HashMap<String, File>();
        files.put(file.getAbsolutePath(), file);
        String reply = http.httpPostForString(Constants.buildUpLoadFileUrl(http.getHost(), teacher.id), params, files);
        assertTrue(reply, reply.contains("true"));
    }

    @Test
    public void filesAreListedByKindDownloadedAndShownAsDownloaded() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        student.classIds.add(klass.id);
        upload(teacher, "课表说明.txt", "每周一升旗");
        upload(teacher, "合影.png", "not really a png");
        signIn("xiaoming", "secret1");

        final ClassFileView view = Robolectric.buildActivity(ClassFileView.class).setup().get();
        final ListView list = (ListView) view.findViewById(R.id.listView);
        waitFor("two files", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        ((RadioButton) view.findViewById(R.id.rb_kind_picture)).setChecked(true);
        assertEquals(1, rows(list));
        ((RadioButton) view.findViewById(R.id.rb_kind_file)).setChecked(true);
        assertEquals(1, rows(list));
        ClassFileDTO doc = (ClassFileDTO) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("课表说明", doc.getResName());

        // Download: the button hands the file to the transfer service.
        final File saved = new File(Constants.buildFilePath(), "课表说明.txt");
        assertFalse(saved.exists());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        find(row, Button.class).performClick();
        Intent start;
        do {
            start = Shadows.shadowOf(view.getApplication()).getNextStartedService();
        } while (start != null && !ClassFileTaskService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull("no transfer started", start);
        Robolectric.buildService(ClassFileTaskService.class, start).create().startCommand(0, 1);
        waitFor("the file on the device", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.isFile() && !app().getRemoteManager().getCompletedRemotes(RemoteJob.CLASS_FILE_MODE).isEmpty();
            }
        });
        assertEquals("每周一升旗", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));

        Intent down = new Intent(app(), ClassFilesDown.class);
        down.putExtra("modeId", RemoteJob.CLASS_FILE_MODE);
        ClassFilesDown downloads = Robolectric.buildActivity(ClassFilesDown.class, down).setup().get();
        ((RadioButton) downloads.findViewById(R.id.rb_course)).setChecked(true);
        ListView done = (ListView) downloads.findViewById(R.id.files_completed_listview);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(1, rows(done));
    }

    /** A download for the current user, as the screens build one. */
    private ClassFileDTO download(String id, String name, int modelId) {
        ClassFileDTO dto = new ClassFileDTO();
        dto.setId(id);
        dto.setModelId(modelId);
        dto.setUid(app().getHost().getId());
        dto.setUrl(((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost() + "resource/" + id + "/download");
        dto.setSavePath(Constants.buildFilePath());
        dto.setSaveName(name);
        dto.setSuffix("txt");
        dto.setAction(RemoteJob.ACTION_DOWNLOAD);
        return dto;
    }

    @Test
    public void reloadingTheStoredDownloadsStopsTheQueuedOnes() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        RemoteProvider provider = app().getRemoteManager().getRemoteProvider();
        RemoteJob waiting = new RemoteJob(1, download("f1", "f1.txt", RemoteJob.CLASS_FILE_MODE));
        assertTrue(provider.queueRemote(waiting));
        waiting.getTask();

        provider.loadOldDownloads();
        assertTrue("the waiting job was left to run", waiting.isCancel());
        assertTrue(provider.getQueuedRemotes().isEmpty());
    }

    @Test
    public void anAttachmentCancelledBeforeItsFirstProgressClosesItsWindow() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        Backend.store().putFile("resource/att1", "答案".getBytes("UTF-8"), "text/plain");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadWindow window = new DownloadWindow(activity) {
            @Override
            public String getFilePath() {
                return Constants.buildFilePath() + "att1.txt";
            }
        };
        window.download(download("att1", "att1.txt", RemoteJob.ATTACH_MODE));
        window.show(activity.getWindow().getDecorView());
        Intent start = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(ClassFileTaskService.class, start).create().startCommand(0, 1);

        window.getContentView().findViewById(R.id.button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
    }

    /** An attachment's download window that counts the times it hands its file on to be opened. */
    private static DownloadWindow countingWindow(Activity activity, final String name, final int[] opened) {
        DownloadWindow window = new DownloadWindow(activity) {
            @Override
            public String getFilePath() {
                return Constants.buildFilePath() + name;
            }
        };
        window.setOnDownloadListener(new DownloadWindow.OnDownloadListener() {
            @Override
            public void onFinished(DownloadWindow dw) {
                opened[0]++;
            }
        });
        return window;
    }

    @Test
    public void anAttachmentWhoseLastChunkAndEndComeTogetherOpensOnce() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] opened = new int[1];
        DownloadWindow window = countingWindow(activity, "att2.txt", opened);
        ClassFileDTO dto = download("att2", "att2.txt", RemoteJob.ATTACH_MODE);
        window.download(dto);
        window.show(activity.getWindow().getDecorView());
        RemoteProvider provider = app().getRemoteManager().getRemoteProvider();
        RemoteJob job = new RemoteJob(1, dto);
        assertTrue(provider.queueRemote(job));
        job.setTotalSize(8192);
        job.setLoadedSize(4096);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The last chunk and the end of the job are both reported before the window's next update.
        job.setLoadedSize(8192);
        provider.loadCompleted(job);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened[0]);
        assertFalse(window.isShowing());
    }

    @Test
    public void aSmallAttachmentDoneBeforeTheWindowsFirstUpdateStillOpens() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        Backend.store().putFile("resource/att3", "答案".getBytes("UTF-8"), "text/plain");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] opened = new int[1];
        DownloadWindow window = countingWindow(activity, "att3.txt", opened);
        window.download(download("att3", "att3.txt", RemoteJob.ATTACH_MODE));
        window.show(activity.getWindow().getDecorView());
        Intent start = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(ClassFileTaskService.class, start).create().startCommand(0, 1);
        // Its one chunk is read and the job ends before the main thread runs the window's update.
        for (int i = 0; i < 250 && app().getRemoteManager().getCompletedRemotes(RemoteJob.ATTACH_MODE).isEmpty(); i++) {
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened[0]);
        assertFalse(window.isShowing());
    }

    @Test
    public void aFailedChatFileDownloadIsTheOneTakenOffTheQueue() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        RemoteProvider provider = app().getRemoteManager().getRemoteProvider();
        RemoteJob failed = new RemoteJob(1, download("c1", "c1.txt", RemoteJob.CHAT_FILE));
        RemoteJob waiting = new RemoteJob(2, download("c2", "c2.txt", RemoteJob.CHAT_FILE));
        assertTrue(provider.queueRemote(failed));
        assertTrue(provider.queueRemote(waiting));
        failed.getTask();
        waiting.getTask();
        FilesGalleryHelper gallery = new FilesGalleryHelper();
        gallery.showGalleryItem(new View(app()), new GalleryParam());
        app().getRemoteManager().registerRemoteObserver(gallery);

        provider.loadErro(failed);
        assertEquals(Collections.singletonList(waiting), provider.getQueuedRemotes());
    }
}
