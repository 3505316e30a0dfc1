/*
 * Shows a user's honour wall as two lists, each backed by its own HonourAdapter. onCreate reads
 * the user id from the "key_user_center_id" extra, attaches an adapter to each ListView and calls
 * initTask. initTask shows a LoadingWindow over the decor view and runs the honour task with that
 * id. The shared listener closes the loading window first. It then fills the first list from
 * getGet and the second from getNo, or shows the reply's message.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.HonourWallTask;
import cn.com.belterix.tweet.adapter.HonourAdapter;
import cn.com.belterix.tweet.entity.HonourWallModle;
import cn.com.belterix.util.LogUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

public class HonourWallActivity extends BaseActivity {

    private HeaderView headerView;
    private String suid;
    private LoadingWindow mLoading ;
    @Bind(R.id.honours_listview)
    ListView honourListView;
    @Bind(R.id.un_honours_listview)
    ListView unHonourListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_honour_wall);
        suid = getIntent().getStringExtra("key_user_center_id");
        if(suid ==null) finish();
        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.settings_honour_wall);
        adapter1 =new HonourAdapter(this, honourListView);
        adapter2 =new HonourAdapter(this, unHonourListView);
        honourListView.setAdapter(adapter1);
        unHonourListView.setAdapter(adapter2);
        initTask();
    }

    /**
     * adapter1 backs honourListView and adapter2 backs unHonourListView; both are created in
     * onCreate before initTask, because the listener writes into them.
     */
    HonourAdapter adapter1,adapter2;
    private void initTask() {
        mLoading = new LoadingWindow(this,getWindow().getDecorView());
        mLoading.show();
        // The factory returns a task chosen by the number passed; it is cast to HonourWallTask so
        // the typed listener can be set.
        HonourWallTask task = (HonourWallTask) TaskFactory.getTaskInstance(this, 5);
        task.setTaskListener(taskListener);
        task.execute(suid);
    }

    /**
     * Closes the window created in initTask; the listener calls it before anything else on every
     * outcome.
     */
    private void stopAnimotion(){
     mLoading.dismiss();
    }
    private BaseTask.TaskListener<HonourWallModle> taskListener = new BaseTask.TaskListener<HonourWallModle>() {

        @Override
        public void onSuccess(HonourWallModle result) {
            stopAnimotion();
            if (result.isSuccess()) {
                LogUtils.e("" + result.getGet().size());
                LogUtils.e( "" + result.getNo().size());
                adapter1.setData(result.getGet());
                adapter2.setData(result.getNo());
            } else {
                FoxToast.showToast(HonourWallActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            stopAnimotion();
            // Shown for 1000 ms with the message of the exception's cause.
            FoxToast.showWarning(HonourWallActivity.this, exception.getCause().getMessage(), 1000);
        }
    };
}
