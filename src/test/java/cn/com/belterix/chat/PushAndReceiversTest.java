package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import backend.User;

import cn.com.belterix.clover.mainreceiver.NetChangeReceiver;
import cn.com.belterix.clover.pushnotification.HuaweiPushReceiver;
import cn.com.belterix.clover.pushnotification.MiPushReceiver;
import cn.com.belterix.clover.pushnotification.PushUtils;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.view.Main;

import com.huawei.android.pushagent.PushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Push and the app's receivers: a push notification the user taps opens the app on its messages
 * with what the push carried; the push registration is kept; the network coming back signs the
 * chat in again.
 */
public class PushAndReceiversTest extends ChatTestBase {

    @Test
    public void tappedPushNotificationsOpenTheAppWithTheirContent() throws Exception {
        User me = chatUser("parent", "liuma", "刘妈妈");
        signIn(me);

        Intent registered = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        registered.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_REGISTER_RESULT);
        registered.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", Arrays.asList("mi-reg-1"), 0));
        new MiPushReceiver().onReceive(app(), registered);
        assertEquals("mi-reg-1", PushUtils.getRegId());

        MiPushMessage push = new MiPushMessage();
        push.setTitle("陈老师");
        push.setDescription("明天记得带水彩笔");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("sys", "0");
        extra.put("key_view_type", "CHAT");
        push.setExtra(extra);
        Intent clicked = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        clicked.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);
        clicked.putExtra(PushMessageReceiver.EXTRA_MESSAGE, push);
        new MiPushReceiver().onReceive(app(), clicked);

        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Serializable carried = opened.getSerializableExtra(Intent.EXTRA_STREAM);
        assertEquals(extra, carried);

        Intent huawei = new Intent(PushReceiver.ACTION_EVENT);
        huawei.putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name());
        huawei.putExtra("pushMsg", "[{\"sys\":\"1\"},{\"sysType\":\"newNotice\"}]");
        new HuaweiPushReceiver().onReceive(app(), huawei);
        opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        Map<?, ?> fromHuawei = (Map<?, ?>) opened.getSerializableExtra(Intent.EXTRA_STREAM);
        assertEquals("newNotice", fromHuawei.get("sysType"));
    }

    @Test
    public void networkBackSignsTheChatInAgain() throws Exception {
        User me = chatUser("teacher", "xu", "徐老师");
        signIn(me);
        chatLogin();
        NetChangeReceiver receiver = new NetChangeReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(app(), change);   // the first broadcast, when the receiver is registered

        setNetwork(false);
        XmppConnectTool.getInstance(app()).closeConnection();
        receiver.onReceive(app(), change);
        assertEquals(LoginObservable.LoginStatus.FAIL, LoginObservable.getInstance().getCurStatus());

        setNetwork(true);
        receiver.onReceive(app(), change);
        waitWithServices("the chat to be signed in again", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppConnectTool.getInstance(app()).isXmppLogin();
            }
        });
        assertEquals(LoginObservable.LoginStatus.SUCCESS, LoginObservable.getInstance().getCurStatus());
    }
}
