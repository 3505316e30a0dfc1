package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.ContactsModule;
import backend.StartModule;
import backend.User;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.classcenter.JoinClassByCodeActivity;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.AtTagHelper;
import cn.com.belterix.clover.common.LinkHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.view.ContactsActivity;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.JustifyTextView;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import com.google.gson.Gson;
import com.google.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of the shared layer: the header's plus menu and where it leads, the album reply parser,
 * phone links, HTML images, the gallery, media download, the recorder, cloze and justified text.
 */
public class SharedRulesTest extends AppTestBase {

    /** The plus button of a screen of the signed-in user, as the messages tab sets it up. */
    private View plusOf(String username, boolean createForum) throws Exception {
        signIn(username, "secret1");
        AppContext.getSharedPreferenceUtils().put("key_createForum", createForum);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout plus = new FrameLayout(host);
        host.setContentView(plus);
        UIhelper.headerRivPlusPermission(host, plus, true);
        return plus;
    }

    /** Opens the plus menu, taps its entry itemId; the screen started, null when none (or hidden). */
    private static Intent tapPlusMenu(View plus, int itemId) {
        plus.performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the plus menu opens", menu != null && menu.isShowing());
        View item = menu.getContentView().findViewById(itemId);
        if (item.getVisibility() != View.VISIBLE)
            return null;
        item.performClick();
        assertTrue("an entry closes the menu", !menu.isShowing());
        return Shadows.shadowOf((Activity) plus.getContext()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void plusMenuEntriesOpenTheirScreensAndCreateAGroup() throws Exception {
        User wang = addUser("teacher", "wang", "secret1", "王老师");
        User ming = addUser("student", "ming", "secret1", "李小明");
        wang.classIds.add(Backend.store().addClass(wang.schoolId, "三年级一班").id);
        ContactsModule.addFriends(wang, ming);
        View plus = plusOf("wang", true);
        assertEquals(AddfriendsView.class.getName(), screen(tapPlusMenu(plus, R.id.pop_add_friend)));
        assertEquals(JoinClassByCodeActivity.class.getName(), screen(tapPlusMenu(plus, R.id.pop_join_class)));
        assertEquals(CaptureActivity.class.getName(), screen(tapPlusMenu(plus, R.id.qr_code)));
        Intent create = tapPlusMenu(plus, R.id.pop_create_group);
        assertEquals(ContactsActivity.class.getName(), screen(create));
        assertEquals("group_view", create.getStringExtra("ViewFlag"));

        // The picker it opens: tick the friend, confirm; the group is made and its chat opens.
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, create).setup().get();
        final ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.view_contacts_elv);
        waitFor("the address book", 10000, () -> list.getExpandableListAdapter() != null);
        int[] at = find(list.getExpandableListAdapter(), ming.id);
        list.getExpandableListAdapter().getChildView(at[0], at[1], false, null, list)
                .findViewById(R.id.cb_user_selected).performClick();
        picker.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Intent chat = nextStartedActivity(picker);
        assertEquals(FleafChatView.class.getName(), screen(chat));
        assertEquals(1, StartModule.forums(ming.id).size());
        assertEquals("" + StartModule.forums(ming.id).get(0).get("forumId"), chat.getStringExtra("key_contact_id"));
        assertTrue(picker.isFinishing());
    }

    private static int[] find(ExpandableListAdapter groups, String uid) {
        for (int g = 0; g < groups.getGroupCount(); g++)
            for (int c = 0; c < groups.getChildrenCount(g); c++)
                if (uid.equals("" + ((cn.com.belterix.contact.bean.User) groups.getChild(g, c)).getUserId()))
                    return new int[]{g, c};
        throw new AssertionError("no " + uid + " in the address book");
    }

    @Test
    public void plusMenuOfParentOrUserWithoutClassRoutesElsewhere() throws Exception {
        addUser("parent", "mother", "secret1", "妈妈");
        View plus = plusOf("mother", false);
        // A parent has neither add-friend nor join-class; without the right, no create-group.
        assertNull(tapPlusMenu(plus, R.id.pop_add_friend));
        assertNull(tapPlusMenu(plus, R.id.pop_join_class));
        assertNull(tapPlusMenu(plus, R.id.pop_create_group));

        addUser("student", "xiao", "secret1", "小明");
        plus = plusOf("xiao", true);
        // A student in no class: add-friend asks to join a class first; join-class opens its screen.
        assertNull(tapPlusMenu(plus, R.id.pop_add_friend));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(JoinClassByCodeActivity.class.getName(), screen(tapPlusMenu(plus, R.id.pop_join_class)));
    }

    @Test
    public void albumReplyBecomesModelsAndAnErrorReplyFails() throws Exception {
        List<AlbumModel> albums = new AlbumJsonBuilder().build("[{\"id\":7,\"name\":\"春游\",\"count\":\"12\"}]");
        assertEquals(1, albums.size());
        assertEquals("7 春游 12", albums.get(0).getId() + " " + albums.get(0).getName() + " " + albums.get(0).getCount());
        try {
            new AlbumJsonBuilder().build("{\"success\":false,\"msg\":\"没有权限\"}");
            fail("an error reply is no album list");
        } catch (HttpConnectException expected) {
            // the album tasks report it through onFailed
        }
    }

