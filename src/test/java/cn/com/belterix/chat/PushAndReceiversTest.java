package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.User;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.pushnotification.PushUtils;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.AppListFragment;

import com.huawei.android.pushagent.PushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Push and the app's receivers, reached by the actions the push services and the system send: a
 * push notification the user taps opens the app on the screen it names; a pass-through push is
 * posted as a notification; the push registration is kept; the network coming back signs the chat
 * in again at once.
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
        deliver(registered);
        assertEquals("mi-reg-1", PushUtils.getRegId());

        Intent clicked = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        clicked.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);
        clicked.putExtra(PushMessageReceiver.EXTRA_MESSAGE, miPush("新应用消息", "APP"));
        deliver(clicked);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Main main = Robolectric.buildActivity(Main.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AppListFragment);

        Intent huawei = new Intent(PushReceiver.ACTION_EVENT);
        huawei.putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name());
        huawei.putExtra("pushMsg", "[{\"sys\":\"1\"},{\"sysType\":\"newNotice\"}]");
        deliver(huawei);
        opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        assertEquals("newNotice", opened.getStringExtra("sysType"));

        // A Huawei notification without pushMsg still opens the app.
        Intent bare = new Intent(PushReceiver.ACTION_EVENT);
        bare.putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name());
        deliver(bare);
        assertEquals(Main.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passThroughPushPostsANotification() throws Exception {
        signIn(chatUser("teacher", "sun", "孙老师"));
        Intent passed = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        passed.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH);
        passed.putExtra(PushMessageReceiver.EXTRA_MESSAGE, miPush("作业已批改", "APP"));
        deliver(passed);

        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("作业已批改", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        assertEquals("APP", tap.getStringExtra("key_view_type"));

        // A Huawei pass-through push is posted with its content as sent.
        Intent huawei = new Intent(PushReceiver.ACTION_PUSH_MESSAGE);
        huawei.putExtra(PushReceiver.EXTRA_MESSAGE, "明天停课");
        deliver(huawei);
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(texts.toString(), texts.contains("明天停课"));
    }

    @Test
    public void networkBackSignsTheChatInAgain() throws Exception {
        User me = chatUser("teacher", "xu", "徐老师");
        signIn(me);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app().sendStickyBroadcast(change);   // the system keeps the last one for a receiver registered later
        Robolectric.buildActivity(Main.class).setup();   // starts DaemonService, which owns the receiver
        chatLogin();

        setNetwork(false);
        XmppConnectTool.getInstance(app()).closeConnection();
        app().sendStickyBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginObservable.LoginStatus.FAIL, LoginObservable.getInstance().getCurStatus());

        setNetwork(true);
        app().sendStickyBroadcast(change);
        waitWithServices("the chat to be signed in again", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppConnectTool.getInstance(app()).isXmppLogin();
            }
        });
        assertEquals(LoginObservable.LoginStatus.SUCCESS, LoginObservable.getInstance().getCurStatus());
    }

    /** Sends a push as its service does: broadcast to the receivers that take its action. */
    private void deliver(Intent push) {
        app().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MiPushMessage miPush(String description, String viewType) {
        MiPushMessage push = new MiPushMessage();
        push.setTitle("陈老师");
        push.setDescription(description);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("sys", "0");
        extra.put("key_view_type", viewType);
        push.setExtra(extra);
        return push;
    }
}
