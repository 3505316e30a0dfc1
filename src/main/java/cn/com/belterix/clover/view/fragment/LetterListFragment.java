package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.DateUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter box: the user's letters (private messages of the school and district), newest first,
 * a page at a time as the list is scrolled to its end. Opened from the letter row of the message
 * list and from a letter's notification (setNeedUpdateStatus(true)), which also clears the letter
 * count of the message tab.
 */
public class LetterListFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private boolean needUpdateStatus;
    private final List<XmppMsg> letters = new ArrayList<XmppMsg>();
    private LetterAdapter adapter;
    private TextView emptyView;
    private BaseTask<Void, LetterList> loadTask;
    private int loadedPages;
    private boolean hasMore = true;

    /**
     * Whether opening the box clears the letter count of the message tab (and marks the letter
     * box read).
     */
    public void setNeedUpdateStatus(boolean needUpdateStatus) {
        this.needUpdateStatus = needUpdateStatus;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_letter_list, container);
        v.findViewById(R.id.letter_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ListView list = (ListView) v.findViewById(R.id.letter_list);
        emptyView = (TextView) v.findViewById(R.id.letter_list_empty);
        adapter = new LetterAdapter();
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadPage(loadedPages + 1);
                }
            }
        });
        if (needUpdateStatus) {
            XmppMsgController controller = XmppMsgController.Factory.create(0);
            controller.resert(SysType.LETTER);
            controller.refresh();
        }
        loadPage(1);
        return v;
    }

    /** Loads a page (1 = the newest letters); one load at a time, none past the last page. */
    private void loadPage(final int page) {
        if (loadTask != null || (page > 1 && !hasMore)) {
            return;
        }
        loadTask = new BaseTask<Void, LetterList>() {
            @Override
            protected LetterList doInBackground(Void... params) {
                try {
                    String json = new LettersApiImpl().loadLetters(page, PAGE_SIZE, -1);
                    return new Gson().fromJson(json, LetterList.class);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    return null;
                }
            }
        };
        loadTask.setTaskListener(new BaseTask.TaskListener<LetterList>() {
            @Override
            public void onSuccess(LetterList result) {
                loadTask = null;
                if (page == 1) {
                    letters.clear();
                }
                int count = 0;
                if (result.getList() != null) {
                    for (LetterList.LetterBean bean : result.getList()) {
                        letters.add(bean.convert());
                        count++;
                    }
                }
                loadedPages = page;
                hasMore = count >= PAGE_SIZE;
                showLetters();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                loadTask = null;
                hasMore = false;
                if (getActivity() != null) {
                    FoxToast.showException(getActivity(), R.string.warn_service_repose_isnull, Toast.LENGTH_SHORT);
                }
                showLetters();
            }
        });
        loadTask.asynExecute();
    }

    private void showLetters() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(letters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }

    private class LetterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public XmppMsg getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_letter, parent, false);
            }
            XmppMsg letter = letters.get(position);
            ((TextView) convertView.findViewById(R.id.item_letter_from)).setText(letter.getName());
            ((TextView) convertView.findViewById(R.id.item_letter_time))
                    .setText(letter.getTranstime() == null ? "" : DateUtils.formatDate(letter.getTranstime()));
            ((TextView) convertView.findViewById(R.id.item_letter_text)).setText(letter.getMessage());
            // Unread letters (isread 1) carry the dot.
            convertView.findViewById(R.id.item_letter_unread)
                    .setVisibility(letter.getIsread() == 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
