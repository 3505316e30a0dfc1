package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import backend.StartModule;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Sign in on the login screen (LoginView with AccountApiImpl against the backend stand-in).
 */
public class SignInTest extends AccountTestBase {

    private LoginView openLogin() {
        return Robolectric.buildActivity(LoginView.class).setup().get();
    }

    private static void type(LoginView login, String username, String password) {
        ((EditText) login.findViewById(R.id.view_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.view_login_password)).setText(password);
        login.findViewById(R.id.view_login_positive).performClick();
    }

    @Test
    public void rightNameAndPasswordReachMain() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        LoginView login = openLogin();

        type(login, "wang", "secret1");

        Intent next = nextStartedActivity(login);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("王老师", app().getHost().getName());
    }

    @Test
    public void wrongPasswordShowsTheMessage() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        LoginView login = openLogin();

        type(login, "wang", "nope");

        waitForToast(login.getString(R.string.ex_login_prefix,
                login.getString(R.string.ex_login_failed_username_or_password_invalide)));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(true, login.findViewById(R.id.view_login_positive).isShown());
    }

    @Test
    public void emptyFieldsShowTheirMessages() throws Exception {
        LoginView login = openLogin();

        type(login, "", "secret1");
        assertEquals(login.getString(R.string.ex_username_not_found), lastToast());

        type(login, "wang", "");
        assertEquals(login.getString(R.string.ex_password_not_found), lastToast());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void leavingTheLoginScreenDuringAnUpdateDownloadIsSafe() throws Exception {
        // A newer version is on the server; the login screen offers it and the user takes it.
        Backend.store().putFile("resource/clover-apk", new byte[2 * 1024 * 1024], "application/vnd.android.package-archive");
        String check = Constants.APP_UPDATE_URI;
        StartModule.publishVersion(check.substring(check.lastIndexOf('/') + 1), 1, "1.1", "",
                backend().baseUrl() + "resource/clover-apk/download", false);
        ActivityController<LoginView> screen = Robolectric.buildActivity(LoginView.class).setup();
        waitForDialog(FoxConfirmDialog.class).findViewById(R.id.dialog_button_positive).performClick();

        // The screen ends (as after signing in) while the download runs; the download's end
        // (well within 3 s here) finds no screen.
        screen.pause().stop().destroy();
        final long end = System.currentTimeMillis() + 3000;
        waitFor("3 s", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Shown once, the update is not offered again until the app restarts; the next test's app does.
        AppContext.isUpdateExist = true;
    }
}
