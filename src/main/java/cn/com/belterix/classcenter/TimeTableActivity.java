package cn.com.belterix.classcenter;

import android.os.Bundle;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;

/**
 * The class timetable screen (MeView, the class apps): a header over ClassTimetableFragment, which
 * shows the timetable page of one of the user's classes with a tab per class.
 */
public class TimeTableActivity extends BaseActivity {

	private HeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_timetable);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.class_timetable_title);
		// Added once; after a re-creation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.timetable_container, new ClassTimetableFragment())
					.commit();
		}
	}
}
