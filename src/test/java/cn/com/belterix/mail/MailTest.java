package cn.com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import backend.ServicesMail;
import backend.User;

import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailDetailActivity;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.mail.view.MailSendActivity;
import cn.com.belterix.mail.view.fragment.MailListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Mail: a teacher writes to a colleague picked among the school's teachers, with a file attached;
 * the colleague finds it in the inbox, reads it and opens its attachment, and filters the inbox.
 */
public class MailTest extends ServicesTestBase {

    static MailListFragment list(MailMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MailListFragment) {
                return (MailListFragment) f;
            }
        }
        return null;
    }

    static MailInfo withSubject(MailListFragment f, String subject) {
        for (MailInfo m : f.getMails()) {
            if (subject.equals(m.getSubject())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void aMailIsSentReadWithItsAttachmentAndFiltered() throws Exception {
        User wang = user(null, "teacher", "wang", "王老师");
        final User li = user(wang, "teacher", "li", "李老师");
        signIn("wang", "secret1");
        useSchoolLexue();

        // Writing: the receiver picked in the list of the school's teachers, a file attached.
        final MailSendActivity write = Robolectric.buildActivity(MailSendActivity.class).setup().get();
        write.findViewById(R.id.tv_receivers).performClick();
        waitFor("the teachers", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView people = pick.getListView();
        int row = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("李老师".equals(people.getAdapter().getItem(i).toString())) {
                row = i;
            }
        }
        people.performItemClick(people.getAdapter().getView(row, null, people), row, row);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the receiver chosen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !write.getReceiverIds().isEmpty();
            }
        });
        assertEquals(Collections.singletonList(li.id), write.getReceiverIds());
        ((EditText) write.findViewById(R.id.et_subject)).setText("期中考试安排");
        ((EditText) write.findViewById(R.id.et_message)).setText("请看附件");
        File file = new File(System.getProperty("java.io.tmpdir"), "安排.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("周三上午".getBytes("UTF-8"));
        out.close();
        write.addAttachment(file);
        write.findViewById(R.id.header_operate).performClick();
        waitFor("the mail sent", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return write.isFinishing();
            }
        });
        assertEquals(1, ServicesMail.folder(li.id, ServicesMail.INBOX).size());
        // and a mail without a file, for the filter
        ServicesMail.sendMail(wang.id, Collections.singletonList(li.id), "教研活动", "周五下午");

        // The colleague's inbox.
        signIn("li", "secret1");
        AppLoader.clearInstance();
        useSchoolLexue();
        final MailMainActivity main = Robolectric.buildActivity(MailMainActivity.class).setup().get();
        waitFor("two mails", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(main) != null && list(main).getMails().size() == 2;
            }
        });
        MailInfo mail = withSubject(list(main), "期中考试安排");
        assertEquals(0, mail.getReaded());
        assertEquals(1, mail.getAttachmentCount());

        // Read, with its attachment downloaded.
        Intent open = new Intent(main, MailDetailActivity.class);
        open.putExtra(MailDetailActivity.KEY_ID, mail.getId());
        open.putExtra(MailDetailActivity.KEY_FOLDER, MailMainActivity.FLAG_INBOX);
        final MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, open).setup().get();
        waitFor("the mail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getMail() != null;
            }
        });
        assertEquals("期中考试安排", text(detail, R.id.tv_mail_subject));
        assertEquals("请看附件", detail.getMail().getMessage());
        assertEquals(1, ServicesMail.folder(li.id, ServicesMail.INBOX).get(1).readed
                + ServicesMail.folder(li.id, ServicesMail.INBOX).get(0).readed);
        ListView attachments = (ListView) detail.findViewById(R.id.lv_mail_attach);
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.btn_load).performClick();
        runTransfers();
        final File saved = new File(MailDetailActivity.localPath(detail.getMail().getAttachmentList().get(0)));
        waitFor("the attachment on the phone", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.isFile();
            }
        });
        assertEquals("周三上午", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Filtered: only the mails with attachments.
        main.findViewById(R.id.filter).performClick();
        Dialog filters = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) filters.findViewById(R.id.dialog_listview);
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        waitFor("one mail with a file", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(main).getMails().size() == 1;
            }
        });
        assertTrue(withSubject(list(main), "期中考试安排") != null);
    }
}
