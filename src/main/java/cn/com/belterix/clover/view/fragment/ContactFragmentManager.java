/*
 * Builds the fragments that list the users of a ContactGroup, where the user can open a profile,
 * forward a pending message to one contact, or pick several users. createFragmentByLevel picks a
 * flat list or a tree view, then binds the group data and the message to forward before the
 * fragment is shown. BaseDetailFragment holds the shared lifecycle: it raises bit 2 of the refresh
 * tag and observes MsgObservable while alive, and doFinish pops the back stack and hands the
 * picked users to a ContactsFragment target. Both list classes keep the number of checked users in
 * count and show it on the back label.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.holder.ContactGroupViewHolder;
import cn.com.belterix.clover.holder.GroupItemViewHolder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Decides which fragment instance is created for the given level:
 * level 0 creates a SimpleListFragment, any higher level a TreeListFragment.
 */

public class ContactFragmentManager 
{
	/**
	 * @param type
	 * @param data
	 * @description To get the implementation of the appropriate fragments by type
	 * */
	public static Fragment createFragmentByLevel(int type, Object data, XmppMsg msgArg, boolean selectionModeEnabledArg)
	{
		// Only negative values are rejected; 0 is accepted and gives the flat list.
		if(type < 0)
			throw new IllegalArgumentException("level less than 1");
		
		BaseDetailFragment fragment;
		if(type == 0) {
			fragment = new SimpleListFragment();
		} else {
			fragment = new TreeListFragment();
		}
		// Binding runs before any view exists, so onCreateView can read group, mTitle,
		// selectionModeEnabled and count from the fields set here.
		fragment.bindData(data, selectionModeEnabledArg);
        // A null msgArg leaves forward mode off, because isShowModel only tests this field for
        // null.
        fragment.setForwardContent(msgArg);
		return fragment;
	}
	
	/**
	 * 
	 * @description to deal with some public logic
	 * */
	public static class BaseDetailFragment extends FoxIocFragment implements Exector, Observer
	{
		protected AppContext appContext = AppContext.getInstance();
		protected BitmapManager bmManager = appContext.getBitmapManager();
		
		protected boolean selectionModeEnabled; // multiple selection Model
		protected String mTitle;
		/**
		 * Number of users checked so far; the back label shows it, and it is left empty when the
		 * count is zero.
		 */
		protected int count;
        protected XmppMsg forwardContent;

        /**
         * Rebuilt on each showForwardDialog call and set to null when the dialog is cancelled.
         */
        FoxConfirmDialog forwardDialog;

		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This assigns the whole tag, so other bits are lost, while onDestroy clears only bit
			// 2; a tag of 1 becomes 2 here and then 0 on destroy, not 1.
			appContext.getSettingManager().setRefreshTag(2);
			// Paired with deleteObserver in onDestroy, so messages reach this fragment only
			// between create and destroy.
			MsgObservable.getInstance().addObserver(this);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onDestroy() {
			super.onDestroy();
			int tag = appContext.getSettingManager().getRefreshTag();
			// Clears only bit 2 and keeps the others; for example, 6 & ~2 gives 4.
			appContext.getSettingManager().setRefreshTag(tag & ~2);
			MsgObservable.getInstance().deleteObserver(this);
		}

		/**
		 * Does nothing in the base class; both list fragments override it to show the header
		 * again, and MHandler calls it when it handles a message whose what is 0.
		 */
		protected void showTitle() {
			
		}
		
		/**
		 * Opens SignatureActivity for the given user, with the contact flag set to true.
		 */
		protected void seeProfile(String uid, String role, String name) {
			Intent intent = new Intent();
			intent.putExtra("key_user_center_id", uid);
			intent.putExtra(SignatureActivity.ROLE, role);
			intent.putExtra(SignatureActivity.NAME, name);
			intent.putExtra(SignatureActivity.CONTACT, true);
			intent.setClass(getActivity(), SignatureActivity.class);
			startActivity(intent);
		}

        public void setForwardContent(XmppMsg msg) {
            this.forwardContent = msg;
        }

