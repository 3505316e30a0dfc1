/*
 * Shows the members of one class and opens a student's score screen for a chosen exam. newInstance
 * puts the class and exam ids into the arguments, onCreate reads them back, and onCreateView
 * builds the view once and starts loadClassMembers. That task fetches the class JSON on a
 * background thread and parses it with Gson into ClassEntry, then sets the title and fills
 * MembersAdapter. Clicking a member pushes ScoreResultFragment with the member's class id, the
 * exam id and the member's uid, and the header back button pops the back stack.
 */
package cn.com.belterix.schoolreport;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.schoolreport.api.ScoreApi;
import cn.com.belterix.schoolreport.api.ScoreApiImpl;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseFragment;
import com.utils.BitmapManager;

import java.util.List;

public class ClassMembersFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	AppContext appContext;
	String classId;
	TextView title;
	String examId;
	MembersAdapter mAdapter;
	FragmentActivity mainActivity;
	
	/**
	 * The parser and the API client are created with each fragment instance and used from the
	 * loading task.
	 */
	ClassEntryBuilder jsonBuilder = new ClassEntryBuilder();
	ScoreApi service = new ScoreApiImpl();
	BitmapManager manger;
	
	/**
	 * Gson fills these fields by matching JSON keys to field names, so a renamed field stops
	 * receiving its value.
	 */
	class ClassEntry{
		String id;
		String name;
		String levelName;
		String gradeName;
		List<ClassMember>  studentList;
	}
	/**
	 * Filled from the studentList array. class_id and uid are passed on when a member is clicked,
	 * and school_username is shown as the student code.
	 */
	static class ClassMember{
		String uid;
		String name;
		String class_id;
		String mobile;
		String email;
		String pinyin;
		String school_username;
		String school_id;
	}
	
	class ClassEntryBuilder extends JsonBuilder<ClassEntry>{
		public ClassEntry build(String jsonString) throws HttpConnectException {
			try {
				// Any Gson failure is wrapped in HttpConnectException, which the caller in
				// doInBackground catches and publishes.
				return gson.fromJson(jsonString, ClassEntry.class);
			} catch (Exception e) {
				throw new HttpConnectException(e);
			}
		}
	}
	public static ClassMembersFragment newInstance(String classId,String examId){
		ClassMembersFragment fragment = new ClassMembersFragment();
		Bundle extra = new Bundle();
		extra.putString("classId", classId);
		extra.putString("examId", examId);
		fragment.setArguments(extra);
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		mainActivity = getActivity();
		Bundle extra = getArguments();
		// Relies on the arguments set by newInstance; both ids are read once and kept for the
		// fragment's life.
		classId =extra.getString("classId");
		examId = extra.getString("examId");
		manger = appContext.getBitmapManager();
	}

	/**
	 * The view is built on the first onCreateView and reused afterwards, which keeps the loaded
	 * list and title.
	 */
	View v;
	
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call the cached view may still sit in its old parent and must be detached
		// first, since Android refuses to add a view that already has a parent.
		if(v!=null){
			if(v.getParent() instanceof ViewGroup){ 
				((ViewGroup)v.getParent()).removeView(v);
			}
		}else{
			v = inflater.inflate(R.layout.single_listview,null); 
			v.findViewById(R.id.header_back).setOnClickListener(this);
			title = (TextView) v.findViewById(R.id.header_title);
			title.setText(R.string.loading);
			ListView listviwe = (ListView) v.findViewById(R.id.class_listview);
			v.findViewById(R.id.header_plus).setVisibility(View.GONE);
			listviwe.setOnItemClickListener(this);
			mAdapter = new MembersAdapter(getActivity());
			listviwe.setAdapter(mAdapter);
			// Called only when the view is first built, so the member list is fetched once per
			// fragment instance.
			loadClassMembers();
		}
		return v;
	}
	
	private void loadClassMembers() {
		BaseTask<Void, ClassEntry> mTask = new BaseTask<Void, ClassEntry>(
				getActivity()) {

			protected ClassEntry doInBackground(Void... params) {
				ClassEntry entry = null;
				try {
					String result = service.loadClassMembers(getActivity(),
							classId);
					// A null response leaves entry null, and that null is passed on as the result.
					if (result != null) {
						entry = jsonBuilder.build(result);
					}
				} catch (Exception e) {
					// Errors are reported through publishProgress instead of being thrown out of
					// the worker thread.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return entry;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(getActivity()
				.getWindow().getDecorView()));
		mTask.setTaskListener(new BaseTask.TaskListener<ClassEntry>() {

			public void onSuccess(ClassEntry result) {
				// The title becomes the grade name, a space, then the class name, replacing the
				// loading text.
				title.setText(result.gradeName + " " + result.name);	
				// A missing or empty student list leaves the adapter unchanged.
				if (!CollectionUtils.isEmpty(result.studentList))
					mAdapter.setList(result.studentList);
			}

			public void onFailed(HttpConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(),Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	private boolean isEmptyString(String s) {
		// The literal text "null" counts as empty, as do null and "".
		return "null".equals(s) || TextUtils.isEmpty(s);
	}
	
	class MembersAdapter extends ArrayListAdapter<ClassMember>{

		public MembersAdapter(Activity context) {
			super(context);
		}

		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = LayoutInflater.from(mContext).inflate(
						R.layout.item_class_members, null);
				viewHolder.text1 = (TextView) v.findViewById(R.id.stu_name);
				viewHolder.text2 = (TextView) v.findViewById(R.id.stu_code);
				viewHolder.image1 = (ImageView) v.findViewById(R.id.stu_avatar);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			ClassMember result = mList.get(position);
			viewHolder.text1.setText(getString(R.string.stu_name, result.name));
			// Example: a school_username of "null" falls to the no_code text, which is formatted
			// into the stu_code string.
			if(!isEmptyString(result.school_username)){
				viewHolder.text2.setText(getString(R.string.stu_code, result.school_username));
			}else{
				viewHolder.text2.setText(getString(R.string.stu_code, getString(R.string.no_code)));
			}
			// The avatar URL is built from the uid and loaded through the shared BitmapManager
			// into the recycled ImageView.
			String url = Constants.buildChatAvatarUrl(result.uid);
			manger.displayAvatarImage(url,viewHolder.image1);
			return v;
		}
		
	}

	static class ViewHolder{
		ImageView image1;
		TextView text1;
		TextView text2;
	}
	
	public void onClick(View v) {
		mainActivity.getSupportFragmentManager().popBackStack();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken from the adapter, so it matches the row that was clicked.
		ClassMember member = (ClassMember) parent.getAdapter().getItem(position);
		UIhelper.addFragmentToStack(mainActivity, ScoreResultFragment.newInstance(member.class_id, examId, member.uid));
	}
}
