/*
 * List header that previews rows of a SchedulerAdapter, showing at most three rows when collapsed
 * and all of them when expanded. setHeaderAdapter registers an observer so that each data change
 * rebuilds the preview in collapsed form. The toggle image switches between the two forms through
 * its selected state. The header also carries an empty-state text and a failure view inflated on
 * demand from a ViewStub.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.adapter.SchedulerAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.daxing.clover.R;

public class PaCourseHeader extends LinearLayout {

	private TextView text;
	private SchedulerAdapter adapter;
	private LinearLayout container;
	private ImageView image;
	private TextView emptyText;
	
	public TextView getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(TextView emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * Each call registers another observer on the given adapter and immediately shows the
	 * collapsed preview.
	 */
	public void setHeaderAdapter(SchedulerAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new Observer());
		expand(false);
	}
	
	/**
	 * The message is shown only while the adapter is missing or empty; otherwise the call does
	 * nothing.
	 */
	public void updateStatus(String msg) {
		if(adapter == null || adapter.getCount() <= 0) {
			emptyText.setText(msg);
		}
	}
	
	private View loadFailedView;
	
	public void showEmptyView() {
		ViewStub stup=(ViewStub)findViewById(R.id.view_stup);
		// A ViewStub removes itself from the hierarchy when inflated, so only the first call
		// inflates. Later calls find no stub and leave loadFailedView as it is, even after
		// hideEmptyView.
		if(null!=stup){
			stup.inflate();
			loadFailedView=findViewById(R.id.load_failed_view);
		}
	}

	public void hideEmptyView() {
		if (loadFailedView != null) {
			loadFailedView.setVisibility(View.GONE);
		}
	}

	public void updateStatus(int resId) {
		updateStatus(getContext().getString(resId));
	}
	
	public void expand(boolean b) {
		// With nothing to show, the toggle image is hidden and the container keeps its current
		// children.
		if(adapter == null || adapter.getCount() == 0) {
			image.setVisibility(View.GONE);
			return;
		}
		image.setVisibility(View.VISIBLE);
		if(b) {
			fillContainer(adapter.getCount());
		} else {
			// Collapsed form shows min(3, count) rows: five rows give three, two rows give two.
			fillContainer(Math.min(3, adapter.getCount()));
		}
	}
	
	private void fillContainer(int limit) {
		container.removeAllViews();
		for(int i=0; i<limit; i++) {
			// A null convertView makes the adapter build a fresh row each time, matching the
			// cleared container.
			container.addView(adapter.getView(i, null, container));
		}
	}

	public PaCourseHeader(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.view_list_bg_color));
		// AbsListView.LayoutParams let the header be added to a ListView, which expects its
		// children to carry that type.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT));
		View parent = View.inflate(getContext(), R.layout.pa_course_header, this);
		container = (LinearLayout) parent.findViewById(R.id.scheduler_container);
		emptyText = (TextView) parent.findViewById(R.id.empty_tips);
		image = (ImageView) parent.findViewById(R.id.course_footer_image);
		text = (TextView) parent.findViewById(R.id.course_footer_text);
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIhelper.jumpToTableView(getContext());
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image's selected state records which form is shown, so each click toggles
				// between all rows and the first three.
				if(!v.isSelected()) {
					v.setSelected(true);
					expand(true);
				} else {
					v.setSelected(false);
					expand(false);
				}
			}
		});
	}
	
	private class Observer extends DataSetObserver {
		@Override
		public void onChanged() {
			expand(false);
		}
		
	}

}
