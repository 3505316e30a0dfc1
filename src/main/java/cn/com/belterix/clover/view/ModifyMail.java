/*
 * Lets the user enter a first email address or change a bound one, then submits it to the server
 * in the background. onCreate builds the header, whose operate text acts as the save or modify
 * button, and initView reads two preference keys: "confirmEmail" is an address still awaiting
 * confirmation, and "key_email" is the bound address. When an address is bound, the input is
 * locked and the button opens a dialog instead. Both input paths write newEmail and call
 * reSetEmail, which posts it. On success it stores the address as pending and returns it to the
 * caller.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置邮箱
 */
public class ModifyMail extends FoxIocActivity implements
		android.view.View.OnClickListener {
	@ViewInject(id = R.id.et_email)
	EditText orgiEdit;
	@ViewInject(id = R.id.id_confirm_mailbox)
	TextView newEdit;
	@ViewInject(id = R.id.id_confirm_layout)
	View confirmView;

	HeaderView header;

	AppContext appContext;

	SharedPreferenceUtils prefer;
	/**
	 * Address saved by an earlier successful submit and still unconfirmed; a non-empty value shows
	 * the confirm row.
	 */
	String needConfirmMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_email);

		appContext = AppContext.getInstance();

		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.set_the_mail);
		header.getOperateTextView().setText(R.string.save_string);
		header.getOperateTextView().setVisibility(View.VISIBLE);
		header.getOperateTextView().setOnClickListener(this);

		initView();
	}

	private void initView() {

		prefer = AppContext.getSharedPreferenceUtils();
		needConfirmMail = prefer.getString("confirmEmail");

		// The confirm row shows only while an address is waiting for confirmation.
		if (!TextUtils.isEmpty(needConfirmMail)) {
			confirmView.setVisibility(View.VISIBLE);
			newEdit.setText(needConfirmMail);
		} else {
			confirmView.setVisibility(View.GONE);
		}

		String email = prefer.getString("key_email");

		// 已绑定邮箱时只能通过对话框修改
		if (!TextUtils.isEmpty(email)) {
			orgiEdit.setText(email);
			header.getOperateTextView().setText(R.string.modify);
			// Switches onClick to the dialog path, since the locked field can no longer be edited
			// in place.
			isModify = true;
			orgiEdit.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_header_tweet_text_operate:
			if (isModify) {
				showRenameEmailDialog();
				return;
			}
			// First-time binding: the field text is trimmed and checked before any request is
			// sent.
			newEmail = orgiEdit.getText().toString().trim();
			if (!StringUtils.isEmail(newEmail)) {
				FoxToast.showWarning(ModifyMail.this,
						R.string.warn_email_invalid_input, Toast.LENGTH_SHORT);
				return;
			}
			reSetEmail();

			break;
		}
	}

	/**
	 * Set only in initView when a bound address exists; once true, onClick never validates the
	 * field directly.
	 */
	private boolean isModify = false;

	/**
	 * Built on first use and kept for later shows; the cancel listener clears it so the next show
	 * rebuilds it.
	 */
	private FoxConfirmDialog renameEmailDialog;

	private void showRenameEmailDialog() {
		

		if (renameEmailDialog == null) {
			String email = prefer.getString("key_email");
			String title;

			if (TextUtils.isEmpty(email) && TextUtils.isEmpty(needConfirmMail))
				title = getResources().getString(
						R.string.dialog_bind_email_title);
			else
				title = getResources().getString(
						R.string.dialog_rename_email_title);
			// Null content, since the dialog uses its own edit box instead of a message.
			renameEmailDialog = new FoxConfirmDialog(this, title, null);
			renameEmailDialog.hideContentTextView();
			renameEmailDialog.setTextViewContentMinLines(1);
			renameEmailDialog.setDismissDisable();
			renameEmailDialog
					.setOnPositiveButtonClickListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									newEmail = et.getText()
											.toString();

									// Entering the address the user already has closes the dialog
									// without a request.
									if(newEmail.equals(appContext.getUserEmail())){
										renameEmailDialog.hide();
										return;
									}
									// An invalid address leaves the dialog open with a warning so
									// the user can correct it.
									if (!StringUtils.isEmail(newEmail)) {
										FoxToast.showWarning(
												ModifyMail.this,
												R.string.warn_email_invalid_input,
												Toast.LENGTH_SHORT);
									} else {
										renameEmailDialog.hide();
										reSetEmail();
									}

								}
							})
					.setOnNegativeButtonClickListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									renameEmailDialog.hide();
								}
							})
					.setPositiveButtonText(R.string.sys_delete_now)
					.setNegativeButtonText(R.string.sys_delete_cancel);
			renameEmailDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (renameEmailDialog != null) {
								// Dropping the cached dialog after a cancel means the next call
								// recreates it and its listeners.
								renameEmailDialog = null;
							}
						}
					});
		}
		// The edit box is fetched again on every show, so et always points at the box the positive
		// listener reads.
		et = renameEmailDialog.setEditTextVisbile();
		String oldEmail = orgiEdit.getText().toString();
		if(!TextUtils.isEmpty(oldEmail))
			et.setText(oldEmail);
		renameEmailDialog.show();
	}
	/**
	 * Edit box inside the dialog, assigned in showRenameEmailDialog.
	 */
	EditText et;
	/**
	 * Shared between the two input paths and the background task; reSetEmail must run only after
	 * it is set.
	 */
	private String newEmail;

	private void reSetEmail() {

		// The network call runs in doInBackground, and the result reaches the task listener below.
		BaseTask<Void, Boolean> mTask = new BaseTask<Void, Boolean>(this) {

			@Override
			protected Boolean doInBackground(Void... params) {
				// For example, with getHost() returning "H/" and host id 7, the URL is
				// "H/services/lexin/user/7/update/email".
				String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
						.append("services/lexin/user/").append(appContext.getHost().getId())
						.append("/update/email").toString();
				Map<String, Object> mapParams = new HashMap<String, Object>();
				mapParams.put("email", newEmail);
				try {
					String resultStr = httpUtils.httpPostForString(appContext,
							url, mapParams, null);
					JSONObject jo = new JSONObject(resultStr);
					// A missing or false "success" field falls through to report the server's
					// "message" text.
					boolean r = jo.optBoolean("success");
					if (r)
						return r;
					String msg = jo.optString("message");
					publishProgress(new AlbumConnectException(msg));
				} catch (Exception e) {
					// Network and JSON errors are reported the same way as a server refusal, using
					// the exception message.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return false;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(orgiEdit));
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					// Storing the address as pending makes this screen and MyAccountActivity show
					// it as awaiting confirmation.
					prefer.put("confirmEmail", newEmail);
					FoxToast.showToast(ModifyMail.this, R.string.email_verf,
							Toast.LENGTH_SHORT);
					// The email goes back on the activity's own launch intent as the "email"
					// extra, together with RESULT_OK.
					Intent data = getIntent();
					data.putExtra("email", newEmail);
					setResult(RESULT_OK, data);
					finish();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(ModifyMail.this, exception.getMessage(),
						Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	@Inject
	private HttpUtils httpUtils;
}
