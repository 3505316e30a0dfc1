package cn.com.belterix.chat;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.Backend;
import backend.ChatModule;
import backend.ChatServer;
import backend.School;
import backend.SchoolClass;
import backend.Store;
import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.utils.FixedThreadPool;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The chat tests' base: the chat server (prosody, started by the backend's ChatModule) next to
 * the backend, users with chat accounts, and the app's services run as the system would run them
 * (Robolectric only records startService): runServices() starts each service the app asked for.
 * Each test begins signed out of the chat server.
 */
public abstract class ChatTestBase extends AppTestBase {

    @BeforeClass
    public static void startChatServer() throws Exception {
        assumeTrue("prosody is not installed", ChatServer.available());
        ChatModule.startChatServer(backend());
    }

    @Before
    public void signedOutOfChat() {
        XmppConnectTool.getInstance(app()).closeConnection();
        LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);
        XmppMsgController.msgCounter.set(0);
        setNetwork(true);
    }

    /**
     * A test ends when the app's sends have ended: each holds a thread of the app's shared pool
     * while it waits 10 s for the message's receipt (up to three times), so sends left running
     * would hold back the next test's messages.
     */
    @After
    public void closeChat() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) FixedThreadPool.getExecutorTask();
        waitFor("the app's sends to end", 40000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        XmppConnectTool.getInstance(app()).closeConnection();
    }

    /**
     * A user of the backend with a chat account, in the school and class all users of the test
     * share (a user without a class may not chat).
     */
    protected static User chatUser(String role, String username, String name) throws Exception {
        User user;
        synchronized (Backend.store()) {
            Store store = Backend.store();
            School school = null;
            for (School s : store.schools()) {
                if ("Chat School".equals(s.name))
                    school = s;
            }
            if (school == null)
                school = store.addSchool("Chat School");
            SchoolClass klass = null;
            for (SchoolClass c : store.classes()) {
                if (school.id.equals(c.schoolId))
                    klass = c;
            }
            if (klass == null)
                klass = store.addClass(school.id, "Class 1");
            user = store.addUser(role, username, "secret1", name);
            user.schoolId = school.id;
            user.classIds.add(klass.id);
            if (user.isTeacher())
                klass.headTeacherId = user.id;
        }
        ChatModule.chatAccount(user);
        return user;
    }

    /** The app's chat id of a user (what the chat server delivers to). */
    protected static String jid(User user) {
        return user.id + "@" + ChatServer.DOMAIN;
    }

    /** Signs in (AppTestBase.signIn) with the password chatUser gives. */
    protected void signIn(User user) throws Exception {
        signIn(user.username, "secret1");
    }

    /** The started services that live on (not IntentServices), one each, as on a device. */
    private final Map<Class<?>, ServiceController<? extends Service>> running =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    /**
     * Runs the services the app started since the last call, each as the system does: created,
     * then given its intent (an IntentService handles it here, on the calling thread); a started
     * service that is still running gets the new intent.
     */
    protected List<Intent> runServices() throws Exception {
        List<Intent> ran = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null)
                continue;
            Class<?> type = Class.forName(component.getClassName());
            if (!Service.class.isAssignableFrom(type))
                continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceType = (Class<? extends Service>) type;
            ran.add(intent);
            if (IntentService.class.isAssignableFrom(serviceType)) {
                Service service = Robolectric.buildService(serviceType, intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else if (running.containsKey(serviceType)) {
                running.get(serviceType).withIntent(intent).startCommand(0, ran.size());
            } else {
                running.put(serviceType, Robolectric.buildService(serviceType, intent).create().startCommand(0, 1));
            }
        }
        return ran;
    }

    /** Runs the services started until cond holds (the main looper and background work go on). */
    protected void waitWithServices(String what, long timeoutMs, final Callable<Boolean> cond) throws Exception {
        waitFor(what, timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runServices();
                return cond.call();
            }
        });
    }

    /**
     * Signs the app in to the chat server as Main does when it opens: a new chat session
     * (PENDING), then the daemon service, which has the chat service sign in.
     */
    protected void chatLogin() throws Exception {
        LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);
        app().startService(new Intent(app(), cn.com.belterix.clover.service.DaemonService.class));
        waitWithServices("the chat sign-in", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppConnectTool.getInstance(app()).isXmppLogin();
            }
        });
    }

    /**
     * Turns the device's network (Wi-Fi and mobile) on or off, for the app and for the
     * ConnectivityManager NetWorkUtils keeps from the first app of the process.
     */
    protected void setNetwork(boolean on) {
        List<ConnectivityManager> managers = new ArrayList<ConnectivityManager>();
        managers.add((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        try {
            java.lang.reflect.Field f = cn.com.belterix.util.NetWorkUtils.class.getDeclaredField("connectivityManager");
            f.setAccessible(true);
            Object kept = f.get(null);
            if (kept instanceof ConnectivityManager && !managers.contains(kept))
                managers.add((ConnectivityManager) kept);
        } catch (ReflectiveOperationException e) {
            // no cache: the app's manager is the one read
        }
        NetworkInfo.DetailedState detailed = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state);
        for (ConnectivityManager cm : managers) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
        }
    }

    /** The messages stored for the signed-in user with that uuid (none, or one). */
    protected XmppMsg storedMessage(String uuid) throws Exception {
        return DbManager.getChatDbUtils(app()).findFirst(Selector.from(XmppMsg.class)
                .where(WhereBuilder.b("uuid", "=", uuid)
                        .and("userid", "=", new ChatUtils().getAccountName())));
    }

    /** The signed-in user's stored messages. */
    protected List<XmppMsg> storedMessages() throws Exception {
        List<XmppMsg> all = DbManager.getChatDbUtils(app()).findAll(Selector.from(XmppMsg.class)
                .where(WhereBuilder.b("userid", "=", new ChatUtils().getAccountName())));
        return all == null ? new ArrayList<XmppMsg>() : all;
    }

    /** The signed-in user's stored messages holding that text. */
    protected List<XmppMsg> storedMessagesWith(String text) throws Exception {
        List<XmppMsg> all = DbManager.getChatDbUtils(app()).findAll(Selector.from(XmppMsg.class)
                .where(WhereBuilder.b("userid", "=", new ChatUtils().getAccountName())));
        List<XmppMsg> out = new ArrayList<XmppMsg>();
        if (all != null) {
            for (XmppMsg m : all) {
                if (text.equals(m.getMessage()))
                    out.add(m);
            }
        }
        return out;
    }
}
