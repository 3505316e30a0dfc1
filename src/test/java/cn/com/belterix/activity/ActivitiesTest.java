package cn.com.belterix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.ServicesActivities;
import backend.User;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.InputView;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.service.PlayerService;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.view.CreateActivityActivity;
import cn.com.belterix.tweet.ViewSoftInput;
import cn.com.belterix.tweet.entity.TweetItem;

import com.elrazo.multiselectalbum.Bimp;
import com.media.FoxAudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * School activities: a teacher publishes one for students; a student finds it, joins it and hands
 * in a work; a classmate comments on it and praises the work.
 */
public class ActivitiesTest extends ServicesTestBase {

    private static final long DAY = 24L * 3600 * 1000;

    @SuppressWarnings("unchecked")
    private static <T> List<T> listOf(Object screen, String field) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (List<T>) f.get(screen);
    }

    /** The text box of an input screen: the second row of its content, under the button bar. */
    private static EditText textBox(Activity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (EditText) root.getChildAt(1);
    }

    /** An activity of a teacher for students, open from a day ago to a day on; its student signed in. */
    private ServicesActivities.Activity studentActivity(String title) throws Exception {
        User teacher = user(null, "teacher", "zhao", "赵老师");
        user(teacher, "student", "xiaoli", "小丽");
        long now = System.currentTimeMillis();
        ServicesActivities.Activity activity = ServicesActivities.addActivity(teacher, title, "student",
                now - DAY, now + DAY);
        signInAs("xiaoli");
        return activity;
    }

    @Test
    public void aTeacherPublishesAStudentJoinsAndHandsInOthersCommentAndPraise() throws Exception {
        final User teacher = user(null, "teacher", "wang", "王老师");
        user(teacher, "student", "xiaoming", "小明");
        user(teacher, "student", "xiaohong", "小红");

        // The teacher publishes (as the create screen does: seconds, the roles it is for).
        signInAs("wang");
        long now = System.currentTimeMillis();
        ActivityListBean made = new ActivityApiImpl().publishActivity("春季运动会", "自愿报名", "操场",
                (now - DAY) / 1000, (now + 7 * DAY) / 1000, "student", null);
        assertTrue(made.isSuccess());
        final ActivityListItemBean activity = made.getList().get(0);

        // A student finds it in the activities, joins it on its page and hands in a work.
        signInAs("xiaoming");
        final ActivityIndexActivity index = Robolectric.buildActivity(ActivityIndexActivity.class).setup().get();
        waitFor("the activity listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ActivityListItemBean> shown = listOf(index, "mList");
                return shown.size() == 1 && "春季运动会".equals(shown.get(0).getTitle());
            }
        });
        Intent open = new Intent(index, ActivityDetailsActivity.class);
        open.putExtra("activity_bean", activity);
        final ActivityDetailsActivity page = Robolectric.buildActivity(ActivityDetailsActivity.class, open).setup().get();
        waitFor("the join bar", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.rl_attend_activity).getVisibility() == View.VISIBLE;
            }
        });
        page.findViewById(R.id.rl_attend_activity).performClick();
        final String activityId = String.valueOf(activity.getId());
        waitFor("joined", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(activityId).attendees.size() == 1;
            }
        });
        File work = new File(System.getProperty("java.io.tmpdir"), "我的作品.txt");
        FileOutputStream out = new FileOutputStream(work);
        out.write("跑步心得".getBytes("UTF-8"));
        out.close();
        ClassFilePathDTO file = new ClassFilePathDTO();
        file.setPath(work.getAbsolutePath());
        file.setName("我的作品");
        file.setSuffix("txt");
        file.setSize(work.length());
        new ActivityApiImpl().uploadOpus(false, activity.getId(), 0, file);
        runTransfers();
        waitFor("the work handed in", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(activityId).works.size() == 1;
            }
        });

        // A classmate comments on the activity and praises the work.
        signInAs("xiaohong");
        Intent comment = new Intent(app(), ActivityAddCommentActivity.class);
        comment.putExtra("id", activity.getId());
        ActivityAddCommentActivity write = Robolectric.buildActivity(ActivityAddCommentActivity.class, comment).setup().get();
        ((EditText) write.findViewById(R.id.et_reply_main_content)).setText("加油！");
        write.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the comment", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(activityId).discussions.size() == 1;
            }
        });
        assertEquals("加油！", ServicesActivities.activity(activityId).discussions.get(0).content);

        // The comment shows in the activity's comments, where the teacher replies to it.
        signInAs("wang");
        Intent again = new Intent(app(), ActivityDetailsActivity.class);
        again.putExtra("activity_bean", activity);
        final ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class, again).setup().get();
        waitFor("the comment in the activity's comments", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<CommentBean> shown = listOf(details, "mCommentsList");
                return shown.size() == 1 && "加油！".equals(shown.get(0).getContent());
            }
        });
        ListView comments = (ListView) details.findViewById(R.id.rlv_activity_comments);
        comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments)
                .findViewById(R.id.ll_comment_item_reply).performClick();
        ViewSoftInput input = Robolectric.buildActivity(ViewSoftInput.class, nextStartedActivity(details)).setup().get();
        ((EditText) input.findViewById(R.id.widget_chat_input_msg_box)).setText("谢谢");
        input.findViewById(R.id.widget_chat_input_send_msg).performClick();
        waitFor("the reply under the comment", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<CommentBean> shown = listOf(details, "mCommentsList");
                List<BriefReplyBean> replies = shown.get(0).getComments();
                return replies != null && !replies.isEmpty() && "谢谢".equals(replies.get(0).getContent());
            }
        });
        assertEquals(1, ServicesActivities.activity(activityId).discussions.get(0).replies.size());

        Intent works = new Intent(app(), ActivityOpusActivity.class);
        works.putExtra("ativityId", activity.getId());
        final ActivityOpusActivity opus = Robolectric.buildActivity(ActivityOpusActivity.class, works).setup().get();
        waitFor("the work listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return listOf(opus, "mFileList").size() == 1;
            }
        });
        ListView list = (ListView) opus.findViewById(R.id.rlv_opus);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_opus_item_file_praise).performClick();
        waitFor("the praise", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(activityId).works.get(0).lovedBy.size() == 1;
            }
        });
    }

    @Test
    public void onlyTeachersPublishAndOnlyItsRolesJoin() throws Exception {
        User teacher = user(null, "teacher", "li", "李老师");
        user(teacher, "student", "xiaogang", "小刚");
        user(teacher, "parent", "baba", "小刚爸爸");
        signIn("xiaogang", "secret1");
        long now = System.currentTimeMillis();
        ActivityListBean refused = new ActivityApiImpl().publishActivity("篮球赛", "", "", now / 1000,
                now / 1000 + 3600, "student", null);
        assertFalse(refused.isSuccess());
        assertEquals("只有老师可以发布活动", refused.getMsg());

        ServicesActivities.Activity forStudents = ServicesActivities.addActivity(teacher, "读书节", "student",
                now - DAY, now + DAY);
        signIn("baba", "secret1");
        assertFalse(new ActivityApiImpl().attendActivity(Long.parseLong(forStudents.id)).isSuccess());
        signIn("xiaogang", "secret1");
        assertTrue(new ActivityApiImpl().attendActivity(Long.parseLong(forStudents.id)).isSuccess());
        // once only
        assertFalse(new ActivityApiImpl().attendActivity(Long.parseLong(forStudents.id)).isSuccess());
    }

    @Test
    public void aPictureWhoseNameHasNoExtensionIsHandedIn() throws Exception {
        final ServicesActivities.Activity show = studentActivity("摄影展");
        assertTrue(new ActivityApiImpl().attendActivity(Long.parseLong(show.id)).isSuccess());
        File picture = new File(System.getProperty("java.io.tmpdir"), "我的照片");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("照片".getBytes("UTF-8"));
        out.close();
        Bimp.drr.clear();
        Bimp.drr.add(picture.getAbsolutePath());

        Intent choose = new Intent(app(), ActivityChooseBitmapActivity.class);
        choose.putExtra("id", Long.parseLong(show.id));
        ActivityChooseBitmapActivity screen = Robolectric.buildActivity(ActivityChooseBitmapActivity.class, choose)
                .setup().get();
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        runTransfers();
        waitFor("the picture handed in", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(show.id).works.size() == 1;
            }
        });
        Bimp.drr.clear();
    }

    @Test
    public void backOnAFilledInFormAsksBeforeLeaving() throws Exception {
        user(null, "teacher", "zhou", "周老师");
        signInAs("zhou");
        for (Class<? extends Activity> form : Arrays.asList(ActivityCreateActivity.class, CreateActivityActivity.class)) {
            Activity screen = Robolectric.buildActivity(form).setup().get();
            ((EditText) screen.findViewById(R.id.et_create_activity_name)).setText("春游");
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(form.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void theDescriptionTypedOnItsInputScreenOutlivesARotation() throws Exception {
        user(null, "teacher", "sun", "孙老师");
        signInAs("sun");
        Activity form = Robolectric.buildActivity(ActivityCreateActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.et_create_activity_describle)).setText("带水");
        form.findViewById(R.id.et_create_activity_describle).performClick();
        ActivityController<InputView> input = Robolectric.buildActivity(InputView.class,
                Shadows.shadowOf(form).getNextStartedActivity()).setup();
        textBox(input.get()).setText("带水和午饭");
        input.recreate();
        assertEquals("带水和午饭", textBox(input.get()).getText().toString());
        input.pause().stop().destroy();
    }

    @Test
    public void aVoiceClipDeletedInItsPlayerIsNotSentWithTheComment() throws Exception {
        final ServicesActivities.Activity reading = studentActivity("朗读比赛");
        Intent comment = new Intent(app(), ActivityAddCommentActivity.class);
        comment.putExtra("id", Long.parseLong(reading.id));
        ActivityAddCommentActivity write = Robolectric.buildActivity(ActivityAddCommentActivity.class, comment).setup().get();
        // A clip of two seconds is recorded, then deleted in its player.
        write.findViewById(R.id.rl_reply_main_record).performClick();
        write.findViewById(R.id.tv_reply_main_recorder_desc).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        write.findViewById(R.id.tv_reply_main_recorder_desc).performClick();
        write.findViewById(R.id.btn_reply_main_finish_record).performClick();
        write.findViewById(R.id.deleteAction).performClick();
        ((EditText) write.findViewById(R.id.et_reply_main_content)).setText("我也想参加");
        write.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the comment", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesActivities.activity(reading.id).discussions.size() == 1;
            }
        });
        ServicesActivities.Discussion sent = ServicesActivities.activity(reading.id).discussions.get(0);
        assertEquals("我也想参加", sent.content);
        assertTrue(sent.attachments.isEmpty());
    }

    @Test
    public void aCommentsVoiceKeepsItsPlayedSecondsForTheFastButtonsAndItsPraises() throws Exception {
        studentActivity("诗歌朗诵");
        File clip = new File(app().getFilesDir(), "朗诵.amr");
        new FileOutputStream(clip).close();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        for (Class<? extends Activity> screen : Arrays.asList(ActivityCommentDetailActivity.class,
                cn.com.belterix.clover.view.CommentDetailActivity.class)) {
            FoxAudio voice = new FoxAudio();
            voice.setUri(clip.getPath());
            voice.setDuration(60);
            TweetItem comment = new TweetItem();
            comment.setVoice(voice);
            comment.setVoiceState(MediaState.READY);
            comment.setPraiseCount(3);
            ActivityConstant.tempTweetItem = comment;
            Intent open = new Intent(app(), screen).putExtra("activity_bean_comment_detail", new CommentBean());
            ActivityController<? extends Activity> detail = Robolectric.buildActivity(screen, open).setup();
            laidOut(detail.get().findViewById(R.id.rlv_comment_detail));
            detail.get().findViewById(R.id.iv_play).performClick();
            ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class,
                    Shadows.shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
            assertEquals(screen.getSimpleName(), 20, voice.getProgress());
            assertEquals(3, comment.getPraiseCount());
            // Fast backward goes back 15 of the 20 seconds played.
            detail.get().findViewById(R.id.iv_play_fast_backword).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(5, voice.getProgress());
            player.destroy();
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void aCommentsScreenDrawsItsCommentAgainAfterARotation() throws Exception {
        studentActivity("合唱比赛");
        for (Class<? extends Activity> screen : Arrays.asList(ActivityCommentDetailActivity.class,
                cn.com.belterix.clover.view.CommentDetailActivity.class)) {
            TweetItem comment = new TweetItem();
            comment.setVoice(new FoxAudio());
            ActivityConstant.tempTweetItem = comment;
            Intent open = new Intent(app(), screen).putExtra("activity_bean_comment_detail", new CommentBean());
            ActivityController<? extends Activity> detail = Robolectric.buildActivity(screen, open).setup();
            detail.recreate();
            laidOut(detail.get().findViewById(R.id.rlv_comment_detail));
            assertEquals(screen.getSimpleName(), View.VISIBLE,
                    detail.get().findViewById(R.id.rl_play_record_box).getVisibility());
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void longPressingTheNoReplyRowOfACommentKeepsItsScreen() throws Exception {
        studentActivity("书法比赛");
        for (Class<? extends Activity> screen : Arrays.asList(ActivityCommentDetailActivity.class,
                cn.com.belterix.clover.view.CommentDetailActivity.class)) {
            ActivityConstant.tempTweetItem = new TweetItem();
            Intent open = new Intent(app(), screen).putExtra("activity_bean_comment_detail", new CommentBean());
            ActivityController<? extends Activity> detail = Robolectric.buildActivity(screen, open).setup();
            ListView replies = laidOut((ListView) detail.get().findViewById(R.id.rlv_comment_detail));
            // Rows: the pull header, the comment, then the "no comment" row.
            View none = replies.getChildAt(2 - replies.getFirstVisiblePosition());
            float x = none.getLeft() + none.getWidth() / 2f, y = none.getTop() + none.getHeight() / 2f;
            replies.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            Shadows.shadowOf(Looper.getMainLooper())
                    .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
            replies.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            assertFalse(screen.getSimpleName(), detail.get().isFinishing());
            detail.pause().stop().destroy();
        }
    }
}
