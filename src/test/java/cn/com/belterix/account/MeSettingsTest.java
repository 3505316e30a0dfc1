package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.AccountModule;
import backend.User;

import cn.com.belterix.classcenter.ClassFileView;
import cn.com.belterix.classcenter.ClassPictureView;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.MeView;
import cn.com.belterix.clover.view.SettingLanguage;
import cn.com.belterix.clover.view.SettingsMessageView;
import cn.com.belterix.clover.view.SettingsPrivacyView;
import cn.com.belterix.clover.view.SystemSettingsView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Me and the settings: Me shows the signed-in user, the class files and class albums, and opens
 * the settings; the message alerts, privacy and language screens keep what they change.
 */
public class MeSettingsTest extends AccountTestBase {

    @Test
    public void meShowsTheUserAndOpensTheSettings() throws Exception {
        User u = addUser("teacher", "wang", "secret1", "王老师");
        u.mobile = "13800000001";
        signIn("wang", "secret1");
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Me is the last tab.
        main.showTapPage(((LinearLayout) main.findViewById(R.id.widget_footer_tabs)).getChildCount() - 1);
        waitFor("Me", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View me = main.fragmentTabAdapter.getCurrentFragment().getView();
                TextView name = me == null ? null : (TextView) me.findViewById(R.id.view_settings_username);
                return name != null && name.isShown() && "王老师".equals(name.getText().toString());
            }
        });

        Fragment me = main.fragmentTabAdapter.getCurrentFragment();
        assertTrue(me instanceof MeView);
        me.getView().findViewById(R.id.widget_header_plus).performClick();
        Intent next = nextStartedActivity(main);
        assertEquals(SystemSettingsView.class.getName(), next.getComponent().getClassName());
        // "My account" has no action in this version, so the settings do not show it.
        SystemSettingsView settings = Robolectric.buildActivity(SystemSettingsView.class, next).setup().get();
        assertFalse(settings.findViewById(R.id.view_settings_my_account).isShown());

        // The server supplies no class files or albums app, so Me's own rows open them.
        me.getView().findViewById(R.id.view_class_file_ll).performClick();
        assertEquals(ClassFileView.class.getName(), nextStartedActivity(main).getComponent().getClassName());
        me.getView().findViewById(R.id.view_class_album_ll).performClick();
        assertEquals(ClassPictureView.class.getName(), nextStartedActivity(main).getComponent().getClassName());

        // The user row opens the profile with the account's data from the server.
        me.getView().findViewById(R.id.view_settings_user).performClick();
        waitFor("the profile", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (!(f instanceof PerfectInfoFragment) || f.getView() == null)
                    return false;
                TextView school = (TextView) f.getView().findViewById(R.id.schoolTv);
                return school != null && "Test School".equals(school.getText().toString());
            }
        });
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("13800000001", ((TextView) profile.findViewById(R.id.tel)).getText().toString());
        assertEquals("王老师", ((TextView) profile.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aMessageAlertSwitchIsKept() throws Exception {
        final User u = addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        SettingsMessageView screen = Robolectric.buildActivity(SettingsMessageView.class).setup().get();
        CheckBox group = (CheckBox) screen.findViewById(R.id.view_group_msg);
        assertTrue(group.isChecked());

        group.performClick();

        // The device keeps the switch once the server has answered.
        waitFor("the switch kept on the device", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NativeSetting kept = NativeUtils.getInstance(null).getNativeSettings();
                return kept != null && !kept.isGroupNotice();
            }
        });
        assertEquals("false", AccountModule.noticeConfig(u.id).get("isGroupNotice"));
        SettingsMessageView again = Robolectric.buildActivity(SettingsMessageView.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.view_group_msg)).isChecked());
    }

    @Test
    public void theQuietHoursAreShown() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        SettingsMessageView screen = Robolectric.buildActivity(SettingsMessageView.class).setup().get();
        assertEquals("None", ((TextView) screen.findViewById(R.id.do_not_disturb_time)).getText().toString());

        cn.com.belterix.clover.AppContext.getSharedPreferenceUtils().put("free_time_start", 22);
        cn.com.belterix.clover.AppContext.getSharedPreferenceUtils().put("free_time_duration", 8);
        SettingsMessageView again = Robolectric.buildActivity(SettingsMessageView.class).setup().get();
        assertEquals("22:00 to 06:00 the next day", ((TextView) again.findViewById(R.id.do_not_disturb_time)).getText().toString());
    }

    @Test
    public void privacyIsLoadedAndKept() throws Exception {
        addUser("student", "xiaoming", "secret1", "李小明");
        signIn("xiaoming", "secret1");
        final SettingsPrivacyView screen = Robolectric.buildActivity(SettingsPrivacyView.class).setup().get();
        waitFor("the privacy settings", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RadioButton) screen.findViewById(R.id.view_privacy_space_all)).isChecked();
            }
        });

        screen.findViewById(R.id.view_privacy_space_self).performClick();
        waitForToast(screen.getString(R.string.modify_success));

        final SettingsPrivacyView again = Robolectric.buildActivity(SettingsPrivacyView.class).setup().get();
        waitFor("the saved choice", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RadioButton) again.findViewById(R.id.view_privacy_space_self)).isChecked();
            }
        });
        assertTrue(((RadioButton) again.findViewById(R.id.view_privacy_message_all)).isChecked());
    }

    @Test
    public void theLanguageIsKept() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        SettingLanguage screen = Robolectric.buildActivity(SettingLanguage.class).setup().get();

        screen.findViewById(R.id.view_setting_language_en).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("en", app().language);
        assertEquals("en", cn.com.belterix.clover.AppContext.getSharedPreferenceUtils().getString("key_setting_language"));
        SettingLanguage again = Robolectric.buildActivity(SettingLanguage.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.view_setting_language_en)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.view_setting_language_def)).isChecked());
    }
}
