package cn.com.belterix.mail.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.adapter.MailListAdapter;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.utils.MailFilterHelper;
import cn.com.belterix.mail.view.MailDetailActivity;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.mail.view.MailSendActivity;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One mail folder of the mail screen (inbox, group mail, starred, sent, drafts, deleted): the
 * mails page by page, newest first, under time sections; the filter of the mail screen (unread,
 * urgent, with attachments) when one is set. A mail opens its detail (a draft opens the mail
 * editor); a star marks it. In edit mode mails are picked and deleted or marked read.
 */
public abstract class MailListFragment extends BaseFragment {

    /** Mails the server sends a page. */
    public static final int PAGE_SIZE = 20;
    private static final int REQUEST_DETAIL = 0x501;

    protected final MailApi api = new MailApiImpl();
    protected IXListView listView;
    protected View emptyView;
    protected View editBar;
    protected MailListAdapter adapter;
    protected final List<MailInfo> mails = new ArrayList<MailInfo>();
    protected int page = 1;
    private MailFilterHelper helper;
    private TextView titleTv;
    private BaseTask<Integer, List<MailInfo>> loadTask;
    private final LoadMoreListener loadMoreListener = new LoadMoreListener();

    /** The folder flag (MailMainActivity.FLAG_...); sets the folder's name on titleTv when given. */
    public abstract String getMailType(TextView titleTv);

    /** One page of the folder, unfiltered. */
    protected abstract List<MailInfo> loadMails(MailApi api, int page) throws HttpException;

    public void setHelper(MailFilterHelper helper) {
        this.helper = helper;
    }

