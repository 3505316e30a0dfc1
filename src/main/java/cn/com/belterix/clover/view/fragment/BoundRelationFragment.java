/*
 * Lets the user pick a relation to a child, stored as 1 for the father check view and 2 for the
 * mother one, and sends it to the server. checkListener keeps the two check views mutually
 * exclusive, and onCreateView preselects one from the relations string. boundRelation posts the
 * choice in a background task. On success the label goes back to the target fragment through
 * onActivityResult and the page pops itself.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;

public class BoundRelationFragment extends FoxIocFragment {
	@ViewInject(id=R.id.ok)
	private Button btnPositive;
	
	@ViewInject(id=R.id.header_title)
	private TextView title;
	@ViewInject(id=R.id.childName)
	private TextView childNameText;
	@ViewInject(id=R.id.check_father)
	TextView fatherCheck;
	@ViewInject(id=R.id.check_mother)
	TextView motherCheck;
	
	int relation = 1;
	String childName;
	String relations;
	
	/**
	 * Clicking the already-selected view changes nothing; any view other than the mother check is
	 * treated as the father check.
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.check_mother){
				if(!motherCheck.isSelected()){
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			}else{
				if(!fatherCheck.isSelected()){
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};

	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bound_relation, null);
		title.setText(R.string.friends_mychild);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundRelation();
			}
		});
		
		// Only the exact string "爸爸" preselects the father; any other value, including null,
		// preselects the mother with relation 2.
		if("爸爸".equals(relations)){
			relation = 1;
			fatherCheck.setSelected(true);
		}else{
			relation = 2;
			motherCheck.setSelected(true);
		}
		
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		
		if(childName != null){
			childNameText.setText(childName);
		}
		
		return view;
	}
	
	private void boundRelation(){
		// The task is built on the application context rather than the activity, and relation is
		// read in the background when the request runs.
		BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>(AppContext.getInstance()){
			@Override
			protected MsgResult doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					String json = service.boundRelation(mContext,relation);
					if(json != null){
						return new Gson().fromJson(json, MsgResult.class);
					}
				} catch (Exception e) {}
				return null;
			}
		};
		
		mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSucess(MsgResult result) {
				if(result == null){
					return;
				}
				if(result.isSuccess()){
					String s;
					// The numeric relation is turned back into the label form that the relations
					// field uses.
					if(relation == 1){
						s = "爸爸";
					}else{
						s = "妈妈";
					}
					// The result reaches a target fragment only when one was set; the RESULT_OK
					// intent carries the label under "relation" with the target's request code.
					if(getTargetFragment() != null){
						Intent data = new Intent();
						data.putExtra("relation", s);
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
					FoxToast.showToast(getActivity(), R.string.bound_relation, Toast.LENGTH_SHORT);
					// The toast is shown before popping, and the pop is skipped if the fragment is
					// no longer attached.
					if(getActivity() != null){
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}else{
					FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		mTask.execute();
	}
	
}
