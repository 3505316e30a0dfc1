/*
 * Shows the learning-bean balance passed in the arguments, a paged list of bills, and entries to a
 * recharge screen and a monthly bill screen. onCreate reads the balance, and onCreateView builds
 * the view once and reuses it. Every view creation reloads page 1 through LoadBillsTask, and
 * onLoadMore asks for the next page. A recharge result adds its amount to the balance, while the
 * back button and back key report the shown balance to a target fragment.
 */
package cn.com.belterix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LearnBeansFragment extends BaseFragment implements
		View.OnClickListener , IXListViewLoadMore{

	@Bind(R.id.beansCount) TextView beansCount;
	@Bind(R.id.rechargeBtn) Button rechargeBtn;
	@Bind(R.id.header_title) TextView titleText;
	@Bind(R.id.header_back) View backBtn;
	@Bind(R.id.header_operate) TextView operateText;
	@Bind(R.id.moreText) TextView moreBill;
	@Bind(R.id.emptyView) View emptyView;

	@Bind(R.id.BillList) IXListView billList;
	private View 					root;
	private BillsListAdapter 		billAdapter;
	private float   lbCount;
	private FragmentActivity 		activity;
	/**
	 * page is 1-based, limit is the page size used to detect the last page, and latest is sent as
	 * the task's first argument.
	 */
	private int page , limit = 12 , latest = 30;
	/**
	 * Shared with billAdapter: the success callback changes this list and then notifies the
	 * adapter.
	 */
	private List<BillList.BillBean> data = new ArrayList<BillList.BillBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle bundle = getArguments();
		if(null!=bundle){
			// With no "lbCount" key the balance stays 0.
			lbCount = bundle.getFloat("lbCount");
		}
	}
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// root survives view recreation; on later calls it is detached from its old parent instead
		// of being inflated again.
		if(null == root){
			root = inflater.inflate(R.layout.learn_beans, null);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeTarget();
					activity.getSupportFragmentManager().popBackStack();
				}
			});
			titleText.setText(R.string.learning_beans);
			rechargeBtn.setOnClickListener(this);
			operateText.setText(R.string.view_purpose);
			operateText.setVisibility(View.GONE);
			operateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			operateText.setOnClickListener(this);
			moreBill.setOnClickListener(this);
			if(null!=beansCount){
				beansCount.setText(String.valueOf(lbCount));
			}
			billList.disablePullRefreash();
			billList.setPullLoadEnable(this);

			billAdapter = new BillsListAdapter(activity , data);
			billList.setAdapter(billAdapter);
		}else{
			// removeAllViews clears the whole old parent, not only root.
			if(root.getParent() instanceof ViewGroup){
				((ViewGroup)root.getParent()).removeAllViews();
			}
		}
		// Resetting to page 1 makes the next success replace data instead of appending to it.
		page = 1;
		loadBillList(latest);
		return root;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.rechargeBtn:
			    AipayFragment af = new AipayFragment();
			    // Request code 1 is the case handled in onActivityResult.
			    af.setTargetFragment(this , 1);
			    UIhelper.addFragmentToStack(activity, af);
			    break;
			case R.id.moreText:
				UIhelper.addFragmentToStack(activity, new MonthlyBillFragment());
				break;
			default:
			  break;
		}
	}
	private void loadBillList(int latest){

			LoadBillsTask mLoadTask = new LoadBillsTask();
			// Only the first page gets a feed listener on the window's decor view; later pages
			// rely on the list's load-more footer.
			if(page == 1) {
				mLoadTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
			}
			mLoadTask.setTaskListener(new BaseTask.TaskListener<ArrayList<BillList.BillBean>>() {

				@Override
				public void onSuccess(ArrayList<BillList.BillBean> result) {
					billList.stopLoadMore();
					// An empty page stops further loading and shows emptyView, but leaves any rows
					// already in data.
					if(CollectionUtils.isEmpty(result)){
						billList.disablePullLoad();
						billList.setEmptyView(emptyView);
					}else{
						if(page == 1) {
							data.clear();
						}
						data.addAll(result);
						// A short page is the last one: with limit 12, a page of 7 bills disables
						// load-more.
						if(result.size() < limit){
							billList.disablePullLoad();
						}
						billAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailed(HttpConnectException exception) {
					billList.stopLoadMore();
					// Rolling page back makes the next onLoadMore request the same page again;
					// page never drops below 1.
					if(page > 1){
						page--;
					}
				}
			});
			// The arguments go to loadBillRecord in order: latest, two -1 values in the slots
			// where MonthlyBillFragment sends year and month, page, and limit.
			mLoadTask.execute(latest , -1, -1, page , limit);
	}
	@Override
	public void onLoadMore() {
		page++;
		loadBillList(latest);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			  case 1:
				  // The returned amount is added to the balance, and the float sum is narrowed to
				  // long.
				  long amount = data.getLongExtra("amount", 0);
				  // Example: a returned amount of 100 plus a held 12.5 gives 112.5, which is
				  // stored as 112 in both amount and lbCount.
				  amount += lbCount;
				  lbCount = amount;
				  beansCount.setText(String.valueOf(amount));
				  break;
				default:
				  break;
			}
		}
	}
	/**
	 * Reports the balance as currently shown, as a String extra "amount", by calling the target's
	 * onActivityResult directly with its own request code. Nothing happens when no target fragment
	 * is set.
	 */
	private void invokeTarget(){
		Fragment target = getTargetFragment();
		if(target!=null){
			Intent data = new Intent();
			data.putExtra("amount", beansCount.getText().toString());
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The balance is reported before the base class handles the key, whose return value is
		// passed back unchanged.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			invokeTarget();
		}
		return super.onKeyDown(keyCode, event);
	}
}
