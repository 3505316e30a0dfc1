package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.manager.dto.PrivacySettingDTO;
import cn.com.belterix.clover.manager.tweet.SettingService;
import cn.com.belterix.clover.manager.tweet.SettingServiceImpl;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.tweet.entity.PrivacySetting;

import com.torrevio.view.BaseActivity;

import java.util.HashMap;

/**
 * Privacy settings of the signed-in user (opened from the user's own space): who may see the
 * space and who may leave messages. The values are loaded from the server
 * (SettingService.loadPrivacySetting, native values 1 to 3) and each change is sent at once
 * (changePrivacySetting with the server value); a refused change puts the old choice back.
 */
public class SettingsPrivacyView extends BaseActivity {

	/** Native privacy values, as PrivacySettingDTO converts them. */
	public static final int PRIVACY_SELF = 1;
	public static final int PRIVACY_FRIENDS = 2;
	public static final int PRIVACY_ALL = 3;

	private RadioGroup rgSpace;
	private RadioGroup rgMessage;

	private AppContext appContext;
	private SettingService settingService = new SettingServiceImpl();
	private PrivacySetting privacySetting;

	/** Set while the screen checks a button itself, so no change is sent for it. */
	private boolean updatingViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_privacy);
		appContext = (AppContext) getApplication();
		rgSpace = (RadioGroup) findViewById(R.id.view_privacy_space_group);
		rgMessage = (RadioGroup) findViewById(R.id.view_privacy_message_group);

		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_privacy);

		rgSpace.setOnCheckedChangeListener(checkedListener);
		rgMessage.setOnCheckedChangeListener(checkedListener);
		setGroupsEnabled(false);
		loadPrivacySetting();
	}

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (updatingViews || privacySetting == null || checkedId == -1) {
				return;
			}
			int value = valueOf(checkedId);
			if (group == rgSpace) {
				if (value != privacySetting.getSpacePrivacy()) {
					changePrivacy(PrivacySetting.KEY_SPACE_PRIVACY, value);
				}
			} else {
				if (value != privacySetting.getMessagePrivacy()) {
					changePrivacy(PrivacySetting.KEY_MESSAGE_PRIVACY, value);
				}
			}
		}
	};

	private void loadPrivacySetting() {
		final String userId = appContext.getHost().getId();
		BaseTask<Void, PrivacySetting> task = new BaseTask<Void, PrivacySetting>() {
			@Override
			protected PrivacySetting doInBackground(Void... params) {
				PrivacySetting setting = null;
				try {
					setting = settingService.loadPrivacySetting(userId, appContext);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return setting;
			}
		};
		task.setFeedListener(new DefaultFeedListener(rgSpace));
		task.setTaskListener(new BaseTask.TaskListener<PrivacySetting>() {
			@Override
			public void onSuccess(PrivacySetting result) {
				privacySetting = result;
				showSetting();
				setGroupsEnabled(true);
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(SettingsPrivacyView.this, R.string.view_settings_privacy_load_fail,
						Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * Sends one changed value; the server takes the server value of the native one chosen.
	 */
	private void changePrivacy(final String key, final int nativeValue) {
		final ContactItem host = appContext.getHost();
		final String role = appContext.getHostRole();
		BaseTask<Void, Boolean> task = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put(key, PrivacySettingDTO.privacyValueNative2Server(nativeValue, role));
				try {
					settingService.changePrivacySetting(host.getId(), role, paramMap, appContext);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					return null;
				}
				return true;
			}
		};
		task.setFeedListener(new DefaultFeedListener(rgSpace));
		task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (PrivacySetting.KEY_SPACE_PRIVACY.equals(key)) {
					privacySetting.setSpacePrivacy(nativeValue);
				} else {
					privacySetting.setMessagePrivacy(nativeValue);
				}
				FoxToast.showToast(SettingsPrivacyView.this, R.string.modify_success, Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				// The choice on screen goes back to the saved one.
				showSetting();
				FoxToast.showException(SettingsPrivacyView.this,
						exception.getMessage() != null ? exception.getMessage() : getString(R.string.modify_fail),
						Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private void showSetting() {
		if (privacySetting == null) {
			return;
		}
		updatingViews = true;
		check(rgSpace, privacySetting.getSpacePrivacy());
		check(rgMessage, privacySetting.getMessagePrivacy());
		updatingViews = false;
	}

	private void check(RadioGroup group, int value) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && valueOf(child.getId()) == value) {
				group.check(child.getId());
				return;
			}
		}
		group.clearCheck();
	}

	private void setGroupsEnabled(boolean enabled) {
		for (RadioGroup group : new RadioGroup[] { rgSpace, rgMessage }) {
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	/** The native value a button stands for. */
	private static int valueOf(int viewId) {
		if (viewId == R.id.view_privacy_space_all || viewId == R.id.view_privacy_message_all) {
			return PRIVACY_ALL;
		} else if (viewId == R.id.view_privacy_space_friends || viewId == R.id.view_privacy_message_friends) {
			return PRIVACY_FRIENDS;
		} else if (viewId == R.id.view_privacy_space_self || viewId == R.id.view_privacy_message_self) {
			return PRIVACY_SELF;
		}
		return -1;
	}
}