    /** Taps row position of the list dialog shown last. */
    private static void tapDialogRow(int position) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        rows.performItemClick(null, position, position);
    }

    @Test
    public void phoneLinkDialogsActOnTheLinkTappedLast() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        LinkHelper links = new LinkHelper(host);
        links.showTelDialog("tel:111");
        tapDialogRow(1); // add to the phone: the contact dialog for 111
        links.showTelDialog("tel:222");
        tapDialogRow(0); // call
        assertEquals("tel:222", Shadows.shadowOf(host).getNextStartedActivity().getDataString());
        tapDialogRow(1);
        tapDialogRow(0); // add as a new contact
        assertEquals("tel:222", Shadows.shadowOf(host).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void htmlImagesWithPercentWidthOrLargeSquareFitTheText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(host);
        HtmlImageUtils.setHtmlText(text, "<p>a<img src=\"http://127.0.0.1/p.png\" style=\"width:50%;height:100px\"/>"
                + "<img src=\"http://127.0.0.1/q.png\" style=\"width:3000px;height:3000px\"/></p>");
        ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ImageSpan.class);
        assertEquals(2, images.length);
        assertTrue("the square fits the screen", images[1].getDrawable().getBounds().width() <= UIhelper.getScreenWidth());
    }

    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void galleryShowsTheNextPictureAndOpensWithoutPictures() throws Exception {
        ArrayList<GalleryParam> pictures = new ArrayList<>();
        for (String name : new String[]{"g0.png", "g1.png"}) {
            GalleryParam picture = new GalleryParam();
            picture.setFilePath(png(name));
            pictures.add(picture);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryViewActivity.class)
                .putExtra("type", GalleryType.chatImages.getType());
        Robolectric.buildActivity(GalleryViewActivity.class, new Intent(open)).setup();
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class,
                open.putExtra("galleryParams", pictures)).setup().visible().get();
        final ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.view_pager);
        waitFor("both pages drawn", 10000, () -> {
            int drawn = 0;
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.picture_view)).getDrawable() != null)
                    drawn++;
            return drawn == 2;
        });
    }

    @Test
    public void mediaDownloadWithAnErrorStatusIsNotReportedDone() throws Exception {
        final AtomicReference<Object> done = new AtomicReference<>();
        MediaDownloadManager manager = MediaDownloadManager.getInstance();
        manager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<XmppMsg>() {
            @Override
            public void onMediaAlreadyExist(XmppMsg media) {
            }

            @Override
            public void onMediaDownloaded(XmppMsg media) {
                done.set(media);
            }
        });
        manager.download(missingFile()).get();
        assertNull("a 404 is no download", done.get());
    }

    @Test
    public void messageDownloadsThroughEachNewInstanceShareOneThread() throws Exception {
        MediaDownloadManager first = MediaDownloadManager.getInstance();
        first.download(missingFile());
        MediaDownloadManager second = MediaDownloadManager.getInstance();
        second.download(missingFile());
        assertSame(first.getXmppFileLoader(), second.getXmppFileLoader());
    }

    private static XmppMsg missingFile() {
        XmppMsg file = new XmppMsg();
        file.setName("missing.pdf");
        file.setSource(backend().baseUrl() + "no/such/file.pdf");
        return file;
    }

    @Test
    public void aSecondRecordingKeepsTheFirstClip() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FleafRecordView recorder = new FleafRecordView(host);
        final List<String> clips = new ArrayList<>();
        recorder.setRecordListener(new FleafRecordView.RecordListener() {
            @Override
            public void onRecordComplete(String id, String path, long mediaLength) {
                clips.add(path);
            }
        });
        for (int i = 0; i < 2; i++) {
            recorder.openRecord();
            recorder.findViewById(R.id.view_note_publish_press_to_talk).performClick(); // start
            recorder.findViewById(R.id.view_note_publish_press_to_talk).performClick(); // pause
            recorder.findViewById(R.id.confim_to_end_recording).performClick(); // finish
            if (i == 0)
                assertTrue(new File(clips.get(0)).createNewFile()); // what the recorder wrote
        }
        assertEquals(2, clips.size());
        assertNotEquals(clips.get(0), clips.get(1));
        assertTrue("the first clip is kept", new File(clips.get(0)).exists());
    }

    @Test
    public void clozeBlanksAreNumberedLikeTheirAnswerBoxes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExamCourseDTO question = new Gson().fromJson("{\"id\":\"c1\",\"questionTitle\":\"1+1=_, 2+2=_\","
                + "\"answer\":[{\"value\":\"0\",\"text\":\"2\"},{\"value\":\"1\",\"text\":\"4\"}]}",
                ExamCourseDTO.class);
        LinearLayout container = new LinearLayout(host);
        new Cloze(question, host).onCreateView(container, true, true);
        String shown = ((TextView) container.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("(1)") && shown.contains("(2)"));
        assertFalse(shown, shown.contains("(3)"));
        assertEquals("the title and two answer boxes", 3, container.getChildCount());
    }

    @Test
    public void justifiedTextWithAnEmptyLineOnItsLastAllowedLineIsDrawn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JustifyTextView text = new JustifyTextView(host, 20f, Color.BLACK);
        text.setLines(2);
        StringBuilder words = new StringBuilder("ab\n\n");
        for (int i = 0; i < 300; i++)
            words.append('c');
        text.setText(words);
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 200, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aMentionComesBackColoured() {
        Spanned text = (Spanned) AtTagHelper.gatherAtTags("@Tom see you");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("@Tom", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
