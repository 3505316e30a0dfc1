package cn.com.belterix.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.User;

import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.common.InputAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A file sent in a chat goes up to the server first and reaches the other user as a link to it.
 */
public class AttachmentTest extends ChatTestBase {

    @Test
    public void fileGoesUpAndArrivesAsALink() throws Exception {
        User teacher = chatUser("teacher", "qian", "钱老师");
        User student = chatUser("student", "tian", "田田");
        signIn(teacher);
        chatLogin();
        final File doc = new File(app().getFilesDir(), "homework.txt");
        final byte[] content = "第三单元练习题".getBytes(StandardCharsets.UTF_8);
        Files.write(doc.toPath(), content);

        try (final ChatPeer peer = new ChatPeer(student)) {
            Intent open = new Intent(app(), FleafChatView.class);
            open.putExtra("key_contact_id", student.id);
            open.putExtra("key_contact_name", student.name);
            FleafChatView chat = Robolectric.buildActivity(FleafChatView.class, open).setup().get();
            chat.onInputListener(InputAction.ACTION_UPLOAD_DOC);
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            ArrayList<String> chosen = new ArrayList<String>();
            chosen.add(doc.getPath());
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_data", chosen));

            waitWithServices("the file to reach the student", 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !peer.received.isEmpty();
                }
            });
            XmppBean bean = new XmppBeanBuilder().build(peer.received.get(0).getBody());
            assertEquals(3, bean.getT());
            assertEquals("homework.txt", bean.getName());
            assertTrue(bean.getSource(), bean.getSource().startsWith(backend().baseUrl()));
            try (InputStream in = new URL(bean.getSource()).openStream()) {
                assertArrayEquals(content, in.readAllBytes());
            }
        }
    }
}
