/*
 * Shows a district's schools as a tree and lets the user pick a leaf, either by tapping it or
 * through a search dialog. The pick goes to a listener before the fragment pops itself off the
 * back stack. onCreateView inflates once and calls loadSchoolList, which takes the tree from the
 * cache listener or fetches it in a background task and caches it. onLoadDataSuccess then builds
 * TreeNode rows, wires the adapter and reveals the search bar. The dialog flattens leaves into
 * ContactItems on first use, and a weak handler re-shows the search bar.
 */
package cn.com.belterix.platcontacts.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewAdapter;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.platcontacts.ChildNodeViewBinder;
import cn.com.belterix.platcontacts.ParentNodeViewBinder;
import cn.com.belterix.platcontacts.PlatGroupAndTeacherGetter;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.widget.DividerItemDecoration;

import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistrictSchoolListFragment extends BaseFragment {

	@Bind(R.id.header_back)
	View viewBack;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.search)
	View search;
	@Bind(R.id.et_search_keyword)
	EditText etSearch;
	@Bind(R.id.recyclerView)
	RecyclerView rv;

	/**
	 * Inflated root view kept across view recreations, so setup and loading run only on the first
	 * creation.
	 */
	private View mView;
	private SearchDialog mDialog;
	private MHandler mHandler;

	private PlatGroupAndTeacherGetter api = new PlatGroupAndTeacherGetter();
	/**
	 * Current fetch task, kept so it can be cancelled before a new fetch and in onDestroy.
	 */
	private BaseTask<String, TreeNodeDTO> loadSchoolListTask;

	/**
	 * Root of the loaded tree; its children become the top-level rows, not the root itself.
	 */
	private TreeNodeDTO schoolList;
	/**
	 * Top-level rows handed to the adapter; buildTreeNode only appends to this list.
	 */
	private List<TreeNode> nodeList = new ArrayList<>();

	private PlatContactsSelectFragment.CacheListener cacheListener;
	/**
	 * Key under which the fetched tree is stored in, and looked up from, cacheListener.
	 */
	private final String CACHE_KEY = "district_school_list";
	private SelectSchoolListener selectSchoolListener;

	public void setCacheListener(PlatContactsSelectFragment.CacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	public void setSelectSchoolListener(SelectSchoolListener selectSchoolListener) {
		this.selectSchoolListener = selectSchoolListener;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// First creation only: inflate, hide the search bar until data arrives, then start
		// loading.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_district_school_list, container);
			search.setVisibility(View.GONE);
			initViews();
			loadSchoolList();
		} else {
			// On later calls the cached view is detached from its old parent, by clearing that
			// parent's children, so it can be returned again.
			if (mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeAllViews();
			}
		}
		return mView;
	}

	private void initViews() {
		titleTv.setText(R.string.select_district_school);
	}

	@OnClick(R.id.header_back)
	public void goBack() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Null items are ignored; otherwise the listener, if set, is told first and then the fragment
	 * pops itself off the back stack.
	 */
	private void onSelectedSchool(TreeNodeDTO item) {
		if (item != null) {
			if (selectSchoolListener != null) {
				selectSchoolListener.onSelectSchool(item);
			}
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private void cancelLoadSchoolTask() {
		// Only a task that is still running is cancelled; cancel(true) allows its worker thread to
		// be interrupted.
		if(loadSchoolListTask != null && loadSchoolListTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadSchoolListTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		cancelLoadSchoolTask();
		super.onDestroy();
	}

	private void loadSchoolList() {
		// A cache hit skips the network: the cached tree is shown and no loading window or task is
		// created.
		if(cacheListener != null) {
			TreeNodeDTO list = cacheListener.getCacheData(CACHE_KEY);
			if(list != null) {
				onLoadDataSuccess(list);
				return;
			}
		}
		// Any earlier running fetch is cancelled so that only one callback fills the list.
		cancelLoadSchoolTask();
		LoadingWindow loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
		loading.show();
		loadSchoolListTask = api.getDistrictSchool(new BaseTask.TaskListener<TreeNodeDTO>() {
			@Override
			public void onSuccess(TreeNodeDTO returnValue) {
				// A null result is neither shown nor cached, but the loading window is still
				// dismissed.
				if(returnValue != null) {
					onLoadDataSuccess(returnValue);
					if(cacheListener != null) {
						cacheListener.cacheData(CACHE_KEY, returnValue);
					}
				}
				loading.dismiss();
			}

			@Override
			public void onFailed(HttpConnectException e) {
				// On failure the exception's message appears as a warning toast; the search bar
				// stays hidden because onLoadDataSuccess never runs.
				FoxToast.showWarning(AppContext.getInstance(), e.getMessage(), Toast.LENGTH_SHORT);
				loading.dismiss();
			}
		});
	}

	private void onLoadDataSuccess(TreeNodeDTO list) {
		this.schoolList = list;
		buildTree();
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		ParentNodeViewBinder parentNodeBinder = new ParentNodeViewBinder();
		ChildNodeViewBinder childNodeBinder = new ChildNodeViewBinder();
		// Both binders are made non-checkable, so rows are plain entries rather than checkboxes.
		parentNodeBinder.setCheckAble(false);
		childNodeBinder.setCheckAble(false);
		TreeViewAdapter adapter = new TreeViewAdapter(nodeList, Arrays.<TreeViewBinder>asList(
				parentNodeBinder,
				childNodeBinder));
		rv.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
			@Override
			public boolean onClick(TreeNode treeNode, RecyclerView.ViewHolder holder) {
				// Only leaf nodes count as schools; tapping an inner node selects nothing.
				if (treeNode.isLeaf()) {
					TreeNodeDTO item = (TreeNodeDTO) treeNode.getContent();
					onSelectedSchool(item);
				}
				return false;
			}

			@Override
			public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {

			}
		});
		rv.setAdapter(adapter);
	}

	private void buildTree() {
		initSearchView();
		buildTreeNode();
	}

	private void buildTreeNode() {
		// The root gets no row of its own: each of its children becomes a top-level row with its
		// descendants attached beneath it. For a root District with children A (holding S1, S2)
		// and B, nodeList holds A and B, and S1 and S2 sit under A.
		List<TreeNodeDTO> children = schoolList.getChildren();
		for (TreeNodeDTO item : children) {
			TreeNode node = new TreeNode<>(item);
			nodeList.add(node);
			if(!CollectionUtils.isEmpty(item.getChildren())) {
				buildTreeNode(node, item.getChildren());
			}
		}
	}

	private void buildTreeNode(TreeNode parent, List<TreeNodeDTO> children) {
		// Null children end the recursion; callers already skip empty lists.
		if(children == null) {
			return;
		}
		for (TreeNodeDTO child : children) {
			TreeNode node = new TreeNode<>(child);
			parent.addChild(node);
			if(!CollectionUtils.isEmpty(child.getChildren())) {
				buildTreeNode(node, child.getChildren());
			}
		}
	}

	private void initSearchView() {
		search.setVisibility(View.VISIBLE);
		// The field is not focusable, so a tap opens the search dialog instead of the keyboard.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and handler are created on the first tap and reused afterwards.
				if (mDialog == null) {
					mHandler = new MHandler(DistrictSchoolListFragment.this);
					mDialog = new SearchDialog(getActivity(), mHandler) {

						List<ContactItem> sources;

						@Override
						public List<ContactItem> getSources() {
							// Sources are built once, on the first request, from the whole loaded
							// tree.
							if (sources == null) {
								StringBuilder sb = new StringBuilder();
								fillSources(schoolList, sb);
							}
							return sources;
						}

						// Walks the tree, building the ">"-joined group path for each leaf
						private void fillSources(TreeNodeDTO item, StringBuilder border) {
							// Appends this node's text to the path, with a > separator once the
							// path is non-empty. Each child is offered to the String overload,
							// which records only leaves, and for a non-leaf node each child is
							// then walked with its own copy of the path. Example: root District
							// with leaf child S gives one item S with group District, and S's own
							// walk adds nothing.
							if(border.length() > 0) {
								border.append(">").append(item.getText());
							}else {
								border.append(item.getText());
							}
							if(!CollectionUtils.isEmpty(item.getChildren())) {
								for (TreeNodeDTO child : item.getChildren()) {
									fillSources(child, border.toString());
								}
							}
							if(!item.isLeaf()) {
								for (TreeNodeDTO em : item.getChildren()) {
									StringBuilder sb = new StringBuilder(border.toString());
									fillSources(em, sb);
								}
							}
						}

						private void fillSources(TreeNodeDTO item, String border) {
							// The list is created here, so it exists even when no leaf is found.
							if(sources == null) {
								sources = new ArrayList<>();
							}
							// Null or non-leaf children are not recorded; the border string
							// becomes the school's group name.
							if(item != null && item.isLeaf()) {
								ContactItem contact = new ContactItem();
								contact.setStatus("select_plat_school");
								contact.setSelected(item.isChecked());
								contact.setName(item.getText());
								// The pinyin of the name fills both the initials field and the
								// full-pinyin field.
								String pingYin = PinYinUtils.getPingYin(item.getText());
								contact.setNameFirstPinYin(pingYin);
								contact.setNameQuanPin(pingYin);
								contact.setNameFirstPinYin(pingYin);
								contact.setId(item.getId());
								contact.setGroupName(border);
								// The DTO travels on obj so that a chosen search row can be turned
								// back into a selection.
								contact.obj = item;
								sources.add(contact);
							}
						}
					};
					mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {

						@Override
						public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
							// Rows whose obj is null are ignored, and the listener returns true in
							// every case.
							TreeNodeDTO value = (TreeNodeDTO) item.obj;
							if(value != null) {
								onSelectedSchool(value);
							}
							return true;
						}
					});
				}
				mDialog.show();
				// The search bar stays hidden while the dialog is open; MHandler shows it again on
				// message 0.
				search.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Holds the fragment weakly so that pending messages do not keep it alive; only message 0 is
	 * handled.
	 */
	static class MHandler extends WeakReferenceHandler<DistrictSchoolListFragment> {
		public MHandler(DistrictSchoolListFragment t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					DistrictSchoolListFragment f = get();
					f.showSearchBox();
					break;
			}
		}
	}

	private void showSearchBox() {
		search.setVisibility(View.VISIBLE);
	}

	interface SelectSchoolListener {
		void onSelectSchool(TreeNodeDTO item);
	}

}
