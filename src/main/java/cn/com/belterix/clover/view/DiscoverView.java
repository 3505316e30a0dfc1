/*
 * A fragment that shows a page of entry tiles, each opening a screen, the QR scanner, an external
 * app or an invite dialog. onCreateView inflates the layout, lets initView pick each tile's
 * visibility from the app list, the host role and Constants.SCHOOL_TYPE, and then wires every tile
 * to one shared click listener that dispatches on the view id. msgController is created in
 * onCreateView and is then used by onResume and by the weike click, so both rely on the view
 * having been created first. Invite sharing goes through FriendsInviteShare, which is given
 * mHandler so that its results reach MyHandler.
 */
package cn.com.belterix.clover.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.FriendsInviteShare;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;

public class DiscoverView extends FoxIocFragment {

	@ViewInject(id = R.id.view_weike_ll)
	View llWeike;

	@ViewInject(id = R.id.view_action_ll)
	View llAction;

	@ViewInject(id = R.id.view_activeness_ll)
	View llActiveness;

	@ViewInject(id = R.id.view_information_ll)
	View llInformation;

	@ViewInject(id = R.id.view_parent_channel_ll)
	View llParent;

	@ViewInject(id = R.id.view_teacher_channel_ll)
	View llTeacher;

	@ViewInject(id = R.id.view_scan_ll)
	View llScan;

	@ViewInject(id = R.id.view_friends_invite)
	View llFriendInvite;

	@ViewInject(id = R.id.chaoXingText)
	View chaoXingText;

	private Dialog friendInvite;
	private AppContext appContext;
	private MyHandler mHandler;

	private FriendsInviteShare friendsInviteShare;

	private XmppMsgController msgController;

	/**
	 * appContext and the handler are set up at construction, so they exist before any view does;
	 * the handler holds this fragment only weakly.
	 */
	public DiscoverView() {
		super();
		appContext = AppContext.getInstance();
		mHandler = new MyHandler(this);
	}

