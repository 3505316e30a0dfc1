/*
 * Shows the signed-in user's linked parents and opens the parent-binding screen. On the first
 * onCreateView it inflates a layout, sets up the header and an adapter over the shared data list,
 * and starts loadParentInfo. That task turns the server's JSON into a ParentList and appends its
 * entries to data before refreshing the adapter. The Add button pushes a RegistFragment in mode 6
 * with this fragment as its target. That fragment reports back through onActivityResult, which
 * pops the back stack and forwards the result to this fragment's own target fragment, if one is
 * set.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentListFragment extends FoxIocFragment implements View.OnClickListener {
	
	@Inject
	private HttpUtils httpUtils;
	
	@ViewInject(id=R.id.header_back)
	private View back;
	@ViewInject(id=R.id.header_title)
	private TextView title;
	@ViewInject(id=R.id.header_operate)
	private TextView operateTv;
	@ViewInject(id=R.id.class_listview)
	private ListView listView;
	@ViewInject(id=R.id.emptyView)
	private View emptyView;
	
	/**
	 * Root view kept across onCreateView calls, so the list and the loaded data survive when the
	 * fragment comes back from the back stack.
	 */
	private View view;
	
	/**
	 * Backing list that the adapter shares; loaded entries are appended here, so changes show only
	 * after notifyDataSetChanged.
	 */
	private List<ParentInfo> data = new ArrayList<ParentInfo>();
	private QuickAdapter<ParentInfo> adapter;
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is built and loaded only once; later calls reuse the cached view.
		if(view == null) {
			view = inflater.inflate(R.layout.single_listview, null);
			initHeader(view);
			adapter = new QuickAdapter<ParentInfo>(getActivity(), R.layout.item_class_members, data) {
				@Override
				protected void convert(BaseAdapterHelper helper, ParentInfo item) {
					// Each row's avatar URL is built from the HTTP host and the parent's id, and
					// loaded without caching.
					String url = Constants.buildAvatarUrl(
							httpUtils.getHost(), item.id);
					helper.setNoCacheImage(R.id.stu_avatar, url);
					helper.setText(R.id.stu_name, item.name);				
					helper.setVisible(R.id.stu_code, false);
				}							
			};
			listView.setAdapter(adapter);
			loadParentInfo();
		} else {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned again.
			if(view.getParent() instanceof ViewGroup) {
				((ViewGroup)view.getParent()).removeAllViews();
			}
		}
		return view;
	}
	
	private void initHeader(View view) {
		title.setText(R.string.My_parent);
		operateTv.setVisibility(View.VISIBLE);
		operateTv.setText(R.string.add);
		back.setOnClickListener(this);
		operateTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.header_back :
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.header_operate :
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Mode 6 makes RegistFragment bind a parent instead of registering an account; the
			// phone, password and invite code are not needed, so they are null.
			RegistFragment fragment = RegistFragment.newInstance(null, null, null, 6);
			fragment.setTarget(this);
			ft.replace(R.id.fragment_container, fragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code is ignored.
		if (resultCode == FragmentActivity.RESULT_OK) {
			if(getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			if(getTargetFragment() != null) {
				getTargetFragment().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private BaseTask<Void, ParentList> loadTask;
	private void loadParentInfo() {
		// A load still running is cancelled before a new one starts, so two loads do not both
		// append to data.
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new BaseTask<Void, ParentList>(AppContext.getInstance()) {
			@Override
			protected ParentList doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					String json = service.loadParentInfos();
					if(json != null) {
						Gson gson = new Gson();
						return gson.fromJson(json, ParentList.class);
					}
				} catch (Exception e) {
					// Parse or network failures are passed on through publishProgress as an
					// AlbumConnectException, and null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<ParentList>() {
			@Override
			public void onSucess(ParentList result) {
				// A result that is not a success changes nothing on screen.
				if(result.isSuccess()) {
					if(!CollectionUtils.isEmpty(result.parentsList)) {
						data.addAll(result.parentsList);
						adapter.notifyDataSetChanged();
					} else {
						// An empty or missing list switches the ListView to show emptyView.
						listView.setEmptyView(emptyView);
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(AppContext.getInstance(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
			}
		});
		loadTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		loadTask.execute();
	}
	
	/**
	 * Gson target for the response, which extends MsgResult with the parent list.
	 */
	class ParentList extends MsgResult {
		List<ParentInfo> parentsList;
	}
	
	static class ParentInfo {
		String id;
		String relation;
		String name;
	}

}
