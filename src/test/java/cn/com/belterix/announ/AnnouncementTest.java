package cn.com.belterix.announ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.FeedModule;
import backend.FeedModule.Announcement;
import backend.FeedModule.Column;
import backend.StartModule;
import backend.User;

import cn.com.belterix.announ.api.AnnouncementApiImpl;
import cn.com.belterix.announ.bean.AnnouncementClassify;
import cn.com.belterix.announ.bean.AnnouncementComment;
import cn.com.belterix.announ.bean.AnnouncementOneClassify;
import cn.com.belterix.announ.bean.ClassifyWithNoread;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.manager.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * School announcements (AnnouncementApiImpl on the school host, as H5AppsFragment sets it): the
 * classified list with unread counts, one column's list, and an announcement's comments on its
 * screen (AnnouncementDetailActivity).
 */
public class AnnouncementTest extends AppTestBase {

    private Column category;
    private Column notices;
    private Announcement exams;

    @Before
    public void announcements() throws Exception {
        User user = addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        Constants.leXueHost = backend().baseUrl() + "lexueserver";
        Constants.leXueToken = StartModule.token(user.id);
        category = FeedModule.addColumn(null, "School news");
        notices = FeedModule.addColumn(category, "Notices");
        Column events = FeedModule.addColumn(category, "Events");
        exams = FeedModule.addAnnouncement(notices, "Exam week", "Exams start on Monday.");
        FeedModule.addAnnouncement(events, "Sports day", "On Friday.");
    }

    @Test
    public void unreadCountsDropWhenRead() throws Exception {
        AnnouncementApiImpl api = new AnnouncementApiImpl();
        List<AnnouncementOneClassify> sorts = api.getAnnouncementClassify(false);
        assertEquals("School news", sorts.get(0).getText());
        assertEquals(2, sorts.get(0).getChildren().size());
        ClassifyWithNoread columns = api.getAnnouncementColumn(category.id);
        assertEquals("1", columns.getNotReadMap().get(notices.id));

        List<SchoolAnnouncement> all = api.getSchoolAnnouncement("", category.id, "1", "15");
        assertEquals(2, all.size());
        List<SchoolAnnouncement> one = api.getSchoolAnnouncement("", notices.id, "1", "15");
        assertEquals("Exam week", one.get(0).getXxbt());
        assertEquals("0", one.get(0).getYdbj());

        api.getAnnouncementDetail(exams.id);
        assertEquals("0", api.getAnnouncementColumn(category.id).getNotReadMap().get(notices.id));
        assertEquals("1", api.getSchoolAnnouncement("", notices.id, "1", "15").get(0).getYdbj());
    }

    @Test
    public void commentAndReplyOnTheAnnouncementScreen() throws Exception {
        SchoolAnnouncement data = new AnnouncementApiImpl().getSchoolAnnouncement("", notices.id, "1", "15").get(0);
        Intent intent = new Intent().putExtra("data", data);
        final AnnouncementDetailActivity screen = Robolectric.buildActivity(AnnouncementDetailActivity.class, intent)
                .setup().get();
        assertEquals("Exam week", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        final LinearLayout comments = (LinearLayout) screen.findViewById(R.id.ll_comments);

        ((EditText) screen.findViewById(R.id.et_comment)).setText("Which rooms?");
        screen.findViewById(R.id.btn_send).performClick();
        waitForRows(comments, 1);
        // Tapping a comment answers it.
        ((LinearLayout) comments.getChildAt(0)).getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.et_comment)).setText("Rooms 1 to 4");
        screen.findViewById(R.id.btn_send).performClick();
        waitForRows(comments, 2);

        AnnouncementComment stored = new AnnouncementApiImpl().getAnnouncementComment(exams.id);
        assertEquals(1, stored.getParent().size());
        assertEquals("Rooms 1 to 4", stored.getParent().get(0).getChildlist().get(0).getContent());
        assertEquals("1", new AnnouncementApiImpl().getSchoolAnnouncement("", notices.id, "1", "15").get(0).getYdbj());
        assertTrue(new AnnouncementApiImpl().praiseAnnouncementComment(stored.getParent().get(0).getId())
                .contains("true"));
        assertTrue(new AnnouncementApiImpl().praiseAnnouncementComment(stored.getParent().get(0).getId())
                .contains("false"));
    }

    @Test
    public void loadMoreAfterANetworkFailureAsksForTheSamePage() throws Exception {
        for (int i = 1; i <= 16; i++) {
            FeedModule.addAnnouncement(notices, "Notice " + i, "Text " + i);
        }
        AnnouncementClassify column = null;
        for (AnnouncementClassify c : new AnnouncementApiImpl().getAnnouncementColumn(category.id).getTreeNode()) {
            if (notices.id.equals(c.getId()))
                column = c;
        }
        AnnouncementListActivity screen = Robolectric.buildActivity(AnnouncementListActivity.class,
                new Intent().putExtra("data", column)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitForRows(list, 15);

        // The second page fails on the network; asked again, it comes.
        int port = backend().port();
        backend().stop();
        try {
            screen.onLoadMore();
            waitForToast(screen.getString(R.string.ex_network_error));
        } finally {
            backend().start(port);
        }
        screen.onLoadMore();
        waitForRows(list, 17);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " announcement rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    private static void waitForRows(final LinearLayout comments, final int rows) throws Exception {
        waitFor(rows + " comment rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getChildCount() == rows;
            }
        });
    }
}
