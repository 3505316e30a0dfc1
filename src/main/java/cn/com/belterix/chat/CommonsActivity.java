/*
 * Shows the user's saved common phrases in a pull-to-refresh list and lets them add, edit, delete
 * or pick one. Every server call runs on AppContext's executor and parses the JSON into a
 * PhraseModel with Gson. It reports back by sending a message id to MyHanlder, which is the only
 * place the shown list is replaced or shrunk. An add or edit refetches the whole list through
 * fresh, while a delete removes the row at deletePosition locally. deletePosition is set by a long
 * press and read by both the delete and modify paths, and tapping a row returns its text to the
 * caller and finishes.
 */
package cn.com.belterix.chat;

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

import butterknife.Bind;

import cn.com.belterix.chat.bean.PhraseModel;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommonsActivity extends BaseActivity {
	@Bind(R.id.listView)
	RefreshListView listView;

	@Bind(R.id.view_load_fail)
	View nodataView;

	@Bind(R.id.view_http_err)
	View erroView;

	@Bind(R.id.refresh_page)
	View errFreshView;

	/**
	 * Shown before add, modify and delete; MyHanlder dismisses it for every message, including
	 * refresh results that never showed it.
	 */
	private LoadingWindow loadingWindow;
	private FoxListViewDialog dialogOperater;
	private FoxConfirmDialog addDialog;
	private FoxConfirmDialog modifyDialog;
	private HeaderView headerView;
	private MyAdapter adapter;
	private AppContext appContext;
	/**
	 * List index of the last long-pressed row, already corrected for header rows, and -1 until the
	 * first long press. Both the delete and modify actions read it, and it is bounds-checked only
	 * when a delete succeeds.
	 */
	private int deletePosition = -1;
	GroupApiImpl groupApiImpl;
	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity, which is the main thread; background tasks use it to hand results back.
	 */
	private MyHanlder hanlder = new MyHanlder(this);
	/**
	 * Backing data for MyAdapter. The click listeners read it through header-adjusted indexes, and
	 * it is changed only inside MyHanlder.
	 */
	private List<PhraseModel.PhraseBean> list = new ArrayList<PhraseModel.PhraseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_layout);
		appContext = AppContext.getInstance();
		groupApiImpl = new GroupApiImpl();
		loadingWindow = new LoadingWindow(this, getWindow().getDecorView());
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.getRivPlus().setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.widget_chat_input_attachments_comment);
		// Pull-to-refresh calls fresh, while loadMoreData does nothing and the footer is removed,
		// so the list is never paged.
		listView.setOnTaskDoingListener(onTaskDoingListener);
		listView.removeFooterView();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(longItemListener);
		listView.setOnItemClickListener(onItemClickListener);
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fresh();
			}
		});
		// 弹出删除或编辑 框
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.delete)));
		operationsList.add(new TagItem(getString(R.string.modify)));

		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
		dialogOperater = new FoxListViewDialog(this, R.string.widget_chat_input_attachments_comment, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}

			@Override
			public void onDialogHide() {

			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialogOperater.dismiss();
				// Row 0 of the dialog is delete and row 1 is modify, in the order the TagItems
				// were added above. Modify preloads the edit box with the current text so that
				// unchanged input can be detected on confirm.
				switch (position) {
				case 0:
					delete(list.get(deletePosition).getId());
					break;
				case 1:
					modifyDialog.getEditView().setText(list.get(deletePosition).getMsg());
					modifyDialog.show();
					break;

				}
			}
		});

		// 新增常用语 弹出框
		addDialog = new FoxConfirmDialog(this, R.string.add_commons, R.string.add);
		addDialog.hideContentTextView();
		addDialog.setEditTextVisbile();
		// Caps a typed phrase at 20 characters; the modify dialog uses the same limit.
		addDialog.getEditView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		addDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty input sends no request: a warning is shown and the dialog is shown again.
				if (StringUtils.isEmpty(addDialog.getEditView().getText().toString())) {
					FoxToast.showWarning(CommonsActivity.this, R.string.commons_null, Toast.LENGTH_SHORT);
					addDialog.show();
				} else
					add(addDialog.getEditView().getText().toString());
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);

		// 编辑常用语 弹出框
		modifyDialog = new FoxConfirmDialog(this, R.string.modify_commons, R.string.view_tweet_publish_back_warning);
		modifyDialog.hideContentTextView();
		modifyDialog.setEditTextVisbile();
		modifyDialog.getEditView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		modifyDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (StringUtils.isEmpty(modifyDialog.getEditView().getText().toString())) {
					FoxToast.showWarning(CommonsActivity.this, R.string.commons_null, Toast.LENGTH_SHORT);
					modifyDialog.show();
				} else {
					// Identical text skips the request entirely, so no loading window appears and
					// no message is sent.
					if (!modifyDialog.getEditView().getText().toString().equals(list.get(deletePosition).getMsg())) {
						// The phrase id goes first and the new text second, and modify forwards
						// both to savePhrase in that order.
						modify(list.get(deletePosition).getId(), modifyDialog.getEditView().getText().toString());
					}
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The header is shown before the first fetch; MyHanlder calls refreshingDataComplete when
		// any refresh result arrives.
		listView.showHeaderView();
		fresh();
	}

	// 长按
	private AdapterView.OnItemLongClickListener longItemListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			dialogOperater.show();
			// Positions count header rows, so the header count is subtracted. With one header, the
			// third data row arrives as position 3 and becomes index 2.
			deletePosition = position - listView.getHeaderViewsCount();
			return true;
		}
	};

	// 单击，返回常用语
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reuses the incoming intent as the result, retargeted at FleafChatView and carrying
			// the tapped phrase under key_chat_commons, then finishes so the caller receives it.
			Intent intent = getIntent();
			intent.setClass(CommonsActivity.this, FleafChatView.class);
			intent.putExtra("key_chat_commons", list.get(position - listView.getHeaderViewsCount()).getMsg());
			setResult(RESULT_OK, intent);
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
			// The edit box is cleared on each open so text from an earlier add does not reappear.
			addDialog.getEditView().setText("");
			addDialog.show();
		}
	};

	/**
	 * 添加常用语
	 * 
	 */
	private void add(final String msg) {
		// Calls savePhrase with null as its second argument and the text as its third. A reply
		// that parses but is not successful yields ADD_FAILED with the server's msg, if any. Any
		// exception, including a Gson parse error, yields the generic network-error toast.
		loadingWindow.show();
		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String json = groupApiImpl.savePhrase(CommonsActivity.this, null, msg);
					Log.e("json", json);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_ADD_SUCCESS;
						hanlder.sendMessage(message);
					} else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_ADD_FAILED;
						if (model != null)
							message.obj = model.getMsg();
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_ERROR;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 编辑常用语
	 * 
	 */
	private void modify(final String msg, final String id) {
		// Follows the same flow as add but reports MODIFY_SUCCESS or MODIFY_FAILED; on success
		// MyHanlder refetches the whole list rather than patching the one row.
		loadingWindow.show();
		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String json = groupApiImpl.savePhrase(CommonsActivity.this, msg, id);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_MODIFY_SUCCESS;
						hanlder.sendMessage(message);
					} else {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_MODIFY_FAILED;
						if (model != null)
							message.obj = model.getMsg();
						hanlder.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_ERROR;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 删除常用语
	 * 
	 */
	private void delete(final String id) {
		// A failed reply carries no text, so MyHanlder always shows the fixed delete-failed
		// string.
		loadingWindow.show();
		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String json = groupApiImpl.deletePhrase(CommonsActivity.this, id);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(json, PhraseModel.class);
					if (model != null && model.isSuccess()) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_DELETE_SUCCESS;
						hanlder.sendMessage(message);
					} else {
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
		});
	}

	/**
	 * 获得常用语 列表
	 * 
	 */
	private void fresh() {

		// Resets to the list view before fetching so an earlier error or empty page does not
		// linger, and MyHanlder decides what to show once the result arrives. No loading window is
		// shown for a refresh.
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String jsonString = groupApiImpl.getPhrase(CommonsActivity.this);
					Gson gson = new Gson();
					PhraseModel model = gson.fromJson(jsonString, PhraseModel.class);

					// A null model and an empty list are both treated as no data.
					if (model != null && !CollectionUtils.isEmpty(model.getList())) {
						Message message = hanlder.obtainMessage();
						message.what = R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
						message.obj = model.getList();
						hanlder.sendMessage(message);

					} else {
						hanlder.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_NODATA);
					}

				} catch (Exception e) {
					// Fetch and parse failures land here. MyHanlder shows the error page only when
					// nothing is loaded yet; otherwise it keeps the old rows and shows a toast.
					Message message = hanlder.obtainMessage();
					message.what = R.id.VIEW_STATE_TWEETS_REFRESH_ERRO;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}

	// //////////////////////////////// 常用语 adapter //////////////////////////////////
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
			// Ids are just positions, so they do not stay tied to a phrase across refreshes or
			// deletes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when there is no convertView, and its
			// TextView is cached in the tag so later binds skip the lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommonsActivity.this).inflate(R.layout.commens_list_item, null);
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

	// //////////////////////////////////// 处理 ////////////////////////////////////////
	static class MyHanlder extends Handler {
		WeakReference<CommonsActivity> reference;

		public MyHanlder(CommonsActivity activity) {
			reference = new WeakReference<CommonsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only a weak reference is held, so queued results do not keep a finished activity
			// reachable.
			CommonsActivity activity = reference.get();
			// the activity may already have been collected
			if (activity == null) {
				return;
			}
			// Dismissed for every message, whichever operation sent it.
			activity.loadingWindow.dismiss();
			switch (msg.what) {
			case R.id.VIEW_STATE_ADD_FAILED:
				String failMsg = (String) msg.obj;
				if (StringUtils.isEmpty(failMsg))
					FoxToast.showWarning(activity, R.string.add_fail, Toast.LENGTH_SHORT);
				else
					FoxToast.showWarning(activity, failMsg, Toast.LENGTH_SHORT);
				break;
			case R.id.VIEW_STATE_ADD_SUCCESS:
				FoxToast.showToast(activity, R.string.add_success, Toast.LENGTH_SHORT);
				// 刷新列表
				activity.fresh();
				break;
			case R.id.VIEW_STATE_DELETE_FAILED:
				FoxToast.showWarning(activity, R.string.del_weike_comment_error, Toast.LENGTH_SHORT);
				break;
			case R.id.VIEW_STATE_DELETE_SUCCESS:
				FoxToast.showToast(activity, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
				// The bounds check covers a deletePosition that no longer fits the list, for
				// example after a refresh shrank it between the long press and the reply. The row
				// is then removed locally instead of refetching.
				if (activity.deletePosition >= 0 && activity.deletePosition < activity.list.size()) {
					activity.list.remove(activity.deletePosition);
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case R.id.VIEW_STATE_MODIFY_FAILED:
				failMsg = (String) msg.obj;
				if (StringUtils.isEmpty(failMsg))
					FoxToast.showWarning(activity, R.string.modify_fail, Toast.LENGTH_SHORT);
				else
					FoxToast.showWarning(activity, failMsg, Toast.LENGTH_SHORT);
				break;
			case R.id.VIEW_STATE_MODIFY_SUCCESS:
				FoxToast.showToast(activity, R.string.modify_success, Toast.LENGTH_SHORT);
				activity.fresh();
				break;
			case R.id.VIEW_STATE_TWEETS_ERROR:
				FoxToast.showException(activity, R.string.ex_network_error, 100);
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
				activity.listView.refreshingDataComplete();
				// When rows are already shown, a failed refresh keeps them and only shows a toast.
				// When there are none, the error page replaces the list, and its refresh button
				// calls fresh again.
				if (CollectionUtils.isEmpty(activity.list)) {
					activity.listView.setVisibility(View.GONE);
					activity.erroView.setVisibility(View.VISIBLE);
				} else
					FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_LONG);

				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA:
				activity.listView.refreshingDataComplete();
				// A no-data reply leaves existing rows in place; the empty page appears only if
				// nothing was loaded before.
				if (CollectionUtils.isEmpty(activity.list)) {
					activity.listView.setVisibility(View.GONE);
					activity.nodataView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				// The old rows are cleared and replaced wholesale by the fetched list, then the
				// adapter redraws.
				List<PhraseModel.PhraseBean> temp = (List<PhraseModel.PhraseBean>) msg.obj;
				activity.listView.refreshingDataComplete();
				activity.list.clear();
				activity.list.addAll(temp);
				activity.adapter.notifyDataSetChanged();
				break;

			}
			super.handleMessage(msg);
		}
	}
}
