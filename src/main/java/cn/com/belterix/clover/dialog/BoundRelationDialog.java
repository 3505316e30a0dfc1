/*
 * Dialog that lets the user pick one of two parent relations and sends that choice to the server.
 * On success it stores a display name built from the returned child name plus the relation label.
 * relation holds 1 or 2, and the two text views act as a radio pair through their selected state.
 * Confirming dismisses the dialog first, then runs a background task whose result decides between
 * a success toast and a warning toast.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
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

public class BoundRelationDialog extends Dialog {
	
	/**
	 * 1 matches the father view and 2 the mother view; this number is what the server request
	 * sends.
	 */
	int relation = 1;
	TextView fatherCheck;
	TextView motherCheck;
	private Button btnNegative;
	private Button btnPositive;
	String childName;
	/**
	 * Clicking the view that is already selected does nothing, and any view other than
	 * check_mother counts as the father choice.
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.check_mother) {
				if (!motherCheck.isSelected()) {
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			} else {
				if (!fatherCheck.isSelected()) {
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};

	public BoundRelationDialog (Context context) {
		// Passes the same label that the two-argument constructor compares against, so the father
		// view starts selected.
		this(context, "\u7238\u7238");
	}

	public BoundRelationDialog (Context context, String relation) {
		super(context, R.style.FoxDialog);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_bound_relative);
		fatherCheck  = (TextView)findViewById(R.id.check_father);
		motherCheck = (TextView)findViewById(R.id.check_mother);
		// Any other label, including null, selects the mother view.
		if("\u7238\u7238".equals(relation)){
			this.relation = 1;
			fatherCheck.setSelected(true);
		}else{
			this.relation = 2;
			motherCheck.setSelected(true);
		}
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		btnNegative = (Button) findViewById(R.id.dialog_button_negative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnPositive = (Button) findViewById(R.id.dialog_button_positive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    dismiss();
			    boundRelation();
			}
		});
	}
	
	/**
	 * Adds childName to MsgResult, so Gson fills it from the same response that carries the
	 * success flag and message.
	 */
	class RelationBean extends  MsgResult{
		String childName;
	}
	
	/**
	 * Joins the child name and the label with no separator, and writes the result both to the
	 * in-memory host and to the persisted key_name config so the two stay equal.
	 */
	protected void boundRelation(String relation){
    	AppContext appContext = AppContext.getInstance();
    	String name = childName + relation;
    	appContext.getHost().setName(name);
    	appContext.getSettingManager().putConfig("key_name", name);
    }
	
	private void boundRelation() {
		BaseTask<Void, RelationBean> mTask = new BaseTask<Void, RelationBean>(getContext()) {
			@Override
			protected RelationBean doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					// Any exception or a null response makes the task return null.
					String json = service.boundRelation(mContext, BoundRelationDialog.this.relation);
					if (json != null)
						return new Gson().fromJson(json, RelationBean.class);
				} catch (Exception e) {
				}
				return null;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<RelationBean>() {
			@Override
			public void onSucess(RelationBean result) {
				// The label is chosen from the same relation field that the request sent.
				if(result.isSuccess()){
					String s;
					if(relation == 1)
						s= "\u7238\u7238";
					else 
						s= "\u5988\u5988";
					// The child name is only known after the server replies, so it is stored
					// before the display name is built.
					childName = result.childName;
					boundRelation(s);
					FoxToast.showToast(getContext(), R.string.bound_relation, Toast.LENGTH_SHORT);
				}else{
					FoxToast.showWarning(getContext(),result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
			}

		});
		mTask.execute();
	}


}
