/*
 * Lets the user edit a sign text of at most 45 characters and sends it through a task made by
 * TaskFactory. onCreate fills the field from the DEF_SIGN intent extra, makes the header's operate
 * text the submit control, and keeps the counter button showing the characters left. Submitting
 * shows a loading window, copies the field into sign and runs the task. The listener reports the
 * result; on "true" it stores the sign on the host and closes the activity.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

public class PublishSignActivity extends BaseActivity {

	private HeaderView headerView;
	private LoadingWindow loadingWindow;
	/**
	 * Cap shared by the length filter and the remaining-count label. With a 12-character sign the
	 * button shows 45 - 12 = 33.
	 */
	private int PUB_WORDS_MAX_LENGTH = 45;

	@Bind(R.id.view_note_publish_words)
	EditText etWords;
	@Bind(R.id.view_note_publish_words_left)
	Button btnClearWords;

	/**
	 * Holds the extra value at first, then the text captured at submit time. onSuccess reads it to
	 * set the host status, so it must be set before initTask runs.
	 */
	String sign;
	public static final String DEF_SIGN = "def_sign";
	private FoxConfirmDialog dialogClearWordsWarning;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_sign);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		sign = getIntent().getStringExtra(DEF_SIGN);
		etWords.setText(sign);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.view_settings_profiles_over);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
		headerView.setTitle(R.string.view_setting_sign_title);
		// Computed after setText so that a prefilled sign is counted in the remaining number.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left, PUB_WORDS_MAX_LENGTH - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when there is text to clear. The dialog field is
				// assigned further down in onCreate, before any click can reach this code.
				if(!StringUtils.isEmpty( etWords.getText().toString())){
					dialogClearWordsWarning.show();
				}
			}
		});

		// Caps typed or pasted input at PUB_WORDS_MAX_LENGTH characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(
				PUB_WORDS_MAX_LENGTH) };
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {
			int length = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recounts from the field's whole text on every change, so clearing through the
				// dialog also updates the label.
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, PUB_WORDS_MAX_LENGTH - etWords.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				length = s.length();
			}
		});
		dialogClearWordsWarning = new FoxConfirmDialog(this,R.string.view_note_publish_words_clear_title,R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing triggers the TextWatcher, which puts the counter back to the full 45.
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
	}

	private View.OnClickListener onPlusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A new loading window, anchored to the operate text, is made for each submit. Both
			// listener outcomes dismiss it.
			loadingWindow = new LoadingWindow(PublishSignActivity.this, headerView.getOperateTextView());
			loadingWindow.show();
			// Captures the text now so that the value sent is the same value stored on success.
			sign = etWords.getText().toString();
			initTask();
		}
	};

	private void initTask() {
		// task type 6 is the sign update task
		UpdateSignTask signTask = (UpdateSignTask) TaskFactory.getTaskInstance(this, 6);
		signTask.setTaskListener(taskListener);
		// execute passes sign to the task, and the result returns through taskListener.
		signTask.execute(sign);
	}

	private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {

		@Override
		public void onFailed(HttpConnectException exception) {
			// Shows the cause's message for 1000 ms and removes the loading window, leaving the
			// screen open for another try.
			FoxToast.showWarning(PublishSignActivity.this, exception.getCause().getMessage(), 1000);
			loadingWindow.dismiss();
		}

		@Override
		public void onSuccess(String result) {
			// Only the exact string "true" counts as success. Any other result, null included,
			// shows the failure toast and keeps the activity open.
			if ("true".equals(result)) {
				FoxToast.showToast(PublishSignActivity.this, R.string.settings_sign_suc, Toast.LENGTH_SHORT);
				// Records the submitted sign as the host's status before the screen closes.
				AppContext.getInstance().getHost().setStatus(sign);
				finish();
			} else {
				FoxToast.showToast(PublishSignActivity.this, R.string.settings_sign_fail, Toast.LENGTH_SHORT);
			}
			loadingWindow.dismiss();
		}
	};

}
