/*
 * Shows a list of short phrases loaded from a server through GroupApiImpl, returns a tapped phrase
 * to the calling screen, and lets the user add, modify or delete phrases. Each server call runs on
 * a new thread, parses the JSON with Gson into a PhraseModel, and posts a message code to
 * MyHanlder. MyHanlder runs on the thread that created the activity, dismisses the loading window
 * and updates the views. On refresh or delete it also updates both list, which backs the adapter,
 * and the phrase list held by AppContext. deletePosition carries the long-pressed row from the
 * long-click listener to the operations dialog and the modify dialog. When AppContext already
 * holds phrases, the screen starts from that cache instead of fetching.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.chat.bean.PhraseModel;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommonsActivity extends FoxIocActivity{

	/**
	 * Tapping this view retries the load through fresh().
	 */
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
	
	@ViewInject(id = R.id.listView)
	private RefreshListView listView;
	
	/**
	 * Shown before add, modify and delete; MyHanlder dismisses it on every message it handles.
	 */
	private LoadingWindow loadingWindow;
	private HeaderView headerView;
	private FoxConfirmDialog addDialog;
	private FoxConfirmDialog modifyDialog;
	
	/**
	 * Long-press menu whose item order sets the positions used in its click switch: delete at 0,
	 * modify at 1.
	 */
	private FoxListViewDialog dialogOperater;
	
	GroupApiImpl groupApiImpl;
	
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;
	
	/**
	 * Index into list of the last long-pressed row, or -1 until a row is long-pressed; delete,
	 * modify and the delete-success handler all read it.
	 */
	private int deletePosition = -1;
	private MyAdapter adapter;
	/**
	 * Created with the activity, so its no-argument Handler binds to the creating thread's Looper,
	 * and worker-thread messages are handled there.
	 */
	private MyHanlder hanlder = new MyHanlder(this);
	/**
	 * Data shown by the adapter; its indexes are list-view positions minus one.
	 */
	private List<PhraseModel> list = new ArrayList<PhraseModel>();
	private AppContext appContext;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_layout);
		appContext = AppContext.getInstance();
		groupApiImpl = new GroupApiImpl();
		loadingWindow = new LoadingWindow(this, getWindow().getDecorView());
		headerView = new HeaderView(this,ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.widget_chat_input_attachments_comment);
		listView.setOnTaskDoingListener(onTaskDoingListener);
		// Only pull-to-refresh is used here; loadMoreData is empty.
		listView.removeFooterView();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(longItemListener);
		listView.setOnItemClickListener(onItemClickListener);
	
		errFreshView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fresh();
			}
			
		});
		
		// Adding delete before modify makes them positions 0 and 1 in the switch below.
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.delete)));
		operationsList.add(new TagItem(getString(R.string.modify)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false,this,
				false);
		dialogOperater = new FoxListViewDialog(this,
				R.string.widget_chat_input_attachments_comment, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(
				new FoxListViewDialog.OnDialogDisplayListener() {

					@Override
					public void onDialogShow() {
						dialogOperater.flush();
					}

					@Override
					public void onDialogHide() {
					}
				}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogOperater.dismiss();
				switch (position) {
				case 0:
					// deletePosition was set by the long-click listener that opened this dialog.
					delete(list.get(deletePosition).getId());
					break;
				case 1:
					// Prefills the current text so the positive handler can tell whether it
					// changed.
					modifyDialog.getEditView().setText(list.get(deletePosition).getMsg());
					modifyDialog.show();
					break;

				default:
					break;
				}
			}
		});
		
		addDialog = new FoxConfirmDialog(this, R.string.add_commons, R.string.add);
		addDialog.hideContentTextView();
		addDialog.setEditTextVisbile();
		// Caps a new phrase at 20 characters; the modify dialog uses the same cap.
		addDialog.getEditView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		addDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Blank input shows a warning and reopens the dialog instead of sending a request.
				if (StringUtils.isEmpty(addDialog.getEditView().getText().toString())) {
					FoxToast.showWarning(CommonsActivity.this, R.string.commons_null, Toast.LENGTH_SHORT);
					addDialog.show();
				}else {
					add(addDialog.getEditView().getText().toString());
				}
				
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel);
		
		modifyDialog = new FoxConfirmDialog(this, R.string.modify_commons, R.string.view_tweet_publish_back_warning);
		modifyDialog.hideContentTextView();
		modifyDialog.setEditTextVisbile();
		modifyDialog.getEditView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		modifyDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (StringUtils.isEmpty(modifyDialog.getEditView().getText().toString())) {
					FoxToast.showWarning(CommonsActivity.this, R.string.commons_null, Toast.LENGTH_SHORT);
					modifyDialog.show();
				}else {
					// An unchanged phrase sends no request; for example, if "hello" is confirmed
					// as "hello", nothing is sent.
					if (!modifyDialog.getEditView().getText().toString().equals(list.get(deletePosition).getMsg())) {
						modify(list.get(deletePosition).getId(),modifyDialog.getEditView().getText().toString());
					}
					
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		// An empty AppContext cache triggers a server load with the refresh header shown;
		// otherwise the cached phrases are displayed without a request.
		if (CollectionUtils.isEmpty(appContext.getPhraseList())) {
			listView.showHeaderView();
			fresh();
		}else {
			list.addAll(appContext.getPhraseList());
			adapter.notifyDataSetChanged();
		}
		
	}
	

	/**
	 * 保存评论
	 * */
	private void add(final String msg) {
		// Posts ADD_SUCCESS, or ADD_FAILED with the server's message in obj when the reply parsed,
		// or TWEETS_ERROR when any exception is thrown. On success the handler reloads the whole
		// list rather than inserting locally.
		loadingWindow.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The second argument is null here; modify passes its first parameter in that
					// slot.
					String json = groupApiImpl.savePhrase(CommonsActivity.this,null, msg);
					Log.e("json", json);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_ADD_SUCCESS;
						hanlder.sendMessage(message);
					}else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_ADD_FAILED;
						if (model != null) {
							message.obj = model.getMsg();
						}
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_ERROR;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}


	/**
	 * 保存修改
	 * */
	private void modify(final String msg,final String id) {
		// Follows the same message pattern as add, with MODIFY codes, and success also triggers a
		// full reload.
		loadingWindow.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String json = groupApiImpl.savePhrase(CommonsActivity.this,msg,id);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_MODIFY_SUCCESS;
						hanlder.sendMessage(message);
					}else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_MODIFY_FAILED;
						if (model != null) {
							message.obj = model.getMsg();
						}
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_ERROR;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}

	/**
	 * 删除评论
	 * */
	private void delete(final String id) {
		// A failed delete posts no obj, so the handler shows a fixed warning. A successful one
		// removes the row locally at deletePosition instead of reloading.
		loadingWindow.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String json = groupApiImpl.deletePhrase(CommonsActivity.this,id);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_DELETE_SUCCESS;
						hanlder.sendMessage(message);
					}else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_DELETE_FAILED;
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_ERROR;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
				
			}
		}).start();
	}


	/**
	 * Opens the operations menu for the pressed row and consumes the event by returning true.
	 */
	private AdapterView.OnItemLongClickListener longItemListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			dialogOperater.show();
			// The list view's positions are one ahead of list, so long-pressing position 3 selects
			// list.get(2).
			deletePosition = position - 1;
			return true;
		}
	};
	
	/**
	 * Returns the tapped phrase to the caller under "key_chat_commons" with RESULT_OK and closes
	 * this screen, reusing the launching intent.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = getIntent();
			intent.setClass(CommonsActivity.this, FleafChatView.class);
			// Position minus one for the same offset as the long-click listener.
			intent.putExtra("key_chat_commons", list.get(position-1).getMsg());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	private RefreshListView.OnTaskDoingListener onTaskDoingListener = new RefreshListView.OnTaskDoingListener() {

		@Override
		public void refreshingData(RefreshListView listView) {
			fresh();
		}

		@Override
		public void loadMoreData(RefreshListView listView) {
		}
	};
	
	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears text left from a previous add.
			addDialog.getEditView().setText("");
			addDialog.show();
		}
	};
	
	/*
	 * 刷新
	 */
	private void fresh() {
		// Resets to the list view before loading, so an earlier error or no-data view does not
		// stay on screen. The loading window is not shown here; the list's own refresh header
		// indicates progress.
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String jsonString = groupApiImpl.getPhrase(CommonsActivity.this);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(jsonString, PhraseModel.class);
					// A reply that fails to parse to a model, or holds no phrases, is reported as
					// no data rather than as an error.
					if (model == null || CollectionUtils.isEmpty(model.getList())) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_TWEETS_REFRESH_NODATA;
						hanlder.sendMessage(message);
					}else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
						// The fetched list travels in obj and is copied into list only on the
						// handler's thread.
						message.obj = model.getList();
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_REFRESH_ERRO;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * Maps adapter position directly to list index, and uses that index as the item id.
	 */
	class MyAdapter extends BaseAdapter {

		public void RssAdapter() {
			
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row only when none is recycled and keeps its TextView in a holder, so
			// reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommonsActivity.this)
						.inflate(R.layout.commens_list_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.rss_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(list.get(position).getMsg());
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}

	}

	static class MyHanlder extends Handler {
		WeakReference<CommonsActivity> reference;

		public MyHanlder(CommonsActivity activity) {
			reference = new WeakReference<CommonsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected while a worker thread still holds
			// this handler.
			CommonsActivity activity = reference.get();
			// Runs for every message code, including refresh results where the window was never
			// shown.
			activity.loadingWindow.dismiss();
			switch (msg.what) {
			case R.id.VIEW_STATE_TWEETS_ERROR:
				FoxToast.showException(activity, R.string.ex_network_error, 100);
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				// Replaces both the AppContext cache and list, so a later onCreate can show these
				// phrases without a fetch.
				List<PhraseModel> temp = (List<PhraseModel>) msg.obj;
				activity.appContext.getPhraseList().clear();
				activity.appContext.getPhraseList().addAll(temp);
				activity.listView.refreshingDataComplete();
				activity.list.clear();
				activity.list.addAll(temp);
				activity.adapter.notifyDataSetChanged();
				break;
			case R.id.VIEW_STATE_DELETE_SUCCESS://删除成功
				FoxToast.showToast(activity, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
				// Checks the bounds before removing, because a reload may have changed list since
				// the row was chosen.
				if (activity.deletePosition >= 0
						&& activity.deletePosition < activity.list.size()) {
					activity.list.remove(activity.deletePosition);
					// Copies the shortened list back into the cache so both stay the same.
					activity.appContext.getPhraseList().clear();
					activity.appContext.getPhraseList().addAll(activity.list);
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case R.id.VIEW_STATE_DELETE_FAILED://删除失败
				FoxToast.showWarning(activity, R.string.del_weike_comment_error, Toast.LENGTH_SHORT);
				break;
			case R.id.VIEW_STATE_ADD_SUCCESS:
				FoxToast.showToast(activity,R.string.add_success,Toast.LENGTH_SHORT);
				activity.fresh();
				break;
			case R.id.VIEW_STATE_ADD_FAILED:
				// obj is null when the reply could not be parsed, which falls back to the generic
				// failure text.
				String failMsg = (String)msg.obj;
				if (StringUtils.isEmpty(failMsg)) {
					FoxToast.showWarning(activity, R.string.add_fail,Toast.LENGTH_SHORT);
				}else {
					FoxToast.showWarning(activity,failMsg,Toast.LENGTH_SHORT);
				}
				break;
			case R.id.VIEW_STATE_MODIFY_SUCCESS:
				FoxToast.showToast(activity,R.string.modify_success, Toast.LENGTH_SHORT);
				activity.fresh();
				break;
			case R.id.VIEW_STATE_MODIFY_FAILED:
				String failmsg = (String)msg.obj;
				if (StringUtils.isEmpty(failmsg)) {
					FoxToast.showWarning(activity, R.string.modify_fail,Toast.LENGTH_SHORT);
				}else {
					FoxToast.showWarning(activity,failmsg,Toast.LENGTH_SHORT);
				}
				break;
			// The no-data view replaces the list only when nothing is displayed; existing rows are
			// kept.
			case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA: //无数据
				activity.listView.refreshingDataComplete();
				if (CollectionUtils.isEmpty(activity.list)) {
					activity.listView.setVisibility(View.GONE);
					activity.nodataView.setVisibility(View.VISIBLE);
				}
				break;
			// A failed load with nothing displayed shows the error view, whose retry view calls
			// fresh(); with rows displayed it only shows a toast.
			case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:	//刷新失败
				activity.listView.refreshingDataComplete();
				if (CollectionUtils.isEmpty(activity.list)) {
					activity.listView.setVisibility(View.GONE);
					activity.erroView.setVisibility(View.VISIBLE);
				}else {
					FoxToast.showWarning(activity, R.string.ex_network_error,Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
			// Passes the message to the base Handler after it is processed.
			super.handleMessage(msg);
		}
	}
}
