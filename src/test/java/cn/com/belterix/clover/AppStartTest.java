package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import backend.Backend;

import cn.com.belterix.account.LoginView;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.view.Main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tools.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The launcher: a new user arrives at the login screen, a signed-in one at Main with its tabs.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void newUserArrivesAtLogin() throws Exception {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();

        Intent next = nextStartedActivity(start);
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        LoginView login = Robolectric.buildActivity(LoginView.class, next).setup().get();
        assertTrue(login.findViewById(R.id.view_login_username).isShown());
    }

    @Test
    public void signedInUserArrivesAtMainWithTabs() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");

        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();

        Intent next = nextStartedActivity(start);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.widget_footer_tabs);
        assertEquals(5, tabs.getChildCount());
        assertTrue(main.fragmentTabAdapter.getCurrentFragment().isAdded());
        main.showTapPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.fragmentTabAdapter.getCurrentFragment().isVisible());
        // Main's ad load ends by queueing the week's activeness rank: it is let land here, on this
        // test's Main, and not in the next test.
        final String rankShown = "key_last_show_rank_time:" + app().getHost().getId();
        waitFor("the activeness rank", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getSharedPreferenceUtils().getLong(rankShown) > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedSavedPasswordLeadsToLogin() throws Exception {
        addUser("teacher", "li", "secret1", "李老师");
        signIn("li", "secret1");
        synchronized (Backend.store()) {
            Backend.store().userByUsername("li").password = "changed";
        }

        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();

        Intent next = nextStartedActivity(start);
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
        assertEquals("li", next.getStringExtra("key_username"));
        assertTrue(!app().isLogin());
    }

    @Test
    public void emptyAnswerToTheSavedSignInGoesOnToMain() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        empty.start();
        HttpUtils http = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String host = http.getHost();
        http.setHost("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
            assertEquals(Main.class.getName(), nextStartedActivity(start).getComponent().getClassName());
        } finally {
            http.setHost(host);
            empty.stop(0);
        }
    }
}
