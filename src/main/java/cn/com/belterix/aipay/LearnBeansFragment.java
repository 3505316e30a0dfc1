/*
 * Shows the learning-beans balance, received as the "lbCount" argument, above a list of recent
 * bills that loads 12 rows at a time through LoadBillsTask. The root view is built once and kept,
 * so later onCreateView calls reuse it and only reload page 1. Recharge opens AipayFragment with
 * this fragment as its target (request code 1), and the amount it returns is added to the shown
 * balance. Leaving through the header back button or the back key first reports the current
 * balance text to this fragment's own target.
 */
package cn.com.belterix.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.aipay.BillList.BillBean;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LearnBeansFragment extends FoxIocFragment implements OnClickListener, IXListViewLoadMore{

	@ViewInject(id = R.id.header_back)
	private View backBtn;
	@ViewInject(id = R.id.header_title)
	private TextView titleText;
	@ViewInject(id = R.id.header_operate)
	private TextView operateText;
	@ViewInject(id = R.id.rechargeBtn)
	private Button rechargeBtn;
	@ViewInject(id = R.id.BillList)
	private IXListView billList;
	@ViewInject(id = R.id.emptyView)
	private View emptyView;
	@ViewInject(id = R.id.moreText)
	private TextView moreBill;
	@ViewInject(id = R.id.beansCount)
	private TextView beansCount;
	
	private FragmentActivity activity;
	private BillsListAdapter billAdapter;
	/**
	 * Page size sent to the server; a page with fewer rows than this is taken as the last one.
	 */
	private int limit = 12;
	/**
	 * page is 1-based and moves with load-more; latest is passed as the first task parameter on
	 * every load.
	 */
	private int page, latest = 30;

	private List<BillBean> data = new ArrayList<BillList.BillBean>();
	
	private String lbCount;
	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle bundle = getArguments();
		if(bundle != null){
			lbCount = bundle.getString("lbCount");
		}
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, listeners and the adapter are set up only on the first call; the cached root
		// keeps them for later calls.
		if(root == null){
			root = inflater.inflate(R.layout.learn_beans, null);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeTarget();
					activity.getSupportFragmentManager().popBackStack();
				}
			});
			titleText.setText(R.string.learning_beans);
			
			rechargeBtn.setOnClickListener(this);

			operateText.setText(R.string.view_purpose);
			operateText.setVisibility(View.VISIBLE);
			operateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			operateText.setOnClickListener(this);
			
			moreBill.setOnClickListener(this);
			if(beansCount != null) beansCount.setText(lbCount);
			
			billList.disablePullRefreash();
			billList.setPullLoadEnable(this);
			billAdapter = new BillsListAdapter(activity, data);
			billList.setAdapter(billAdapter);
			
		}else if(root.getParent() instanceof ViewGroup){
			((ViewGroup) root.getParent()).removeAllViews();
		}
		
		// Each view creation starts over at page 1, which makes onSucess clear the old rows before
		// adding the new ones.
		page = 1;
		loadBillList(latest);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rechargeBtn:
				// Request code 1 is the case onActivityResult handles to add the recharged amount.
				AipayFragment af= new AipayFragment();
				af.setTargetFragment(this, 1);
				UIhelper.addFragmentToStack(activity,af);
				break;
			case R.id.moreText:
				UIhelper.addFragmentToStack(activity, new MonthlyBillFragment());
				break;
		}
	}
	
	private void loadBillList(int latest){
		LoadBillsTask mLoadTask = new LoadBillsTask(activity);
		if (page == 1) {
			// Only the first page attaches a DefaultFeedListener to the window's decor view;
			// load-more pages run without one.
			mLoadTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		}
		mLoadTask.setTaskListener(new BaseTask.TaskListener<ArrayList<BillBean>>() {
			@Override
			public void onSucess(ArrayList<BillBean> result) {
				billList.stopLoadMore();
				// An empty or null result stops further load-more and sets the empty view; rows
				// already shown are not cleared.
				if(CollectionUtils.isEmpty(result)){
					billList.disablePullLoad();
					billList.setEmptyView(emptyView);
				}else{
					if(page == 1){
						data.clear();
					}
					data.addAll(result);
					// With limit 12, a page of 12 rows keeps load-more on, while a page of 7 rows
					// turns it off.
					if(result.size() < limit){
						billList.disablePullLoad();
					}
					billAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				billList.stopLoadMore();
				// Undoes the increment from onLoadMore so the next attempt asks for the same page;
				// page 1 is never lowered.
				if(page > 1){
					page--;
				}
			}
		});
		// latest, year, month, page, limit (-1: no year/month filter)
		mLoadTask.execute(latest, -1, -1, page, limit);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before loading, and onFailed steps it back if the request fails.
		page++;
		loadBillList(latest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// The recharged amount is added to the current count, e.g. lbCount "50" plus
				// amount 20 gives "70"; a null count counts as 0.
				long amount = data.getLongExtra("amount", 0);
				int lb = lbCount == null ? 0 : Integer.parseInt(lbCount);
				amount+=lb;
				lbCount = String.valueOf(amount);
				beansCount.setText(lbCount);
				break;
			}
		}
	}
	
	/**
	 * Sends the displayed balance text under "amount" to the target fragment, if there is one,
	 * with its own request code.
	 */
	private void invokeTarget(){
		Fragment target = getTargetFragment();
		if(target != null){
			Intent data = new Intent();
			data.putExtra("amount", beansCount.getText().toString());
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the balance first, then lets the superclass handle the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			invokeTarget();
		}
		return super.onKeyDown(keyCode, event);
	}

}
