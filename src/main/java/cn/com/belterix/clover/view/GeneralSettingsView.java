/*
 * A settings screen that mostly hands off to other screens. After the layout is set, it builds a
 * HeaderView whose back control closes the screen. It adjusts item visibility by the host's role
 * and shows the current language name. The message, privacy and language items each start their
 * own activity. The shortcut item asks ShortcutUtils whether a home-screen shortcut exists,
 * showing a toast if so and otherwise a confirm dialog that creates it.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.ShortcutUtils;

import com.torrevio.view.BaseActivity;

import java.util.Locale;

public class GeneralSettingsView extends BaseActivity {
    private AppContext appContext;
    private HeaderView headerView;
    private FoxConfirmDialog dialogShot;
    @Bind(R.id.view_settings_new_msg_remind)
    Button btnNewMsgRemind;
    @Bind(R.id.view_settings_add_shot)
    Button btnaddShot;
    @Bind(R.id.view_settings_privacy)
    Button btnPrivacy;
    @Bind(R.id.view_settings_language)
    LinearLayout butLanguage;
    @Bind(R.id.view_settings_language_tv)
    TextView tvLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings_general);
        // The application object is expected to be an AppContext; initSettingItems and
        // setLangageName read the host role and language from it.
        appContext = (AppContext) getApplication();
        headerView = new HeaderView(GeneralSettingsView.this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.view_settings_general_settings);
        // Both run once in onCreate, so the language label is not refreshed here after
        // SettingLanguage returns.
        initSettingItems();
        setLangageName();

        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        btnNewMsgRemind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GeneralSettingsView.this, SettingsMessageView.class);
                startActivity(intent);
            }
        });

        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GeneralSettingsView.this, SettingsPrivacyView.class);
                startActivity(intent);
            }
        });

        btnaddShot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens only when no shortcut exists; otherwise a toast says it is
                // already there.
                if (!hasShortcut()) {
                    CreateShotDialog();
                } else {
                    FoxToast.showToast(GeneralSettingsView.this, R.string.view_settings_exist_shot, Toast.LENGTH_SHORT);
                }
            }
        });

        butLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralSettingsView.this, SettingLanguage.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new dialog on each call and replaces dialogShot. Both buttons hide the dialog, and
     * only the positive one creates the shortcut first.
     */
    private void CreateShotDialog() {
        dialogShot = new FoxConfirmDialog(GeneralSettingsView.this, R.string.notification, R.string.create_shot);
        dialogShot.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateShot();
                dialogShot.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShot.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogShot.show();
    }

    /**
     * For parent, student and teacher alike, the message item is shown and the privacy item is
     * hidden. Any other host keeps the layout's own visibility.
     */
    private void initSettingItems() {
        if (appContext.getHost().isParent()) {
            btnNewMsgRemind.setVisibility(View.VISIBLE);
            btnPrivacy.setVisibility(View.GONE);
        } else if (appContext.getHost().isStudent()) {
            btnNewMsgRemind.setVisibility(View.VISIBLE);
            btnPrivacy.setVisibility(View.GONE);
        } else if (appContext.getHost().isTeacher()) {
            btnNewMsgRemind.setVisibility(View.VISIBLE);
            btnPrivacy.setVisibility(View.GONE);
        }
    }

    private boolean hasShortcut() {
        ShortcutUtils sc = new ShortcutUtils();
        return sc.hasShortcut(GeneralSettingsView.this);
    }

    /**
     * Checks again before creating, so no second shortcut is added if one appeared while the
     * dialog was open.
     */
    private void CreateShot() {
        ShortcutUtils sc = new ShortcutUtils();
        if (!sc.hasShortcut(GeneralSettingsView.this)) {
            sc.CreateShot(GeneralSettingsView.this, R.drawable.ic_launcher, AppStart.class);
        }
    }

    /**
     * Compares the stored language code with "en" and "zh" (Locale.ENGLISH and Locale.CHINESE).
     * Any other value, including null, leaves tvLanguage's text as it was.
     */
    private void setLangageName() {
        if (Locale.ENGLISH.getLanguage().equals(appContext.language)) {
            tvLanguage.setText(getString(R.string.view_settings_language_en));
        } else if (Locale.CHINESE.getLanguage().equals(appContext.language)) {
            tvLanguage.setText(getString(R.string.view_settings_language_ch));
        }
    }
}
