package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;

import java.util.Locale;

/**
 * Language of the app (from the settings screens): the system's, English or Chinese. The choice
 * is kept by AppContext.UpdateResConfiguration (key_setting_language) and applied to the
 * resources at once; the screens opened from then on show it.
 */
public class SettingLanguage extends BaseActivity {

	private RadioGroup rgLanguage;

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_language);
		appContext = (AppContext) getApplication();
		rgLanguage = (RadioGroup) findViewById(R.id.view_setting_language_group);

		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_language);

		rgLanguage.check(idOf(appContext.language));
		rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.view_setting_language_en) {
					appContext.UpdateResConfiguration(Locale.ENGLISH, false);
				} else if (checkedId == R.id.view_setting_language_ch) {
					appContext.UpdateResConfiguration(Locale.CHINESE, false);
				} else {
					appContext.UpdateResConfiguration(null, true);
				}
				FoxToast.showToast(SettingLanguage.this, R.string.view_settings_language_changed,
						Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** The button of a stored language: "en", "zh", anything else the system's. */
	private static int idOf(String language) {
		if (Locale.ENGLISH.getLanguage().equals(language)) {
			return R.id.view_setting_language_en;
		} else if (Locale.CHINESE.getLanguage().equals(language)) {
			return R.id.view_setting_language_ch;
		}
		return R.id.view_setting_language_def;
	}
}
