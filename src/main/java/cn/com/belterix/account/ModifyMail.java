/*
 * Screen for adding or changing the account email. initView reads two preference values: a pending
 * address under "confirmEmail" and a saved one under "key_email". With a saved address, the field
 * is locked and the header button opens a dialog to enter a new address; without one, the typed
 * address is checked and sent directly. reSetEmail sends newEmail to the server on a background
 * task. On success it records the address as pending, returns it to the caller with RESULT_OK and
 * closes. newEmail is the shared state: the click handler or the dialog sets it, and the task and
 * success handler read it.
 */
package cn.com.belterix.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class ModifyMail extends BaseActivity implements View.OnClickListener{
	
	private HeaderView header;
	private AppContext appContext;
	@Bind(R.id.et_email) EditText orgiEdit;
	/**
	 * Shows the address awaiting confirmation; it is only visible when one is stored.
	 */
	@Bind(R.id.id_confirm_mailbox) TextView newEdit;
	@Bind(R.id.id_confirm_layout) View confirmView;

	private SharedPreferenceUtils prefer;
	/**
	 * Must be set before reSetEmail runs, because the background task and the success handler both
	 * read it.
	 */
	private String newEmail;
	private String needConfirmMail;
	/**
	 * Becomes true in initView once a saved email exists; it sends header clicks to the dialog
	 * instead of direct submission.
	 */
	private boolean isModify = false;
	/**
	 * Built lazily and reused across shows. Only cancel resets it to null, so hide() keeps the
	 * same instance.
	 */
	private FoxConfirmDialog renameEmailDialog;
	/**
	 * The dialog's input field. It is fetched again on every show, and the positive button reads
	 * it.
	 */
	private EditText et;
	private AccountApiImpl api = new AccountApiImpl();
	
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
		// Must run after the header is created, because initView changes the header's operate text
		// view.
		initView();
	}

	private void initView(){
		prefer = AppContext.getSharedPreferenceUtils();
		needConfirmMail = prefer.getString("confirmEmail");
		// A non-empty pending value means an update was sent but not yet confirmed, so the
		// confirmation row is shown with that address.
		if (!TextUtils.isEmpty(needConfirmMail)) {
			confirmView.setVisibility(View.VISIBLE);
			newEdit.setText(needConfirmMail);
		}else {
			confirmView.setVisibility(View.GONE);
		}
		String email = prefer.getString("key_email");
		// An existing address turns the screen into modify mode: the field becomes read-only and
		// the button label changes.
		if (!TextUtils.isEmpty(email)) {
			orgiEdit.setText(email);
			header.getOperateTextView().setText(R.string.modify);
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
			}else {
				newEmail = orgiEdit.getText().toString().trim();
				if (!StringUtils.isEmail(newEmail)) {
					FoxToast.showWarning(this, R.string.warn_email_invalid_input, Toast.LENGTH_SHORT);
					return;
				}
				reSetEmail();
			}
			break;

		default:
			break;
		}

	}

	private void showRenameEmailDialog() {
		if (renameEmailDialog == null) {
			String email = prefer.getString("key_email");
			String title;
			// The title is chosen only when the dialog is built. The bind title is used when there
			// is neither a saved nor a pending address; otherwise the rename title is used.
			if (TextUtils.isEmpty(email) && TextUtils.isEmpty(needConfirmMail)) {
				title = getResources().getString(R.string.dialog_bind_email_title);
			} else {
				title = getResources().getString(R.string.dialog_rename_email_title);
			}
			renameEmailDialog = new FoxConfirmDialog(this, title, null);
			renameEmailDialog.hideContentTextView();
			renameEmailDialog.setTextViewContentMinLines(1);
			renameEmailDialog.setDismissDisable();
			renameEmailDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If the entered text equals the app's current user email, the dialog only
					// closes and no request is made. Invalid text keeps the dialog open with a
					// warning.
					newEmail = et.getText().toString();
					if (newEmail.equals(appContext.getUserEmail())) {
						renameEmailDialog.hide();
					} else if (!StringUtils.isEmail(newEmail)) {
						FoxToast.showWarning(ModifyMail.this, R.string.warn_email_invalid_input, Toast.LENGTH_SHORT);
						return;
					} else {
						renameEmailDialog.hide();
						reSetEmail();
					}
				}
			}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hiding keeps the cached dialog for the next show.
					renameEmailDialog.hide();
				}
			}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
			renameEmailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Dropping the cached dialog means the next show rebuilds it and picks the
					// title again.
					if (renameEmailDialog != null) {
						renameEmailDialog = null;
					}
				}
			});
		}
		// The input is prefilled with the address currently shown in orgiEdit, if any.
		et = renameEmailDialog.setEditTextVisbile();
		String oldEmail = orgiEdit.getText().toString();
		if (!TextUtils.isEmpty(oldEmail)) {
			et.setText(oldEmail);
		}
		renameEmailDialog.show();
	}

	private void reSetEmail() {
		BaseTask<Void,Result> mTask = new BaseTask<Void,Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				// Any exception is reported through publishProgress as an HttpConnectException,
				// and result stays null.
				Result result = null;
				try {
					result = api.updateEmail(newEmail);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(orgiEdit));
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {

			@Override
			public void onSuccess(Result obj) {
				// A null or unsuccessful result shows the server's message when it is non-empty,
				// otherwise a generic network error. The screen stays open so the user can retry.
				if (null == obj || (!obj.isSuccess())) {
					if (obj != null && !StringUtils.isEmpty(obj.getMessage())) {
						FoxToast.showException(getApplicationContext(),
								obj.getMessage(), Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				} else {
					// The address is stored as pending under "confirmEmail", not "key_email";
					// MyAccountActivity reads that key to show the confirming state. The launching
					// intent is reused as result data with an "email" extra.
					prefer.put("confirmEmail", newEmail);
					FoxToast.showToast(ModifyMail.this,R.string.email_verf, Toast.LENGTH_SHORT);
					Intent data = getIntent();
					data.putExtra("email", newEmail);
					setResult(RESULT_OK, data);
					finish();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {

				FoxToast.showWarning(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}
}
