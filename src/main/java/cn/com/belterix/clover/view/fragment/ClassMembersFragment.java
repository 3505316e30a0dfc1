/*
 * Lists the members of one class and opens a member's score result for a given exam. newInstance
 * stores classId and examId as arguments, which onCreate reads back. onCreateView inflates the
 * list once, caches the view and starts loadClassMembers, which fetches the class in a background
 * task and parses it with Gson into ClassEntry. On success the header shows grade and class name
 * and the adapter gets the student list. Tapping a row pushes ScoreResultFragment built from that
 * member and the stored examId.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;

import java.util.List;

public class ClassMembersFragment extends FoxIocFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Cached root view, reused across onCreateView calls so the list and its loaded data stay in
	 * place.
	 */
	View v;
	String classId,examId;
	AppContext appContext;
	Main mainActivity;
	TextView title;
	MembersAdapter mAdapter;
	BitmapManager manger;
	
	/**
	 * Both helpers belong to this fragment and are used by the background task and by the adapter.
	 */
	ClassEntryBuilder jsonBuilder = new ClassEntryBuilder();
	ClassRoomApiImpl service = new ClassRoomApiImpl();
	
	/**
	 * Build through this factory: onCreate reads the arguments without checking the Bundle for
	 * null.
	 */
	public static ClassMembersFragment newInstance(String classId,String examId) {
		ClassMembersFragment fragment = new ClassMembersFragment();
		Bundle extra = new Bundle();
		extra.putString("classId", classId);
		extra.putString("examId", examId);
		fragment.setArguments(extra);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		mainActivity = (Main) getActivity();
		Bundle extra = getArguments();
		classId = extra.getString("classId");
		examId = extra.getString("examId");
		manger = appContext.getBitmapManager();
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view is detached from its old parent before being returned, since a view can
		// have only one parent; this path does not reload members.
		if(v!=null) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			return v;
		}
		v = inflater.inflate(R.layout.single_listview, null);
		v.findViewById(R.id.header_back).setOnClickListener(this);
		title = (TextView) v.findViewById(R.id.header_title);
		// The title shows the loading text until a successful result replaces it.
		title.setText(R.string.loading);
		ListView listviwe = (ListView) v.findViewById(R.id.class_listview);
		v.findViewById(R.id.header_plus).setVisibility(View.GONE);
		listviwe.setOnItemClickListener(this);
		mAdapter = new MembersAdapter(getActivity());
		listviwe.setAdapter(mAdapter);
		loadClassMembers();
		return v;
	}
	
	private void loadClassMembers() {
		BaseTask<Void, ClassEntry> mTask = new BaseTask<Void, ClassEntry>(getActivity()) {
			
			@Override
			protected ClassEntry doInBackground(Void... params) {
				String result;
				ClassEntry entry = null;
				try {
					result = service.loadClassMembers(getActivity(), classId);
					if(result!=null) {
						entry= jsonBuilder.build(result);
					}
				}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return entry;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.setTaskListener(new BaseTask.TaskListener<ClassEntry>() {
			public void onSucess(ClassEntry result) {
				// A null result leaves the loading title and the empty list in place.
				if(result == null) {
					return;
				}
				// String.valueOf and append both turn a missing value into "null"; e.g. gradeName
				// "Grade 3" and name "Class 2" give "Grade 3 Class 2".
				title.setText(new StringBuilder(String.valueOf(result.gradeName))
				.append(" ").append(result.name).toString());
				// A missing or empty student list leaves the adapter as it was.
				if(!CollectionUtils.isEmpty(result.studentList)) {
					mAdapter.setList(result.studentList);
				}
			};
			
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
			};
		});
		mTask.execute();
	}
	
	private boolean isEmptyString(String str) {
		// Treats the literal text "null" as empty, along with null and "".
		return "null".equals(str) || TextUtils.isEmpty(str);
	}
	
	public void onClick(View v) {
		mainActivity.getSupportFragmentManager().popBackStack();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The member comes from the list's own adapter, and its own class_id is passed rather than
		// this fragment's classId.
		ClassMember member = (ClassMember) ((Adapter) parent.getAdapter()).getItem(position);
		mainActivity.addFragmentToStack(ScoreResultFragment.newInstance(member.class_id, examId, member.uid));
	}
	
	public void onResume() {
		super.onResume();
		StatService.trackBeginPage(getActivity(),getString(R.string.view_note_publish_student_visual_for_all));
	};
	
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(getActivity(),getString(R.string.view_note_publish_student_visual_for_all));
	};
	
	/**
	 * Field names match the JSON keys Gson maps by name; studentList stays null when the key is
	 * absent.
	 */
	class ClassEntry {
		String id;
		String name;
		String gradeName;
		String levelName;
		List<ClassMember> studentList;
		
	}
	
	class ClassEntryBuilder extends JsonBuilder<ClassEntry> {
		@Override
		public ClassEntry build(String jsonString) throws AlbumConnectException {
			try {
				// Any parse error, malformed JSON included, is wrapped in AlbumConnectException,
				// which the task's catch turns into a published failure.
				return gson.fromJson(jsonString, ClassEntry.class);
			}catch (Exception e) {
				throw new AlbumConnectException(e);
			}
		}
	}
	
	/**
	 * The snake_case names mirror the JSON keys; this class reads only name, school_username, uid
	 * and class_id.
	 */
	static class ClassMember {
		String mobile;
		String school_id;
		String uid;
		String email;
		String name;
		String pinyin;
		String class_id;
		String school_username;
	}
	
	class MembersAdapter extends ArrayListAdapter<ClassMember> {

		public MembersAdapter(Activity context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate and cache their views in a ViewHolder; recycled rows reuse it from
			// the tag.
			if(v == null) {
				viewHolder = new ViewHolder();
				v =  LayoutInflater.from(mContext).inflate(R.layout.item_class_members, null);
				viewHolder.text1 = (TextView) v.findViewById(R.id.stu_name);
				viewHolder.text2 = (TextView) v.findViewById(R.id.stu_code);
				viewHolder.image1 = (ImageView) v.findViewById(R.id.stu_avatar);
				v.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) v.getTag();
			}
			ClassMember result = mList.get(position);
			viewHolder.text1.setText(getString(R.string.stu_name, result.name));
			// Members whose school username is missing, empty or "null" show the no_code text
			// instead.
			if(!isEmptyString(result.school_username)) {
				viewHolder.text2.setText(getString(R.string.stu_code, result.school_username));
			}else {
				viewHolder.text2.setText(getString(R.string.stu_code, getString(R.string.no_code)));
			}
			// The avatar URL is built from the member's uid and loaded into the row image by the
			// bitmap manager.
			String url = service.buildAvatarUrl(getActivity(), result.uid);
			
			manger.displayAvatarImage(url, viewHolder.image1);
			return v;
		}
		
	}
	
	static class ViewHolder {
		ImageView image1;
		TextView text1;
		TextView text2;
	}

}
