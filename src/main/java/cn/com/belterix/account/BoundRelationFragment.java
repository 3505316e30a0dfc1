/*
 * Lets the user say whether they are the father or the mother of a child, and sends that choice to
 * the server. The two selectable text views work as a pair kept in step with the relation field,
 * which starts from the relations text and changes with each tap. Pressing ok runs a background
 * request with the current relation. On success, the chosen label goes back to the target fragment
 * as an Intent extra, a toast is shown, and the fragment pops itself off the back stack.
 */
package cn.com.belterix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;

public class BoundRelationFragment extends BaseFragment {
	
	@Bind(R.id.check_father)
	TextView fatherCheck;
	
	@Bind(R.id.check_mother)
	TextView motherCheck;
	
	@Bind(R.id.ok)
	Button btnPositive;
	
	@Bind(R.id.header_title)
	TextView  title;
	
	@Bind(R.id.childName)
	TextView childNameText;
	
	int relation = 1; //1 father, 2 mother
	
	/**
	 * Label of the current relation, set before the view is made. Only the literal matched in
	 * onCreateView selects father; any other value, null included, selects mother.
	 */
	String relations;
	
	String childName;
	
	private OnClickListener checkListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Tapping the view that is already selected does nothing. Otherwise the tapped view
			// becomes selected, the other is cleared, and relation follows, so the pair keeps a
			// single selection.
			if(v.getId() == R.id.check_mother){
				if(!motherCheck.isSelected()){
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
				
			}else {
				if(!fatherCheck.isSelected()){
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
				
			}
		}
		
	};

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bound_relation, null);
		title.setText(R.string.friends_mychild);
		view.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null)
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		btnPositive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boundRelation();
			}
		});
		if("爸爸".equals(relations)){
			relation = 1;
			fatherCheck.setSelected(true);
		}else {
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

	/**
	 * A new task is built on each press, so relation is read when the request runs, not when the
	 * button listener was set up.
	 */
	private void boundRelation(){
		BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>(AppContext.getInstance()) {
			@Override
			protected MsgResult doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					// A null answer, or any exception while calling or parsing, leaves the result
					// null.
					String json = service.boundRelation(mContext,relation);
					if (json != null) {
						Gson gson = new Gson();
						return gson.fromJson(json, MsgResult.class);
					}
				}catch(Exception e){
				}
				return null;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSuccess(MsgResult result) {
				if(result.isSuccess()){
					String s;
					// The label sent back mirrors the choice: relation 1 yields the same literal
					// that onCreateView matches, so reopening with it preselects the same view.
					if(relation == 1) s="爸爸";
					else s="妈妈";
					if (getTargetFragment() != null) {
						Intent data = new Intent();
						data.putExtra("relation", s);
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
					FoxToast.showToast(getActivity(), R.string.bound_relation, Toast.LENGTH_SHORT);
					if(getActivity() != null)
						getActivity().getSupportFragmentManager().popBackStack();
				}else {
					FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
			
			}
		});
		mTask.execute();
	}
}
