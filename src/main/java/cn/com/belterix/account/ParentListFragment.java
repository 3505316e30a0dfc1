/*
 * Fragment listing the parents linked to the current account. onCreateView inflates the layout
 * once and caches it. On the first call it builds an adapter over the data list and starts
 * loadParentInfo; later calls reuse the cached view without reloading. loadParentInfo fetches JSON
 * on a background task, parses it with Gson into ParentList, and appends the entries to data or
 * shows the empty view. The header's add button pushes RegistFragment with this fragment as its
 * target. onActivityResult pops the back stack on RESULT_OK and forwards the result to this
 * fragment's own target.
 */
package cn.com.belterix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentListFragment extends BaseFragment implements View.OnClickListener {

	@Bind(R.id.header_title)
	TextView title;
	@Bind(R.id.header_back)
	View back;
	@Bind(R.id.header_operate)
	TextView operateTv;
	@Bind(R.id.class_listview)
	ListView listView;
	@Bind(R.id.emptyView)
	View emptyView;
	private QuickAdapter<ParentInfo> adapter;
	/**
	 * Backs the adapter; loadParentInfo only appends to it, and nothing clears it.
	 */
	private List<ParentInfo> data = new ArrayList<ParentInfo>();

	/**
	 * The root view is cached across onCreateView calls so the list and its loaded data survive
	 * view recreation.
	 */
	private View view;
	/**
	 * Kept so a still-running load can be cancelled before a new one starts.
	 */
	private BaseTask<Void, ParentList> loadTask;
	private HttpUtils httpUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the host used to build avatar URLs in the adapter.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.single_listview, null);
			initHeader(view);
			adapter = new QuickAdapter<ParentInfo>(getActivity(), R.layout.item_class_members, data) {
				@Override
				protected void convert(BaseAdapterHelper helper, ParentInfo item) {
					// The avatar URL is built from the server host and the parent's id. The code
					// field in the shared item layout is hidden because parents have none.
					String url = Constants.buildAvatarUrl(httpUtils.getHost(), item.id);
					helper.setNoCacheImage(R.id.stu_avatar, url);
					helper.setText(R.id.stu_name, item.name);
					helper.setVisible(R.id.stu_code, false);
				}
			};
			listView.setAdapter(adapter);
			loadParentInfo();
		} else {
			// An Android view can have only one parent, so the cached view is detached from its
			// old container before being returned. removeAllViews clears every child of that
			// container.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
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
		switch (v.getId()) {
		case R.id.header_back:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.header_operate:
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Passes this fragment as target and adds the transaction to the back stack, so back
			// or popBackStack returns to the list.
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
		// On success it pops the top back-stack entry, which is the registration screen when it
		// was pushed from here, and passes the result on to the target fragment if one is set.
		if (resultCode == Activity.RESULT_OK) {
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void loadParentInfo() {
		// Only a task in RUNNING state is cancelled; a finished or pending one is simply replaced.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new BaseTask<Void, ParentList>(AppContext.getInstance()) {
			@Override
			protected ParentList doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					String json = service.loadParentInfos();
					// A null body returns null. A network or parse exception is reported through
					// publishProgress, and null is returned.
					if (json != null) {
						Gson gson = new Gson();
						return gson.fromJson(json, ParentList.class);
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<ParentList>() {
			@Override
			public void onSuccess(ParentList result) {
				// An unsuccessful result changes nothing on screen. The empty view is attached
				// only when the list comes back empty.
				if (result.isSuccess()) {
					if (!CollectionUtils.isEmpty(result.parentsList)) {
						data.addAll(result.parentsList);
						adapter.notifyDataSetChanged();
					} else {
						listView.setEmptyView(emptyView);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(AppContext.getInstance(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
			}
		});
		// getActivity must be non-null here; the call comes from onCreateView, while the fragment
		// is attached.
		loadTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		loadTask.execute();
	}

	/**
	 * Gson fills these fields by name from the JSON; relation is parsed but not displayed.
	 */
	static class ParentInfo {
		String id;
		String name;
		String relation;
	}

	/**
	 * Gson reads the parent array from the parentsList key, alongside the status fields inherited
	 * from MsgResult.
	 */
	class ParentList extends MsgResult {
		List<ParentInfo> parentsList;
	}

}
