/*
 * Runs a screen that searches users by a typed key, lists the matches, and lets the signed-in user
 * send a friend application, open a profile or start a chat. onCreate wires the header, search box
 * and clear button; a search tap runs loadfriendData, whose background task fills the shared
 * listaddfriends list that the inner adapter renders. Row buttons reach postAddfriend, directly or
 * through a confirm dialog, and both it and onActivityResult update a row's friend status in that
 * same list. Once an application succeeds, isApplyed makes back navigation return result code 1.
 */
package cn.com.belterix.contact.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.Addfriend;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.util.List;

public class AddfriendsView extends BaseActivity {
    @Bind(R.id.widget_header_title)
    TextView tvTitle;
    @Bind(R.id.widget_header_back)
    RotateImageView ritBack;
    @Bind(R.id.view_contacts_addfriends_list)
    ListView lvAddfriends;
    /**
     * Rebuilt by initListview after each non-empty search and null until the first one; whenever
     * listaddfriends has rows, this adapter exists, because both are set together.
     */
    private AddFriendAdapter adtAddfriend;

    @Bind(R.id.view_contacts_addfriends_search_et)
    EditText etSearch;
    @Bind(R.id.view_contacts_addfriends_search_tv)
    TextView tvSearch;
    @Bind(R.id.search_clear_button)
    View clearInputV;
    /**
     * Shown when a search starts and hidden by either search callback; friend applications run
     * without it.
     */
    private LoadingDialog dialogLoading;
    public HttpUtils httpUtils;
    private ContactApi contactService;
    private BitmapManager bitmapManager;
    /**
     * The single list shared by search results, the adapter, applications and profile results.
     * Rows are addressed by position, so a new search reindexes every row. It is null until the
     * first non-empty search.
     */
    private List<Addfriend> listaddfriends;
    private AppContext appContext;

    private InputMethodManager imm;

    /**
     * Set after any successful application and never reset; both the back key and the header back
     * button then call setResult(1) before finishing.
     */
    private boolean isApplyed;

    private FoxConfirmDialog dialogConfirm;//请求加属对话框

