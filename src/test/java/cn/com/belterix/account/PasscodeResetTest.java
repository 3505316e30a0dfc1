package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;
import backend.User;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resetting a forgotten passcode (PasscodeResetActivity, then the SMS or e-mail screen): the new
 * passcode the server sends signs in, the old one no longer does.
 */
public class PasscodeResetTest extends AccountTestBase {

    /** Positions of the role spinner (R.array.norm_roles). */
    private static final int TEACHER = 0, STUDENT = 1;

    /** Fills the first screen (account and the code it shows) and goes on. */
    private Intent startReset(String account, int role) throws Exception {
        PasscodeResetActivity reset = Robolectric.buildActivity(PasscodeResetActivity.class).setup().get();
        ((Spinner) reset.findViewById(R.id.id_role_chose)).setSelection(role);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reset.findViewById(R.id.id_user_account)).setText(account);
        String code = ((TextView) reset.findViewById(R.id.id_auth_code)).getText().toString();
        ((EditText) reset.findViewById(R.id.id_input_auth_code)).setText(code);
        reset.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        return nextStartedActivity(reset);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClassName(
                "cn.com.belterix.clover", screen.getName())).setup().get();
    }

    /** Waits for the success dialog and returns the new passcode sent to address. */
    private static String newPasscodeSentTo(final String address) throws Exception {
        try {
            waitFor("the success dialog", 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    View ok = d == null ? null : d.findViewById(R.id.dialog_button_positive);
                    return d.isShowing() && ok != null && ok.isShown();
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: " + lastToast());
        }
        Matcher m = Pattern.compile("new password (\\d+)").matcher(Backend.store().lastMessage(address));
        assertTrue(m.find());
        return m.group(1);
    }

    private void assertSignIn(String username, String newPass, String oldPass) throws Exception {
        assertNotNull(new AccountApiImpl().login(username, newPass, app()).getUserId());
        try {
            new AccountApiImpl().login(username, oldPass, app());
            fail("the old passcode still signs in");
        } catch (ContactLoginException expected) {
        }
    }

    @Test
    public void resetBySmsCaptcha() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        u.mobile = "13800000001";

        Intent next = startReset("wang", TEACHER);
        assertEquals(ResetPatternActivity.class.getName(), next.getComponent().getClassName());
        ResetPatternActivity pattern = open(ResetPatternActivity.class, next);
        pattern.findViewById(R.id.id_passcode_reset_pattern_sms).performClick();

        SmsPatternActivity sms = open(SmsPatternActivity.class, nextStartedActivity(pattern));
        assertEquals("13800000001", ((TextView) sms.findViewById(R.id.id_phone)).getText().toString());
        sms.findViewById(R.id.id_get_captcha).performClick();
        waitForToast(sms.getString(R.string.setting_get_captcha_success));
        ((EditText) sms.findViewById(R.id.id_sms_code_input)).setText(Backend.store().lastCaptcha("13800000001"));
        sms.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        assertSignIn("wang", newPasscodeSentTo("13800000001"), "secret1");
    }

    @Test
    public void wrongSmsCaptchaIsRefused() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        u.mobile = "13800000001";
        SmsPatternActivity sms = open(SmsPatternActivity.class, startReset("13800000001", TEACHER));

        sms.findViewById(R.id.id_get_captcha).performClick();
        waitForToast(sms.getString(R.string.setting_get_captcha_success));
        ((EditText) sms.findViewById(R.id.id_sms_code_input)).setText("000000x");
        sms.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        waitForToast("验证码错误");
        assertNotNull(new AccountApiImpl().login("wang", "secret1", app()).getUserId());
    }

    @Test
    public void resetByEmail() throws Exception {
        User u = addUser("student", "xiaoming", "secret1", "李小明");
        u.email = "ming@school.example";

        Intent next = startReset("ming@school.example", STUDENT);
        assertEquals(EmailPatternActivity.class.getName(), next.getComponent().getClassName());
        EmailPatternActivity email = open(EmailPatternActivity.class, next);
        email.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        assertSignIn("xiaoming", newPasscodeSentTo("ming@school.example"), "secret1");
    }

    @Test
    public void leavingWhileTheMailIsSentShowsNoDialog() throws Exception {
        User u = addUser("student", "xiaoming", "secret1", "李小明");
        u.email = "ming@school.example";
        Intent next = startReset("ming@school.example", STUDENT);
        ActivityController<EmailPatternActivity> screen = Robolectric.buildActivity(EmailPatternActivity.class,
                next.setClassName("cn.com.belterix.clover", EmailPatternActivity.class.getName())).setup();
        final EmailPatternActivity email = screen.get();
        email.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        // Back closes the loading dialog, back again leaves the screen; then the mail goes out.
        ShadowDialog.getLatestDialog().cancel();
        email.finish();
        screen.pause().stop().destroy();
        final Field task = EmailPatternActivity.class.getDeclaredField("mTask");
        task.setAccessible(true);
        waitFor("the request done", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((AsyncTask<?, ?, ?>) task.get(email)).getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof FoxConfirmDialog);
        assertNotNull(Backend.store().lastMessage("ming@school.example"));
    }
}
