/*
 * Shows the roles the signed-in account is bound to and switches the account when another role is
 * tapped. userBindList fetches the role list through RoleApiImpl and parses it with Gson into
 * RoleInfos. It then refills mDatas in place, so the QuickAdapter redraws each row with a role
 * description and a radio checked only for the current host's id. Tapping a selectable role saves
 * state in SettingManager and sends a broadcast. The header plus button opens
 * AssociaParentFragment, and an OK result in onActivityResult reloads the list.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApi;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleListFragent extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Localized role labels read once in onCreate and put into the row description strings by
	 * convert.
	 */
	private String teacher;
	private String parent;
	private QuickAdapter<RoleBean> mAdapter;
	/**
	 * The adapter holds this same list, so onSucess clears and refills it rather than replacing
	 * it.
	 */
	private List<RoleBean> mDatas = new ArrayList<RoleBean>();
	private ListView mListView;
	/**
	 * The inflated root is cached so that later onCreateView calls return the same view with its
	 * list and adapter intact.
	 */
	View v;
	private AppContext app;
	private SettingManager settting;
	/**
	 * The current account; convert compares its id with each row id to decide which radio is
	 * checked.
	 */
	ContactItem host;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppContext.getInstance();
		settting = app.getSettingManager();
		teacher = app.getString(R.string.role_teacher);
		parent = app.getString(R.string.role_parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// On first creation the whole view is built; on later calls the cached view is detached
		// from its previous parent, because a View that still has a parent cannot be added to
		// another container.
		if(v==null){
        	v = inflater.inflate(R.layout.single_listview, null);
        	mListView = (ListView)v.findViewById(R.id.class_listview);
        	mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(app.getResources().getColor(R.color.view_list_bg_color));
        mAdapter = new QuickAdapter<RoleBean>(getActivity(),R.layout.item_role_list, mDatas){
        		@Override
        		protected void convert(BaseAdapterHelper helper, RoleBean item) {
					// Teacher rows name the school and other rows name the child. When verify is
					// true a pending-review string is used instead, and the parent variant of it
					// takes no child name.
					if("teacher".equals(item.role)){
						if(item.verify){
							helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_to_examine, teacher,item.schoolName)));
						}else {
							helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_des, teacher,item.schoolName)));
						}
					}else{
						if(item.verify){
							helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.to_examine,parent )));
						}else {
							helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_des, parent,item.childName)));
						}
					}
					// Only the row whose id equals the host id is checked. The else branch is
					// needed because row views are recycled and keep their old checked state.
					if(host.getId().equals(item.id)){
						helper.setChecked(R.id.roleRd, true);
					}else{
						helper.setChecked(R.id.roleRd, false);
					}
        		}
        	};
        mListView.setAdapter(mAdapter);
		userBindList();
        host = AppContext.getInstance().getHost();
        initHeader(v);
		}else{
			if (v.getParent() instanceof ViewGroup) {  
		          ViewGroup p = (ViewGroup) v.getParent(); 
		          p.removeAllViews();  
            }  
		}
		return v;
	}
	
	private void initHeader(View v) {
		((TextView) v.findViewById(R.id.header_title)).setText(R.string.my_role);
		v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		View plus = v.findViewById(R.id.header_plus);
		// The plus button is made visible and clickable for every CustomVersion except CHANGYAN;
		// for CHANGYAN it keeps the layout's own visibility.
		if(Constants.SCHOOL_TYPE != CustomVersion.CHANGYAN){				
			plus.setVisibility(View.VISIBLE);
			plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AssociaParentFragment fragment;
					// Passes 3 when any loaded row has role "teacher", otherwise 2. This fragment
					// is set as target so that onActivityResult below can reload the list after an
					// association.
					if(hasTeacherRole()){
						fragment = AssociaParentFragment.newInstance(3);
					}else{
						fragment = AssociaParentFragment.newInstance(2);
					}
					fragment.setTargetFragment(RoleListFragent.this);
					UIhelper.addFragmentToStack(getActivity(), fragment);
				}
			});
		}
	}
	
	/**
	 * Returns false on an empty list, for example before the first load finishes.
	 */
	private boolean hasTeacherRole(){
		for (RoleBean rb : mDatas) {
			if("teacher".equals(rb.role)){
				return true;
			}
		}
		return false;
	}
	
	private void userBindList(){
		BaseTask<Void,RoleInfos> mTask = new BaseTask<Void, RoleInfos>(){
			
			@Override
			protected RoleInfos doInBackground(Void... params) {
			// Any exception from the request or the JSON parse is wrapped in an
			// AlbumConnectException and published, and null is returned.
			RoleApi service = new RoleApiImpl();
			RoleInfos infos = null;
			try {
				String result = service.userBindList(mContext);
				infos = new Gson().fromJson(result,RoleInfos.class);
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
			return infos;
		}
		};
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.setTaskListener(new BaseTask.TaskListener<RoleInfos>() {

			public void onSucess(RoleInfos result) {
				// On a success flag the rows are replaced. Otherwise the server message is shown
				// and the current rows stay unchanged.
				if(result.isSuccess()){
					mDatas.clear();
					mDatas.addAll(result.list);
					mAdapter.notifyDataSetChanged();
				}else{
					FoxToast.showToast(getActivity(),result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			public void onFailed(AlbumConnectException exception) {
				FoxToast.showToast(getActivity(), R.string.ex_login_failed_server_not_response, 
						Toast.LENGTH_SHORT);
			}
			
		});
		mTask.execute();
	}
	
	/**
	 * Gson target; the "list" field receives the role array, and the success flag and message come
	 * from MsgResult.
	 */
	class RoleInfos extends MsgResult{
		
		List<RoleBean> list;
		
	}
	
	/**
	 * Filled by Gson by field name. A role with verify true is still awaiting verification and
	 * cannot be chosen in onItemClick.
	 */
	static class  RoleBean implements Serializable{
		
		private static final long serialVersionUID = 1L;
		String id;
		String name;
		String role;
		String schoolName;
		String childName; //家长角色需要的字段
		String username;
		boolean verify;	//是否需要认证
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		RoleBean rb = (RoleBean)parent.getAdapter().getItem(position);
		if(rb.verify){
			//需要认证的角色  不可选
			FoxToast.showWarning(getActivity(), R.string.warn_school_need_review, Toast.LENGTH_SHORT);
			return;
		}
		// Tapping the current role does nothing. For another role, the current host id is saved as
		// login status and the target username is stored under key_transname before the
		// ACCOUNT_TRANS broadcast is sent.
		if(!app.getHost().getId().equals(rb.id)){
			settting.saveLoginStatus(app.getHost().getId());
			settting.putConfig("key_transname", rb.username);
			Intent intent = new Intent("cn.com.belterix.ACCOUNT_TRANS");
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any RESULT_OK delivered to this fragment reloads the
		// list.
		if(resultCode == Activity.RESULT_OK){
			//刷新列表
			userBindList();
		}
	}
	
}