    /**
     * Never reassigned, so it stays empty for the life of the screen.
     */
    private String currentSearchKey = "";  //搜索关键字

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and finishes the screen; every other key goes to
        // the default handling and its return value is passed on.
        boolean isIntercept = true;
        if (keyCode == event.KEYCODE_BACK) {
            if (isApplyed)
                setResult(1);
            finish();
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }
        return isIntercept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contacts_add_friend);
        appContext = (AppContext) getApplication();
        // Used by the adapter only for its host, from which avatar URLs are built.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        contactService = new ContactApiImpl();
        // Kept for hiding the keyboard after a successful search; hideSoftInputFromWindow
        // tolerates it being null.
        imm = (InputMethodManager) this.appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        tvTitle.setText(R.string.addnewfriends);
        bitmapManager = appContext.getBitmapManager();
        dialogLoading = new LoadingDialog(this);
        dialogLoading.setCanceledOnTouchOutside(false);
        ritBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isApplyed)
                    setResult(1);
                finish();
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed box text is compared with the empty key, so a blank or spaces-only
                // box shows a hint toast, and any other text, such as "  li ", starts a search.
                if (!currentSearchKey.equals(etSearch.getText().toString().trim())) {
                    loadfriendData();
                } else {
                    FoxToast.showToast(appContext, R.string.classfile_search_content, Toast.LENGTH_SHORT);
                }
            }
        });
        clearInputV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        // Only onTextChanged acts: the clear button is GONE when the box is empty and VISIBLE
        // otherwise, so clearing the box also hides the button.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                if (TextUtils.isEmpty(etSearch.getText())) {
                    clearInputV.setVisibility(View.GONE);
                } else {
                    clearInputV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Uses the search button's window token; any exception is printed and swallowed, so a failure
     * never stops the result display.
     */
    private void hideSoftInputFromWindow() {
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creating and setting a fresh adapter each time shows the new list from the top; the divider
     * is removed so rows supply their own spacing.
     */
    private void initListview() {
        adtAddfriend = new AddFriendAdapter();
        lvAddfriends.setAdapter(adtAddfriend);
        lvAddfriends.setDivider(null);
    }

    private void loadfriendData() {
        showLoadingDialog();
        // The key is read once on the UI thread and untrimmed, so later edits cannot change this
        // search, and surrounding spaces are sent to searchUsers as typed.
        final String SearchKey = etSearch.getText().toString();
        BaseTask<Void, List<Addfriend>> mTask = new BaseTask<Void, List<Addfriend>>() {
            @Override
            protected List<Addfriend> doInBackground(Void... params) {
                List<Addfriend> data = null;
                try {
                    // A failed request is handed to publishProgress as an HttpConnectException and
                    // null is returned.
                    data = contactService.searchUsers(SearchKey);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<List<Addfriend>>() {
            @Override
            public void onSuccess(List<Addfriend> result) {
                hideLoadingDialog();
                // A non-empty result replaces the list and rebuilds the adapter. A null or empty
                // result shows a toast and empties the previous rows in place, so old matches do
                // not stay visible.
                if (result != null && result.size() > 0) {
                    listaddfriends = result;
                    lvAddfriends.setVisibility(View.VISIBLE);
                    initListview();
                    hideSoftInputFromWindow();
                } else {
                    FoxToast.showToast(getApplicationContext(), R.string.searchNoOne, Toast.LENGTH_SHORT);
                    if (!CollectionUtils.isEmpty(listaddfriends)) {
                        listaddfriends.clear();
                        adtAddfriend.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(),
                        R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }

    /**
     * position indexes listaddfriends both when the request runs and again in the callback; script
     * is the applicant's note, which is empty when no dialog was shown.
     */
    private void postAddfriend(final int position, final String script) {
        BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {


            @Override
            protected Result doInBackground(Void... arg0) {
                Result data = null;
                try {
                    // The target uid is read on the background thread from the shared list at the
                    // given position.
                    String fuid = String.valueOf(listaddfriends.get(position).getUid());
                    data = contactService.postFriendApply(fuid,script);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<Result>() {

            @Override
            public void onSuccess(Result result) {
                // On success, a notice-version target gets a fixed success toast and status true,
                // which shows the chat button. Any other target gets the server's message and
                // status false, which shows the waiting text. Either way isApplyed is set.
                if (result != null && result.isSuccess()) {
                    if (isNoticeVersion(listaddfriends.get(position).getRole())) {
                        FoxToast.showToast(getApplicationContext(), R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
                        listaddfriends.get(position).setFriend_status(true);
                    } else {
                        FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                        listaddfriends.get(position).setFriend_status(false);
                    }
                    adtAddfriend.notifyDataSetChanged();
                    isApplyed = true;
                } else {
                    // This branch is also reached when result is null, in which case the generic
                    // failure message is shown.
                    if (result != null && !StringUtils.isEmpty(result.getMessage()))
                        FoxToast.showException(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                    else
                        FoxToast.showException(getApplicationContext(),
                                R.string.fail_msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // Network failures leave the row's status unchanged, so the add button stays
                // visible for another try.
                FoxToast.showException(getApplicationContext(),
                        R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }

    /**
     * True only when the target's role is not "teacher", the signed-in host is a teacher, and the
     * stored "fleaf_version" equals "notice". For example, a teacher adding a student under that
     * version gets true, skips the dialog and sees the row become a friend at once.
     */
    private boolean isNoticeVersion(String role) {
        return !"teacher".equals(role) && appContext.getHost().isTeacher()
                && "notice".equals(AppContext.getSharedPreferenceUtils().getString("fleaf_version"));
    }

    /**
     * Each call builds a new dialog and replaces the field. The positive button hides it and posts
     * the trimmed note; the negative button only hides it.
     */
    private void createConfirmDialog(final int position) {
        dialogConfirm = new FoxConfirmDialog(this,
                R.string.confirmapplyTitle, R.string.confirmapplyMessage);
        final EditText et = dialogConfirm.setEditTextVisbile();

        //20个字符的过滤器
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        // A longer paste is cut at 20 characters by the filter itself, so postAddfriend never
        // receives more.
        et.setFilters(filters);
        dialogConfirm.setTextViewContentMinLines(2);
        dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogConfirm.hide();
                postAddfriend(position, et.getText().toString().trim());
            }
        })
                .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogConfirm.hide();
                    }
                }).setPositiveButtonText(R.string.sys_delete_now)
                .setNegativeButtonText(R.string.sys_delete_cancel);
        dialogConfirm.show();
    }

    /**
     * The profile screen receives the uid, role and name, and its answer comes back through
     * onActivityResult.
     */
    private void seeProfile(String uid, String role, String name) {
        Intent intent = new Intent();
        intent.putExtra("key_user_center_id", uid);
        intent.putExtra(SignatureActivity.ROLE, role);
        intent.putExtra(SignatureActivity.NAME, name);
        intent.setClass(this, SignatureActivity.class);
        intent.setAction("requst_result");
        this.startActivityForResult(intent, SignatureActivity.ADD_FRIEND_FORRESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and only the first row whose uid string equals the returned
        // one is updated. deleteAction true sets status null, which shows the add button again,
        // and removes that user from the first contact group; otherwise the status becomes false
        // and the row shows the waiting text.
        if (resultCode == RESULT_OK) {
            String uid = data.getStringExtra("key_user_center_id");
            //更新返回的view状态
            if (CollectionUtils.isEmpty(listaddfriends))
                return;
            for (int i = 0; i < listaddfriends.size(); i++) {
                if (uid.equals(String.valueOf(listaddfriends.get(i).getUid()))) {
                    if (data.getBooleanExtra("deleteAction", false)) {
                        listaddfriends.get(i).setFriend_status(null);
                        List<ContactGroup> groups = appContext.getGroupList();
                        if (CollectionUtils.isEmpty(groups))
                            break;
                        ContactGroup group = groups.get(0);
                        if (group.getList() != null) {
                            // The returned uid is parsed once and compared as a primitive long
                            // against each user's id.
                            long userId = Long.valueOf(uid);
                            for (User user : group.getList()) {
                                if (user.getUserId() != userId)
                                    continue;
                                // The loop breaks right after removing, so it never continues
                                // iterating a list it has just changed.
                                group.resetCount();
                                group.getList().remove(user);
                                break;
                            }
                        }
                    } else
                        listaddfriends.get(i).setFriend_status(false);
                    break;
                }
            }
            // Refreshes every visible row, so the changed status shows without a new search.
            adtAddfriend.notifyDataSetChanged();
        }
    }

    /**
     * Reads listaddfriends live rather than keeping a copy, so any change to that list needs
     * notifyDataSetChanged to appear on screen.
     */
    class AddFriendAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AddFriendAdapter() {
            inflater = LayoutInflater.from(AddfriendsView.this);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list stays empty before the first search.
            return listaddfriends == null ? 0 : listaddfriends.size();
        }

        @Override
        public Object getItem(int position) {
            return listaddfriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their children cached in the tag; recycled rows reuse
            // that holder, so each bind below must reset every state that can differ between rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contact_add_friends,
                        null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.view_contact_add_friend_iv);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.view_contact_add_friend_name_tv);
                holder.tvMessage = (TextView) convertView
                        .findViewById(R.id.view_contact_add_friend_waiting_tv);
                holder.tvClass = (TextView) convertView
                        .findViewById(R.id.view_contact_add_friend_class_tv);
                holder.tvSchool = (TextView) convertView
                        .findViewById(R.id.view_contact_add_friend_school_tv);
                holder.btnAddfriend = (Button) convertView
                        .findViewById(R.id.view_contact_add_friend_add_btn);
                holder.btnTochat = (Button) convertView
                        .findViewById(R.id.view_contact_add_friend_tochat_btn);
                holder.container = convertView
                        .findViewById(R.id.container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the click listeners made for this bind refer to this row's
            // user.
            final Addfriend friend = listaddfriends.get(position);
            holder.tvName.setText(friend.getName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeProfile(String.valueOf(friend.getUid()),friend.getRole(),friend.getName());
                }
            });
            // Students, teachers and any other non-empty role get their own icon after the name,
            // and an empty role clears the icon. The class-name check that follows then decides
            // tvClass's text and visibility.
            if(!TextUtils.isEmpty(friend.getRole())){
                if("student".equals(friend.getRole())){
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_student);
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                }else if("teacher".equals(friend.getRole())){
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_teacher);
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                    holder.tvClass.setText(R.string.role_teacher);
                }else{
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_parent);
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                    holder.tvClass.setText("");
                }
            }else{
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            if (!TextUtils.isEmpty(friend.getClassName())) {
                holder.tvClass.setVisibility(View.VISIBLE);
                holder.tvClass.setText(friend.getClassName());
            } else {
                holder.tvClass.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(friend.getSchool_name())) {
                holder.tvSchool.setVisibility(View.VISIBLE);
                holder.tvSchool.setText(friend.getSchool_name());
            } else {
                holder.tvSchool.setVisibility(View.GONE);
            }
            // The avatar URL is built from the HTTP host and the row's uid.
            bitmapManager.displayAvatarImage(
                    Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(friend.getUid())),
                    holder.ivIcon);
            // Status null shows the add button, unless the row is the signed-in user: for a host
            // id of "42", a row with uid 42 hides it. Status true shows only the chat button, and
            // false shows only the waiting text.
            if (listaddfriends.get(position).isFriend_status() == null) {
                holder.btnTochat.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                if(listaddfriends.get(position).getUid() == Long.parseLong(appContext.getHost().getId()))
                    holder.btnAddfriend.setVisibility(View.GONE);
                else
                    holder.btnAddfriend.setVisibility(View.VISIBLE);
            } else if (listaddfriends.get(position).isFriend_status()) {
                holder.btnAddfriend.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
                holder.btnTochat.setVisibility(View.VISIBLE);
            } else {
                holder.btnAddfriend.setVisibility(View.GONE);
                holder.btnTochat.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.VISIBLE);
            }
            // Reattached on every bind, so a recycled row's button acts on its current position.
            // Notice-version targets are posted at once with an empty note; others go through the
            // confirm dialog.
            holder.btnAddfriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isNoticeVersion(listaddfriends.get(position).getRole())) {
                        createConfirmDialog(position);
                    } else {
                        postAddfriend(position, "");
                    }
                }
            });

            // Opens the chat with the row's id and name and finishes this screen without setting a
            // result, even when an application succeeded.
            holder.btnTochat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddfriendsView.this, FleafChatView.class);
                    intent.putExtra("key_contact_id", String.valueOf(friend.getUid()));
                    intent.putExtra("key_contact_name", friend.getName());
                    startActivity(intent);
                    AddfriendsView.this.finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvClass;
        public TextView tvSchool;
        public TextView tvMessage;
        public Button btnAddfriend;
        public Button btnTochat;
        public View container;
    }

    /**
     * The dialog is created in onCreate, so the null check only matters if this runs before that.
     */
    private void showLoadingDialog() {
        if (dialogLoading != null)
            dialogLoading.show();
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null)
            dialogLoading.hide();
    }

    /**
     * Plain holder of a success flag and a message, read and written through getters and setters.
     */
    public class ApplyResult {
        private boolean success;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
