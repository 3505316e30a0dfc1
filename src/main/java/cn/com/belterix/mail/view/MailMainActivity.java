package cn.com.belterix.mail.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.popupwindow.EmailFilterWindow;
import cn.com.belterix.mail.utils.MailFilterHelper;
import cn.com.belterix.mail.view.fragment.MailDraftListFragment;
import cn.com.belterix.mail.view.fragment.MailGarbageListFragment;
import cn.com.belterix.mail.view.fragment.MailGroupboxListFragment;
import cn.com.belterix.mail.view.fragment.MailInboxListFragment;
import cn.com.belterix.mail.view.fragment.MailListFragment;
import cn.com.belterix.mail.view.fragment.MailSendboxListFragment;
import cn.com.belterix.mail.view.fragment.MailStarListFragment;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件主界面
 */
public class MailMainActivity extends BaseActivity {

	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.header_title)
	TextView tvTitle;
	@Bind(R.id.header_operate)
	TextView tvOperate;
	@Bind(R.id.toolbar)
	View toolbar;
	@Bind(R.id.filterText)
	TextView filterText;

	private MailApi api = new MailApiImpl();

	public static final String FLAG_INBOX = "inbox";
	public static final String FLAG_SENDBOX = "sendbox";
	public static final String FLAG_DRAFTBOX = "draftbox";
	public static final String FLAG_GARBAGEBOX = "garbage";
	public static final String FLAG_ALL = "all";
	public static final String FLAG_STARBOX = "star";
	public static final String FLAG_GROUPBOX = "groupbox";

	private int inboxUnread = 0;
	private int groupboxUnread = 0;
	private int draftboxCount=0;


	private MailFilterHelper searchHelper = new MailFilterHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isDistrict = bundle.getBoolean("isDistrict",false);
		}
		initViews();
		requestFolderUnread();
		fragment = (MailListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment == null) {
			fragment = new MailInboxListFragment();
			showFragment(fragment);
		}
	}

	private MailListFragment fragment;

	@OnClick(R.id.header_back)
	public void goBack() {
		finish();
	}

	@OnClick(R.id.write)
	public void showSendMail() {
		Intent intent = new Intent(this, MailSendActivity.class);
		intent.putExtra("isDistrict",isDistrict);
		startActivity(intent);
	}

	private void showFragment(MailListFragment f) {
		f.setHelper(searchHelper);
		stepDecorView();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, f).commit();
	}

	/**
	 * 设置列表界面的标题
	 */
	private void stepDecorView() {
		fragment.setTitleTv(tvTitle);
		isEditing = false;
		tvOperate.setText(R.string.edit_hint);
		toolbar.setVisibility(View.VISIBLE);
	}

	private EmailFilterWindow window;

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			MailListFragment f = getFragment(v.getId());
			if (!f.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
				fragment = f;
				showFragment(fragment);
			}
		}
	};

	/**
	 * 获取邮箱列表界面
	 * @param id 被点击的邮箱视图id
     */
	private MailListFragment getFragment(int id) {
		MailListFragment f = null;
		switch (id) {
			case R.id.layout_groupbox:
				f = new MailGroupboxListFragment();
				break;
			case R.id.layout_star:
				f=new MailStarListFragment();
				break;
			case R.id.layout_sendbox:
				f = new MailSendboxListFragment();
				break;
			case R.id.layout_draftbox:
				f=new MailDraftListFragment();
				break;
			case R.id.layout_garbagebox:
				f=new MailGarbageListFragment();
				break;
			default:
				f = new MailInboxListFragment();
				break;
		}
		return f;
	}

	private boolean isEditing;

	@OnClick(R.id.header_operate)
	public void setEditing() {
		isEditing = !isEditing;
		boolean show = fragment.setEditing(tvOperate, isEditing);
		if (show) {
			toolbar.setVisibility(isEditing ? View.GONE : View.VISIBLE);
		}
	}

	private void initViews() {
		tvOperate.setText(R.string.edit_hint);
		tvOperate.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.mail_main_title);
		Drawable d = getResources().getDrawable(R.drawable.action_expand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		tvTitle.setCompoundDrawables(null, null, d, null);
		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				showMenu();
			}
		});
	}

	/**
	 * 点击标题 显示邮箱列表
	 */
	private void showMenu() {
		if (window == null) {
			window = new EmailFilterWindow(this, tvTitle, itemClickListener);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					window.setWindowAlpha(1.0f);
					tvTitle.setSelected(false);
				}
			});
		}
		window.stepCount(inboxUnread, groupboxUnread,draftboxCount);
		window.stepSelect(fragment.getMailType(null));
		window.show();
	}

	private BaseTask<String, List<FolderUnread>> loadUnreadTask;

	private void requestFolderUnread() {
		cancelTask();
		loadUnreadTask = new BaseTask<String, List<FolderUnread>>() {
			@Override
			protected List<FolderUnread> doInBackground(String... paras) {
				try {
					return api.getMailFolderUnreadNum();
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress(new HttpConnectException(e));
					return null;
				}
			}
		};
		loadUnreadTask.setTaskListener(new BaseTask.TaskListener<List<FolderUnread>>() {
			@Override
			public void onSuccess(List<FolderUnread> result) {
				if (result != null && result.size() > 0) {
					for (FolderUnread dto : result) {
						if (FLAG_INBOX.equals(dto.getFolder())) {
							inboxUnread = dto.getUnread();
						}
						else if (FLAG_DRAFTBOX.equals(dto.getFolder())){
							draftboxCount=dto.getTotal();
						}
						else if (FLAG_GROUPBOX.equals(dto.getFolder())) {
							groupboxUnread = dto.getUnread();
						}
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
			}
		});
		loadUnreadTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
	}

	public void reduceUnreadCount(String tagType,int count) {
		if (!TextUtils.isEmpty(tagType)) {
			switch (tagType) {
				case MailMainActivity.FLAG_INBOX:
					inboxUnread -= count;
					break;
				case MailMainActivity.FLAG_GROUPBOX:
					groupboxUnread -= count;
					break;
				case MailMainActivity.FLAG_DRAFTBOX:
					draftboxCount -= count;
					break;
			}
		}
	}


	private void cancelTask() {
		if (loadUnreadTask != null && loadUnreadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadUnreadTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		cancelTask();
		if(listDialog!=null){
			listDialog.dismiss();
		}
		super.onDestroy();
	}

	private boolean  isDistrict;

	public boolean isDistrict(){
		return this.isDistrict;
	}

	/////////Filter condition dialog
	private FoxListViewDialog listDialog;
	private TagItem previousItem;
	@OnClick(R.id.filter)
	public void showFilterDialog() {
		if(null==listDialog) {
			List<TagItem> itemList = new ArrayList<>(3);
			TagItem tagAll = new TagItem(String.valueOf(EmailFilter.ALL.filterResId), getString(EmailFilter.ALL.nameResId));
			TagItem tag0 = new TagItem(String.valueOf(EmailFilter.NOT_READ.filterResId), getString(EmailFilter.NOT_READ.nameResId));
			TagItem tag1 = new TagItem(String.valueOf(EmailFilter.URGENT.filterResId), getString(EmailFilter.URGENT.nameResId));
			TagItem tag2 = new TagItem(String.valueOf(EmailFilter.ATTACHMENT.filterResId), getString(EmailFilter.ATTACHMENT.nameResId));
			tagAll.setSelected(true);
			previousItem = tagAll;
			itemList.add(tagAll);
			itemList.add(tag0);
			itemList.add(tag1);
			itemList.add(tag2);
			ListDialogAdapter adapter = new ListDialogAdapter(itemList, false, this, true);
			listDialog = new FoxListViewDialog(this, R.string.select_filter_condition, adapter);
			listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (previousItem != null) {
						previousItem.setSelected(false);
					}
					previousItem = (TagItem) parent.getAdapter().getItem(position);
					previousItem.setSelected(true);
					listDialog.notifyDataSetChanged();
					int resId = Integer.parseInt(previousItem.getId());
					requestMailList(resId);
					if(resId>0) {
						filterText.setText(resId);
					}else{
						filterText.setText("");
					}
					listDialog.hide();
				}
			});
		}
		listDialog.show(false);
	}

	private void requestMailList(int id) {
		EmailFilter filter = EmailFilter.getRawType(id);
		if (filter != null) {
			MailFilterHelper.RequestBuilder builder = new MailFilterHelper.RequestBuilder();
			switch (filter) {
				case NOT_READ:
					builder.setUnread(true);
					break;
				case ATTACHMENT:
					builder.setAttachment(true);
					break;
				case URGENT:
					builder.setUrgent(true);
					break;
			}
			searchHelper.injection(builder, filter);
			fragment.startRefresh();
		}
	}

	////////Mail list is filtered according to the type
	public enum EmailFilter {
		ALL(R.string.all,-1),
		NOT_READ(R.string.rb_unread_info,R.string.filter_not_read),
		ATTACHMENT(R.string.attachment,R.string.filter_attachment),
		URGENT(R.string.urgent,R.string.filter_urgent);

		EmailFilter(int nameResId,int filterResId){
			this.nameResId=nameResId;
			this.filterResId=filterResId;
		}

		int nameResId;
		int filterResId;

		static EmailFilter getRawType(int custom){
			for (EmailFilter type : EmailFilter.values()) {
				if (type.filterResId == custom) {
					return type;
				}
			}
			return null;
		}

	}
}
