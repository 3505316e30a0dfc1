/*
 * Shows one month's bills in a paged list built on ListFragment. The first refresh defaults to the
 * current year and month. Picking a month in the date dialog stores it and restarts the refresh.
 * Every refresh or load-more starts a new LoadBillsTask with year, month, page and pageLimit,
 * cancels one that is still running, and gives the listener a type value.
 */
package cn.com.belterix.pay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.widget.wheelview.DateTimeDialog;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthlyBillFragment extends ListFragment<ArrayList<BillList.BillBean>  , BillList.BillBean> {

	@Bind(R.id.orderSelect)  	TextView  orderSelect;
	@Bind(R.id.header_title) 	TextView  title;
	private FragmentActivity activity;
	private int year , month;
	/**
	 * Only the first onRefresh sets the current month; later refreshes keep whatever month was
	 * picked.
	 */
	private boolean fristRefresh = true;
	private BillsListAdapter mAdapter;
	private LoadBillsTask billTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.monthly_bills;
	}
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		init(root);
		return root;
	}

	private void init(View root) {
		title.setText(R.string.learning_bean_bill);
		root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().popBackStack();
			}
		});
		orderSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimeDialog dateTimeDialog = new DateTimeDialog(getActivity());
				dateTimeDialog.init();
				dateTimeDialog.setOnlyShowYearMonth();
				dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
					@Override
					public void onDateTimeChange(String dateTime) {
						// The first part of the picked text is read as the year and the second as
						// the month; a non-numeric part throws NumberFormatException.
						String[] date = dateTime.split("-");
						year = Integer.parseInt(date[0]);
						month = Integer.parseInt(date[1]);
						orderSelect.setText(getString(R.string.format_order_select , year , month));
						// Restarts the list refresh so the newly picked year and month are loaded.
						mListView.startRefresh();
					}
				});
			}
		});
	}
	 
	@Override
	protected BaseAdapter getAdapter() {
		// Created lazily, once, over the shared datas list.
		if(mAdapter == null)
			mAdapter = new BillsListAdapter(app, datas);
		return mAdapter;
	}
	
	@Override
	public void onRefresh() {
		if (fristRefresh) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same range the dialog
			// returns.
			month = calendar.get(Calendar.MONTH) + 1;
			fristRefresh = false;
			orderSelect.setText(getString(R.string.format_order_select, year , month));
		}
		page = 1;
		updateEmptyStatus(false);
		// A refresh passes type 273 and a load-more passes 272; the type goes only to
		// TaskListenerAdapter, not to the request.
		loadBillRecord(273);
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request and is not rolled back here if the request fails.
		page++;
		loadBillRecord(272);
	}
	
	private void loadBillRecord(int type) {
		// Only a task still in RUNNING is cancelled, so its result does not reach onPostExecute
		// and cannot mix with the new request.
		if(billTask != null && billTask.getStatus() == AsyncTask.Status.RUNNING) {
			billTask.cancel(true);//取消上一次加载任务
		}
		billTask = new LoadBillsTask();
		billTask.setTaskListener(new TaskListenerAdapter(type));
		// The first argument is 0 here, where LearnBeansFragment passes its latest value.
		billTask.execute(0 , year , month , page , pageLimit);
	}
}
