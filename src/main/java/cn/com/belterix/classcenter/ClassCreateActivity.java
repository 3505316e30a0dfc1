/*
 * Screen where a user picks a class level, fills in an annual field and a name, creates the class
 * on the server, and then shares its invite code. Tapping the level row fetches the level list
 * once with GetClassLevelTask, caches it in createClassLevelModel and shows it in a dialog; a pick
 * sets levelId. The create button checks the input and runs CreateClassTask. On success the
 * returned id becomes the host's current class, classCode is stored, and the form is swapped for a
 * completion view whose two share buttons format an invite from classCode. MyHandler turns share
 * messages into toasts.
 */
package cn.com.belterix.classcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.ClassLevelModel;
import cn.com.belterix.classcenter.bean.CreateClassModel;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.FriendsInviteShare;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassCreateActivity extends BaseActivity {

	@Bind(R.id.tv_class_level)
	TextView tvClassLevel;
	@Bind(R.id.ll_class_level)
	LinearLayout llClassLevel;
	@Bind(R.id.et_class_annual)
	TextView etClassAnnual;
	@Bind(R.id.et_class_name)
	TextView etClassName;
	@Bind(R.id.btn_create)
	TextView btnCreate;
	@Bind(R.id.ll_create_view)
	LinearLayout llCreateView;
	@Bind(R.id.ll_create_completed)
	LinearLayout llCreateCompleted;
	@Bind(R.id.id_share_wechat)
	TextView shareWechat;
	@Bind(R.id.id_share_sms)
	TextView shareSMS;

	private HeaderView mHeaderView;
	private AlbumDialog classLevelDialog;
	/**
	 * Id of the chosen level. It is empty until a dialog pick, and create refuses to go on while
	 * it is empty.
	 */
	private String levelId;
	/**
	 * Code returned by a successful create. Both share listeners do nothing while it is empty.
	 */
	private String classCode;
	
	/**
	 * Cached level response. It stays null until the first successful fetch, after which the level
	 * row opens the dialog without fetching again.
	 */
	private ClassLevelModel createClassLevelModel;
	/**
	 * Created on the first level fetch and anchored to the tapped row. levelId can only be set
	 * from that fetched list, so this exists by the time create passes validation and calls
	 * show().
	 */
	private LoadingWindow loadingWindow;
	/**
	 * Handed to FriendsInviteShare in onCreate; messages sent to it become toasts in MyHandler.
	 */
	private MyHandler settingHandler = new MyHandler(this);
	private FriendsInviteShare friendsInviteShare;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_create);
		friendsInviteShare = new FriendsInviteShare(this, settingHandler);
		initHeader(savedInstanceState);
		// setListeners dereferences the bound views and friendsInviteShare, so it has to run after
		// setContentView and after friendsInviteShare is assigned.
		setListeners();
		
		// The handle is registered with Constants.WEIXIN_APPID and later passed to sharePlat.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.WEIXIN_APPID);
		wxApi.registerApp(Constants.WEIXIN_APPID);
	}

	/**
	 * Names are added in list order, so a dialog position is also the index into
	 * createClassLevelModel.getList(). A null list gives an empty list.
	 */
	private List<String> getLevelNames() {
		List<String> classLevel = new ArrayList<>();
		if (null != createClassLevelModel.getList()) {
			for (int i = 0; i < createClassLevelModel.getList().size(); i++) {
				classLevel.add(createClassLevelModel.getList().get(i).getName());
			}
		}
		return classLevel;
	}

	private void showLevelDialog() {
		classLevelDialog = new AlbumDialog(this);
		classLevelDialog.setTitle(R.string.join_level_hint);
		classLevelDialog.setAdapter(getLevelNames());
		classLevelDialog.setListViewItemListern(levelItemClickListener);
		classLevelDialog.show();
	}

	private AdapterView.OnItemClickListener levelItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Picking the level already selected only closes the dialog. A different pick stores
			// its id and shows its name.
			if (createClassLevelModel.getList().get(position).getId()
					.equals(levelId)) {
				classLevelDialog.dismiss();
			} else {
				levelId = createClassLevelModel.getList().get(position).getId();
				tvClassLevel.setText(createClassLevelModel.getList()
						.get(position).getName());
				classLevelDialog.dismiss();
			}
		}
	};

	private void setListeners() {

		llClassLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Fetch only when nothing is cached or the cached response has no list. A failed
				// or unsuccessful fetch leaves the cache as it was, so the next tap tries again.
				if (null == createClassLevelModel || null == createClassLevelModel.getList()) {
					if (loadingWindow == null){
						loadingWindow = new LoadingWindow(ClassCreateActivity.this, v);
					}
					loadingWindow.show();
					GetClassLevelTask mTask = new GetClassLevelTask(ClassCreateActivity.this);
					mTask.setTaskListener(new BaseTask.TaskListener<ClassLevelModel>() {

						@Override
						public void onSuccess(ClassLevelModel result) {
							if (loadingWindow != null) {
								loadingWindow.dismiss();
							}
							if (!result.getSuccess()) {
								FoxToast.showWarning(ClassCreateActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
							} else {
								createClassLevelModel = result;
								showLevelDialog();
							}
						}

						@Override
						public void onFailed(HttpConnectException exception) {
							if (loadingWindow != null) {
								loadingWindow.dismiss();
							}
							FoxToast.showException(ClassCreateActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
						}

					});
					// The empty string becomes params[0], the argument passed to getClassLevel.
					mTask.execute("");
				} else {
					showLevelDialog();
				}
			}
		});

		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in the order level, annual, name, and only the first missing value is
				// reported. For example, with a level chosen but both fields blank, only
				// class_annual_hint is shown.
				if (StringUtils.isEmpty(levelId)) {
					FoxToast.showWarning(
							ClassCreateActivity.this,
							ClassCreateActivity.this.getString(R.string.class_level_hint),
							1000);
				} else if (StringUtils.isEmpty(etClassAnnual.getText()
						.toString())) {
					FoxToast.showWarning(
							ClassCreateActivity.this,
							ClassCreateActivity.this.getString(R.string.class_annual_hint),
							1000);
				} else if (StringUtils.isEmpty(etClassName.getText().toString())) {
					FoxToast.showWarning(
							ClassCreateActivity.this,
							ClassCreateActivity.this.getString(R.string.class_name_hint),
							1000);
				} else {
					loadingWindow.show();
					CreateClassTask mTask = new CreateClassTask(ClassCreateActivity.this);
					mTask.setTaskListener(new BaseTask.TaskListener<CreateClassModel>() {

						@Override
						public void onSuccess(CreateClassModel result) {
							loadingWindow.dismiss();
							if (!result.isSuccess()) {
								FoxToast.showException(
										ClassCreateActivity.this,
										result.getMsg(),
										1000);
							} else {
								// classCode is what both share buttons format into the invite.
								classCode = result.getCode();
								// 创建成功，将新班级设置为当前班级
                                AppContext mAppContext = AppContext.getInstance();
								mAppContext.getHost().setClassId(result.getId());
                                // Besides setting it on the host, the id is kept in the settings
                                // under key_class_id.
                                mAppContext.getSettingManager().putConfig("key_class_id", result.getId());
								// The keyboard is hidden before the form that owned the focus is
								// set to GONE.
								hideSoftInput();
								llCreateCompleted.setVisibility(View.VISIBLE);
								llCreateView.setVisibility(View.GONE);
								// The header's operate text becomes a skip action that sets result
								// code 1 and closes the screen.
								if (mHeaderView != null) {
									mHeaderView.getOperateTextView().setVisibility(View.VISIBLE);
									mHeaderView.getOperateTextView().setText(
											ClassCreateActivity.this.getString(R.string.skip));
									mHeaderView.getOperateTextView().setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															ClassCreateActivity.this.setResult(1);
															finish();
														}
													});
								}
							}
						}

						@Override
						public void onFailed(HttpConnectException exception) {
							loadingWindow.dismiss();
							FoxToast.showException(
									ClassCreateActivity.this,
									exception.getMessage(), Toast.LENGTH_SHORT);
						}

					});
					// The values map to params[0] through params[3] of createClass: level id,
					// trimmed annual text, trimmed name, and an empty fourth value.
					mTask.execute(
									levelId,
									etClassAnnual.getText().toString().trim(),
									etClassName.getText().toString().trim(), "");
				}
			}
		});

		// When noWechatShare() is true the button is hidden, but its listener below is still
		// attached.
		if (Constants.noWechatShare()){
			shareWechat.setVisibility(View.GONE);
		}
		shareWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is shared before a class has been created. The template receives the
				// host name and then classCode.
				if (!StringUtils.isEmpty(classCode)) {
					String title = getString(R.string.class_invite_code_title_info);
					String msg = getString(R.string.class_invite_code_text_info);
					msg = String.format(
							msg,
							AppContext.getInstance().getHost().getName(),
							classCode);
					friendsInviteShare.sharePlat(
							wxApi,
							title,
							msg);
				}
			}
		});

		shareSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(classCode)) {
					String msg = getString(R.string.class_invite_code_text_info);
					msg = String.format(
							msg,
							AppContext.getInstance().getHost().getName(),
							classCode);
					// Same formatted message as the other share, sent without a title.
					friendsInviteShare.shareSMS(msg);
				}
			}
		});
	}

	private void initHeader(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this);
		// The header receives the saved state before its title is set.
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.create_class_title));

	}

	/*
	 * Create Class.
	 */
	private class CreateClassTask extends BaseTask<String, CreateClassModel> {

		public CreateClassTask(Context mContext) {
			super(mContext);
		}

		/**
		 * Calls createClass and parses the JSON reply with Gson. Any exception, from the call or
		 * from parsing, goes to publishProgress as an HttpConnectException, and null is returned.
		 */
		@Override
		protected CreateClassModel doInBackground(String... params) {
			ClassesApi service = new ClassesApiImpl();

			String result = "";
            Gson gson = new Gson();
			CreateClassModel model = null;
			try {
				result = service.createClass(mContext, params[0], params[1],
                    params[2], params[3]);
                model = gson.fromJson(result, new TypeToken<CreateClassModel>() {
                }.getType());
			} catch (Exception e) {
				this.publishProgress(new HttpConnectException(e.getMessage()));
			}

			return model;
		}

	}

	/*
	 * Get Class Level.
	 */
	private class GetClassLevelTask extends BaseTask<String, ClassLevelModel> {

		public GetClassLevelTask(Context mContext) {
			super(mContext);
		}

		/**
		 * Follows the same pattern as CreateClassTask, using getClassLevel and parsing into a
		 * ClassLevelModel.
		 */
		@Override
		protected ClassLevelModel doInBackground(String... params) {
			ClassesApi service = new ClassesApiImpl();

			String result = "";
            Gson gson = new Gson();
			ClassLevelModel model = null;
			try {
				result = service.getClassLevel(mContext, params[0]);
                model = gson.fromJson(result, new TypeToken<ClassLevelModel>() {
                }.getType());
			} catch (Exception e) {
				this.publishProgress(new HttpConnectException(e.getMessage()));
			}

			return model;
		}

	}

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep it reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<ClassCreateActivity> reference;

        public MyHandler(ClassCreateActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ClassCreateActivity activity = reference.get();
            // The two codes show the share_completed and wechat_client_is_not_installed_correctly
            // strings. Any other code shows nothing.
            switch (msg.what) {
                case -143:
                    FoxToast.showToast(
                            activity,
                            R.string.share_completed,
                            Toast.LENGTH_SHORT);
                    break;
                case -144:
                    FoxToast.showWarning(
                            activity,
                            R.string.wechat_client_is_not_installed_correctly,
                            Toast.LENGTH_SHORT);
                    break;

            }
            super.handleMessage(msg);
        }
    }

	private InputMethodManager imm;

	/**
	 * Looks up the InputMethodManager on first use and caches it. The keyboard is hidden only when
	 * some view has focus, because that view's window token is needed.
	 */
	private void hideSoftInput() {
		if (null == imm) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (null != this.getCurrentFocus()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
