/*
 * A dialog where a parent picks the father or mother relation to their child; confirming closes it
 * and sends the choice to the server in a BaseTask. The constructor preselects a toggle from a
 * label string, and the toggles keep the relation field in step. On a successful reply the child
 * name from the server is joined with the matching label, and the result is stored as the host's
 * name and under the key_name config.
 */
package cn.com.belterix.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;

public class BoundRelationDialog extends Dialog {

	private Button btnPositive;
	private Button btnNegative;

	/**
	 * 1 for father and 2 for mother; the starting value comes from the constructor label.
	 */
	int relation = 1;
	String childName;
	TextView fatherCheck, motherCheck;

	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.check_mother){
				if(!motherCheck.isSelected()){
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			} else {
				if(!fatherCheck.isSelected()){
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};

	public BoundRelationDialog(Context context) {
		// With no label given, father is preselected.
		this(context, "爸爸");
	}

	public BoundRelationDialog(Context context, String relations) {
		super(context, R.style.FoxDialog);
		// Touching outside does not close it, so only the two buttons do.
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_bound_relative);
		fatherCheck = (TextView) findViewById(R.id.check_father);
		motherCheck = (TextView) findViewById(R.id.check_mother);
		// Any label other than "爸爸", null included, selects mother.
		if("爸爸".equals(relations)){
			relation = 1;
			fatherCheck.setSelected(true);
		} else {
			relation = 2;
			motherCheck.setSelected(true);
		}
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		btnNegative = (Button) findViewById(R.id.dialog_button_negative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		btnPositive = (Button) findViewById(R.id.dialog_button_positive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the request starts, and the reply is still handled
				// through the task listener.
				dismiss();
				boundRelation();
			}
		});
	}
	
	private void boundRelation(){
		BaseTask<Void, RelationBean> mTask = new BaseTask<Void, RelationBean>(getContext()) {
			@Override
			protected RelationBean doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				String json;
				// An exception or a null reply gives a null result, and the task's onFailed does
				// nothing.
				try {
					json = service.boundRelation(mContext, relation);
					if(null != json) {
						 return new Gson().fromJson(json, RelationBean.class);
					}
				} catch (Exception e) {
				}
				return null;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<RelationBean>() {

			@Override
			public void onSuccess(RelationBean result) {
				if (result.isSuccess()) {
					String s;
					// Turns the relation back into the same label that the constructor takes.
					if (relation == 1) {
						s = "爸爸";
					} else {
						s = "妈妈";
					}
					childName = result.childName;
					boundRelation(s);
					FoxToast.showToast(getContext(), R.string.bound_relation, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(BoundRelationDialog.this.getContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
			}
		});
		mTask.execute();
	}

	protected void boundRelation(String relation) {
		AppContext appContext = AppContext.getInstance();
		// The child's name is followed directly by the label, with no separator between them.
		String name = childName + relation;
		appContext.getHost().setName(name);
		appContext.getSettingManager().putConfig("key_name", name);
	}
	
	/**
	 * The result fields from MsgResult, plus the child name that Gson reads from the reply.
	 */
	class RelationBean extends MsgResult{
		String childName;
	}

}