        /**
         * True when a message to forward was supplied; item clicks then offer the forward dialog
         * instead of the profile.
         */
        protected boolean isShowModel(){
            return forwardContent !=null;
        }

		/**
		 * Does nothing once the fragment is detached. In selection mode the picked users go to a
		 * ContactsFragment target with request code 1. In forward mode the host activity is also
		 * closed.
		 */
		protected void doFinish() {
			if(getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
				if(selectionModeEnabled) {
					Fragment target = getTargetFragment();
					if (target != null && selectionModeEnabled && target instanceof ContactsFragment) {
						((ContactsFragment)target).onActivityResult(1, Activity.RESULT_OK, getSelectItem());
					}
				}
                if(isShowModel()){
                    getActivity().finish();
                }
			}
		}

        /**
         * Shows the contact's avatar and name in a confirm dialog. Confirming opens the chat
         * screen in forward mode with the serialized message. Declining only hides the dialog.
         */
        protected void showForwardDialog(final String userName,final String uid){
            forwardDialog = new FoxConfirmDialog(getActivity(), getResources().getString(R.string.dialog_forward_title_info),null);
            forwardDialog.hideContentTextView();
            forwardDialog.setHasIconLayoutVisbile();

            ImageView iconImageView = forwardDialog.getIconImageView();
            TextView iconDescription = forwardDialog.getIconDescription();
            bmManager.displayAvatarImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), iconImageView);
            iconDescription.setText(userName);

            forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), FleafChatView.class);
                    Bundle b = new Bundle();
                    b.putString("ViewFlag", "forward_view");
                    b.putSerializable("ForwardContent", forwardContent);
                    intent.putExtras(b);
                    intent.putExtra("key_contact_id", uid);
                    intent.putExtra("key_contact_name", userName);
                    startActivity(intent);
                    // Runs after starting the chat, so in forward mode the picker's activity
                    // finishes and the chat screen takes its place.
                    doFinish();
                }
            }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    forwardDialog.hide();
                }
            }).setPositiveButtonText(R.string.sys_delete_now)
                    .setNegativeButtonText(R.string.sys_delete_cancel);

            forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Drops the reference after a cancel; the next showForwardDialog builds a new
                    // dialog anyway.
                    if (forwardDialog != null) {
                        forwardDialog = null;
                    }
                }
            });

            forwardDialog.show();
        }

		/**
		 * Empty in the base class; each list fragment casts data to a ContactGroup.
		 */
		@Override
		public void bindData(Object data, boolean selectionModeEnabledArg) {}

		@Override
		public Object getSelectItem() {
			// The base class has no selection; doFinish passes along whatever the subclass
			// returns.
			return null;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent e) {
			// Back is routed through doFinish, so the selection still reaches the target;
			// returning true consumes the key.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				doFinish();
				return true;
			}
			return super.onKeyDown(keyCode, e);
		}

		@Override
		public void update(Observable observable, Object data) {
			// Only android Message payloads are handled; any other notification data is ignored.
			if(data instanceof Message) {
				Message msg = (Message)data;
				switch (msg.what) {
				// For TYPE_REFRESH_CONTACT_CACHE a new handler re-posts the same message after
				// 500 ms, and the handler delivers it to the target fragment.
				case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
					new MHandler(this).sendMessageDelayed(msg, 500);
					break;
				}
			}
		}
		
		/**
		 * Resolves its fragment through get() and dispatches on msg.what.
		 */
		static class MHandler extends WeakReferenceHandler<BaseDetailFragment> {

			public MHandler(BaseDetailFragment t) {
				super(t);
			}
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
					// The activity is taken before the result is delivered, so the back-stack pop
					// below uses the same activity reference.
					FragmentActivity a = get().getActivity();
					// msg.obj is read as a decimal user id through toString; a text of "42" gives
					// 42, and a text that is not a number throws NumberFormatException.
					long userId = Long.valueOf(msg.obj.toString());
					
					// The target gets request code 5 with the user id, and then this fragment is
					// popped.
					Fragment target = get().getTargetFragment();
					if(target instanceof ContactsFragment)
						((ContactsFragment)target).onActivityResult(5, Activity.RESULT_OK, userId);
					if(a != null)
						a.getSupportFragmentManager().popBackStack();
					break;
				// Sent through the handler that the search dialog receives; it shows the header
				// again after the search hid it.
				case 0:
					get().showTitle();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The contract used by the factory, which calls bindData, and by doFinish, which reads
	 * getSelectItem.
	 */
	public interface Exector
	{
		/**
		 * Bind the data display
		 * 
		 * @param data
		 */
		void bindData(Object data, boolean selectionModeEnabledArg);
		
		/**
		 * Get data check state
		 * 
		 * @return
		 */
		Object getSelectItem();
	}
	
	/**
	 * The tree structure is not displayed
	 * 
	 * @class SimpleListFragment
	 */
	public static class SimpleListFragment extends BaseDetailFragment implements View.OnClickListener
	{
		/**
		 * These fields carry ViewInject ids from contacts_fragment and are used right after
		 * inflate in onCreateView.
		 */
		@ViewInject(id=R.id.header_back)
		private View back;
		@ViewInject(id=R.id.listview)
		private IXListView mListView;
		@ViewInject(id=R.id.search)
		private View search;
		@ViewInject(id=R.id.header_title)
		private TextView titleTv;
        @ViewInject(id=R.id.tv_back)
        TextView backTv;
        @ViewInject(id=R.id.header)
        View header;
		/**
		 * Built on the first tap on the search field and reused on later taps.
		 */
		SearchDialog mDialog;
        MHandler mHandler;

		/**
		 * This is the same list reference that group.getList() returned, so changes to the checked
		 * flags are seen through the group too.
		 */
		List<User> mData;
		QuickAdapter<User> mAdapter;
		ContactGroup group;
		
		@Override
		protected void showTitle() {
			// Shows the header that the search field hid before opening the dialog.
			header.setVisibility(View.VISIBLE);
		}
		
		@Override
		public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View v = inflater.inflate(R.layout.contacts_fragment, null);

			// The adapter is set up before the header wiring, and both rely on the injected views.
			initListView();
            initSearchDialog(v);

			back.setOnClickListener(this);
			if(mTitle != null)
				titleTv.setText(mTitle);
			// The back label is used only in selection mode; a count of 3 shows format_back with
			// 3, and a count of 0 shows empty text.
			if(selectionModeEnabled){
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(this);
                backTv.setText(count>0?appContext.getString(R.string.format_back,count):"");
			}

			return v;
		}

        private void initSearchDialog(View view){
            search.setVisibility(View.VISIBLE);
            EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
            // Without focus a tap does not open the keyboard and only runs the click listener
            // below, which opens the search dialog.
            etSearch.setFocusable(false);
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDialog == null) {
                        mHandler = new MHandler(SimpleListFragment.this);
                        mDialog = new SearchDialog(getActivity(), mHandler) {
                            List<ContactItem> sources;

                            @Override
                            public List<ContactItem> getSources() {
                                // The sources are built once on the first call and then reused. If
                                // the group has no users, sources stays null and the next call
                                // tries again.
                                if(sources == null) {
                                    fillSources(group);
                                }
                                return sources;
                            }

                            // Only the group's direct users are listed here; child groups are not
                            // visited, unlike in the tree version.
                            private void fillSources(ContactGroup group) {
                                if(!CollectionUtils.isEmpty(group.getList())) {
                                    for(User user : group.getList()) {
                                        fillSources(user);
                                    }
                                }
                            }

                            private void fillSources(User user) {
                                // Created on the first user, so an empty group leaves sources
                                // null.
                                if(sources == null) sources = new ArrayList<>();
                                ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), null);
                                sources.add(contactItem);
                                contactItem.setUser(user);
                            }
                        };
                        mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {

                            @Override
                            public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                                boolean preInterrupt = false;
                                // Returns true only in selection mode, after the chosen user has
                                // been checked; otherwise it returns false.
                                if(selectionModeEnabled) {
                                    preInterrupt = true;
                                    item.getUser().setChecked(true);
                                    // Refreshes the rows so the checkbox shows the new flag, then
                                    // raises the count on the back label.
                                    mAdapter.notifyDataSetChanged();
                                    backTv.setText(appContext.getString(R.string.format_back, ++count));
                                }
                                return preInterrupt ;
                            }
                        });
                    }
                    // Hidden while the dialog is open; MHandler's what-0 case calls showTitle to
                    // show it again.
                    header.setVisibility(View.GONE);
                    mDialog.show();
                }
            });
        }
		
		private void initListView() {
			// Backed by mData, so the list shows the group's users in their stored order.
			mAdapter = new QuickAdapter<User>(appContext, R.layout.item_conversation_contact_child, mData) {
				@Override
				protected void convert(BaseAdapterHelper helper, final User item) {
					
					helper.setText(R.id.view_item_contact_child_tv, item.getName());
					final String uid = String.valueOf(item.getUserId());
					CheckBox cb = helper.getView(R.id.cb_user_selected);
					// Checkbox listeners are wired only in selection mode; otherwise the row keeps
					// whatever the view already had.
					if(selectionModeEnabled){
						// "10" is the id of the special chat contact, which can't be selected
						if(item.getUserId() == Integer.parseInt("10")){
							cb.setVisibility(View.GONE);
							// The listener is also removed when the checkbox is hidden, so a
							// reused row cannot report changes for the user it showed before.
							cb.setOnCheckedChangeListener(null);
						}else{
							cb.setVisibility(View.VISIBLE);
							// The listener is cleared before setChecked. Otherwise restoring a
							// reused row's state would fire the old item's listener and change
							// count.
							cb.setOnCheckedChangeListener(null);
							cb.setChecked(item.isChecked());
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									item.setChecked(isChecked);
									// Each real toggle moves count by one; for example, count 2
									// plus one check gives 3 and the label shows format_back with
									// 3.
									if(isChecked)count++;
									else count--;
									if(count > 0) 
										backTv.setText(appContext.getString(R.string.format_back,count));
									else backTv.setText("");
								}
							});
							
						}
					}
					
					// A user with isHas set gets the enabled-checker drawable and a disabled box,
					// whatever the mode; the row-click handler below also skips such users.
					if(item.isHas()){
						cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
						cb.setEnabled(false);
					}else{
						cb.setBackgroundResource(R.drawable.forum_members_selected);
						cb.setEnabled(true);
					}
					
					ImageView face = helper.getView(R.id.view_item_contact_child_icon);
					bmManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), face, -1);
				}
			};
			
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if(selectionModeEnabled) {
						// Each row's tag holds its BaseAdapterHelper, from which the row's User is
						// read.
						BaseAdapterHelper helper = (BaseAdapterHelper)view.getTag();
						User user = (User)helper.getAssociatedObject();
						if(!user.isHas()) {
							CheckBox cb = helper.getView(R.id.cb_user_selected);
							// The user is not changed directly here. Flipping the checkbox fires
							// the listener above, so the checked flag and count are updated in one
							// place.
							cb.setChecked(!cb.isChecked());
						}
					}else{
						// Click positions are one ahead of mData indices; position 1 maps to mData
						// index 0.
						User item = mData.get(position-1);
						String uid = String.valueOf(item.getUserId());
						String role = item.getRole();
						String name = item.getName();

                        // Forward mode takes priority: the click asks for confirmation and shows
                        // no profile.
                        if(isShowModel()){
                            showForwardDialog(name,uid);
                        }else{
                            if(getActivity() != null) {
                                // The special id 10 opens the chat screen directly; every other
                                // user opens their profile.
                                if(Integer.parseInt("10") == Long.valueOf(uid)) {
                                    Intent intent = new Intent(getActivity(), FleafChatView.class);
                                    intent.putExtra("key_contact_id", uid);
                                    intent.putExtra("key_contact_name", name);
                                    startActivity(intent);
                                }else
                                    seeProfile(uid, role, name);
                            }
                        }
					}
				}
			});
		}
		
		@Override
		public void bindData(Object data, boolean selectionModeEnabledArg) {
			// The data must be a ContactGroup; any other type throws ClassCastException.
			this.group = (ContactGroup)data;
			this.mData = group.getList();
			this.mTitle = group.getName();
			this.selectionModeEnabled = selectionModeEnabledArg;
            // The count starts from the group's existing checked users, so a list opened again
            // shows the earlier selection count.
            this.count = group.getCheckedCount();
		}

		@Override
		public Object getSelectItem() {
			// Returns a new list of the checked users in list order; it is empty when none are
			// checked.
			List<User> selecteds = new ArrayList<>();
			for(User user:mData)
				if(user.isChecked())
					selecteds.add(user);
			return selecteds;
		}

		@Override
		public void onClick(View v) {
			doFinish();
		}
	}
	
	/**
	 * Data is set to have a tree structure
	 * 
	 * @class TreeListFragment
	 */
	public static class TreeListFragment extends BaseDetailFragment implements Exector, CompoundButton.OnCheckedChangeListener, View.OnClickListener
	{
		@ViewInject(id=R.id.header_back)
		private View backV;
		@ViewInject(id=R.id.header_title)
		private TextView mTitleTv;
		@ViewInject(id=R.id.search)
		private View search;
        @ViewInject(id=R.id.tv_back)
        TextView backTv;
        @ViewInject(id=R.id.header)
        View header;
        SearchDialog mDialog;
        MHandler mHandler;

		/**
		 * Only built when a group was bound; the view holders and search code reach nodes through
		 * the tree itself.
		 */
		private AndroidTreeView tView;
		/**
		 * A synthetic root above the bound group's nodes; the upward walks in this class stop when
		 * they reach it.
		 */
		TreeNode root;
		
		/**
		 * Stays null when bindData got something other than a ContactGroup; onCreateView then
		 * returns the bare layout with no tree or header wiring.
		 */
		ContactGroup group;

		@Override
		protected void showTitle() {
			header.setVisibility(View.VISIBLE);
		}

		@Override
		public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View view = inflater.inflate(R.layout.tree_list_fragment, null);
			ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);
			
			if(group != null) {

				initHeader(view);
				root = TreeNode.root();
				// The node tree must be complete before AndroidTreeView is built on top of root.
				buildTreeNode(root, group);
				
				tView = new AndroidTreeView(getActivity(), root) {
					// skips users already contained in the list
					@Override
					protected <E> boolean filter(List<E> l, E e) {
						// Users are matched by userId; any other element type goes straight to the
						// default filter.
						if(e instanceof User) {
							for(User user : (List<User>)l) {
								if(user.getUserId() == ((User)e).getUserId())
									return false;
							}
						}
						return super.filter(l, e);
					}
				};
				tView.setDefaultAnimation(false);
		        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		        tView.setSelectionModeEnabled(selectionModeEnabled);
		        ScrollView srollView = (ScrollView) tView.getView();
		        // The tree's ScrollView spans the screen width and wraps its content height.
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		        srollView.setLayoutParams(params);
		        containerView.addView(srollView);

		        tView.setDefaultNodeClickListener(nodeClickListener);
				
				if (savedInstanceState != null) {
		            // A non-empty string stored under tState replaces the default tree state.
		            String state = savedInstanceState.getString("tState");
		            if (!TextUtils.isEmpty(state)) {
		                tView.restoreState(state);
		            }
		        }
			}
			
			return view;
		}
		
		/**
		 * Only User nodes react. Forward mode shows the forward dialog even in selection mode;
		 * plain mode opens the profile; selection mode toggles the node's view holder. Group nodes
		 * are ignored here.
		 */
		private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
			
			@Override
			public void onClick(TreeNode node, Object value) {
	            if(isShowModel() && value instanceof User) {
                    User user = (User)value;
                    showForwardDialog(user.getName(), String.valueOf(user.getUserId()));
	            }else if(!selectionModeEnabled && !isShowModel() && value instanceof User) {
	            	User item = (User)value;
					String uid = String.valueOf(item.getUserId());
					String role = item.getRole();
					String name = item.getName();
					
					seeProfile(uid, role, name);
	            }else if(selectionModeEnabled && !isShowModel() && value instanceof User) {
	            	node.getViewHolder().toggle(!node.isSelected());
	            }
			}
		};

		/**
		 * Adds the group's users as leaf nodes first, then each child group as a node, and
		 * recurses into it. A group A with users u1 and u2 and a child group B holding u3 gives
		 * root u1, u2, B, with u3 under B.
		 */
		private void buildTreeNode(TreeNode parent, ContactGroup group) {
			
			if(!CollectionUtils.isEmpty(group.getList())) {
				List<User> users = group.getList();
				for(User user : users) {
					TreeNode node = new TreeNode(user).setViewHolder(
							new GroupItemViewHolder(getActivity()).setOnCheckedChangeListener(this));
					// Links the user to its node, so a search hit can later find and select that
					// node.
					user.setNodeRef(node);
					// Saved selection flags are copied to nodes only in selection mode.
					if(selectionModeEnabled) node.setSelected(user.isChecked());
					parent.addChild(node);
				}
			}
			
			if(!group.isLeaf()) {
				for(ContactGroup groupItem : group.getChilds()) {
					TreeNode node = new TreeNode(groupItem).setViewHolder(
							new ContactGroupViewHolder(getActivity()).setOnCheckedChangeListener(this));
					if(selectionModeEnabled) node.setSelected(groupItem.isChecked());
					parent.addChild(node);
					buildTreeNode(node, groupItem);
				}
			}
		}
		
		private void initHeader(View view) {
			// mTitle is null when no ContactGroup was bound.
			mTitleTv.setText(mTitle);
			backV.setOnClickListener(this);
			if(selectionModeEnabled){
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(this);
                // Same back-label rule as the flat list: format_back with the count, or empty text
                // at zero.
                backTv.setText(count>0?appContext.getString(R.string.format_back,count):"");
			}
            search.setVisibility(View.VISIBLE);
            EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
            etSearch.setFocusable(false);
            etSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDialog == null) {
                        mHandler = new MHandler(TreeListFragment.this);
                        mDialog = new SearchDialog(getActivity(), mHandler) {
                            List<ContactItem> sources;

                            @Override
                            public List<ContactItem> getSources() {
                                if(sources == null) {
                                    fillSources(group);
                                }
                                return sources;
                            }

                            private void fillSources(ContactGroup group) {
                                if(!CollectionUtils.isEmpty(group.getList())) {
                                    for(User user : group.getList()) {
                                        fillSources(user);
                                    }
                                }
                                // Unlike the flat list, child groups are searched recursively, so
                                // a user in two groups gives two search items.
                                if(!group.isLeaf()) {
                                    for(ContactGroup item : group.getChilds()) {
                                        fillSources(item);
                                    }
                                }
                            }

                            private void fillSources(User user) {
                                if(sources == null) sources = new ArrayList<>();
                                ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), null);
                                sources.add(contactItem);
                                contactItem.setUser(user);
                            }
                        };
                        mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {

                            @Override
                            public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                                boolean preInterrupt = false;
                                // In selection mode the picked user is selected in the tree and
                                // true is returned; users with no node or an already selected node
                                // are left as they are.
                                if(selectionModeEnabled) {
                                    preInterrupt = true;
                                    TreeNode node = item.getUser().getTreeNode();
                                    if(node != null && !node.isSelected()) {//aim at TreeList selecting
                                        // Walks from the user's node up to, but not including,
                                        // root, and selects every node on the way.
                                        while(node != null && node != root) {
                                            // When toggle(true) returns false, the selection flag
                                            // is set on the node here. When it returns true, the
                                            // flag is left to the holder and only the group's
                                            // count label is refreshed.
                                            if(!node.getViewHolder().toggle(true)) {
                                                node.setSelected(true);
                                                if(node.getValue() instanceof User) {
                                                    User user = (User)node.getValue();
                                                    user.setChecked(true);
                                                }
                                                node = node.getParent();
                                            }else {
                                                if(node.getValue() instanceof User) {
                                                    User user = (User)node.getValue();
                                                    user.setChecked(true);
                                                }
                                                // Both counts stay 0 for user nodes. A group of 5
                                                // with 2 checked shows format_page_index with 2 and
                                                // 5.
                                                int cCount = 0; int nCount = 0;
                                                if(node.getValue() instanceof ContactGroup) {
                                                    ContactGroup group =(ContactGroup)node.getValue();
                                                    cCount = group.getCheckCount(true);
                                                    nCount = group.getCount();
                                                }
                                                TextView title = (TextView)node.getViewHolder().getView().findViewById(R.id.view_item_contact_group_nums);
                                                // The label id is looked up on every node's view, so
                                                // views without it are skipped.
                                                if(title != null){
                                                    title.setText(appContext.getString(R.string.format_page_index, cCount, nCount));
                                                }
                                                node = node.getParent();
                                            }
                                        }
                                        // Raised once per picked user, not once for each ancestor
                                        // that was marked.
                                        count++;
                                        backTv.setText(appContext.getString(R.string.format_back, count));
                                    }
                                }
                                return preInterrupt ;
                            }
                        });
                    }
                    header.setVisibility(View.GONE);
                    mDialog.show();
                }
            });
		}

		@Override
		public void bindData(Object data, boolean selectionModeEnabledArg) {
			// Any other data type leaves group, title and count unchanged; the selection flag is
			// set in every case.
			if(data instanceof ContactGroup) {
				this.group = (ContactGroup)data;
				this.mTitle = group.getName();
                this.count = group.getCheckedCount();
			}
            
			this.selectionModeEnabled = selectionModeEnabledArg;
		}

		@Override
		public Object getSelectItem() {
			// Reads the selected User values straight from the tree instead of a stored list.
			return tView.getSelectedValues(User.class);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox's tag holds its TreeNode. The walk moves to the parent before each
			// update, so only ancestors below root are refreshed; a user at the top level updates
			// only the count.
			TreeNode node = (TreeNode) buttonView.getTag();
			while(node.getParent() != null && node.getParent() != root) {
				node = node.getParent();
				int cCount = 0; int nCount = 0;
				if(node.getValue() instanceof ContactGroup) {
					ContactGroup group =(ContactGroup)node.getValue();
					// The check count is recomputed for every ancestor on each change, so nested
					// groups see the new state at once.
					cCount = group.forceRefreshCheckCount();
					nCount = group.getCount();
				}
				TextView title = (TextView)node.getViewHolder().getView().findViewById(R.id.view_item_contact_group_nums);
				CheckBox cb = (CheckBox) node.getViewHolder().getView().findViewById(R.id.cb_all_selected);
                // A group whose users are all checked gets its checked flag, selected flag and
                // select-all box set; otherwise all three are cleared.
                if(cCount == nCount){
                	// The checked flag is set on the group held by the ancestor node being visited.
                	if(node.getValue() instanceof ContactGroup) ((ContactGroup)node.getValue()).setChecked(true);
                	node.setSelected(true);
                	cb.setChecked(true);
                }else{
                	if(node.getValue() instanceof ContactGroup) ((ContactGroup)node.getValue()).setChecked(false);
                	node.setSelected(false);
                	cb.setChecked(false);
                }
                // With 2 of 4 checked the label shows format_page_index with 2 and 4; with none
                // checked it shows just "4".
                if(cCount > 0){
                	title.setText(appContext.getString(R.string.format_page_index, cCount, nCount)); 
                }else{
                	title.setText(String.valueOf(nCount));
                }
			}
            // Here count is recomputed from the tree, not stepped by one, so it matches the nodes
            // that are actually selected.
            count = tView.getSelectedValues(User.class).size();
            if(count > 0){
			    backTv.setText(appContext.getString(R.string.format_back,count));
            }else{
                backTv.setText("");
            }
		}

		@Override
		public void onClick(View v) {
			// Both the header back view and the back label end here, and the selection is reported
			// through doFinish.
			doFinish();
		}
	}
}
