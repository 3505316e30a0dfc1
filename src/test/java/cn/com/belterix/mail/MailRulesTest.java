package cn.com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.ServicesMail;
import backend.User;

import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.view.MailSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The mail's rules: a mail needs a receiver (the editor says so before sending) who exists (the
 * server refuses others); a draft is kept and, sent later, reaches its receiver once.
 */
public class MailRulesTest extends ServicesTestBase {

    @Test
    public void receiversAreNeededAndADraftIsSentLater() throws Exception {
        User wang = user(null, "teacher", "wang", "王老师");
        final User li = user(wang, "teacher", "li", "李老师");
        signInAs("wang");
        useSchoolLexue();

        MailSendActivity write = Robolectric.buildActivity(MailSendActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.et_subject)).setText("没有收件人");
        write.findViewById(R.id.header_operate).performClick();
        waitForToast(write.getString(R.string.mail_choose_receiver));
        assertTrue(ServicesMail.folder(wang.id, ServicesMail.SENDBOX).isEmpty());

        String refused = new MailApiImpl().sendMail(null, "999999", "school", "主题", "正文", null,
                MailSendActivity.STATUS_SEND, null, null, null, null);
        assertTrue(refused, refused.contains("收件人不存在"));

        // A draft, kept in the draft folder, then sent from the editor.
        final MailSendActivity draft = Robolectric.buildActivity(MailSendActivity.class).setup().get();
        draft.setReceivers(Collections.singletonList(li.id), Collections.singletonList("李老师"));
        ((EditText) draft.findViewById(R.id.et_subject)).setText("家长会");
        draft.findViewById(R.id.tv_save_draft).performClick();
        final String wangId = wang.id;
        waitFor("the draft kept", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesMail.folder(wangId, ServicesMail.DRAFTBOX).size() == 1;
            }
        });
        assertTrue(ServicesMail.folder(li.id, ServicesMail.INBOX).isEmpty());
        String draftId = ServicesMail.folder(wang.id, ServicesMail.DRAFTBOX).get(0).id;

        android.content.Intent edit = new android.content.Intent(app(), MailSendActivity.class);
        edit.putExtra(MailSendActivity.KEY_DRAFT_ID, draftId);
        final MailSendActivity again = Robolectric.buildActivity(MailSendActivity.class, edit).setup().get();
        waitFor("the draft opened", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getReceiverIds().contains(li.id);
            }
        });
        assertEquals("家长会", ((EditText) again.findViewById(R.id.et_subject)).getText().toString());
        again.findViewById(R.id.header_operate).performClick();
        waitFor("the draft sent", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor closes when its send has come back, not in the next test.
                return ServicesMail.folder(li.id, ServicesMail.INBOX).size() == 1 && again.isFinishing();
            }
        });
        assertTrue(ServicesMail.folder(wang.id, ServicesMail.DRAFTBOX).isEmpty());
        assertEquals(1, ServicesMail.folder(wang.id, ServicesMail.SENDBOX).size());
    }
}
