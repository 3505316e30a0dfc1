/*
 * Shows a checkable tree of contacts (friends plus a school's organisation tree, or one school's
 * tree in district mode), lets the user tick leaves, whole branches or search results, and hands
 * the merged selection back to a SelectListener. onCreateView reads the arguments and calls
 * requestData, which takes a tree from the CacheListener or loads one through a task;
 * onLoadDataSuccess stores the root in data and buildTree mirrors it into TreeNodes for the
 * adapter. Clicks only flip the checked flags on the TreeNodeDTO objects under data, and
 * addSelected later reads those flags together with markSelectedList. Both listeners should be set
 * before the view is created, because the first load already consults them.
 */
package cn.com.belterix.platcontacts.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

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
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.platcontacts.ChildNodeViewBinder;
import cn.com.belterix.platcontacts.ParentNodeViewBinder;
import cn.com.belterix.platcontacts.PlatGroupAndTeacherGetter;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;
import cn.com.belterix.platcontacts.bean.SchoolTeacherTree;
import cn.com.belterix.platcontacts.bean.TeacherListDTO;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.widget.DividerItemDecoration;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatContactsSelectFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.header_back)
    View viewBack;

    @Bind(R.id.header_title)
    TextView titleTv;

    @Bind(R.id.header_operate)
    TextView tvOperate;

    @Bind(R.id.search)
    View search;

    @Bind(R.id.et_search_keyword)
    EditText etSearch;

    @Bind(R.id.layout_select_school)
    View layoutSelectSchool;

    @Bind(R.id.layout_school_name)
    View layoutSchoolName;

    @Bind(R.id.tv_school)
    TextView tvSchoolName;

    @Bind(R.id.recyclerView)
    RecyclerView rv;

    /**
     * Cache key and current school until the arguments or the school picker replace it; the school
     * loader does not send it, but its result is still cached under it.
     */
    private String schoolId = "-1";
    private String schoolName = "";
    private View mView;
    private BaseActivity baseActivity;
    private PlatGroupAndTeacherGetter api = new PlatGroupAndTeacherGetter();
    private BaseTask<String, SchoolTeacherTree> getSchoolTeacherTreeTask;
    private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;
    /**
     * When 1, getActivity() is cast to OnlinediskIndexActivity in onDestroy, on back and on key
     * presses.
     */
    private int isfrom; // 1表示从在线网盘界面进来的
    /**
     * Selects the district loader and shows the school-picker rows.
     */
    private boolean isDistrict; // 是否为区师生详情
    private TreeViewAdapter adapter;
    /**
     * Leaves that were checked at build time because the listener's list already held them;
     * addSelected uses it to find earlier selections the user has since unchecked.
     */
    private List<TreeNodeDTO> markSelectedList = new ArrayList<>();
    /**
     * Top-level nodes only, cleared and refilled on every build; deeper nodes hang under them as
     * children.
     */
    private List<TreeNode> nodeList = new ArrayList<>();
    /**
     * teacherId to teacher record from school responses, used to fill leaf userIds; entries are
     * never removed, so they build up across loads.
     */
    private Map<String, TeacherListDTO> teacherIdMap = new HashMap<>();
    /**
     * Built on the first search tap and reused, then set back to null when the school changes so
     * that its sources are rebuilt from the new tree.
     */
    private SearchDialog mDialog;
    private MHandler mHandler;
    /**
     * Root of the shown tree; null until the first successful load.
     */
    private TreeNodeDTO data;

    @Override
    public void onClick(View v) {
        TreeNodeDTO item = (TreeNodeDTO)v.getTag();
        if (item != null) {
            selectAllChildItem(item, item.isChecked() ? false : true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getSelected must return the live list: addSelected removes from it and adds to it in place,
     * and onSelected receives that same list when the user taps completed.
     */
    public interface SelectListener {
        void onSelected(List<TreeNodeDTO> selected);
        List<TreeNodeDTO> getSelected();
    }

    /**
     * Per-school tree cache keyed by schoolId: read before every load, written after every
     * successful one, and also given to the school list.
     */
    public interface CacheListener {
        TreeNodeDTO getCacheData(String schoolId);
        void cacheData(String schoolId, TreeNodeDTO data);
    }

    private CacheListener cacheListener;
    private SelectListener selectListener;

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, otherwise this cast throws.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Only tasks still in the RUNNING state are cancelled.
        if (getSchoolTeacherTreeTask != null && getSchoolTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSchoolTeacherTreeTask.cancel(true);
        }
        if (getDistrictTeacherTreeTask != null && getDistrictTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDistrictTeacherTreeTask.cancel(true);
        }
        // Leaving the online-disk share flow also ends the host's edit mode.
        if (isfrom == 1) {
            ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run once per fragment; on later calls the kept view is detached by
        // clearing its old parent's children, because a view can have only one parent.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_plat_contacts_select, null);
            search.setVisibility(View.GONE);
            titleTv.setText(R.string.select_contacts_title);
            tvOperate.setVisibility(View.VISIBLE);
            tvOperate.setText(R.string.completed);
            // Without arguments the defaults stay in place: schoolId "-1", isDistrict false and
            // isfrom 0.
            Bundle bundle = getArguments();
            if (bundle != null) {
                isDistrict = bundle.getBoolean("isDistrict", false);
                isfrom = bundle.getInt("isfrom");
                PlatUserInfo info = (PlatUserInfo) bundle.getSerializable("platUserInfo");
                if (info != null) {
                    schoolId = info.getSchoolId();
                    schoolName = info.getSchoolName();
                }
            }
            if (isfrom == 1) {
                titleTv.setText("分享到");
            }
            if (isDistrict) {
                layoutSelectSchool.setVisibility(View.VISIBLE);
                layoutSchoolName.setVisibility(View.VISIBLE);
                tvSchoolName.setText(schoolName);
            } else {
                layoutSelectSchool.setVisibility(View.GONE);
                layoutSchoolName.setVisibility(View.GONE);
            }
            setListeners();
            // A cache hit builds the tree inside this call, before onCreateView returns.
            requestData();
        } else if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }
        return mView;
    }

    private void setListeners() {
        // Pops this fragment; in online-disk mode it also dismisses the host's bottom panel.
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.getSupportFragmentManager().popBackStack();
                if (isfrom == 1) {
                    ((OnlinediskIndexActivity) getActivity()).dismissBottom();
                }
            }
        });

        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The merged selection is delivered before the fragment is closed.
                    selectListener.onSelected(addSelected());
                }
                baseActivity.getSupportFragmentManager().popBackStack();
            }
        });

        layoutSelectSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 缓存已选中的为已选中列表
                addSelected();

                DistrictSchoolListFragment fragment = new DistrictSchoolListFragment();
                fragment.setCacheListener(cacheListener);
                fragment.setSelectSchoolListener(new DistrictSchoolListFragment.SelectSchoolListener() {
                    @Override
                    public void onSelectSchool(TreeNodeDTO school) {
                        // Only a different school triggers a reload; choosing the current school
                        // again changes nothing. For example, going from "-1" to school id "12"
                        // reloads using key "12".
                        if (school != null && schoolId != null && !schoolId.equals(school.getId())) {
                            schoolId = school.getId();
                            schoolName = school.getText();
                            tvSchoolName.setText(schoolName);
                            mDialog = null;
                            requestData();
                        }
                    }
                });
                FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.frag_container, fragment);
                ft.addToBackStack(null);
                // Lets the transaction go through even after the activity state has been saved, at
                // the risk of it being lost on restore.
                ft.commitAllowingStateLoss(); 
            }
        });
    }

    private void requestData() {
        // A cache hit skips both the network and the loading window.
        if (cacheListener != null) {
            TreeNodeDTO list = cacheListener.getCacheData(schoolId);
            if (list != null) {
                onLoadDataSuccess(list);
                return;
            }
        }
        if (isDistrict) {
            loadDistrictTeacherTree(schoolId);
        } else {
            loadSchoolTeacherTree();
        }
    }

    /**
     * 获取区下的指定school树
     * @param schoolId
     */
    private void loadDistrictTeacherTree(final String schoolId) {
        // The loading window covers the decor view and is dismissed on success and on failure
        // alike.
        final LoadingWindow loading = new LoadingWindow(baseActivity, baseActivity.getWindow().getDecorView());
        loading.show();
        getDistrictTeacherTreeTask = api.getDistrictTeacherTree(schoolId, new BaseTask.TaskListener<TreeNodeDTO>() {
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(AppContext.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT);
                loading.dismiss();
            }

            @Override
            public void onSuccess(TreeNodeDTO teacherTree) {
                // A null tree is neither cached nor shown; only the loading window is closed.
                if (teacherTree != null) {
                    if (cacheListener != null) {
                        // Uses the schoolId captured when the request started (the parameter
                        // shadows the field), so a school change during loading does not alter the
                        // key.
                        cacheListener.cacheData(schoolId, teacherTree);
                    }
                    onLoadDataSuccess(teacherTree);
                }
                loading.dismiss();
            }
        });
    }

    private void loadSchoolTeacherTree() {
        final LoadingWindow loading = new LoadingWindow(baseActivity, baseActivity.getWindow().getDecorView());
        loading.show();
        getSchoolTeacherTreeTask = api.getSchoolTeacherTree(new BaseTask.TaskListener<SchoolTeacherTree>() {
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(AppContext.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT);
                loading.dismiss();
            }

            @Override
            public void onSuccess(SchoolTeacherTree schoolTeacherTree) {
                if (schoolTeacherTree != null) {
                    // The response is flattened into a synthetic root before it is cached, so
                    // cache hits and fresh loads take the same path.
                    TreeNodeDTO data = getSchoolTeacherTree(schoolTeacherTree);
                    if (cacheListener != null) {
                        // Unlike the district loader, this reads the schoolId field at the time
                        // the response arrives.
                        cacheListener.cacheData(schoolId, data);
                    }
                    onLoadDataSuccess(data);
                }
                loading.dismiss();
            }
        });
    }

    /**
     * teacherIdMap is filled before setUserId runs because setUserId resolves leaf ids through it.
     * The root's children are the friend nodes first, then the organisation tree, in the order
     * they are shown.
     */
    private TreeNodeDTO getSchoolTeacherTree(SchoolTeacherTree data) {
        TreeNodeDTO result = new TreeNodeDTO();
        List<TreeNodeDTO> children = new ArrayList<>();
        if (data != null) {
            // 把老师信息装入 teacherIdMap
            if (!CollectionUtils.isEmpty(data.getTeacherList())) {
                for (TeacherListDTO dto : data.getTeacherList()) {
                    teacherIdMap.put(dto.getTeacherId(), dto);
                }
            }
            // 把friend添加到树结构
            if (data.getFriend() != null) {
                children.addAll(data.getFriend());
            }
            if (data.getTreeList() != null) {
                // 给treeList的userId赋值
                setUserId(data.getTreeList());
                children.addAll(data.getTreeList());
            }
        }
        result.setChildren(children);
        return result;
    }

    // 给treeList的userId赋值
    private void setUserId(List<TreeNodeDTO> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (TreeNodeDTO dto : list) {
                if (dto.isLeaf()) {
                    String teacherId = dto.getId();
                    if (teacherIdMap.containsKey(teacherId)) {
                        String userId = teacherIdMap.get(teacherId).getUserId();
                        dto.setUserId(userId);
                    }
                } else {
                    List<TreeNodeDTO> children = dto.getChildren();
                    setUserId(children);
                }
            }
        }
    }

    private void onLoadDataSuccess(TreeNodeDTO data) {
        this.data = data;
        buildTree();
    }

    /**
     * Relies on List.contains and therefore on TreeNodeDTO equality; with no listener or no list,
     * nothing starts out checked.
     */
    private boolean inSelectedList(TreeNodeDTO item) {
        if (selectListener != null) {
            List<TreeNodeDTO> selectedList = selectListener.getSelected();
            if (selectedList != null) {
                return selectedList.contains(item);
            }
        }
        return false;
    }

    // 将已勾选的item存入已选中列表
    private List<TreeNodeDTO> addSelected() {
        List<TreeNodeDTO> selectedList = null;
        if (selectListener != null) {
            selectedList = selectListener.getSelected();
            if (selectedList != null) {
                for (int i = selectedList.size() - 1; i >= 0; i--) {
                    TreeNodeDTO info = selectedList.get(i);
                    int index = markSelectedList.indexOf(info);
                    if (-1 != index) {                                      // 对比标记的list
                        // The checked flag is read from the marked instance in the tree, not from
                        // the list entry that matched it by equality.
                        TreeNodeDTO item = markSelectedList.get(index);
                        if (!item.isChecked()) {                            // 没被选中删除
                            selectedList.remove(i);
                        }
                    }
                }
            }
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        collectSelectNode(selectedList);
        return selectedList;
    }

    /**
     * Before any tree arrives (still loading, or the request failed) data is null and nothing is
     * collected.
     */
    private void collectSelectNode(List<TreeNodeDTO> list) {
        if (data == null) {
            return;
        }
        for (TreeNodeDTO item : data.getChildren()) {
            if (item.isLeaf() && item.isChecked()) {
                // Checked leaves without a school get the current school's id and name stamped
                // onto the tree node itself before they are collected.
                if (TextUtils.isEmpty(item.getSchoolId())) {
                    item.setSchoolId(schoolId);
                }
                if (TextUtils.isEmpty(item.getSchoolName())) {              // 学校
                    item.setSchoolName(schoolName);
                }
                if(!list.contains(item)) {
                    list.add(item);
                }
            } else if (!CollectionUtils.isEmpty(item.getChildren())){
                collectSelectNode(list, item.getChildren());
            }
        }
    }

    /**
     * Same rule as the top-level walk, one nesting level down: unchecked leaves are skipped, and
     * non-leaf nodes without children add nothing.
     */
    private void collectSelectNode(List<TreeNodeDTO> list, List<TreeNodeDTO> nodes) {
        for (TreeNodeDTO item : nodes) {
            if (item.isLeaf() && item.isChecked()) {
                if (TextUtils.isEmpty(item.getSchoolId())) {
                    item.setSchoolId(schoolId);
                }
                if (TextUtils.isEmpty(item.getSchoolName())) {              // 学校
                    item.setSchoolName(schoolName);
                }
                if(!list.contains(item)) {
                    list.add(item);
                }
            } else if (!CollectionUtils.isEmpty(item.getChildren())){
                collectSelectNode(list, item.getChildren());
            }
        }
    }

    /**
     * 构建树
     */
    private void buildTree() {
        // Shows the search row each time a tree arrives and rebinds the search box click.
        initSearchView();
        nodeList.clear();
        for (TreeNodeDTO item : data.getChildren()) {
            TreeNode node = new TreeNode(item);
            nodeList.add(node);
            // Each leaf's checked flag is reset from the listener's list, so checks that
            // addSelected did not save are lost on rebuild.
            if (item.isLeaf()) {
                if (inSelectedList(item)) {
                    item.setChecked(true);
                    // Removing and then adding keeps one entry per equal item across repeated
                    // builds and moves it to the end.
                    markSelectedList.remove(item);  // 移除已有
                    markSelectedList.add(item);     // 增加到末尾
                } else {
                    item.setChecked(false);
                }
            } else {
                if (!CollectionUtils.isEmpty(item.getChildren())) {
                    buildTreeNode(node, item.getChildren());
                }
            }
        }
        // The adapter is created only once, with the parent and child binders; later loads go
        // through refresh.
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            adapter = new TreeViewAdapter(
                    nodeList, Arrays.asList(new TreeViewBinder[]{new ParentNodeViewBinder(this), new ChildNodeViewBinder()}));
            // 设置分隔线
            rv.addItemDecoration(new DividerItemDecoration(getContext(), 1));
            // 设置节点点击事件
            adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
                @Override
                public boolean onClick(TreeNode item, RecyclerView.ViewHolder holder) {
                    // Flips the leaf and copies its new state to every leaf with the same id
                    // anywhere in the tree, for example one teacher listed under two departments.
                    if (item.isLeaf()) {
                        TreeNodeDTO data = (TreeNodeDTO) item.getContent();
                        data.setChecked(!data.isChecked());
                        selectAllSameId(PlatContactsSelectFragment.this.data, data.getId(), data.isChecked());
                        adapter.notifyDataSetChanged(); // 刷新视图
                    }
                    return false;
                }

                @Override
                public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                }
            });
            rv.setAdapter(adapter);
        } else {
            adapter.refresh(nodeList);
        }
    }

    /**
     * Uses the same leaf marking as buildTree, one level down; a null list adds nothing, and
     * non-leaf nodes get their subtrees attached recursively.
     */
    private void buildTreeNode(TreeNode parent, List<TreeNodeDTO> nodes) {
        if (nodes != null) {
            TreeNode node;
            for (TreeNodeDTO item : nodes) {
                if (item.isLeaf()) {
                    node = new TreeNode(item);
                    if (inSelectedList(item)) {
                        item.setChecked(true);
                        markSelectedList.remove(item);
                        markSelectedList.add(item);
                    } else {
                        item.setChecked(false);
                    }
                } else {
                    node = new TreeNode(item);
                }
                parent.addChild(node);
                if (!item.isLeaf() && !CollectionUtils.isEmpty(item.getChildren())) {
                    buildTreeNode(node, item.getChildren());
                }
            }
        }
    }

    /**
     * Sets the flag on the node and on all of its descendants. Each node without children, whether
     * a leaf or an empty group, also syncs every same-id node in the whole tree.
     */
    private void selectAllChildItem(TreeNodeDTO item, boolean isChecked) {
        item.setChecked(isChecked);
        if (!CollectionUtils.isEmpty(item.getChildren())) {
            for (TreeNodeDTO child : item.getChildren()) {
                selectAllChildItem(child, isChecked); // 递归
            }
        } else {
            selectAllSameId(PlatContactsSelectFragment.this.data, item.getId(), isChecked);
        }
    }

    /**
     * Any node without children counts as a leaf here, whatever isLeaf says. The id must not be
     * null.
     */
    private void selectAllSameId(TreeNodeDTO node, String id, boolean isChecked) {
        for (TreeNodeDTO item : node.getChildren()) {
            if (!CollectionUtils.isEmpty(item.getChildren())) {
                selectAllSameId(item, id, isChecked);
            } else { // 叶子节点
                if (id.equals(item.getId())) {
                    item.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * The edit text is made non-focusable, so tapping it opens the search dialog instead of taking
     * input. The search row is hidden while the dialog shows, and MHandler brings it back.
     */
    private void initSearchView() {
        search.setVisibility(View.VISIBLE);
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mDialog) {
                    mHandler = new MHandler(PlatContactsSelectFragment.this);
                    mDialog = new SearchDialog(baseActivity, mHandler) {

                        List<ContactItem> sources;

                        @Override
                        public List<ContactItem> getSources() {
                            // Sources are built once for each dialog instance, from data as it was
                            // at the first search.
                            if (null == sources) {// 搜索生产来源数据
                                StringBuilder groupName = new StringBuilder();
                                fillSources(data, groupName);
                            }
                            return sources;
                        }

                        // Builds the path as the node's text joined by ">". Direct children go to
                        // the String overload with the path so far, which records only leaves.
                        // Non-leaf nodes then recurse with a separate copy of the path for each
                        // child, so siblings never see each other's text. Example: leaf Li under
                        // group Math under a root without text is recorded with group "Math"; a
                        // leaf one level deeper under Grade1 gets "Math>Grade1".
                        private void fillSources(TreeNodeDTO receiverList, StringBuilder groupName) {
                            if (receiverList.getText() != null) {
                                if (groupName.length() > 0) {
                                    groupName.append(">" + receiverList.getText());
                                } else {
                                    groupName.append(receiverList.getText());
                                }
                            }
                            if (!CollectionUtils.isEmpty(receiverList.getChildren())) {
                                for (TreeNodeDTO item : receiverList.getChildren()) {
                                    fillSources(item, groupName.toString());
                                }
                            }
                            if (!receiverList.isLeaf() && !CollectionUtils.isEmpty(receiverList.getChildren())) {
                                for (TreeNodeDTO item: receiverList.getChildren()) {// 每个子节点使用各自的groupName副本
                                    StringBuilder newGroupName = new StringBuilder(groupName.toString());
                                    fillSources(item, newGroupName);
                                }
                            }
                        }

                        // Creates the list on first use and records only leaves. Both pinyin
                        // fields get the same PinYinUtils result, and obj keeps the node so that a
                        // click can check it.
                        private void fillSources(TreeNodeDTO item, String groupName) {
                            if (null == sources) {
                                sources = new ArrayList<ContactItem>();
                            }
                            if (item != null) {
                                if (item.isLeaf()) {
                                    ContactItem c = new ContactItem();
                                    c.setStatus("select_plat_contacts");
                                    c.setSelected(item.isChecked());
                                    c.setName(item.getText());
                                    String pinyin = PinYinUtils.getPingYin(item.getText());
                                    c.setNameFirstPinYin(pinyin);
                                    c.setNameQuanPin(pinyin);
                                    c.setNameFirstPinYin(pinyin);
                                    c.setId(item.getId());
                                    c.setGroupName(groupName);
                                    c.obj = item;
                                    sources.add(c);
                                }
                            }
                        }
                    };
                    mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                        @Override
                        public boolean onItemClickListener(AdapterView<?> p, ContactItem c) {
                            TreeNodeDTO node = (TreeNodeDTO) c.obj;
                            // A search pick only ever checks. An already checked node is ignored,
                            // and a new check applies to every leaf with the same id.
                            if (node != null && !node.isChecked()) {
                                selectAllSameId(data, node.getId(), true);
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                    });
                }
                mDialog.show();
                hideSearchBox();
            }
        });
    }

    private void hideSearchBox() {
        search.setVisibility(View.GONE);
    }


    private void showSearchBox() {
        search.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        baseActivity.getSupportFragmentManager().popBackStack();
        if (isfrom == 1) {
            ((OnlinediskIndexActivity) getActivity()).dismissBottom();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Message what 0 shows the search row again; every other code is ignored. The fragment is
     * obtained through get().
     */
    static class MHandler extends WeakReferenceHandler<PlatContactsSelectFragment> {

        public MHandler(PlatContactsSelectFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PlatContactsSelectFragment f = get();
                    f.showSearchBox();
                    break;

                default:
                    break;
            }
        }
    }
}
