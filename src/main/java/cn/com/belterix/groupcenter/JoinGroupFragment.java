/*
 * Lists groups that match a search string from the fragment arguments and lets the user apply to
 * join one. Refresh and load-more both call searchGroup, which fetches one page in a background
 * task using the inherited page counter and passes the list to a TaskListenerAdapter tagged with
 * the request type. Tapping a row whose status is 0 opens a confirm dialog for a short apply
 * message. Confirming calls joinGroup, which posts the application and, on success, sets the
 * tapped item's status to 1 so the adapter redraws its button as awaiting audit. The tapped item
 * is held in curGroupInfo between the click and that task's callback.
 */
package cn.com.belterix.groupcenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.List;

public class JoinGroupFragment extends ListFragment<List<JoinGroupFragment.GroupInfo>, JoinGroupFragment.GroupInfo> {

    /**
     * Argument key for the search text, which onCreate reads once into search and every
     * searchGroup call reuses.
     */
    public static final String KEY_SEARCH = "key_search";

    private String search;

    /**
     * One API instance serves both the search task and the join task.
     */
    private GroupApi api = new GroupApiImpl();
    private AppContext appContext;
    private QuickAdapter<GroupInfo> mAdapter;
    private LoadingWindow mLoading;
    /**
     * Set on each row tap and read in joinGroup's success callback, so it must still refer to the
     * applied group when the reply arrives.
     */
    private GroupInfo curGroupInfo;

    public JoinGroupFragment() {
        appContext = AppContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        search = getArguments().getString(KEY_SEARCH);
    }

    @Override
    protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View container) {
        super.onCreateView(inflater, container);
        View back = container.findViewById(R.id.header_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by popping this fragment off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((TextView) (container.findViewById(R.id.header_title))).setText(R.string.click_join_group);
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        // QuickAdapter stores a BaseAdapterHelper as each row's tag, and its associated object is
        // the GroupInfo that convert bound to that row.
        BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
        curGroupInfo = (GroupInfo) helper.getAssociatedObject();
        // Only status 0 opens the dialog; taps on groups that are awaiting audit (1) or already
        // joined (2) do nothing.
        if (curGroupInfo.status == 0) {
            showJoinDialog(curGroupInfo.id);
        }

    }

    private void showJoinDialog(final String forumId) {
        final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(getActivity(),
                R.string.confirmapplyTitle, R.string.joinGroupMessage);
        final EditText et = dialogConfirm.setEditTextVisbile();
        dialogConfirm.setTextViewContentMinLines(2);
        dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the apply message may not be longer than 20 characters
                if (et.getText().toString().trim().length() > 20) {
                    // Example: a message that is 25 characters after trimming shows the warning
                    // and re-shows the dialog without sending, while "  hi  " trims to "hi" and is
                    // sent.
                    FoxToast.showWarning(getActivity(), getString(R.string.confirmapplyWarning), 1000);
                    dialogConfirm.show();
                } else {
                    dialogConfirm.dismiss();
                    // The trimmed text is sent as the application message, and the dialog is
                    // closed before the request starts.
                    joinGroup(forumId, et.getText().toString().trim());
                }
            }
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogConfirm.dismiss();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).
                setNegativeButtonText(R.string.sys_delete_cancel);

        dialogConfirm.show();
    }

    private void joinGroup(String id, String script) {
        // The loading window is created on the first join, anchored to the list view, and reused
        // for later joins.
        if (mLoading == null) {
            mLoading = new LoadingWindow(getActivity(), mListView);
        }
        mLoading.show();
        BaseTask<String, MsgResult> joinTask = new BaseTask<String, MsgResult>() {
            @Override
            protected MsgResult doInBackground(String... params) {
                MsgResult result = null;

                try {
                    // params[0] is the forum id and params[1] the message, in the order passed to
                    // execute below.
                    String json = api.applySubmit(params[0], params[1]);
                    result = new Gson().fromJson(json, MsgResult.class);
                } catch (Exception e) {
                    // On any exception the result stays null and the error is reported through
                    // publishProgress as an HttpConnectException.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                return result;
            }
        };
        joinTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

            @Override
            public void onSuccess(MsgResult msgResult) {
                mLoading.dismiss();
                if (msgResult.isSuccess()) {
                    // Marking the item as awaiting audit and notifying the adapter switches its
                    // button text, and further taps on it are ignored.
                    curGroupInfo.status = 1;
                    mAdapter.notifyDataSetChanged();
                } else {
                    FoxToast.showWarning(appContext, msgResult.getMsg(), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailed(HttpConnectException exception) {
                mLoading.dismiss();
            }
        });
        joinTask.execute(id, script);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.single_ixlistview;
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            // Built once over the inherited datas list, so later calls return the same adapter and
            // notifyDataSetChanged shows any change made to datas.
            mAdapter = new QuickAdapter<GroupInfo>(getActivity(), R.layout.item_contact_add_friends, datas) {
                @Override
                protected void convert(BaseAdapterHelper helper, GroupInfo item) {
                    helper.setText(R.id.view_contact_add_friend_name_tv, item.name);
                    helper.setVisible(R.id.view_contact_add_friend_school_tv, false);

                    helper.setVisible(R.id.view_contact_add_friend_class_tv, false);
                    // The row and its button are not clickable, so taps go to the list and reach
                    // onListItemClick.
                    helper.getView().setClickable(false);

                    // icon
                    ImageView avatarImage = (ImageView) helper.getView(R.id.view_contact_add_friend_iv);
                    // The avatar URL is derived from the configured base URL and the group id.
                    String groupUrl = Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), item.id);
                    appContext.getBitmapManager().displayForumAvatarImage(groupUrl, avatarImage);

                    Button btn = (Button) helper.getView(R.id.view_contact_add_friend_add_btn);
                    btn.setClickable(false);
                    btn.setLongClickable(false);
                    // Status 1 shows the awaiting-audit label, 2 hides the button, and 0 or any
                    // unknown value shows the apply label.
                    switch (item.status) {
                        case 1:
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(R.string.wait_for_audit);

                            break;
                        case 2:
                            btn.setVisibility(View.GONE);

                            break;
                        case 0:
                        default:
                            btn.setText(R.string.apply_to_join);
                            btn.setVisibility(View.VISIBLE);

                            break;
                    }
                }
            };
        }

        return mAdapter;
    }


    @Override
    public void onLoadMore() {
        // Advances to the next page before fetching; the number passed is the load-more type for
        // the listener.
        page++;
        // load-more state
        searchGroup(272);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1.
        page = 1;
        // refresh state
        searchGroup(273);
    }

    private void searchGroup(int type) {
        BaseTask<Void, List<GroupInfo>> searchTask = new BaseTask<Void, List<GroupInfo>>() {
            @Override
            protected List<GroupInfo> doInBackground(Void... params) {
                try {
                    // Uses the current page and pageLimit; a reply that is not successful returns
                    // null, the same as a failed request.
                    String json = api.searchGroup(search, page, pageLimit);
                    SearchGroupResult result = new Gson().fromJson(json, SearchGroupResult.class);
                    if (result.isSuccess()) {
                        return result.list;
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        searchTask.setTaskListener(new TaskListenerAdapter(type));
        searchTask.execute();
    }

    /**
     * Search response: the MsgResult fields plus the page of groups.
     */
    class SearchGroupResult extends MsgResult {
        List<GroupInfo> list;
    }

    /**
     * One search result row, with status starting at 0 until the server or a join changes it.
     */
    class GroupInfo {
        String id;
        String name;
        int status = 0;//"0:申请加入群; 1:等待审核; 2:已加入"
    }
}
