package cn.com.belterix.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.StudyCourse;
import backend.User;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.view.PublishWeike;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Weike (micro-lectures): a teacher uploads a video lecture under a course from the upload
 * screen, finds it in the course's lecture list, and a student plays it from the list and
 * comments on it.
 */
public class WeikeTest extends AppTestBase {

    private static List<WeiKeDTO> lecturesOf(long courseId) throws Exception {
        List<WeiKeDTO> all = new ArrayList<WeiKeDTO>();
        ArrayList<TweetWeiKeDTO> groups = new WeikeApiImpl().loadTweetOfWeiKe(String.valueOf(courseId), 1, 20,
                null, null, null, null, null, AppContext.getInstance());
        if (groups != null) {
            for (TweetWeiKeDTO g : groups) {
                all.addAll(g.datas);
            }
        }
        return all;
    }

    @Test
    public void teacherUploadsAndFindsItStudentComments() throws Exception {
        User teacher = addUser("teacher", "wkteacher", "secret1", "吴老师");
        User student = addUser("student", "wkstudent", "secret2", "郑小龙");
        student.schoolId = teacher.schoolId;
        final StudyCourse.Course course = StudyCourse.addCourse(teacher.schoolId, "物理实验", "物理", "吴老师");
        signIn("wkteacher", "secret1");

        // The course detail's upload opens the upload screen for that course.
        Intent open = new Intent(app(), WeikeUploadActivity.class)
                .putExtra("courseId", Long.parseLong(course.id)).putExtra("courseName", "物理实验");
        WeikeUploadActivity upload = Robolectric.buildActivity(WeikeUploadActivity.class, open).setup().get();
        File video = new File(app().getCacheDir(), "lever.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();
        upload.findViewById(R.id.add).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ((EditText) upload.findViewById(R.id.view_weike_publish_words)).setText("杠杆原理实验");
        upload.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        // The upload goes to the transfer service.
        Intent transfer = shadowOf(app()).getNextStartedService();
        assertEquals(ClassFileTaskService.class.getName(), transfer.getComponent().getClassName());
        Robolectric.buildService(ClassFileTaskService.class, transfer).create().startCommand(0, 1);

        waitFor("the lecture listed", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return lecturesOf(Long.parseLong(course.id)).size() == 1;
            }
        });
        WeiKeDTO lecture = lecturesOf(Long.parseLong(course.id)).get(0);
        assertEquals("lever", lecture.getResourceName());
        assertEquals("杠杆原理实验", lecture.getDescription());

