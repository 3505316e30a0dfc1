/*
 * Builds the contact-browsing screens: a tree of nested contact groups and a flat alphabetical
 * list, both built on one base fragment. createFragmentByLevel picks the screen from bits of the
 * level value and hands it the group, the item to forward and the mode flags; the base then reads
 * its arguments for add-member and forward modes. Taps go to the shared ContactGroupModel
 * singleton, which keeps checked state across screens. The confirm or call button runs
 * createGroup, which either acts at once or sends a create or add task to the app executor. Those
 * tasks report back through MHandler, which ends the screen, opens a chat or passes results to the
 * target ContactsFragment.
 */
package cn.com.belterix.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.chat.manager.ForwardHelper;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.ShareToContactsActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewAdapter;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactGroupModel;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.contact.viewbinder.ContactItemViewBinder;
import cn.com.belterix.contact.viewbinder.ContactSectionViewBinder;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.DividerItemDecoration;
import cn.com.belterix.widget.xlistview.IXListView;

import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.BitmapManager;
import com.widget.QuickAlphabeticBar;
import com.widget.SelectorSearchView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 类描述：联系人相关界面
 */
public class ContactFragmentManager {
	/**
	 * Level values are bit masks: VIEW_FUZZY (0x11) holds the bits of both VIEW_TREE and
	 * VIEW_SIMPLE, and VIEW_CREATE_GROUP (0x1100) contains the VIEW_CALL bit (0x100).
	 */
	public static final int VIEW_TREE = 0x10;
	static final int VIEW_CALL = 0x100;
	public static final int VIEW_SIMPLE = 0x01;
	static final int VIEW_FUZZY = 0x11;
	static final int VIEW_CREATE_GROUP = 0x1100;

	/**
	 * Only the full VIEW_FUZZY pattern selects the flat list: level 0x11 or 0x111 gives
	 * FuzzyQueryContacts, while 0x10 or 0x01 alone gives TreeListFragment. Negative levels throw,
	 * and zero falls through to the tree screen. bindData runs before setFlag, so binding cannot
	 * rely on isCall or isCreateGroup.
	 */
	public static Fragment createFragmentByLevel(int level,Object data,XmppMsg extras,boolean selectAble) {
		if(level<0)
			throw new IllegalArgumentException("level less than 1");
		BaseDetailFragment fragment;
		if((level & VIEW_FUZZY) == VIEW_FUZZY) fragment = new FuzzyQueryContacts();
		else fragment = new TreeListFragment();
		fragment.bindData(data,selectAble);
		fragment.setForwardContent(extras);
		fragment.setFlag(level);
		return fragment;
	}
	
	/**
	 * Shared base for both screens. It holds the selection count, the mode flags and the argument
	 * values, runs group creation and member addition, and observes MsgObservable from onCreate
	 * until onDestroy.
	 */
	public static class BaseDetailFragment extends BaseFragment implements Observer{
		protected AppContext appContext;
		protected BitmapManager bmManager;
		protected ContactGroupModel model;
		/**
		 * Set by bindData; it decides whether taps toggle checks or open contacts.
		 */
		protected boolean selectionModeEnabled;
		protected String mTitle;
		/**
		 * Number of checked contacts shown on the confirm or call button; it is recomputed from
		 * the model after each toggle.
		 */
		protected int count;
		protected boolean isCall;
		/**
		 * isCall and isCreateGroup come only from setFlag, while isAdd and isForward come only
		 * from the arguments read in onCreate.
		 */
		protected boolean isCreateGroup;
		protected boolean isForward;
		protected boolean isAdd;
		/**
		 * Read from the arguments: "group_info_view" sets isAdd, "forward_view" sets isForward,
		 * and any other value sets neither.
		 */
		protected String viewFlag;

		/**
		 * Result codes that the two task classes send to MHandler from executor threads.
		 */
		public static final int CREATE_FOURM_SUCCESS = 0x01;
		public static final int CREATE_FOURM_ERROR = 0x02;
		public static final int ADD_MEMBERS_SUCCESS = 0x03;
		public static final int ADD_MEMBERS_ERROR = 0x04;

		/**
		 * These four come only from the arguments bundle: userId and name are the member appended
		 * to a newly created group, and forumId and groupName identify the group that receives
		 * added members.
		 */
		private long forumId;
		private String name;
		private String userId;
		private String groupName;
		private LoadingWindow mLoading;
		protected XmppMsg forwardContent;
		private FoxConfirmDialog forwardDialog;

		/**
		 * model is the shared singleton, so checked state outlives this fragment; it is cleared
		 * here by resetAllStatus after a completed action.
		 */
		public BaseDetailFragment(){
			appContext = AppContext.getInstance();
			bmManager = appContext.getBitmapManager();
			model = ContactGroupModel.INSTANCE;
		}