    public void setTitleTv(TextView titleTv) {
        this.titleTv = titleTv;
        getMailType(titleTv);
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_list, null);
        listView = (IXListView) view.findViewById(R.id.mail_list);
        emptyView = view.findViewById(R.id.empty_view);
        editBar = view.findViewById(R.id.ll_mail_edit);
        adapter = new MailListAdapter(getActivity(), getMailType(null));
        adapter.setItemMarkStarListener(new MailListAdapter.ItemMarkStarListener() {
            @Override
            public void markStar(boolean selected, MailInfo mailInfo) {
                markStarOf(mailInfo, selected);
            }
        });
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        listView.setPullLoadEnable(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof MailInfo && !((MailInfo) item).isTag()) {
                    onMailClick((MailInfo) item);
                }
            }
        });
        view.findViewById(R.id.tv_mail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        view.findViewById(R.id.tv_mail_mark_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markCheckedRead();
            }
        });
        if (titleTv != null) {
            getMailType(titleTv);
        }
        listView.startRefresh();
        return view;
    }

    /** Loads the first page again (the filter of the mail screen applies). */
    public void startRefresh() {
        if (listView != null) {
            listView.startRefresh();
        }
    }

    /** The mails shown (without the time sections). */
    public List<MailInfo> getMails() {
        return mails;
    }

    /**
     * Enters or leaves edit mode; operate shows what a tap on it does next. Answers whether the
     * mail screen's toolbar should follow (hidden while editing).
     */
    public boolean setEditing(TextView operate, boolean editing) {
        adapter.setEdit(editing);
        if (!editing) {
            for (MailInfo mail : mails) {
                mail.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
        editBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        operate.setText(editing ? R.string.cancel : R.string.edit_hint);
        return true;
    }

    protected void onMailClick(MailInfo mail) {
        Intent intent = new Intent(getActivity(), MailDetailActivity.class);
        intent.putExtra(MailDetailActivity.KEY_ID, mail.getId());
        intent.putExtra(MailDetailActivity.KEY_MAIL_ID, mail.getMailId());
        intent.putExtra(MailDetailActivity.KEY_FOLDER, getMailType(null));
        if (getActivity() instanceof MailMainActivity) {
            intent.putExtra("isDistrict", ((MailMainActivity) getActivity()).isDistrict());
        }
        if (mail.getReaded() == 0 && getActivity() instanceof MailMainActivity) {
            ((MailMainActivity) getActivity()).reduceUnreadCount(mail.getFolder(), 1);
        }
        mail.setReaded(1);
        adapter.notifyDataSetChanged();
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            startRefresh();
        }
    }

    private void load(final int pageToLoad) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        final String mailType = getMailType(null);
        final MailFilterHelper filter = helper;
        loadTask = new BaseTask<Integer, List<MailInfo>>() {
            @Override
            protected List<MailInfo> doInBackground(Integer... params) {
                try {
                    List<MailInfo> list;
                    if (filter != null && filter.filterRequest()) {
                        list = filter.request(mailType, pageToLoad);
                    } else {
                        list = loadMails(api, pageToLoad);
                    }
                    return list == null ? new ArrayList<MailInfo>() : list;
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        loadTask.setTaskListener(new BaseTask.TaskListener<List<MailInfo>>() {
            @Override
            public void onSuccess(List<MailInfo> result) {
                listView.stopRefresh();
                listView.stopLoadMore();
                page = pageToLoad;
                if (pageToLoad == 1) {
                    mails.clear();
                }
                mails.addAll(result);
                if (result.size() < PAGE_SIZE) {
                    listView.disablePullLoad();
                } else {
                    listView.setPullLoadEnable(loadMoreListener);
                }
                adapter.setList(new ArrayList<MailInfo>(mails));
                emptyView.setVisibility(mails.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setLoadFailed();
                FoxToast.showException(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        loadTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    private List<MailInfo> checked() {
        List<MailInfo> list = new ArrayList<MailInfo>();
        for (MailInfo mail : mails) {
            if (mail.isChecked()) {
                list.add(mail);
            }
        }
        return list;
    }

    private static String idsOf(List<MailInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (MailInfo mail : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(mail.getId());
        }
        return sb.toString();
    }

    /** Deletes the picked mails: to the deleted folder, or for good from there. */
    protected void deleteChecked() {
        final List<MailInfo> list = checked();
        if (list.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.mail_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        final boolean forGood = MailMainActivity.FLAG_GARBAGEBOX.equals(getMailType(null));
        runAction(new Action() {
            @Override
            public String run() throws HttpException {
                return forGood ? api.deleteMail(idsOf(list)) : api.removeMail2Garbage(idsOf(list));
            }
        });
    }

    /** Marks the picked mails read. */
    protected void markCheckedRead() {
        final List<MailInfo> list = checked();
        if (list.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.mail_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        runAction(new Action() {
            @Override
            public String run() throws HttpException {
                return api.markRead(idsOf(list), true);
            }
        });
    }

    private void markStarOf(final MailInfo mail, final boolean star) {
        mail.setStar(star ? 1 : 0);
        adapter.notifyDataSetChanged();
        MsgObservable.getInstance().sendMessage(star ? MsgObservable.TYPE_MAIL_STAR
                : MsgObservable.TYPE_MAIL_NOT_STAR, mail.getId());
        runAction(new Action() {
            @Override
            public String run() throws HttpException {
                return api.markMailStar(mail.getId(), !star);
            }
        });
    }

    private interface Action {
        String run() throws HttpException;
    }

    /** Runs a mail action in the background; on success the list loads again. */
    private void runAction(final Action action) {
        BaseTask<Void, String> task = new BaseTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return action.run();
                } catch (HttpException e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (adapter.isEdit() && getActivity() instanceof MailMainActivity) {
                    ((MailMainActivity) getActivity()).setEditing();
                }
                if (!TextUtils.isEmpty(result) && result.contains("\"success\":false")) {
                    FoxToast.showWarning(getActivity(), R.string.mail_action_failed, Toast.LENGTH_SHORT);
                }
                startRefresh();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            load(page + 1);
        }
    }

    /** A folder whose drafts open in the editor instead of the detail. */
    protected void openDraft(MailInfo mail) {
        Intent intent = new Intent(getActivity(), MailSendActivity.class);
        intent.putExtra(MailSendActivity.KEY_DRAFT_ID, mail.getId());
        intent.putExtra(MailSendActivity.KEY_DRAFT_MAIL_ID, mail.getMailId());
        if (getActivity() instanceof MailMainActivity) {
            intent.putExtra("isDistrict", ((MailMainActivity) getActivity()).isDistrict());
        }
        startActivityForResult(intent, REQUEST_DETAIL);
    }
}
