/*
 * Lists bills for one chosen year and month, using the list, paging and empty-state support of
 * ListFragment. The first refresh sets the filter to the current month, and a year-month dialog
 * can change it and start a new refresh. Each load cancels a task that is still running before it
 * starts a new one. Loads pass 0 as latest together with the year, month, page and pageLimit.
 */
package cn.com.belterix.aipay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.widget.wheelview.DateTimeDialog;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthlyBillFragment extends ListFragment<ArrayList<BillList.BillBean>, BillList.BillBean> {

	@ViewInject(id = R.id.header_title)
	private TextView title;
	@ViewInject(id = R.id.orderSelect)
	private TextView orderSelect;

	private FragmentActivity activity;
	private BillsListAdapter mAdapter;
	private LoadBillsTask billTask;
	/**
	 * Set so that only the first refresh sets the current month; later refreshes keep the month
	 * the user picked.
	 */
	private boolean fristRefresh = true;

	private int year, month;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		init(root);
		return root;
	}

	private void init(View root) {
		title.setText(R.string.learning_bean_bill);
		root.findViewById(R.id.header_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.getSupportFragmentManager().popBackStack();
					}
				});
		orderSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimeDialog dateTimeDialog = new DateTimeDialog(MonthlyBillFragment.this.getActivity());
				dateTimeDialog.init();
				dateTimeDialog.setOnlyShowYearMonth();
				dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
					@Override
					public void onDateTimeChange(String dateTime) {
						// The first two dash-separated parts of the dialog's value are read as
						// year and month.
						String[] date = dateTime.split("-");
						year = Integer.parseInt(date[0]);
						month = Integer.parseInt(date[1]);
						orderSelect.setText(getString(R.string.format_order_select, year, month));
						// Starts a new refresh so the list is loaded with the chosen year and
						// month.
						mListView.startRefresh();
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		if(fristRefresh){
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
			month = calendar.get(Calendar.MONTH) + 1;
			fristRefresh = false;
			orderSelect.setText(getString(R.string.format_order_select, year, month));
		}
		// A refresh always starts again from the first page.
		page = 1;
		updateEmptyStatus(false);
		// refresh
		loadBillRecord(273);
	}

	@Override
	public void onLoadMore() {
		page++;
		// load more
		loadBillRecord(272);
	}
	

	private void loadBillRecord(int type){
		// A running task is cancelled so its late result does not mix with the new request.
		if (billTask != null && billTask.getStatus() == AsyncTask.Status.RUNNING){
			billTask.cancel(true);
		}
		// An AsyncTask can run only once, so each load needs a new task.
		billTask = new LoadBillsTask(activity);
		billTask.setTaskListener(new TaskListenerAdapter(type));
		// latest, year, month, page, limit
		billTask.execute(0, year, month, page, pageLimit);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.monthly_bills;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		if(mAdapter == null){
			// The adapter is made once and shares the base class's datas list.
			mAdapter = new BillsListAdapter(app, datas);
		}
		return mAdapter;
	}

}
