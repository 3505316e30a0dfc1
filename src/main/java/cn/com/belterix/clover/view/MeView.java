/*
 * Builds the "me" tab as a fragment: it inflates a layout, shows the signed-in user's avatar, name
 * and role, and fills role-specific credit widgets. onCreateView sets up the header, then
 * setListeners decides for each entry whether to hide it or wire a click that opens an activity, a
 * fragment or a web page, gated by markers in the app list string and by an operations permission
 * check. On each resume while the me tab is current, it refreshes message counts and starts a
 * background signature request; the result updates the stored credit values and redraws the same
 * widgets. Results from the profile and learning-bean fragments come back through
 * onActivityResult.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.account.PerfectInfoFragment;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.classcenter.ClassFileView;
import cn.com.belterix.classcenter.ClassPictureView;
import cn.com.belterix.classcenter.ClassesCodeActivity;
import cn.com.belterix.classcenter.TimeTableActivity;
import cn.com.belterix.classcenter.active.ActivenessMainView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.pay.LearnBeansFragment;
import cn.com.belterix.tweet.ViewDraftBox;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.media.FoxBitmap;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

public class MeView extends BaseFragment {
	
	public static final String TAG = "Clover-SettingsView"; 
	/**
	 * These fields are filled by the generated binder through package-private access, so they are
	 * null until binding has run.
	 */
	@Bind(R.id.view_class_file_ll) LinearLayout llClassFile;
	@Bind(R.id.view_class_album_ll) LinearLayout llClassAlbum;
	@Bind(R.id.view_class_timetable_ll) LinearLayout llClassTimetable;
	@Bind(R.id.view_activeness_ll) View activenessV;
	@Bind(R.id.view_group_ll) LinearLayout llGroup;
	@Bind(R.id.iv_role) ImageView ivRole;
	@Bind(R.id.iv_level) ImageView ivLevel;
	@Bind(R.id.view_settings_user) LinearLayout llUser;
	@Bind(R.id.view_settings_photo) ImageView ivPhoto;
	@Bind(R.id.view_settings_username) TextView tvUserName;
	@Bind(R.id.view_settings_related_me_ll) LinearLayout llRelatedMe;
	@Bind(R.id.view_settings_class_code_ll) LinearLayout llClassCode;
	@Bind(R.id.setting_level_tv) TextView levelTextView;
	@Bind(R.id.level_bar)TextProgressBar levelBar;
	@Bind(R.id.setting_score_tv) TextView scoreTextView;
	@Bind(R.id.view_settings_draft_box) LinearLayout draftBox;
	@Bind(R.id.relatede_me_new_msg_count) TextView relatedCountView;
	@Bind(R.id.dropbox_msg_count) TextView dropBoxCountView;
	@Bind(R.id.learningView) View learningView;
	@Bind(R.id.beansCount) TextView beansCount;
	@Bind(R.id.beanView) View beanView;
	@Bind(R.id.metalView) View metalView;
	@Bind(R.id.metalText) TextView metalCount;
    /**
     * Created in onCreateView and attached to the inflated view; the album and related-me clicks
     * reset its counters and onResume refreshes it.
     */
    private XmppMsgController msgController;

	/**
	 * Read from AppContext in onCreateView; onResume reads its names every time, so it depends on
	 * onCreateView having run first.
	 */
	private ContactItem host;
    private BitmapManager bitmapManager;
    private AppContext appContext;

    /**
     * Returns true when the app list string lacks "homeSquare", lacks "classSquare", or lacks
     * both; only a string holding both markers gives false. For example "homeSquare,kebiao" gives
     * true, and setListeners then keeps the draft box.
     */
    private boolean filter() {
        String userRole = AppContext.getInstance().getApps();
        if(!userRole.contains("homeSquare") || !userRole.contains("classSquare")) {
            return true;
        } else return false;
    }

    /**
     * True when "kebiao" is absent from the app list; only then is the timetable entry shown and
     * clickable.
     */
    private boolean hasClassTimeTable(){
        String userRole = AppContext.getInstance().getApps();
        return !userRole.contains("kebiao");
    }
    /**
     * Request code given to LearnBeansFragment as its target; onActivityResult matches it to
     * update the bean count.
     */
    private static final int requstPay = 1;
	private BaseActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast once here; the click handlers use it as the context for intents and fragment
		// transactions, so the host activity must be a BaseActivity or this line throws
		// ClassCastException.
		activity = (BaseActivity) getActivity();
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_me,null);
		view.setFadingEdgeLength(0);
		// The application object must be an AppContext; it supplies the bitmap manager and the
		// role string that picks which credit widgets appear.
		appContext = (AppContext) getActivity().getApplication();
		bitmapManager = appContext.getBitmapManager();
		if("teacher".equals(appContext.getHostRole())){
			scoreTextView.setVisibility(View.VISIBLE);
			ivLevel.setVisibility(View.VISIBLE);
			scoreTextView.setText(getString(R.string.level_score) + appContext.creditGet());
			ivRole.setImageResource(R.drawable.icon_role_teacher);
		}else if("student".equals(appContext.getHostRole())){
			/** 设置学生积分 **/
			levelTextView.setVisibility(View.VISIBLE);
			levelTextView.setText("LV." + appContext.creditLevel());
			levelBar.setVisibility(View.VISIBLE);
			// Credits are stored as strings, and parseInt throws NumberFormatException if either
			// is null or non-numeric. Example: 30 earned and 70 left gives a max of 100, progress
			// 30 and the label "30/100".
			int credit_get = Integer.parseInt(appContext.creditGet());
			int credit_last = Integer.parseInt(appContext.creditLast());
			int credit_sum = credit_get + credit_last;
			levelBar.setMax(credit_sum);
			levelBar.setProgress(credit_get);
			levelBar.setText(credit_get + "/" + credit_sum, Gravity.CENTER);
			ivRole.setImageResource(R.drawable.icon_role_student);
		}else if("parent".equals(appContext.getHostRole())){
			ivRole.setImageResource(R.drawable.icon_role_parent);
		}
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.belterix.Settings.ACCOUNT_CHANGED");
        filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        filter.addAction("cn.com.belterix.Message.AT_HAS_NO");

        mManager = appContext.getUploadManager();
        mManager.getUploadJobProvider();
		HeaderView headerView = new HeaderView(view);
		headerView.onCreate(null);
		headerView.setTitle(R.string.widget_footer_me);
		
		// The header's plus button is reused as the entry to system settings, and the back button
		// is hidden.
		RotateImageView settingView = headerView.getRivPlus();
		settingView.setImageResource(R.drawable.person_setting);
		settingView.setVisibility(View.VISIBLE);
		headerView.getRivBack().setVisibility(View.GONE);
		settingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SystemSettingsView.class);
				startActivity(intent);
			}
		});

		// Clicks are wired before msgController is created below; the album and related-me
		// handlers only read it when clicked, which happens after onCreateView has returned.
		setListeners();
		msgController = XmppMsgController.Factory.create(3);
		msgController.attachView(view);
		host = appContext.getHost();
		FoxBitmap foxBitmap = host.getPhoto();
		if(foxBitmap == null){
			ivPhoto.setImageResource(R.drawable.photo_default);
		}else{
			bitmapManager.displayAvatarImage( foxBitmap.getUrl(), ivPhoto);
		}

		/** 学校为7652时隐藏学习成绩 **/
		if("7652".equals(host.getSchoolId())||!Constants.isLoadLearningView()){
			// This runs after setListeners, so it overrides the VISIBLE that setListeners gives
			// students: the learning row stays hidden for the listed school id, or when Constants
			// turns it off, whatever the role.
			learningView.setVisibility(View.GONE);
		}
		return view;
	}

