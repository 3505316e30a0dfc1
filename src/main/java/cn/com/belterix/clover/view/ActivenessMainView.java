/*
 * Shows the user's classes with their activeness and lets the user give a class support. Network
 * calls run on the app's shared executor, and each result comes back as a Message to MyHandler,
 * which updates the list and shows toasts on the UI thread. refreshClassList replaces the whole
 * list on success. powerSupport reports its result after half a second and, on success, starts the
 * list's refresh again. Two buttons open the rules screen and the rank history screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ActivenessClassListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.net.impl.ActivenessNetCommUtil;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.view.FoxIocActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 活力课堂主页
 *
 */
public class ActivenessMainView extends FoxIocActivity {

	/**
	 * Message codes shared by the worker threads and MyHandler: negative values are failures,
	 * positive ones are successes.
	 */
	private static final int NET_ERROR = -3;
	private static final int SUPPORT_FAILED = -2;
	private static final int REFRESH_LIST_FAILED = -1;
	private static final int REFRESH_LIST_SUCCESS = 1;
	private static final int SUPPORT_SUCCESS = 2;
	private AppContext appContext;
	private ActivenessClassListAdapter classActivenessAdapter;
	private IXListView rankLv;
	private List<ActivenessClassItem> classList;
	private Button rankButton;
	private Button ruleButton;
	
	/**
	 * Built during construction on the UI thread, so its messages are handled on that thread's
	 * looper.
	 */
	private MyHandler handler = new MyHandler(this);

    static class MyHandler extends Handler{
        /**
         * A weak reference so that a pending message does not keep a finished activity in memory.
         */
        WeakReference<ActivenessMainView> reference;

        public MyHandler(ActivenessMainView ref){
            reference = new WeakReference<>(ref);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivenessMainView act = reference.get();
            switch (msg.what) {
                case NET_ERROR:
                    // Used by both the list refresh and the support call.
                    act.rankLv.stopRefresh();
                    FoxToast.showWarning(act, R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
                case SUPPORT_FAILED:
                    FoxToast.showToast(act, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case REFRESH_LIST_FAILED:
                    act.rankLv.setLoadFailed();
                    act.rankLv.stopRefresh();
                    FoxToast.showToast(act, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case REFRESH_LIST_SUCCESS:
                    act.rankLv.stopRefresh();
                    // Replaces classList as a whole; new items are not merged with the previous
                    // list.
                    act.classList = (List<ActivenessClassItem>) msg.obj;
                    act.classActivenessAdapter.setList(act.classList);
                    break;
                case SUPPORT_SUCCESS:
                    // A successful support is shown by starting the list's refresh again rather
                    // than by editing the item in place.
                    act.rankLv.startRefresh();
                    break;
                default:
                    break;
            }
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_main2);
		// appContext supplies the executor used by both network methods.
		appContext = AppContext.getInstance();
		initHeader();
		initView();
	}
	
	private void initView() {
		rankLv = (IXListView) findViewById(R.id.myclass_list);
		ruleButton = (Button) findViewById(R.id.rule_detail_bt);
		rankButton = (Button) findViewById(R.id.activiness_list_bt);
		ruleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ActivenessMainView.this, ActivenessActivityRulesView.class);
				startActivity(intent);
			}
		});
		rankButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ActivenessMainView.this, ActivenessRankHistoryView.class);
				startActivity(intent);
			}
		});
		// The adapter starts with an empty list, and rows appear once a refresh succeeds.
		classList = new ArrayList<>();
		classActivenessAdapter = new ActivenessClassListAdapter(this, classList);
		// This listener is the only shown caller of refreshClassList.
		rankLv.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				ActivenessMainView.this.refreshClassList();
			}
		});
		rankLv.setAdapter(classActivenessAdapter);
		rankLv.startRefresh();
		classActivenessAdapter.setButtonItemClickListener(new ActivenessClassListAdapter.ButtonItemClickListener() {
			@Override
			public void onSupportButtonClick(long classId) {
				powerSupport(classId);
			}
		});
	}
	
	private void refreshClassList() {
		appContext.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
			    try {
                    // Runs on an executor thread, because the network call blocks and must not run
                    // on the UI thread.
                    ActivenessMyClassesResult resultEntity = ActivenessNetCommUtil.getMyClassActvnsInfo(ActivenessMainView.this);
                    Message msg = new Message();
                    // On success the class list goes in msg.obj; on failure the server's message
                    // text goes there, and MyHandler shows it as a toast.
                    if(resultEntity.isSuccess()){
                        msg.obj = resultEntity.getSupportInfo();
                        msg.what = REFRESH_LIST_SUCCESS;
                    } else {
                        msg.obj = resultEntity.getMsg();
                        msg.what = REFRESH_LIST_FAILED;
                    }
                    handler.sendMessage(msg);
                } catch (AlbumConnectException e) {
                    handler.sendEmptyMessage(NET_ERROR);
                    e.printStackTrace();
                }
			}
		});
		
	}
	
	private void powerSupport(final long classId) {
		appContext.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {

			    try {
                    // The class id is sent as its decimal string, so 42 becomes "42".
                    ActivenessClassItem item = ActivenessNetCommUtil.powerClassActvns(ActivenessMainView.this, String.valueOf(classId));
                    Message msg = new Message();
                    if(item.getSuccess()) {
                        msg.obj = item;
                        msg.what = SUPPORT_SUCCESS;
                    } else {
                        msg.obj = item.getMsg();
                        msg.what = SUPPORT_FAILED;
                    }
                    // The result is delivered 500 milliseconds later whether support succeeded or
                    // failed, while a network error is sent at once.
                    handler.sendMessageDelayed(msg, 500L);
                } catch (AlbumConnectException e) {
                    handler.sendEmptyMessage(NET_ERROR);
                    e.printStackTrace();
                }
			}
		});
	}
	
	private void initHeader(){
		((TextView)findViewById(R.id.header_title)).setText(R.string.class_activeness);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivenessMainView.this.finish();
			}
		});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued message, including a delayed support result, so none is handled after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
