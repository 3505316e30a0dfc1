/*
 * Shows the users who chose one answer in a notice's vote. onCreate reads the title, notice id and
 * answer id from the launching intent, sets the header and attaches an empty user adapter, then
 * calls requestVoteUser. That method shows a loading window and starts a BaseTask that loads the
 * users through NoticeApi off the main thread. The task listener always hides the window. On
 * success it either fills the adapter or shows the empty view; on failure it shows the empty view
 * and a network-error toast.
 */
package cn.com.belterix.notice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.adapter.NoticeVoteUserAdapter;
import cn.com.belterix.notice.bean.NoticeVoteUserBean;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.widget.RotateImageView;

public class NoticeVoteItemDetailActivity extends BaseActivity {

    private String title;
    private String noticeId, voteAnswerId;

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.user_list)
    ListView userList;
    @Bind (R.id.emptyView)
    View emptyView;

    private LoadingWindow mLoading;
    NoticeVoteUserAdapter adapter;

    private Context         context;
    HttpUtils               httpUtils;
    private NoticeApi       service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_vote_item_detail);
        // Kept so the background task can pass an activity context to the API call.
        context=this;
        httpUtils= (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        service=new NoticeApiImpl ();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            noticeId = bundle.getString("noticeId");
            voteAnswerId = bundle.getString("voteAnswerId");
        }
        // When the intent had no extras, title is null here, and both ids reach the request as
        // null.
        headerTitle.setText(title);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NoticeVoteUserAdapter(this);
        userList.setAdapter(adapter);
        // The first load starts as soon as the views and adapter are ready, so the adapter exists
        // before any result arrives.
        requestVoteUser (noticeId,voteAnswerId);
    }
    /**
     * Holds the latest task so that a later request can cancel one that is still running.
     */
    private BaseTask<Void, NoticeVoteUserBean> requestVoteUserTask;
    private void requestVoteUser (final String id, final String voteAnswerId) {
        showLoadingDialog();
        // Only a RUNNING task is cancelled, with interruption; a task that is still pending or
        // already finished is left alone. On the first call the field is null.
        if(requestVoteUserTask!=null&&requestVoteUserTask.getStatus()== AsyncTask.Status.RUNNING){
            requestVoteUserTask.cancel(true);
        }
        requestVoteUserTask=new BaseTask<Void, NoticeVoteUserBean>() {
            @Override
            protected NoticeVoteUserBean doInBackground(Void... params) {
                NoticeVoteUserBean data=null;
                try {
                    data = service.loadNoticeVoteUser (context,id,voteAnswerId);
                }catch (Exception e){
                    // Any failure is passed to publishProgress as an HttpConnectException that
                    // keeps only the message, and data stays null.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        requestVoteUserTask.setTaskListener(new BaseTask.TaskListener<NoticeVoteUserBean>() {
            @Override
            public void onSuccess(NoticeVoteUserBean result) {
                hideLoadingDialog();
               // A null or unsuccessful result only hides the loading window and leaves the list
               // and the empty view as they were.
               if(result!=null&& result.isSuccess()){
                   if(!CollectionUtils.isEmpty(result.getUsers())){
                       adapter.setDatas(result.getUsers());
                       emptyView.setVisibility(View.GONE);
                   } else {
                       emptyView.setVisibility(View.VISIBLE);
                   }
               }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                emptyView.setVisibility(View.VISIBLE);
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // The thread pool executor lets the task run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        requestVoteUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }    private void showLoadingDialog () {
        // The window is created once, anchored to this activity's decor view, and reused by later
        // requests.
        if (mLoading == null) {
            mLoading = new LoadingWindow (this, getWindow ().getDecorView ());
        }
        mLoading.show();
    }    private void hideLoadingDialog () {
        // The null check covers a hide call made before any window was created.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