		/**
		 * Each flag needs every bit of its mask: flag 0x1100 sets both isCall and isCreateGroup,
		 * 0x100 sets only isCall, and 0x1000 alone sets neither.
		 */
		public void setFlag(int flag){
			isCall = (flag & VIEW_CALL) == VIEW_CALL;
			isCreateGroup = (flag & VIEW_CREATE_GROUP) == VIEW_CREATE_GROUP;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Replaces the whole refresh tag with 2; onDestroy later clears just that bit.
			appContext.getSettingManager().setRefreshTag(2);
			// Pairs with deleteObserver in onDestroy; java.util.Observable holds its observers
			// strongly, so skipping the removal would keep the fragment reachable.
			MsgObservable.getInstance().addObserver(this);

			final Bundle bundle = getArguments();
			if (bundle != null ){
				name = bundle.getString("key_name");
				userId = bundle.getString("key_uid");
				// getLong returns 0 when "ForumId" is absent.
				forumId = bundle.getLong("ForumId");
				groupName = bundle.getString("groupName");
				viewFlag = bundle.getString("ViewFlag");
				if (!TextUtils.isEmpty(viewFlag)){
					switch (viewFlag) {
						case "group_info_view" : {
							isAdd = true;
							break;
						}
						case "forward_view": {
							isForward = true;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			final int v = appContext.getSettingManager().getRefreshTag();
			// Clears only bit 2 and keeps the rest: a tag of 6 becomes 4, and a tag of 2 becomes
			// 0.
			appContext.getSettingManager().setRefreshTag(v & ~2);
			MsgObservable.getInstance().deleteObserver(this);
		}

		protected void showTitle(){}

		public void bindData(Object data,boolean selectAble){}

		/**
		 * Reaches the fragment through get(), which may return null; every message is dropped when
		 * it does or when the fragment is no longer added.
		 */
		static class MHandler extends WeakReferenceHandler<BaseDetailFragment>{

			public MHandler(BaseDetailFragment t) {
				super(t);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(get() == null|| !get().isAdded())
					return;
				switch (msg.what) {
					case CREATE_FOURM_SUCCESS: {
						if(get().mLoading != null){
							get().mLoading.dismiss();
						}
						// On success CreateGroupTask puts the new group's ForumDTO in msg.obj.
						ForumDTO forumDto = (ForumDTO) msg.obj;
						// Forward mode sends the pending forward to the new group and closes the
						// screen instead of opening the chat.
						if (get().isForward){
							ForwardHelper.INSTANCE.get().sendForwardAction(null, null, forumDto);
							get().doFinish(true);
							break;
						}
						// For create-group with a known starting user, the hosting activity is
						// finished and MsgObservable.TYPE_EXIT is broadcast before the chat view opens.
						if(get().isCreateGroup && get().userId != null){
							get().getActivity().finish();
							MsgObservable.getInstance().sendObjectResult(MsgObservable.TYPE_EXIT);
							UIUtils.toChatView(get().getActivity(), String.valueOf(forumDto.getForumId()), forumDto);
						}else{
							// Otherwise the chat opens first, and then this screen pops and,
							// outside Main, its activity finishes.
							UIUtils.toChatView(get().getActivity(), String.valueOf(forumDto.getForumId()), forumDto);
							get().doFinish(true);
						}
						break;
					}
					case CREATE_FOURM_ERROR: {
						if(get().mLoading != null){
							get().mLoading.dismiss();
						}
						ForumDTO fDto=(ForumDTO)msg.obj;
						// The task's catch path sends an empty message, so obj is null and the
						// generic failure string is shown; otherwise the server's message from the
						// DTO is used.
						FoxToast.showWarning(AppContext.getInstance(), fDto!=null ?fDto.getMsg():AppContext.getInstance().getResources().getString(R.string.create_group_fail), Toast.LENGTH_SHORT);
						break;
					}
					case ADD_MEMBERS_SUCCESS: {
						if(get().mLoading != null){
							get().mLoading.dismiss();
						}
						FragmentActivity activity = get().getActivity();
						// Pops this screen, notifies an FCallback host with null, then tells the
						// target fragment to go back; the target has to be a ContactsFragment,
						// because the cast is not checked.
						activity.getSupportFragmentManager().popBackStack();
						if (activity instanceof ContactsFragment.FCallback){
							((ContactsFragment.FCallback) activity).call(null);
						}
						ContactsFragment fragment = (ContactsFragment) get().getTargetFragment();
						fragment.doBack();
						break;
					}
					case ADD_MEMBERS_ERROR: {
						if(get().mLoading != null){
							get().mLoading.dismiss();
						}
						break;
					}
					// TYPE_REFRESH_CONTACT_CACHE is re-posted from update() with a 500 ms delay. The object's string
					// form must parse as a long, otherwise the handler throws.
					case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:{
						FragmentActivity activity = get().getActivity();
						long id = Long.valueOf(msg.obj.toString());
						Fragment f = get().getTargetFragment();
						// The pop needs an attached activity, but a ContactsFragment target still
						// receives code 5 with the parsed id when there is none.
						if(activity != null)
							activity.getSupportFragmentManager().popBackStack();
						if (f instanceof ContactsFragment){
							((ContactsFragment) f).onActivityResult(5, false, Long.valueOf(id));
						}
						break;
					}
					// What 0 calls showTitle. Both subclasses hide the header before showing a
					// SearchDialog built with an MHandler, and their showTitle makes the header
					// visible again.
					case 0:
						BaseDetailFragment fragment = get();
						fragment.showTitle();
						break;
				}
			}
		}

		public void setForwardContent(XmppMsg forwardContent) {
			this.forwardContent = forwardContent;
		}

		/**
		 * True whenever a forward payload was passed to createFragmentByLevel, independently of
		 * the "forward_view" argument that sets isForward.
		 */
		protected boolean isShowModel(){
			return forwardContent != null;
		}
		
		/**
		 * Opens SignatureActivity for the contact with uid, role and name, flagged as opened from
		 * contacts.
		 */
		protected void seeProfile(String uid,String role,String name){
			Intent intent = new Intent();;
			intent.putExtra("key_user_center_id", uid);
			intent.putExtra(SignatureActivity.ROLE, role);
			intent.putExtra(SignatureActivity.NAME, name);
			intent.putExtra(SignatureActivity.CONTACT, true);
			intent.setClass(getActivity(), SignatureActivity.class);
			startActivity(intent);
		}
		
		/**
		 * getSelectedUidsAndNames gives two comma-joined strings, ids at index 0 and names at
		 * index 1; null makes this method do nothing. In add mode the ids go to AddMemberTask.
		 * Otherwise a single id outside create-group mode is handled on the spot: call mode opens
		 * a one-to-one chat, forward mode forwards to that person, and the screen closes after the
		 * selection is reset. Two or more ids, or create-group mode, start CreateGroupTask.
		 */
		protected void createGroup(){
            String[] uidsAndNames = model.getSelectedUidsAndNames();
            if(uidsAndNames != null){
                if (isAdd){
                	// The loading window is created once and reused on later calls.
                	if(mLoading == null)
					mLoading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
                    mLoading.show();
                    // The task uses the group id and name from the arguments; without "ForumId"
                    // the id is 0.
                    appContext.getExecutor().execute(new AddMemberTask(uidsAndNames, forumId, groupName,new MHandler(this),model));
                }else{
                    String[] uid=uidsAndNames[0].split(",");
                    // Example: ids "42" in plain call mode open a chat with 42, while ids "42,57",
                    // or a single id with isCreateGroup set, go to group creation.
                    if (uid.length == 1 && !isCreateGroup) {
                        if(isCall){
                        	Intent intent = new Intent(getActivity(), FleafChatView.class);
                            intent.putExtra("key_contact_id", uidsAndNames[0]);
                            intent.putExtra("key_contact_name", uidsAndNames[1]);
                            startActivity(intent);
                        }else if(isForward){
                        	ForwardHelper.INSTANCE.get().sendForwardAction(uidsAndNames[0],uidsAndNames[1], null);
                        }
                        // Also reached when neither isCall nor isForward is set; then the
                        // selection is only reset and the screen closed.
                        model.resetAllStatus();
                        doFinish(true);
                    }else{
                        if(mLoading == null)
                        mLoading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
                        mLoading.show();
                        // The starting user from the arguments is added unless already selected:
                        // ids "5,7" with userId "9" become "5,7,9", while userId "7" leaves them
                        // as they are. Names get the same append so both lists stay aligned.
                        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(name)) {
                            boolean repeat = false;
                            for (String uidStr : uid) {
                                if (uidStr.equals(userId)) {
                                    repeat = true;
                                    break;
                                }
                            }
                            if (!repeat) {
                                uidsAndNames[0] += "," + userId;
                                uidsAndNames[1] += "," + name;
                            }
                        }
                        // Runs off the UI thread; the outcome comes back as a message to a new
                        // MHandler for this fragment.
                        appContext.getExecutor().execute(new CreateGroupTask(new MHandler(this),uidsAndNames,model));
                    }
                }
            }
		}
		
		/**
		 * Server call plus local bookkeeping for a new group chat; ary holds the comma-joined ids
		 * and names from createGroup.
		 */
		private static class CreateGroupTask implements Runnable {
			Handler handler;
			String[] ary;
			ContactGroupModel model;
			CreateGroupTask(Handler handler,String[] uidsAndNames,ContactGroupModel model){
				this.handler=handler;
				this.ary = uidsAndNames;
				this.model = model;
			}
			@Override
			public void run() {
				try {
					String memberId=ary[0];
					AppContext appContext=AppContext.getInstance();
					ContactApi service=new ContactApiImpl();
					// The host's own id is passed separately from the member list.
					ForumDTO forum=service.createGroupChat(appContext.getHost().getId(),memberId);
					Message msg=new Message();
					if(forum!=null&&forum.isSuccess()){
						msg.what=CREATE_FOURM_SUCCESS;
						// Only a successful result clears the shared selection and adds the forum
						// to the cached group list, when that list exists.
						model.resetAllStatus();
						List<ForumDTO> list = GroupInfoModel.sInstance.get().getGroupInfos();
						if (list != null) {
							list.add(forum);
						}
						//创建群组成功，写入应用消息
						XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
						// A system message naming the members is written to the local chat store,
						// giving the new group an opening entry.
						String uuid = StringUtils.getUUID();
						ChatUtils builder = new ChatUtils();
						XmppMsg xMsg = new XmppMsg(uuid,builder.getAccountName(),
								forum.getId()+"",forum.getName() ,
								builder.getGroupFriendId(),
								appContext.getString(R.string.format_create_forum,ary[1]),
								new Date(),1,
								0,3,0);
						xMsg.setSys(1);
						dbEngine.insertInnerMessage(xMsg);
					}else msg.what=CREATE_FOURM_ERROR;
					// The total counts the host once: ids "5,7" without the host give 3, and a
					// list that already names the host gives its own length. When forum is null
					// this call throws, and the catch sends a bare CREATE_FOURM_ERROR.
					if(memberId.contains(appContext.getHost().getId()))
						forum.setTotal(memberId.split(",").length);
					else
						forum.setTotal(memberId.split(",").length+1);
					// The DTO is attached for failures too, so the handler can show the server's
					// message.
					msg.obj=forum;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(CREATE_FOURM_ERROR);
				} 
			}
		}
		
		/**
		 * Adds the selected ids to an existing group on the server. On success it writes a
		 * GROUP_MEN_ADD system entry with the added names and the server's dateline locally, then
		 * sends the success code; any failure or exception sends ADD_MEMBERS_ERROR.
		 */
		static class AddMemberTask implements Runnable{
			String[] ary;
			long forumId;
			String groupName;
			Handler handler;
			ContactGroupModel model;
			AddMemberTask(String[] ary,long forumId,String groupName,Handler handler,ContactGroupModel model){
				this.ary=ary;
				this.forumId = forumId;
				this.groupName = groupName;
				this.handler=handler;
				this.model = model;
			}
			@Override
			public void run() {
				String uids=ary[0];
				try {
					AppContext appContext =AppContext.getInstance();
					ContactApi service=new ContactApiImpl();
					AddGroupMemResult res=service.forumMemberOperate(appContext.getHost().getId(), forumId,uids,false,false);
					if(res.isSuccess()){
						String addNames = ary[1];
						XmppDbTool.getInstance(appContext).groupOperateMembers(
								forumId + "", groupName,
								appContext.getString(R.string.sys_group_mem_add, addNames), SysType.GROUP_MEN_ADD, res.getDateline());
						handler.sendEmptyMessage(BaseDetailFragment.ADD_MEMBERS_SUCCESS);
					}else handler.sendEmptyMessage(BaseDetailFragment.ADD_MEMBERS_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(BaseDetailFragment.ADD_MEMBERS_ERROR);
				}
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key closes the screen without finishing the host activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				doFinish(false);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * finishA controls whether a standalone host activity is also closed. Main is
		 * never finished from here. When selection mode is on, the selection goes back to the
		 * target ContactsFragment instead.
		 */
		protected void doFinish(boolean finishA){
			if (getActivity() != null){
				Activity activity = getActivity();
				if (activity instanceof ShareToContactsActivity){
					ShareToContactsActivity stca = (ShareToContactsActivity) activity;
					// The cast relies on the subclass getSelectItem returning an ArrayList of
					// User; the base version returns null, which the cast passes through.
					stca.setChooseResult((ArrayList<User>) getSelectItem());
					stca.finish();
				}else{
					// In selection mode the checked list goes to a ContactsFragment target with
					// code 1 and finishA.
					getActivity().getSupportFragmentManager().popBackStack();
					if (selectionModeEnabled){
						Fragment f = getTargetFragment();
						if (f != null && f instanceof ContactsFragment){
							((ContactsFragment) f).onActivityResult(1, finishA, getSelectItem());
						}
					}else{
						if (finishA && !(getActivity() instanceof Main))
							getActivity().finish();
					}
				}
			}
		}
		
		/**
		 * The base returns null; both subclasses return the model's checked list.
		 */
		public Object getSelectItem(){
			return null;
		}

		/**
		 * Only TYPE_REFRESH_CONTACT_CACHE is handled. The same Message object is re-sent through a new handler
		 * after 500 ms so that the back stack pops after the callback has run.
		 */
		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof Message){
				Message msg = (Message) data;
				switch (msg.what) {
					case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
						// doCallback runs right away; the base version does nothing, and neither
						// TreeListFragment nor FuzzyQueryContacts overrides it.
						doCallback(msg.obj);
						new MHandler(this).sendMessageDelayed(msg, 500);
						break;
				}
			}
		}
		
		protected void doCallback(Object obj){};
		
		/**
		 * Asks for confirmation before forwarding to one person, showing their avatar and name.
		 * Callers check isShowModel first, since the positive button reads forwardContent.
		 */
		protected void showForwardDialog(final String userName,final String uid) {
            forwardDialog = new FoxConfirmDialog(getActivity(),
                    getResources().getString(R.string.dialog_forward_title_info),null);
            forwardDialog.hideContentTextView();
            forwardDialog.setHasIconLayoutVisbile();

            ImageView iconImageView = forwardDialog.getIconImageView();
            TextView iconDescription = forwardDialog.getIconDescription();

			// The avatar URL is built from the configured base URL and the uid.
			bmManager.displayAvatarImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),uid), iconImageView);
            iconDescription.setText(userName);
            forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A stored message (id above 0) is forwarded through ChatModel and the friend
					// account is broadcast; otherwise a chat opens with the local file path under
					// "key_url".
					if (forwardContent.getId()>0) {
						ChatUtils b=new ChatUtils();
						String fid=b.buildFriendAccount(uid);
						new ChatModel(getActivity()).sendForwardMsg(forwardContent, fid,userName, null,null);
						MsgObservable.getInstance().sendObjectResult(fid);
						FoxToast.showToast(appContext, R.string.chat_operate_transmit_success, Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent(getActivity(), FleafChatView.class);
						Bundle extras = new Bundle();
						intent.putExtras(extras);
						intent.putExtra("key_contact_id", uid);
						intent.putExtra("key_contact_name", userName);
						intent.putExtra("key_url", forwardContent.getLocalPath());
						startActivity(intent);
					}
					// Both branches close the screen and, outside Main, its activity.
					doFinish(true);
				}
			}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only hides the dialog; the cancel listener below drops the reference.
					forwardDialog.hide();
				}
			}).setPositiveButtonText(R.string.sys_delete_now)
			.setNegativeButtonText(R.string.sys_delete_cancel);
            forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (forwardDialog != null) {
						forwardDialog = null;
					}
				}
			});
			forwardDialog.show();
		}
	}
	
	/**
	 * Shows a ContactGroup as a RecyclerView tree: its users, then its subgroups with their own
	 * contents nested below. In selection or call mode taps toggle checks in the shared model;
	 * otherwise they open a profile, a chat or the forward dialog.
	 */
	public static class TreeListFragment extends BaseDetailFragment implements View.OnClickListener {
		
		@Bind(R.id.header_back)
		View backV;
		
		@Bind(R.id.header_title)
		TextView mTitleTv;

		private ContactSearcherHelper searchHelper;

		private TreeViewAdapter adapter;
		
		@Bind(R.id.header_operate)
		TextView operTv;

		@Bind(R.id.tv_back)
		TextView backTv;
		@Bind(R.id.search)
		View search;
		@Bind(R.id.switcher)
		ViewSwitcher switcher;
		@Bind(R.id.search_box)
		SelectorSearchView searchView;
		
		@Bind(R.id.header)
		View header;
		
		@Bind(R.id.call)
		TextView callText;

		@Bind(R.id.recyclerView)
		RecyclerView rv;
		
		private ContactGroup group;
		private SearchDialog mDialog;
		private MHandler mHandler;
		/**
		 * Top-level nodes for the adapter; deeper nodes hang off these instead of being listed
		 * here.
		 */
		private List<TreeNode> list = new ArrayList<>();


		/**
		 * Selection mode, unless in call mode without forward, uses the header confirm button
		 * labelled with the count (count 3 formats format_confirm with 3). Plain call mode uses
		 * the bottom call button, hidden at zero. With count zero the confirm text is blanked
		 * while its click listener stays attached.
		 */
		private void updateToolbar(){
			if(selectionModeEnabled && (!isCall || isForward)){
				backTv.setVisibility(View.VISIBLE);
				if(count > 0){
					operTv.setVisibility(View.VISIBLE);
					operTv.setOnClickListener(this);
					operTv.setText(AppContext.getInstance().getString(R.string.format_confirm, count));
				}else {
					operTv.setText("");
					operTv.setOnClickListener(this);
				}
			} else if (isCall){
				if(count>0){
					callText.setOnClickListener(this);
					callText.setText(AppContext.getInstance().getString(R.string.start_chatting, count));
					callText.setVisibility(View.VISIBLE);
				}else{
					callText.setVisibility(View.GONE);
					callText.setOnClickListener(null);
				}
			}
		}

		@Override
		protected void showTitle() {
			// Restores the header that was hidden before the search dialog opened.
			header.setVisibility(View.VISIBLE);
		}

		@Override
		public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.tree_list_fragment,container,false);
			// Without a group from bindData the layout is returned unpopulated.
			if (group != null){
				// initHeader runs before the tree is built; the search helper it creates needs
				// only the group id.
				initHeader(view);
				buildTreeNode(group);
				// In a leaf group every top-level node is a user, and each one gets root height 1.
				if (group.isLeaf()){
					int index = 1;
					for (TreeNode node : list){
						node.setRootHeight(index);
					}
				}
				rv.setLayoutManager(new LinearLayoutManager(getContext()));
				// Both view binders receive selectionModeEnabled when created, so bindData has to
				// set the mode before this runs.
				adapter = new TreeViewAdapter(list, Arrays.asList(new ContactSectionViewBinder(selectionModeEnabled, TreeListFragment.this), new ContactItemViewBinder(selectionModeEnabled)));
				rv.addItemDecoration(new DividerItemDecoration(getContext(), 1));
				adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
					@Override
					public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
						// Only user leaves react, and the listener returns false on every path.
						if (node.isLeaf() && node.getContent() instanceof User){
							// Forward mode comes before every other flag; forwarding to yourself
							// only shows a tip.
							if (isShowModel()){
								User user = (User) node.getContent();
								String uid = String.valueOf(user.getUserId());
								if (!appContext.getHost().getId().equals(uid)){
									showForwardDialog(user.getName(), uid);
								}else{
									FoxToast.showToast(appContext, R.string.forward_self_enable_tips, Toast.LENGTH_SHORT);
								}
							}else if (!selectionModeEnabled && !isCall && !isShowModel()) {
								User user = (User) node.getContent();
								String uid = String.valueOf(user.getUserId());
								String role = user.getRole();
								String name = user.getName();
								// Example: a user whose id string is "10" opens the chat view
								// directly, and any other numeric id opens the profile.
								if (Integer.parseInt("10") == Long.valueOf(uid)) {
									Intent intent = new Intent(getActivity(), FleafChatView.class);
									intent.putExtra("key_contact_id", uid);
									intent.putExtra("key_contact_name", name);
									startActivity(intent);
								} else {
									seeProfile(uid, role, name);
								}
							}else if((selectionModeEnabled || isCall) && !isShowModel()){
								User user = (User) node.getContent();
								// Toggles through the shared model, then redraws, recounts from
								// the model and refreshes search results when a helper exists.
								model.doCheckByUserId(user.getUserId() , !user.isChecked());
								adapter.notifyDataSetChanged();
								count = model.getCheckedCount(user);
								updateToolbar();
								if (searchHelper != null) searchHelper.refresh();
							}
						}
						return false;
					}

					@Override
					public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {

					}
				});
				rv.setAdapter(adapter);
			}
			return view;
		}

		/**
		 * Recursive step: adds users as children of parentNode, then each subgroup as a child with
		 * its contents below it. In selection or call mode, users not yet marked has get a weak
		 * link to their node, and the host's own entry is marked has.
		 */
		private void buildTreeNode(ContactGroup group, TreeNode parentNode){
			if (!CollectionUtils.isEmpty(group.getList())){
				List<User> users = group.getList();
				for (User user: users) {
					TreeNode child = new TreeNode(user);
					if (!user.isHas() && (selectionModeEnabled || isCall)){
						String uid = String.valueOf(user.getUserId());
						if (appContext.getHost().getId().equals(uid)) user.setHas(true);
						user.setObject(new WeakReference<TreeNode>(child));
					}
					parentNode.addChild(child);
				}
			}
			if (!group.isLeaf()){
				for (ContactGroup g : group.getChilds()){
					TreeNode child = new TreeNode(g);
					parentNode.addChild(child);
					buildTreeNode(g, child);
				}
			}
		}

		/**
		 * The top level differs from the recursive version: every user gets the weak node link
		 * whatever the mode, and there is no host check.
		 */
		private void buildTreeNode(ContactGroup group){
			if (!CollectionUtils.isEmpty(group.getList())){
				List<User> users = group.getList();
				for (User user: users) {
					TreeNode child = new TreeNode(user);
					user.setObject(new WeakReference<TreeNode>(child));
					list.add(child);
				}
			}
			if (!group.isLeaf()){
				for (ContactGroup g : group.getChilds()){
					TreeNode child = new TreeNode(g);
					list.add(child);
					buildTreeNode(g, child);
				}
			}
		}

		/**
		 * Selection mode swaps in the SelectorSearchView fed by ContactSearcherHelper; otherwise
		 * the keyword field only opens a SearchDialog.
		 */
		private void initHeader(View view) {
			mTitleTv.setText(mTitle);
			backV.setOnClickListener(this);
			backTv.setOnClickListener(this);
			updateToolbar();
            if (selectionModeEnabled) {
				switcher.showNext();
				searchView.setMainView(rv);
				searchHelper = new ContactSearcherHelper(getActivity(), searchView ,group.getId(), new ContactSearcherHelper.OnItemClickListener() {
					@Override
					public boolean onItemClick(User user) {
						boolean handled = false;
						// Search hits that are already marked has, or that are the host, return
						// false without changing the selection.
						if (!user.isHas() && !appContext.getHost().getId().equals(String.valueOf(user.getUserId()))){
							model.doCheckByUserId(user.getUserId(), !user.isChecked());
							adapter.notifyDataSetChanged();
							count = model.getCheckedCount(user);
							updateToolbar();
							searchHelper.refresh();
							handled = true;
						}
						return handled;
					}
				});
            }else{
				EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
				// Made non-focusable so a tap reaches the click listener instead of starting text
				// entry.
				etSearch.setFocusable(false);
				etSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog and its MHandler are built on the first tap and reused
						// afterwards.
						if (mDialog == null) {
							mHandler = new MHandler(TreeListFragment.this);
							mDialog = new SearchDialog(getActivity(), mHandler, viewFlag) {

								private List<ContactItem> sources;
								@Override
								public List<ContactItem> getSources() {
									// The cache list is fetched on the first call and kept for
									// later calls.
									if (sources==null) sources = ContactCacheManager.INSTANCE.get().getCache(group.getId());
									return sources;
								}

							};
							mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {

								@Override
								public boolean onItemClickListener(AdapterView<?> parent,ContactItem mContactItem) {
									boolean handled = false;
									User user = mContactItem.getUser();
									if (isShowModel()) {
										handled = true;
										String uid = String.valueOf(user.getUserId());
										if (!appContext.getHost().getId().equals(uid)) {
											showForwardDialog(user.getName(), uid);
										}else{
											FoxToast.showToast(appContext, R.string.forward_self_enable_tips, Toast.LENGTH_SHORT);
										}
									} else {
										String uid = String.valueOf(user.getUserId());
										// Outside forward mode only a tap on the host's own entry
										// is handled, opening the host's signature page; other
										// picks return false.
										if (appContext.getHost().getId().equals(uid)) {
											handled = true;
											UIhelper.toSinature(getActivity(), uid, appContext.getHostRole(),
													appContext.getHost().getName());
										}

									}
									return handled;
								}
							});
						}
						// Hidden while the dialog is shown.
						header.setVisibility(View.GONE);
						mDialog.show();
					}
				});
			}
		}
		
		/**
		 * Non-group data leaves group null, so onCreateView builds nothing; count starts from
		 * whatever the shared model already has checked.
		 */
		public void bindData(Object data,boolean selectAble){
			if (data instanceof ContactGroup){
				group = (ContactGroup) data;
				mTitle = group.getName();
				count = model.getCheckedArray().size();
			}
			selectionModeEnabled = selectAble;
		}
		
		public Object getSelectItem(){
			return model.getCheckedArray();
		}

		@Override
		public void onClick(View v) {
			// Checkbox taps carry their ContactGroup in the tag and toggle the whole group; this
			// path uses searchHelper, which is created only in selection mode.
			if (v instanceof CheckBox){
				ContactGroup group = (ContactGroup) v.getTag();
				model.doCheckByUserId(group,!group.isChecked());
				count = model.getCheckedCount(group);
				updateToolbar();
				adapter.notifyDataSetChanged();
				searchHelper.refresh();
			} else if (getActivity() instanceof ShareToContactsActivity || (v != callText && v != operTv)) {
				// In a ShareToContactsActivity every click that is not a checkbox, confirm
				// included, closes with the current selection; elsewhere only the call and confirm
				// buttons create a group.
				doFinish(false);
			} else {
				createGroup();
			}
		}
		
		/**
		 * Recursively sets the group and all its subgroups, skipping users marked has so they keep
		 * their state.
		 */
		private void setChecked(ContactGroup group,boolean isChecked) {
			group.setChecked(isChecked);
			if (!CollectionUtils.isEmpty(group.getList())){
				for (User user : group.getList()) {
					if (!user.isHas()){
						user.setChecked(isChecked);
					}
				}
			}
			if (!group.isLeaf()){
				for (ContactGroup g : group.getChilds()) {
					setChecked(g, isChecked);
				}
			}
		}
	}
	
	/**
	 * Flat alphabetical list of one group's users, with a letter bar and a floating letter card.
	 * bindData has to run before onCreateView, because the adapter and letter index are built from
	 * mData there.
	 */
	public static class FuzzyQueryContacts extends BaseDetailFragment implements View.OnClickListener{
		
		@Bind(R.id.view_group_fast_scroller)
		QuickAlphabeticBar quickBar;

		@Bind(R.id.view_group_letter_card)
		TextView cardWindow;

		@Bind(R.id.listview)
		IXListView mListView;
		
		@Bind(R.id.header_back)
		View back;
		
		@Bind(R.id.header_title)
		TextView titleTv;

		@Bind(R.id.header_operate)
		TextView operTv;

		@Bind(R.id.tv_back)
		TextView backTv;

		@Bind(R.id.search)
		View search;

		@Bind(R.id.switcher)
		ViewSwitcher switcher;

		@Bind(R.id.search_box)
		SelectorSearchView searchView;

		@Bind(R.id.call)
		TextView callText;

		@Bind(R.id.header)
		View header;
		
		private boolean isLetterCardShowLetter;
		private boolean isLetterCardVisible;
		
		private FuzzyQueryAdapter mAdapter;
		
		private List<User> mData;

		private ContactGroup group;
		
		SearchDialog mDialog;
		
		private MHandler mHandler;
		private ContactSearcherHelper searchHelper;
		
		@Override
		public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fuzzy_query_contacts, container,false);
			// Runs first because it creates mAdapter, which the selection search listener later
			// notifies.
			initListView();
			if (selectionModeEnabled) {
				initSelectSearch();
			}else{
				initSearchDialog(view);
			}
			back.setOnClickListener(this);
			backTv.setOnClickListener(this);
			// A null mTitle leaves the layout's own title text in place.
			if(mTitle != null) titleTv.setText(mTitle);
			updateToolbar();
			return view;
		}

        private void initSelectSearch() {
            switcher.showNext();
            searchView.setMainView(mListView);
            // group is read directly here, so this screen needs the ContactGroup from bindData.
            searchHelper = new ContactSearcherHelper(getActivity(), searchView ,group.getId(), new ContactSearcherHelper.OnItemClickListener() {
                @Override
                public boolean onItemClick(User user) {
                    boolean handled = false;
                    if (!user.isHas() && !appContext.getHost().getId().equals(String.valueOf(user
                            .getUserId()))){
                        model.doCheckByUserId(user.getUserId(), !user.isChecked());
                        mAdapter.notifyDataSetChanged();
                        count = model.getCheckedCount(user);
                        updateToolbar();
                        searchHelper.refresh();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

		@Override
        protected void showTitle() {
            // The base showTitle does nothing, so this only shows the header again.
            super.showTitle();
            header.setVisibility(View.VISIBLE);
        }
		
		private void initSearchDialog(View view){
			EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mDialog == null) {
						mHandler = new MHandler(FuzzyQueryContacts.this);
						mDialog = new SearchDialog(getActivity(), mHandler) {

							private List<ContactItem> sources;

							@Override
							public List<ContactItem> getSources() {
								// While sources is null, each call returns the cache list for the
								// group's id.
								return sources == null ? ContactCacheManager.INSTANCE.get().getCache(group.getId()) : sources;
							}

						};
						mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
							
							@Override
							public boolean onItemClickListener(AdapterView<?> parent,ContactItem mContactItem) {
								boolean handled = false;
								// Only forward mode handles a pick here, and other picks return
								// false; unlike the tree screen, the host's own entry is not
								// filtered out.
								if(isShowModel()){
									handled = true;
									showForwardDialog(mContactItem.getUser().getName(),String.valueOf(mContactItem.getUser().getUserId()));
								}
								return handled;
							}
						});
					}
					header.setVisibility(View.GONE);
					mDialog.show();
				}
			});
		}
		
		/**
		 * Sets up the letter bar, the scroll-driven letter card and item taps.
		 */
		private void initListView(){
			mAdapter=new FuzzyQueryAdapter();
			quickBar.setListView(mListView);
			quickBar.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
				
				@Override
				public void onLetterReleased(String letter) {
					// isLetterCardShowLetter is true while a finger is on the letter bar; while it
					// is set, scroll events leave the card alone.
					isLetterCardShowLetter = false;
					cardWindow.setVisibility(View.GONE);
				}
				
				@Override
				public void onLetterPressed(String letter) {
					isLetterCardShowLetter = true;
					if(StringUtils.isEmpty(letter)){
						// An empty letter falls back to the first user's sort letters, which needs
						// mData to be non-empty.
						letter = mData.get(0).getSortLetters();
					}
					cardWindow.setText(letter);
					cardWindow.setVisibility(View.VISIBLE);
				}
			});
			
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					if(!isLetterCardShowLetter){
						cardWindow.setVisibility(View.GONE);
						// The card is armed only during a fling and disarmed by any other scroll
						// state.
						isLetterCardVisible = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(!isLetterCardShowLetter){
						if(isLetterCardVisible && !CollectionUtils.isEmpty(mData)){
							// Example: while flinging with Bob at the first visible position, the
							// card shows "B"; the name's first character is used here, not the
							// sort letter.
							cardWindow.setText(mData.get(firstVisibleItem).getName().substring(0, 1));
							cardWindow.setVisibility(View.VISIBLE);
						}else if(!isLetterCardVisible){
							// INVISIBLE keeps the card's layout space, unlike the GONE used
							// elsewhere.
							cardWindow.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (selectionModeEnabled) {
						// Selection mode reads the user from the row's helper tag, so header rows
						// do not shift the index; searchHelper exists in this mode.
						BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
						User user = (User) helper.getAssociatedObject();
						model.doCheckByUserId(user.getUserId(), !user.isChecked());
						mAdapter.notifyDataSetChanged();
						count = model.getCheckedCount(user);
						updateToolbar();
						searchHelper.refresh();
                    } else{
						// Outside selection mode the position is reduced by the list's header
						// count to index mData.
						User user = mData.get(position - mListView.getHeaderViewsCount());
						String uid = String.valueOf(user.getUserId());
						String role = user.getRole();
						String name = user.getName();
						if (isShowModel()){
							showForwardDialog(name,uid);
							return;
						}
						if(getActivity() != null){
							// As in the tree screen, an id of 10 opens the chat view, and other
							// ids open the profile.
							if (Integer.parseInt("10") == Long.valueOf(uid)) {
								Intent intent = new Intent(getActivity(), FleafChatView.class);
								intent.putExtra("key_contact_id", uid);
								intent.putExtra("key_contact_name", name);
								startActivity(intent);
							} else {
								seeProfile(uid, role, name);
							}
						}
					}
				}
			});
		}

		@Override
		public void bindData(Object data,boolean selectAble) {
			// data has to be a ContactGroup with a non-null user list; both this cast and
			// mData.size() in the adapter depend on it.
			group = (ContactGroup) data;
			mData = group.getList();
			mTitle = group.getName();
			selectionModeEnabled = selectAble;
			count = model.getCheckedArray().size();
		}

		@Override
		public Object getSelectItem() {
			return model.getCheckedArray();
		}

		@Override
		public void onClick(View v) {
			// The call and confirm buttons create a group; any other click, such as back, closes
			// without finishing the activity.
			if (v==callText || v == operTv) 
				createGroup();
			else doFinish(false);
		}
		
		class FuzzyQueryAdapter extends QuickAdapter<User>{
			/**
			 * Maps each first sort letter to the index of its first user. Example: sort letters
			 * "An", "Ax", "Bo" give {A=0, B=2}. mData has to be grouped by first letter for the
			 * jumps and section titles to line up.
			 */
			HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
			FuzzyQueryAdapter() {
				super(getActivity(),R.layout.item_address_book_group,mData);
				for (int i = 0; i < mData.size(); i++) {
					String indexer = mData.get(i).getSortLetters().substring(0,1);
					if (!alphaIndexer.containsKey(indexer)) {
						alphaIndexer.put(indexer, i);
					}
				}
				// The index is handed to the letter bar at construction, so it reflects mData as
				// it was then.
				quickBar.setAlphaIndexer(alphaIndexer);
			}
			@Override
			protected void convert(BaseAdapterHelper helper, final User item) {
				helper.setText(R.id.item_address_book_group_item_name, item.getName());
				String uid = String.valueOf(item.getUserId());
				CheckBox cb = helper.getView(R.id.cb_user_selected);
				if (selectionModeEnabled || isCall) {
					cb.setVisibility(View.VISIBLE);
					// The listener is cleared before setChecked, so restoring state on a recycled
					// row does not fire the previous item's listener.
					cb.setOnCheckedChangeListener(null);
					cb.setChecked(item.isChecked());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checkbox changes write straight to the user and recount from the
                            // model.
                            item.setChecked(isChecked);
                            count = model.getCheckedCount(item);
                            updateToolbar();
                        }
                    });
                }
				// Users marked has show a disabled checkbox in every mode.
				if(item.isHas()){
					cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
					cb.setEnabled(false);
				}else{
					cb.setBackgroundResource(R.drawable.forum_members_selected);
					cb.setEnabled(true);
				}
				
				ImageView face = helper.getView(R.id.item_address_book_group_item_photo);
				// Avatars load as round images from the base URL plus the user's id.
				bmManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),uid), face,-1);
				
				int position=helper.getPosition();
				TextView tvTitle=helper.getView(R.id.item_address_book_group_title);
				// A section title appears only when the first sort letter differs from the row
				// above: rows "An", "Ax", "Bo" show titles at positions 0 and 2 only.
				if(position>=1){
					if(mData.get(position).getSortLetters().substring(0, 1).equals(mData.get(position - 1).getSortLetters().substring(0,1))){
						tvTitle.setVisibility(View.GONE);
					}else{
						tvTitle.setVisibility(View.VISIBLE);
						tvTitle.setText(mData.get(position).getSortLetters().substring(0,1));
					}
				}else{
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(mData.get(position).getSortLetters().substring(0,1));
				}
			}
		}

		/**
		 * Same as the tree screen's toolbar, except that a zero count also removes the confirm
		 * button's listener.
		 */
		private void updateToolbar(){
			if(selectionModeEnabled && (!isCall || isForward)){
				backTv.setVisibility(View.VISIBLE);
				if(count > 0){
					operTv.setVisibility(View.VISIBLE);
					operTv.setOnClickListener(this);
					operTv.setText(AppContext.getInstance().getString(R.string.format_confirm, count));
				}else {
					operTv.setText("");
					operTv.setOnClickListener(null);
				}
			} else if (isCall){
				if(count > 0){
					callText.setOnClickListener(this);
					callText.setText(AppContext.getInstance().getString(R.string.start_chatting, count));
					callText.setVisibility(View.VISIBLE);
				}else{
					callText.setVisibility(View.GONE);
					callText.setOnClickListener(null);
				}
			}
		}
	}
}