	/**
	 * One listener serves every tile; it builds a fresh Intent on each click, and branches that
	 * start something else simply leave it unused.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.view_weike_ll:
				intent.setClass(DiscoverView.this.getActivity(), TweetWeiKeFragmentActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
				startActivity(intent);
				// After the weike screen is started, SysType.NEW_MICRO is passed to
				// msgController.resert.
				msgController.resert(SysType.NEW_MICRO);
				break;
			case R.id.view_action_ll:
				intent.setClass(DiscoverView.this.getActivity(), DiscoverActivityActivity.class);
				startActivity(intent);
				break;
			case R.id.view_activeness_ll:
				startActivity(new Intent(DiscoverView.this.getActivity(), ActivenessMainView.class));
				break;
			case R.id.chaoXingText:
				openChaoxing();
				break;
			case R.id.view_scan_ll:
				UIhelper.StartActionForScanQR(getActivity());
				break;
			case R.id.view_friends_invite:
				showFriendInviteDialog();
				break;
			case R.id.view_information_ll:
				intent.setClass(DiscoverView.this.getActivity(), RssListView.class);
				startActivity(intent);
				break;
			case R.id.view_parent_channel_ll:
				intent.setClass(DiscoverView.this.getActivity(), ChannelActivity.class);
				// The parent and teacher tiles open the same ChannelActivity, told apart only by
				// the "channel_type" extra.
				intent.putExtra("channel_type", "parent");
				startActivity(intent);
				break;
			case R.id.view_teacher_channel_ll:
				intent.setClass(DiscoverView.this.getActivity(), ChannelActivity.class);
				intent.putExtra("channel_type", "teacher");
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params from the XML are not applied
		// to a container.
		View view = inflater.inflate(R.layout.view_discover, null);
		// initView dereferences the injected tile fields, so they must be bound by this point.
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");

		// chaoXingText is not in this list; it only gets the listener inside initView, under one
		// school type.
		llWeike.setOnClickListener(listener);
		llAction.setOnClickListener(listener);
		llActiveness.setOnClickListener(listener);
		llScan.setOnClickListener(listener);
		llInformation.setOnClickListener(listener);
		llParent.setOnClickListener(listener);
		llTeacher.setOnClickListener(listener);
		llFriendInvite.setOnClickListener(listener);

		// The invite tile is hidden for the DAXING build and shown for every other school type.
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){
			llFriendInvite.setVisibility(View.GONE);
		}else{
			llFriendInvite.setVisibility(View.VISIBLE);
		}

		// Passing mHandler lets share results come back as messages handled by MyHandler.
		friendsInviteShare = new FriendsInviteShare(getActivity(), mHandler);

		msgController=XmppMsgController.Factory.create(2);
		// attachView binds the controller to this inflated view before it is returned.
		msgController.attachView(view);
		
		return view;
	}

	public void onResume() {
		super.onResume();
		//当前显示发现页时刷新消息提示
		if(((Main)getActivity()).getCurrentType()==ViewType.DISCOVER) {
			msgController.refresh();
		}
		// This begin call pairs with trackEndPage in onPause, and both use the same string
		// resource as the page name.
		StatService.trackBeginPage(appContext, getString(R.string.widget_footer_application));
	};
	
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(appContext, appContext.getString(R.string.widget_footer_application));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		// Each tile is shown when its key is absent from getApps and hidden when it is present;
		// for example, a list containing "weike" hides llWeike.
		if (!appContext.getApps().contains("weike")) {
			llWeike.setVisibility(View.VISIBLE);
		} else {
			llWeike.setVisibility(View.GONE);
		}
		if (!appContext.getApps().contains("huodong")) {
			llAction.setVisibility(View.VISIBLE);
		} else {
			llAction.setVisibility(View.GONE);
		}
		if (!appContext.getApps().contains("xiaoyuanzixun")) {
			llInformation.setVisibility(View.VISIBLE);
		} else {
			llInformation.setVisibility(View.GONE);
		}
		// The teacher tile needs all four conditions: no "jiaoshipindao" key, a role other than
		// "parent" or "student", and a school type other than MMJY. A "teacher" role on a non-MMJY
		// build with no key shows it.
		if (!appContext.getApps().contains("jiaoshipindao")
				&& !"parent".equals(appContext.getHostRole())
				&& !"student".equals(appContext.getHostRole())
				&& CustomVersion.MMJY != Constants.SCHOOL_TYPE) {
			llTeacher.setVisibility(View.VISIBLE);
		} else {
			llTeacher.setVisibility(View.GONE);
		}
		// Unlike the teacher tile, the parent tile still shows for the "parent" role and is hidden
		// only for "student".
		if (!appContext.getApps().contains("jiazhangpindao")
				&& !"student".equals(appContext.getHostRole())
				&& CustomVersion.MMJY != Constants.SCHOOL_TYPE) {
			llParent.setVisibility(View.VISIBLE);
		} else {
			llParent.setVisibility(View.GONE);
		}
		// Only HUAYANGSHIYAN makes chaoXingText visible and clickable; on other builds it keeps
		// its layout visibility and gets no listener.
		if (Constants.SCHOOL_TYPE.equals(CustomVersion.HUAYANGSHIYAN)) {
			chaoXingText.setVisibility(View.VISIBLE);
			chaoXingText.setOnClickListener(listener);
		}
	}

	private void openChaoxing(){
		// An ACTION_VIEW intent on a custom scheme; if no installed activity handles it,
		// startActivity throws ActivityNotFoundException, which is caught below and turned into an
		// install prompt.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("mlopen://"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FoxToast.showToast(appContext, R.string.please_install_chaoxing, Toast.LENGTH_SHORT);
		}
	}

	/**邀请好友*/
	private void showFriendInviteDialog() {
		// The dialog is built once and cached, but every call rebinds the code text and all three
		// click listeners, so each one uses the invite code as it stands at that call. An empty
		// code is shown and shared as "".
		if(friendInvite==null){
			friendInvite=new Dialog(getActivity(), R.style.Updatedialog);
			friendInvite.setContentView(R.layout.friends_invite_layout);
			friendInvite.setCanceledOnTouchOutside(true);
		}

		TextView textView = (TextView) friendInvite.findViewById(R.id.id_invite_code);
		textView.setText(!StringUtils.isEmpty(appContext.getInviteCode()) ? appContext.getInviteCode() : "");

		Resources resources = getResources();

		final String inviteTitleStr = resources.getString(R.string.share_invite_code_title_info);
		final String inviteTextStr = resources.getString(R.string.share_invite_code_text_info);
		// The share text resource is a format string, and the invite code fills its placeholder.
		final String inviteStrFormat = String.format(inviteTextStr, !StringUtils.isEmpty(appContext.getInviteCode()) ? appContext.getInviteCode() : "");
		friendInvite.findViewById(R.id.id_share_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friendInvite.dismiss();
				friendsInviteShare.sharePlat(Wechat.NAME, inviteTitleStr, inviteStrFormat);
			}
		});
		friendInvite.findViewById(R.id.id_share_wechatmoment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friendInvite.dismiss();
				friendsInviteShare.sharePlat(WechatMoments.NAME, inviteTitleStr, inviteStrFormat);
			}
		});
		friendInvite.findViewById(R.id.id_share_sms).setOnClickListener(new View.OnClickListener() {//发送短信
			@Override
			public void onClick(View v) {
				friendInvite.dismiss();
				// The SMS branch reads the invite code again at click time and sends the title
				// followed directly by the formatted SMS text.
				String countStr = !StringUtils.isEmpty(appContext.getInviteCode()) ? appContext.getInviteCode() : "";
				String inviteTextStr = getResources().getString(R.string.share_invite_code_sms, countStr);
				friendsInviteShare.shareSMS(inviteTitleStr + inviteTextStr);
			}
		});
		friendInvite.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		friendInvite.show();
	}

	/**
	 * It holds the fragment through a WeakReference, so pending messages do not keep the fragment
	 * alive.
	 */
	static class MyHandler extends Handler{
		WeakReference<DiscoverView> reference;
		public MyHandler(DiscoverView activity) {
			reference=new WeakReference<DiscoverView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DiscoverView activity=reference.get();
			// Code -144 shows the WeChat-not-installed warning and -143 shows the share-completed
			// toast; any other code is ignored.
			switch (msg.what) {
				case -144:
					FoxToast.showWarning(activity.appContext, R.string.wechat_client_is_not_installed_correctly, Toast.LENGTH_SHORT);
					break;
				case -143:
					FoxToast.showToast( activity.appContext, R.string.share_completed, Toast.LENGTH_SHORT);
					break;
			}
			super.handleMessage(msg);
		}
	}

}