        signIn("wkstudent", "secret2");
        // The list's row opens the player with its lecture, which plays the video the list gives.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Intent row = new Intent(app(), WeikePlayerActivity.class).putExtra("WeiKeDTO", lecture)
                .putExtra("MicroId", lecture.getId()).putExtra("PubWeiKe", 0);
        WeikePlayerActivity player = Robolectric.buildActivity(WeikePlayerActivity.class, row).setup().get();
        final java.lang.reflect.Field state = FleafVideoPlayer.class.getDeclaredField("currentState");
        state.setAccessible(true);
        final Object shown = player.findViewById(R.id.video_player);
        waitFor("the lecture playing", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state.getInt(shown) == FleafVideoPlayer.STATE_PLAYING;
            }
        });
        InputStream played = new URL(lecture.getPlayUrl()).openStream();
        assertEquals(2048, played.readAllBytes().length);
        played.close();

        WeiKeCommentDTO sent = new WeikeApiImpl().sendCommentOfWeike(student.id, lecture.getId(), null,
                "course_micro", "讲得很清楚", app());
        assertNotNull(sent);
        ArrayList<WeiKeCommentDTO> comments = new WeikeApiImpl().loadCommentOfWeikeVideo(lecture.getId(), 0, app());
        assertEquals(1, comments.size());
        assertEquals("讲得很清楚", comments.get(0).getMessage());
        // Only its writer (or the lecture's teacher) removes a comment.
        assertFalse(new WeikeApiImpl().deleteCommentOfWeike(teacher.id + "0", comments.get(0).getId(), app()));
        assertTrue(new WeikeApiImpl().deleteCommentOfWeike(student.id, comments.get(0).getId(), app()));
    }

    /** On an upload screen, picks a video with no file path and taps add again; gives what that tap started. */
    private static Intent addAgainAfterAVideoWithNoFilePath(Activity screen) {
        screen.findViewById(R.id.add).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        screen.findViewById(R.id.add).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aVideoWithNoFilePathLeavesTheUploadScreenToPickAnother() throws Exception {
        assertNotNull(addAgainAfterAVideoWithNoFilePath(
                Robolectric.buildActivity(WeikeUploadActivity.class).setup().get()));
    }

    @Test
    public void aVideoWithNoFilePathLeavesTheOlderUploadScreenToPickAnother() throws Exception {
        assertNotNull(addAgainAfterAVideoWithNoFilePath(Robolectric.buildActivity(PublishWeike.class).setup().get()));
    }

    @Test
    public void afterARotationTheCommentsPageIsBuiltForTheNewPlayer() throws Exception {
        addUser("student", "wkturner", "secret2", "郑小龙");
        signIn("wkturner", "secret2");
        WeiKeDTO lecture = new WeiKeDTO();
        lecture.setId("1");
        lecture.setSuffix("mp4");
        ActivityController<WeikePlayerActivity> player = Robolectric.buildActivity(WeikePlayerActivity.class,
                new Intent(app(), WeikePlayerActivity.class).putExtra("WeiKeDTO", lecture)).setup();
        player.get().findViewById(R.id.tv_comment).performClick();
        player.recreate();
        // The pager's page 2 is the comments page, restored with the player.
        View comments = player.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpager_fragment_content + ":2").getView();
        assertSame(player.get(), comments.getContext());
    }

    @Test
    public void sortOpensTheFilterAfterTheScreenIsRecreated() throws Exception {
        addUser("teacher", "wksorter", "secret1", "吴老师");
        signIn("wksorter", "secret1");
        // A rotation recreates the screen; its pager shows the fragments it restored.
        ActivityController<WeikeIndexActivity> controller = Robolectric.buildActivity(WeikeIndexActivity.class).setup();
        controller.recreate();
        WeikeIndexActivity screen = controller.get();
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Intent sift = nextStartedActivity(screen);
        assertNotNull(sift.getComponent());
    }

    /** A lecture the teacher uploads under the course, as the upload screen sends it. */
    private static void upload(User teacher, String courseId) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("courseId", courseId)
                .addFormDataPart("file", "page.mp4", RequestBody.create(null, new byte[16])).build();
        Request post = new Request.Builder().post(body)
                .url(backend().baseUrl() + "services/lexin/course/" + teacher.id + "/uploadSmallClass").build();
        new OkHttpClient().newCall(post).execute().close();
    }

    /**
     * Plays a link lecture for over a second, then picks the next one (with the given suffix) from
     * the related list; gives the seconds that the picked one's history holds once it is saved.
     */
    private int secondsSavedWhenPickedAfterALink(String suffix) throws Exception {
        User teacher = addUser("teacher", "wklinker", "secret1", "吴老师");
        StudyCourse.Course course = StudyCourse.addCourse(teacher.schoolId, "物理实验", "物理", "吴老师");
        upload(teacher, course.id);
        upload(teacher, course.id);
        signIn("wklinker", "secret1");
        List<WeiKeDTO> two = lecturesOf(Long.parseLong(course.id));
        WeiKeDTO link = two.get(0), next = two.get(1);
        link.setSuffix("link");
        link.setFilepath("about:blank");
        next.setSuffix(suffix);
        next.setFilepath("about:blank");
        final WeikeApiImpl api = new WeikeApiImpl();
        final String id = next.getId();
        api.saveVideoPlayHistory(app(), "earlier", id, 5);
        WeikePlayerActivity player = Robolectric.buildActivity(WeikePlayerActivity.class, new Intent(app(), WeikePlayerActivity.class)
                .putExtra("WeiKeDTO", link).putExtra("WeiKeDTODatas", new ArrayList<WeiKeDTO>(two))).setup().get();
        Thread.sleep(1100);
        ListView related = (ListView) player.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.vpager_fragment_content + ":1").getView().findViewById(R.id.lv_weike);
        related.performItemClick(null, 1, 1);
        waitForDialog(FoxConfirmDialog.class).findViewById(R.id.dialog_button_positive).performClick();
        Callable<Integer> seconds = () -> new JSONObject(api.loadWeikeInfo1(app(), id)).getInt("seconds");
        waitFor("the picked lecture's history saved", 10000, () -> seconds.call() != 5);
        return seconds.call();
    }

    @Test
    public void aLinkPickedAfterALinkSavesItsHistoryFromZero() throws Exception {
        assertEquals(0, secondsSavedWhenPickedAfterALink("link"));
    }

    @Test
    public void aVideoPickedAfterALinkSavesItsPositionNotTheLinksTime() throws Exception {
        assertEquals(0, secondsSavedWhenPickedAfterALink("mp4"));
    }

    @Test
    public void leavingAVideoSavesTheSecondsPlayed() throws Exception {
        User teacher = addUser("teacher", "wkwatcher", "secret1", "吴老师");
        StudyCourse.Course course = StudyCourse.addCourse(teacher.schoolId, "物理实验", "物理", "吴老师");
        upload(teacher, course.id);
        signIn("wkwatcher", "secret1");
        final WeiKeDTO lecture = lecturesOf(Long.parseLong(course.id)).get(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<WeikePlayerActivity> player = Robolectric.buildActivity(WeikePlayerActivity.class,
                new Intent(app(), WeikePlayerActivity.class).putExtra("WeiKeDTO", lecture)).setup();
        final java.lang.reflect.Field state = FleafVideoPlayer.class.getDeclaredField("currentState");
        state.setAccessible(true);
        final Object shown = player.get().findViewById(R.id.video_player);
        waitFor("the lecture playing", 10000, () -> state.getInt(shown) == FleafVideoPlayer.STATE_PLAYING);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        player.pause().stop().destroy();
        final WeikeApiImpl api = new WeikeApiImpl();
        // Five seconds played are saved as 5 when the screen is left.
        waitFor("5 seconds played saved", 5000,
                () -> new JSONObject(api.loadWeikeInfo1(app(), lecture.getId())).getInt("seconds") == 5);
    }
}
