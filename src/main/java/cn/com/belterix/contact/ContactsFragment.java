package cn.com.belterix.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewAdapter;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactGroupModel;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.contact.friend.NewfriendsView;
import cn.com.belterix.contact.viewbinder.ContactItemViewBinder;
import cn.com.belterix.contact.viewbinder.ContactSectionViewBinder;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.widget.DividerItemDecoration;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 联系人 -- the address book: the signed-in user's classes, school, friends and chat groups as a
 * tree, filtered by the search box above it.
 * <p>
 * Main shows it as its contacts tab (argument "hasTitle" false: Main has its own title bar).
 * Other screens push it to pick people: setCallFlag() to start a chat or a new group
 * (RecentMessageFragment), ViewFlag "group_info_view" with ForumId and groupName to add members
 * to a group (GroupInfoActivity, GroupMemberActivity), "personal_info" with key_uid and key_name
 * to make a group with that user (PersonalInfoActivity), "forward_view" to forward a message.
 * In those modes a tap on a group opens its picker (ContactFragmentManager), which does the work
 * and reports back through onActivityResult; users already in the group
 * (setCacheHasMembers) cannot be picked.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by the activity that pushed the picker, told after members were added so it
     * reloads its member list.
     */
    public interface FCallback {
        void call(Object obj);
    }

    /** Id of the section that holds the user's chat groups (not one of the address book). */
    static final long GROUPS_SECTION_ID = -1L;

    private AppContext appContext;
    private ContactGroupModel model;

    private boolean hasTitle = true;
    private String viewFlag;
    private boolean isCall;
    private ArrayList<Long> hasMembers;
    private XmppMsg forwardContent;

    private View header;
    private TextView titleTv;
    private TextView operateTv;
    private EditText searchEt;
    private View entries;
    private TextView emptyTv;
    private RecyclerView treeView;

    private TreeViewAdapter adapter;
    private final List<TreeNode> nodes = new ArrayList<TreeNode>();
    private LoadContactsTask loadTask;
    private String keyword = "";
    /** The address book last loaded (AppContext keeps the same list once the task has stored it). */
    private List<ContactGroup> loaded;

    public ContactsFragment() {
        appContext = AppContext.getInstance();
        model = ContactGroupModel.INSTANCE;
    }

    /** Picks people to chat with or to make a group of (the "start a chat" menu). */
    public void setCallFlag() {
        isCall = true;
    }

    /** The ids already in the group: shown as taken, they cannot be picked again. */
    public void setCacheHasMembers(ArrayList<Long> uids) {
        hasMembers = uids;
    }

    /** The message to forward to the person or group picked. */
    public void setForwardContent(XmppMsg msg) {
        forwardContent = msg;
    }

    /** Whether this is a picker rather than the address book. */
    public boolean isSelectMode() {
        return isCall || forwardContent != null || (!TextUtils.isEmpty(viewFlag)
                && ("group_info_view".equals(viewFlag) || "personal_info".equals(viewFlag)
                || "forward_view".equals(viewFlag) || "share_view".equals(viewFlag)));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            hasTitle = args.getBoolean("hasTitle", true);
            viewFlag = args.getString("ViewFlag");
        }
        if (isSelectMode()) {
            // A picker starts from nothing picked, with the members already there marked.
            model.resetAllStatus();
            markHasMembers();
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container);
        header = view.findViewById(R.id.contacts_header);
        titleTv = (TextView) view.findViewById(R.id.contacts_title);
        operateTv = (TextView) view.findViewById(R.id.contacts_operate);
        searchEt = (EditText) view.findViewById(R.id.contacts_search);
        entries = view.findViewById(R.id.contacts_entries);
        emptyTv = (TextView) view.findViewById(R.id.contacts_empty);
        treeView = (RecyclerView) view.findViewById(R.id.contacts_tree);

        header.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.contacts_back).setOnClickListener(this);
        if (isSelectMode()) {
            titleTv.setText(R.string.contacts_choose_title);
            operateTv.setVisibility(View.GONE);
            entries.setVisibility(View.GONE);
        } else {
            titleTv.setText(R.string.contacts_title);
            operateTv.setText(R.string.add_friend);
            operateTv.setOnClickListener(this);
            view.findViewById(R.id.contacts_new_friends).setOnClickListener(this);
        }

        treeView.setLayoutManager(new LinearLayoutManager(getActivity()));
        treeView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        adapter = new TreeViewAdapter(nodes, Arrays.asList(
                new ContactSectionViewBinder(false, this), new ContactItemViewBinder(false)));
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                return onNodeClick(node);
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
            }
        });
        treeView.setAdapter(adapter);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                showTree();
            }
        });

        showTree();
        // The server's copy each time the tab is built: friends accepted elsewhere show up.
        loadContacts(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }

    /**
     * Loads the address book: the copy kept on the phone first (the server when there is none),
     * or the server's when refresh. The chat groups come with the preload.
     */
    public void loadContacts(boolean refresh) {
        if (loadTask != null)
            loadTask.cancelTask();
        loadTask = new LoadContactsTask();
        loadTask.setLoadAllContact(true);
        loadTask.setTaskListener(new LoadContactsTask.TaskListener<List<ContactGroup>>() {
            @Override
            public void onSuccess(List<ContactGroup> result) {
                if (!isAdded())
                    return;
                loaded = result;
                if (isSelectMode())
                    markHasMembers();
                showTree();
            }

            @Override
            public void onFailed(HttpConnectException e) {
                if (!isAdded())
                    return;
                showTree();
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        loadTask.asynExecute(refresh);
        if (!isSelectMode()) {
            appContext.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GroupInfoModel.sInstance.get().refresh(true);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded())
                                    showTree();
                            }
                        });
                    }
                }
            });
        }
    }

    /** The search word now in the box. */
    public String getKeyword() {
        return keyword;
    }

    /** The rows the tree shows now (the nodes of expanded groups included). */
    public int getShownCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The users the tree shows now, in order (for the search results). */
    public List<User> getShownUsers() {
        List<User> users = new ArrayList<User>();
        collectUsers(nodes, users);
        return users;
    }

    private void collectUsers(List<TreeNode> list, List<User> users) {
        for (TreeNode node : list) {
            if (node.getContent() instanceof User)
                users.add((User) node.getContent());
            else if (node.isExpand())
                collectUsers(node.getChildren(), users);
        }
    }

    /**
     * Builds the tree from the address book: every top group with its classes and people, then
     * the chat groups. With a search word only the people (and chat groups) whose name, its
     * pinyin or the initials of it hold the word stay, in their groups, which are opened.
     */
    void showTree() {
        if (adapter == null)
            return;
        nodes.clear();
        String word = keyword.toLowerCase(Locale.ROOT);
        List<ContactGroup> groups = currentGroups();
        if (groups != null) {
            for (ContactGroup group : groups) {
                if (TextUtils.isEmpty(group.getName()) && CollectionUtils.isEmpty(group.getList())
                        && group.isLeaf())
                    continue;
                TreeNode node = buildNode(group, word);
                if (node != null)
                    nodes.add(node);
            }
        }
        if (!isSelectMode()) {
            TreeNode forums = buildForumNode(word);
            if (forums != null)
                nodes.add(forums);
        }
        adapter.refresh(nodes);
        if (nodes.isEmpty()) {
            emptyTv.setVisibility(View.VISIBLE);
            emptyTv.setText(TextUtils.isEmpty(keyword) ? R.string.no_contacts : R.string.searchNoOne);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }

    /** The address book: the app's, or the one just loaded while the task is still storing it. */
    private List<ContactGroup> currentGroups() {
        return CollectionUtils.isEmpty(appContext.getGroupList()) ? loaded : appContext.getGroupList();
    }

    /** The node of group, or null when a search leaves nothing in it. */
    private TreeNode buildNode(ContactGroup group, String word) {
        TreeNode node = new TreeNode(group);
        boolean searching = word.length() > 0;
        if (!CollectionUtils.isEmpty(group.getList())) {
            for (User user : group.getList()) {
                if (!searching || matches(user.getName(), word))
                    node.addChild(new TreeNode(user));
            }
        }
        if (!group.isLeaf()) {
            for (ContactGroup child : group.getChilds()) {
                TreeNode childNode = buildNode(child, word);
                if (childNode != null)
                    node.addChild(childNode);
            }
        }
        if (searching) {
            if (node.isLeaf())
                return null;
            node.toggle();
        }
        return node;
    }

    /** The user's chat groups as a section of their own. */
    private TreeNode buildForumNode(String word) {
        List<ForumDTO> forums = GroupInfoModel.sInstance.get().getGroupInfos();
        if (CollectionUtils.isEmpty(forums))
            return null;
        ContactGroup section = new ContactGroup(getString(R.string.contacts_groups), GROUPS_SECTION_ID);
        TreeNode node = new TreeNode(section);
        List<User> users = new ArrayList<User>();
        for (ForumDTO forum : forums) {
            if (word.length() > 0 && !matches(forum.getName(), word))
                continue;
            User user = forum.toUser();
            users.add(user);
            node.addChild(new TreeNode(user));
        }
        section.setList(users);
        if (word.length() > 0) {
            if (node.isLeaf())
                return null;
            node.toggle();
        }
        return node;
    }

    /** Whether the name, its pinyin or its initials hold word (lower case). */
    static boolean matches(String name, String word) {
        if (TextUtils.isEmpty(name))
            return false;
        if (name.toLowerCase(Locale.ROOT).contains(word))
            return true;
        String pinyin = PinYinUtils.getPingYin(name);
        if (pinyin != null && pinyin.toLowerCase(Locale.ROOT).contains(word))
            return true;
        String initials = PinYinUtils.getPinYinHeadChar(name);
        return initials != null && initials.toLowerCase(Locale.ROOT).contains(word);
    }

    private boolean onNodeClick(TreeNode node) {
        Object content = node.getContent();
        if (content instanceof User) {
            User user = (User) content;
            if ("forum".equals(user.getType())) {
                openForum(user);
            } else if (!isSelectMode()) {
                openUser(user);
            }
            return true;
        }
        if (content instanceof ContactGroup && isSelectMode()
                && ((ContactGroup) content).getId() != GROUPS_SECTION_ID) {
            openPicker((ContactGroup) content);
            return true;
        }
        return false;
    }

    private void openForum(User user) {
        for (ForumDTO forum : GroupInfoModel.sInstance.get().getGroupInfos()) {
            if (forum.getId() == user.getId()) {
                UIUtils.toChatView(getActivity(), String.valueOf(forum.getId()), forum);
                return;
            }
        }
    }

    /** The profile of a contact; the system account (10) opens its chat instead. */
    private void openUser(User user) {
        String uid = String.valueOf(user.getUserId());
        if (user.getUserId() == 10L) {
            Intent intent = new Intent(getActivity(), FleafChatView.class);
            intent.putExtra("key_contact_id", uid);
            intent.putExtra("key_contact_name", user.getName());
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getActivity(), SignatureActivity.class);
        intent.putExtra("key_user_center_id", uid);
        intent.putExtra(SignatureActivity.ROLE, user.getRole());
        intent.putExtra(SignatureActivity.NAME, user.getName());
        intent.putExtra(SignatureActivity.CONTACT, true);
        startActivity(intent);
    }

    /**
     * Opens the picker of one group: its people with boxes to tick, and the button that makes the
     * chat or group, adds the members or forwards. The arguments of this fragment go with it.
     */
    public Fragment openPicker(ContactGroup group) {
        int level = ContactFragmentManager.VIEW_TREE;
        if ("personal_info".equals(viewFlag))
            level |= ContactFragmentManager.VIEW_CREATE_GROUP;
        else if (isCall)
            level |= ContactFragmentManager.VIEW_CALL;
        Fragment fragment = ContactFragmentManager.createFragmentByLevel(level, group, forwardContent, true);
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 1);
        UIhelper.addFragmentToStack(getActivity(), fragment);
        return fragment;
    }

    /** Marks the users already in the group (setCacheHasMembers) and the user as taken. */
    private void markHasMembers() {
        List<ContactGroup> groups = currentGroups();
        if (groups == null)
            return;
        for (ContactGroup group : groups) {
            markHas(group);
        }
    }

    private void markHas(ContactGroup group) {
        if (!CollectionUtils.isEmpty(group.getList())) {
            String host = appContext.getHost().getId();
            for (User user : group.getList()) {
                if ((hasMembers != null && hasMembers.contains(user.getUserId()))
                        || host.equals(String.valueOf(user.getUserId()))) {
                    user.setHas(true);
                }
            }
        }
        if (!group.isLeaf()) {
            for (ContactGroup child : group.getChilds()) {
                markHas(child);
            }
        }
    }

    /**
     * What a group's picker reports when it closes: requestCode 1 with the people picked (after
     * a confirm or a back), 5 with the id of a chat it went to. finish says the work is done, so
     * this picker closes too.
     */
    public void onActivityResult(int requestCode, boolean finish, Object data) {
        if (finish)
            doBack();
    }

    /** Closes the picker (or leaves the screen that shows the address book on its own). */
    public void doBack() {
        if (isSelectMode())
            model.resetAllStatus();
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (hasTitle) {
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasTitle) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contacts_back) {
            doBack();
        } else if (id == R.id.contacts_operate) {
            startActivity(new Intent(getActivity(), AddfriendsView.class));
        } else if (id == R.id.contacts_new_friends) {
            startActivity(new Intent(getActivity(), NewfriendsView.class));
        }
    }
}
