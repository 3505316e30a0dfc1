package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import backend.User;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * My account, as the profile screen opens it: the mobile number with its SMS captcha
 * (SmsPatternActivity in its "my account" mode), the e-mail address (ModifyMail, confirmed by
 * the link the server mails) and the passcode (SettingPasscodeActivity, or in this version the
 * server's password page that the profile's password row opens).
 */
public class MyAccountTest extends AccountTestBase {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changeMobileWithItsCaptcha() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        u.mobile = "13800000001";
        keep(signIn("wang", "secret1"));
        Intent intent = new Intent(app(), SmsPatternActivity.class).putExtra("ViewFlag", "myaccount_view_flag");
        SmsPatternActivity sms = Robolectric.buildActivity(SmsPatternActivity.class, intent).setup().get();

        type(sms, R.id.id_new_mobile, "13900000002");
        sms.findViewById(R.id.id_get_captcha).performClick();
        waitForToast(sms.getString(R.string.setting_get_captcha_success));
        type(sms, R.id.id_sms_code_input, Backend.store().lastCaptcha("13900000002"));
        sms.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        waitForToast(sms.getString(R.string.modify_success));
        assertEquals("13900000002", u.mobile);
        assertEquals("13900000002", app().getUserMobile());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void changeMobileWithAWrongCaptchaIsRefused() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        u.mobile = "13800000001";
        keep(signIn("wang", "secret1"));
        Intent intent = new Intent(app(), SmsPatternActivity.class).putExtra("ViewFlag", "myaccount_view_flag");
        SmsPatternActivity sms = Robolectric.buildActivity(SmsPatternActivity.class, intent).setup().get();

        type(sms, R.id.id_new_mobile, "13900000002");
        type(sms, R.id.id_sms_code_input, "123");
        sms.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        waitForToast("验证码错误");
        assertEquals("13800000001", u.mobile);
    }

    @Test
    public void setTheMailAddressAndConfirmIt() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        keep(signIn("wang", "secret1"));
        ModifyMail mail = Robolectric.buildActivity(ModifyMail.class).setup().get();

        type(mail, R.id.et_email, "wang@school.example");
        mail.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        waitForToast(mail.getString(R.string.email_verf));
        assertNull(u.email);
        Matcher link = Pattern.compile("http\\S+").matcher(Backend.store().lastMessage("wang@school.example"));
        assertTrue(link.find());
        InputStream in = new URL(link.group()).openStream();
        in.close();
        assertEquals("wang@school.example", u.email);
    }

    @Test
    public void changeThePasscode() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        keep(signIn("wang", "secret1"));
        SettingPasscodeActivity screen = Robolectric.buildActivity(SettingPasscodeActivity.class).setup().get();

        type(screen, R.id.id_setting_passcode_old, "secret1");
        type(screen, R.id.id_setting_passcode_new, "secret2");
        type(screen, R.id.id_setting_passcode_new_confirm, "secret2");
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        waitForToast(screen.getString(R.string.pw_modify_success));
        assertNotNull(new AccountApiImpl().login("wang", "secret2", app()).getUserId());
        try {
            new AccountApiImpl().login("wang", "secret1", app());
            fail("the old passcode still signs in");
        } catch (ContactLoginException expected) {
        }
    }

    @Test
    public void changeThePasswordOnItsPage() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        keep(signIn("wang", "secret1"));
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Me's user row opens the profile over Main.
        UIhelper.toAddFragmentToStack(main, PerfectInfoFragment.newInstance(null, "wang"));
        waitFor("the profile", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return f instanceof PerfectInfoFragment && f.getView() != null;
            }
        });
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.my_pw).performClick();
        String page = nextStartedActivity(main).getStringExtra("key_url");

        // The web screen shows the page; its form is sent as a browser sends it.
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        form.setDoOutput(true);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream body = form.getOutputStream();
        body.write("oldPwd=secret1&newPwd=secret2".getBytes("UTF-8"));
        body.close();
        String answer = new Scanner(form.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("密码修改成功"));
        assertNotNull(new AccountApiImpl().login("wang", "secret2", app()).getUserId());
    }

    @Test
    public void passcodeRulesAreCheckedBeforeSending() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        keep(signIn("wang", "secret1"));
        SettingPasscodeActivity screen = Robolectric.buildActivity(SettingPasscodeActivity.class).setup().get();

        type(screen, R.id.id_setting_passcode_old, "wrong");
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        assertEquals(screen.getString(R.string.setting_passcode_old_error), lastToast());

        type(screen, R.id.id_setting_passcode_old, "secret1");
        type(screen, R.id.id_setting_passcode_new, "abc");
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        assertEquals(screen.getString(R.string.warn_password_invalid_input), lastToast());

        type(screen, R.id.id_setting_passcode_new, "secret2");
        type(screen, R.id.id_setting_passcode_new_confirm, "secret3");
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        assertEquals(screen.getString(R.string.setting_passcode_no_same), lastToast());
        assertEquals("secret1", Backend.store().userByUsername("wang").password);
    }
}