/**
 * Returns true only when AppContext grants operations permission; otherwise it shows the
 * join-class dialog and returns false, and callers open their page only on true.
 */
private boolean operAuthorVerify(){
//运维权限验证 非运维权限用户弹出提示信息
        boolean flag = true;
        if(!appContext.OperAuthorVerify()){
            UIhelper.showJoinClassDialog(activity,null);
            flag = false;
        }
        return flag;
    }


//设置界面监听器
	private void setListeners(){
        /** 班级文件添加运维权限验证*/
        if(!appContext.getApps().contains("banjiwenjian")){
            // The class file, album and timetable entries share one rule: a marker in the app list
            // string hides the entry, otherwise a click runs operAuthorVerify before opening the
            // page. Here the marker is "banjiwenjian".
            llClassFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(operAuthorVerify()){
                        Intent intent = new Intent();
                        intent.setClass(activity, ClassFileView.class);
                        startActivity(intent);
                    }

                }
            });
        }else{
            llClassFile.setVisibility(View.GONE);
        }
        /** 班级相册添加运维权限验证*/
		if(!appContext.getApps().contains("banjixiangce")){
			llClassAlbum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(operAuthorVerify()){
                        Intent intent = new Intent();
                        intent.setClass(activity, ClassPictureView.class);
                        startActivity(intent);
                        // Resets the NEW_CLASS_ALBUM counter only after a permitted open; a click
                        // refused by the permission check leaves the counter as it was.
                        msgController.resert(SysType.NEW_CLASS_ALBUM);
                    }

				}
			});
		}else{
			llClassAlbum.setVisibility(View.GONE);
		}

        /** 应用列表含课表标记时隐藏班级课表 */
        if(!hasClassTimeTable()){
            llClassTimetable.setVisibility(View.GONE);
        }else{
            llClassTimetable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(operAuthorVerify()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, TimeTableActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
		//活跃度
		activenessV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the class entries, this one opens without the permission check.
				Intent intent = new Intent(getActivity(), ActivenessMainView.class);
				startActivity(intent);
			}
		});

		llGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.site.example/download/test/pay.html";
				UIhelper.goToWebView(getActivity(), url, url);
            }
        });
		
		llUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = appContext.getUserMobile();
				PerfectInfoFragment fragment = PerfectInfoFragment.newInstance(phone,appContext.getHost().getUserName());
				// The profile fragment's request code is -1, the value Android uses for RESULT_OK,
				// so its result lands in the first case of onActivityResult, which redraws the
				// name and avatar.
				fragment.setTargetFragment(MeView.this, -1);
				UIhelper.toAddFragmentToStack(activity , fragment);
			}
		});
		
		llRelatedMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RelatedMeActivity.class);
				startActivity(intent);
				// Here the NEW_RELATIVE counter is reset on every click, since this entry has no
				// permission check.
				msgController.resert(SysType.NEW_RELATIVE);
			}
		});
		
		llClassCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassesCodeActivity.class);
				startActivity(intent);
			}
		});
        // The draft box is hidden only when the app list holds both square markers. Opening it
        // hides the draft count badge before the activity starts.
        if(!filter()){
            draftBox.setVisibility(View.GONE);
        }else {
            draftBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropBoxCountView.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), ViewDraftBox.class);
                    startActivity(intent);
                }
            });
        }
		// Only students get the learning row with its bean and medal entries; for other roles the
		// row is hidden here.
		if(appContext.getHost().isStudent()){
			learningView.setVisibility(View.VISIBLE);
			beanView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					LearnBeansFragment fragment = new LearnBeansFragment();
					// lbCount comes from the last signature response and stays at its default 0
					// until one arrives; without a positive count the fragment gets no arguments.
					if(lbCount > 0){
						Bundle args = new Bundle();
			        	args.putFloat("lbCount", lbCount);
			            fragment.setArguments(args);
					}
			        // requstPay routes this fragment's result to the bean-count branch of
			        // onActivityResult.
			        fragment.setTargetFragment(MeView.this, requstPay);
			  		UIhelper.toAddFragmentToStack(activity, fragment);
				}
        	});
        	
            metalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HonourWallActivity.class);
                    intent.putExtra("key_user_center_id", appContext.getHost().getId());
                    startActivity(intent);
                }
            });
		}else{
			learningView.setVisibility(View.GONE);
		}
	}
		
	// when we active this fragment
	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		// Refresh work runs only while the me tab is the current view, so resuming while another
		// tab is shown starts no signature request.
		if(appContext.currViewType == ViewType.ME ){
			msgController.refresh();
            freshSignature();
		}

		// Falls back to the user name when the display name is null or empty, since
		// TextUtils.isEmpty covers both.
		String name = TextUtils.isEmpty(host.getName()) ? host.getUserName() : host.getName();//没有姓名时用用户名
		tvUserName.setText(name);
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/** 刷新签名 */
	private BaseTask<Void, SignatureModel> freshSignatureTask;
	private void freshSignature(){
		final GroupApiImpl groupApiImpl = new GroupApiImpl();
		// A request still in the RUNNING state is cancelled with interruption before a new one is
		// created; one that is pending or finished is simply replaced.
		if(freshSignatureTask != null && freshSignatureTask.getStatus()==AsyncTask.Status.RUNNING){
			freshSignatureTask.cancel(true);
		}
		freshSignatureTask = new BaseTask<Void,SignatureModel>(){
			@Override
			protected SignatureModel doInBackground(Void... params) {
				SignatureModel result = null;
				try {
					Gson gson = new Gson();
                    // Any exception from the network call or from JSON parsing is reported as an
                    // HttpConnectException through publishProgress, and null is returned as the
                    // result.
                    String fresh = groupApiImpl.freshSinature(appContext);
					result = gson.fromJson(fresh, SignatureModel.class);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
			
		};
		freshSignatureTask.setTaskListener(new BaseTask.TaskListener<SignatureModel>(){
			@Override
			public void onSuccess(SignatureModel result) {
				setSignature(result);
			}
			@Override
			public void onFailed(HttpConnectException exception) {
			}
		});
		// Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
		// does not wait behind other tasks queued there.
		freshSignatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@SuppressLint("ResourceAsColor")
	private void setSignature(SignatureModel obj){
		// lbCount is taken before the success check, so even an unsuccessful response sets the
		// count that the bean entry passes on.
		lbCount = obj.getLbCount();
		if(obj.isSuccess()){
			SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
			AppContext.getInstance().getHost().setStatus(obj.getStatus());
			// A null credit field removes the stored key instead of writing null, so the stored
			// value is cleared rather than left over from an earlier response.
			if(obj.getCreditGet() == null) {
                prefer.remove("key_creditGet");
            }else{
                prefer.put("key_creditGet", obj.getCreditGet());
            }
			if(obj.getCreditLast() == null) {
                prefer.remove("key_creditLast");
            }else{
                prefer.put("key_creditLast", obj.getCreditLast());
            }
			if(obj.getCreditLevel() == null) {
                prefer.remove("key_creditLevel");
            }else{
                prefer.put("key_creditLevel", obj.getCreditLevel());
            }
			
			// The role branches repeat the onCreateView rendering with the newly stored credits;
			// students also get the bean count and, when it is not empty, the decoration count.
			if(host != null){
				if("teacher".equals(appContext.getHostRole())){
					scoreTextView.setVisibility(View.VISIBLE);
					ivLevel.setVisibility(View.VISIBLE);
					scoreTextView.setText(getString(R.string.level_score) + appContext.creditGet());
					ivRole.setImageResource(R.drawable.icon_role_teacher);
				}else if("student".equals(appContext.getHostRole())){
					/** 设置学生积分 */
					levelTextView.setVisibility(View.VISIBLE);
					levelTextView.setText("LV." + appContext.creditLevel());
					levelBar.setVisibility(View.VISIBLE);
					// Same parse as in onCreateView: a stored credit that is not numeric throws
					// NumberFormatException here.
					int credit_get = Integer.parseInt(appContext.creditGet());
					int credit_last = Integer.parseInt(appContext.creditLast());
					int credit_sum = credit_get + credit_last;
					levelBar.setMax(credit_sum);
					levelBar.setProgress(credit_get);
					levelBar.setText(credit_get + "/" + credit_sum, Gravity.CENTER);
					ivRole.setImageResource(R.drawable.icon_role_student);
					beansCount.setText(String.valueOf(obj.getLbCount()));
					String hcCount = obj.getDecorationCount();
					if(!TextUtils.isEmpty(hcCount)){
						metalCount.setText(obj.getDecorationCount());
					}
				}else if("parent".equals(appContext.getHostRole())){
					ivRole.setImageResource(R.drawable.icon_role_parent);
				}
			}
		}
	}
	
    private float lbCount;
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; the switch then picks a branch by the request code
		// given to setTargetFragment.
		if (resultCode == BaseActivity.RESULT_OK) {
			switch (requestCode) {
			case BaseActivity.RESULT_OK:
				if (appContext.getHost().getName() != null){
					tvUserName.setText(appContext.getHost().getName());
				}
				bitmapManager.displayAvatarImage(appContext.getHost().getPhoto().getUrl(), ivPhoto);
				break;

			case requstPay:
					// The bean fragment returns the new amount as a string extra, which is shown
					// as is.
					String amount = data.getStringExtra("amount");
					beansCount.setText(amount);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Assigned from AppContext in onCreateView.
	 */
	private UploadManager<Tweet> mManager;

}
