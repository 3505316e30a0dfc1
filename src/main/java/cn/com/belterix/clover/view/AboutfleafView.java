package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.AboutView;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;

public class AboutfleafView extends BaseActivity {

	/** 联系客服的request code */
	public static final int REQUEST_CODE_CONTACT = 0x00;

	private HeaderView headerView;
	
	@Bind(R.id.view_aboutfleaf_version)
	TextView tvVersion;
	
	/** 版本升级 */
	@Bind(R.id.view_aboutfleaf_version_update)
	Button btnUpate;
	
	@Bind(R.id.view_aboutfleaf_introduce)
	Button btnIntroduce;//平台介绍
	@Bind(R.id.view_aboutfleaf)
	Button btnIntroduceUpdate;//版本改进介绍

	@Bind(R.id.widget_download)
	View vDownload;
	@Bind(R.id.widget_download_value)
	TextView tvDownloadValue;
	@Bind(R.id.widget_download_pb)
	ProgressBar pbDownload;

	@Bind(R.id.ll_about)
	LinearLayout llAbout;

	@Bind(R.id.tv_company)
	TextView tvCompany;
	@Bind(R.id.tv_copyright)
	TextView tvCopyright;

	private VersionManager vm;

	private String curVersionName;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_aboutfleaf);

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(getString(R.string.view_settings_about_fleaf));

		AboutView aboutView = new AboutView(this);
		aboutView.onCreate(savedInstanceState);

		btnUpate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// vm stays null until the first click, which is why onDestroy and onKeyDown check
				// it before use.
				if (vm == null) {
					vm = VersionManager.getInstance(AboutfleafView.this);
				}

				// While a check is running a click does nothing, so repeated taps cannot start a
				// second check or hand the download views over again.
				if (!vm.isChecking()) {
					vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
					vm.initDownloadData(AboutfleafView.this);
					vm.setShowVersionToast(true);
					vm.checkUpdate();
				}
			}
		});

		btnIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutfleafView.this, IntroduceView.class);
				AboutfleafView.this.startActivity(intent);
			}
		});

		btnIntroduceUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutfleafView.this, UpdateIntroduce.class);
				AboutfleafView.this.startActivity(intent);
			}
		});
		

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersionName = pi.versionName;
            // The version is appended to the label's layout text; a label "Version " with
            // versionName 2.1 becomes "Version V2.1".
            tvVersion.setText(tvVersion.getText() + "V" + curVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the label keeps its layout text and curVersionName
            // stays null.
            e.printStackTrace();
        }

        // The about block is hidden for the MMJY, CKJY and SXJYZY school types and shown for every
        // other type.
        if ((Constants.SCHOOL_TYPE == CustomVersion.MMJY)
				|| Constants.SCHOOL_TYPE == CustomVersion.CKJY
				|| Constants.SCHOOL_TYPE == CustomVersion.SXJYZY) {

			llAbout.setVisibility(View.GONE);

		} else {
			llAbout.setVisibility(View.VISIBLE);
		}


		if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
			tvCompany.setText(R.string.view_about_company_jxt);
			tvCopyright.setText(R.string.view_about_time_jxt);
		}else{
			tvCompany.setText(R.string.view_about_company);
			tvCopyright.setText(R.string.view_about_time);
		}


	}


	@Override
	protected void onDestroy() {
		if (vm != null) {
			vm.OnDestory();
		}
		super.onDestroy();
	}

	/** 下载中按键时弹出取消下载对话框 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, opens the cancel dialog while the download widget is shown, and
		// the event is consumed; otherwise default key handling applies.
		if(vm != null && vDownload.isShown()){
			vm.showCancelDialog();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
