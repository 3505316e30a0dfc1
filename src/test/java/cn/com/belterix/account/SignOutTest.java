package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.SystemSettingsView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Signing out from the settings (SystemSettingsView's offline button) leads to the login screen
 * with the name and password filled in; signing in again reaches Main.
 */
public class SignOutTest extends AccountTestBase {

    @Test
    public void signOutAndSignInAgain() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        SystemSettingsView settings = Robolectric.buildActivity(SystemSettingsView.class).setup().get();

        settings.findViewById(R.id.view_settings_offline).performClick();

        Intent next = nextStartedActivity(settings);
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
        assertFalse(app().isLogin());
        LoginView login = Robolectric.buildActivity(LoginView.class, next).setup().get();
        assertEquals("wang", ((EditText) login.findViewById(R.id.view_login_username)).getText().toString());
        login.findViewById(R.id.view_login_positive).performClick();
        assertEquals(Main.class.getName(), nextStartedActivity(login).getComponent().getClassName());
        assertEquals("王老师", app().getHost().getName());
    }
}
