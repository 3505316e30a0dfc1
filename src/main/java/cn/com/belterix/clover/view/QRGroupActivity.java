/*
 * Screen reached from a scanned group code: it loads the group's name and member count, then lets
 * the user join and opens the group chat. Network work runs off the main thread, group info on the
 * app executor and the join on a new Thread. Results come back as Messages to MyHandler, which is
 * the only part that touches the views. onCreate must set mHandler and groupQRModel before
 * requestDatas runs or the button is clicked, because both background tasks read them. The group
 * name cached when the info loads is reused to build the chat's ForumDTO after joining.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

/**
 * 扫描二维码跳转到班级群组界面
 */
public class QRGroupActivity extends FoxIocActivity {
	AppContext appContext;
	private HeaderView mHeaderView;
	private String name;

	@ViewInject(id = R.id.icon)
	private ImageView icon;
	@ViewInject(id = R.id.number)
	private TextView tvNumber;
	@ViewInject(id = R.id.name)
	private TextView tvName;
	@ViewInject(id = R.id.add)
	private Button btAdd;
	@ViewInject(id = R.id.loading)
	ImageView loading;
	@ViewInject(id = R.anim.circle)
	private Animation animLoading;
	@Inject
	private TweetService tweetService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_group_activity);
		appContext = AppContext.getInstance();
		// Created on the main thread, so handleMessage runs there; it must exist before the
		// background tasks below post to it.
		mHandler = new MyHandler();
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.group_code_add);
		// The scanned code arrives as a serialized GroupQRModel that carries the group id and the
		// sharer's uid.
		groupQRModel = (GroupQRModel) getIntent().getSerializableExtra("groupCode");
		requestDatas(groupQRModel.getId(),groupQRModel.getUid());
		loading.startAnimation(animLoading);
		btAdd.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The join thread starts first; the handler enables the button again once any
				// reply arrives.
				addGroup();
				btAdd.setEnabled(false);
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(animLoading);
			}
		});
	}

	private void addGroup() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					// Joins with the current user's id, the group id and the sharer's uid; the
					// JSON reply is parsed into SuccessMessageModel and posted as ADD_SUCCESS,
					// while any exception, parse errors included, posts NETWORK_ERROR instead.
					String result = tweetService.addGroupById(
							QRGroupActivity.this,
							appContext.getHost().getId(),
							groupQRModel.getId(),
							groupQRModel.getUid());
					SuccessMessageModel model = gson.fromJson(result,
							SuccessMessageModel.class);
					Message message = mHandler.obtainMessage();
					message.what = ADD_SUCCESS;
					message.obj = model;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = NETWORK_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void requestDatas( String id,String shareUid) {
		appContext.getExecutor().execute(
				new RequestDatasTask(id,shareUid));
	}
	
	/**
	 * Message codes shared by both background tasks and MyHandler; each value must stay distinct.
	 */
	private final int VIEW_DATAS_SUCCESS = 0x0001;// 群组信息加载成功
	private final int VIEW_LOAD_FAIL = -1;// 数据获取失败
	private final int NETWORK_ERROR = 0;// 网络异常
	private final int ADD_SUCCESS = 0x0002;
	MyHandler mHandler;
	private GroupQRModel groupQRModel;
	

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its code, first enables the add button again and stops the
			// spinner.
			btAdd.setEnabled(true);
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case ADD_SUCCESS:
				SuccessMessageModel smModel = (SuccessMessageModel) msg.obj;
				if (smModel.isSuccess()) {
					FoxToast.showToast(QRGroupActivity.this,
							R.string.join_succes,100);
					ForumDTO forumDTO = new ForumDTO();
					// The group id string is parsed to a long, and the field id 3L is the same one
					// passed when loading the group info.
					forumDTO.setId(Long.valueOf(groupQRModel.getId()));
					forumDTO.setFieldId(3L);
					// name is the group name saved in the VIEW_DATAS_SUCCESS branch, which is also
					// the branch that makes the add button visible.
					forumDTO.setName(name);
					UIUtils.toChatView(QRGroupActivity.this,groupQRModel.getId(),forumDTO);
					finish();
				} else {
					FoxToast.showWarning(QRGroupActivity.this, smModel.getMsg(),100);
				}
				break;
			case VIEW_LOAD_FAIL:
				FoxToast.showToast(
						QRGroupActivity.this,
						getResources().getString(R.string.no_data_msg),
						100);
				break;
			case VIEW_DATAS_SUCCESS:
				btAdd.setVisibility(View.VISIBLE);
				ForumMemberDTO data = (ForumMemberDTO) msg.obj;
				tvName.setText(data.getName());
				// Shows the member count with the member string appended directly, with no
				// separator.
				tvNumber.setText(data.getTotal() + getString(R.string.member));
				name = data.getName();
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(
						QRGroupActivity.this,
						getResources().getString(R.string.ex_network_error),
						100);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Loads group info for the sharer and the group id. It posts VIEW_DATAS_SUCCESS with the
	 * ForumMemberDTO, VIEW_LOAD_FAIL when null comes back, or NETWORK_ERROR on an HttpException; a
	 * TweetException is only printed and posts no message.
	 */
	private class RequestDatasTask implements Runnable {

		/** 分组id */
		String id;

		String shareUid;// 分享者id

		public RequestDatasTask( String id,String shareUid) {
			this.id = id;
			this.shareUid = shareUid;
		}

		@Override
		public void run() {
			try {
				ForumMemberDTO forumDTO = tweetService.loadForumInfo(shareUid,Long.valueOf(id),
						3L, QRGroupActivity.this,appContext.getHost().getId());
				if (forumDTO != null) {
					Message message = new Message();
					message.obj = forumDTO;
					message.what = VIEW_DATAS_SUCCESS;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
				}
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	}
}
