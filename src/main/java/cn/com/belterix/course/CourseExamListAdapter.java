/*
 * Binds a list of exam records to list rows, reusing inflated rows through a view holder kept as
 * each row's tag. Each row's look depends on the host's role, fetched once at construction:
 * students and parents see the publisher, the plain date and a colored answer-status label, while
 * teachers see a formatted deadline plus a completion-count button and image. Clicks on those two
 * teacher controls go, with the row's exam, to the listener given to setListener. setList replaces
 * the data and refreshes the list.
 */
package cn.com.belterix.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程考试List Adapter
 */
public class CourseExamListAdapter extends BaseAdapter {

	/**
	 * Starts empty so the list can be drawn before setList; getCount reports zero rows for a null
	 * list.
	 */
	private List<ExamDTO> datas = new ArrayList<>();
	private LayoutInflater mInflater;
	
	/**
	 * getView reads this for every row, so it must be non-null when rows are bound.
	 */
	private ContactItem host;
	
	private Context  mContext;
	private String datelineStr ;
	private String completeStr;
	/**
	 * Takes two integers, the completed count and then the student count.
	 */
	private String statisticsFormatStr;
	private String statisticsTempStr;

	private String exam_status_not_answer;//试卷未作答
	private String exam_status_answering;//试卷作答中
	private String exam_status_answered;//试卷已作答


	/**
	 * Resolves all labels and format strings once, so getView does no string lookups per row.
	 */
	public CourseExamListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		host = AppContext.getInstance().getHost();
		datelineStr = mContext.getResources().getString(R.string.tv_item_dateline);
		completeStr = mContext.getResources().getString(R.string.tv_item_complete);
		statisticsFormatStr = mContext.getString(R.string.view_exam_class_readcount);
		statisticsTempStr = mContext.getString(R.string.btn_statistic_temp);


		exam_status_not_answer = mContext.getString(R.string.exam_status_not_answer);
		exam_status_answering = mContext.getString(R.string.exam_status_answering);
		exam_status_answered = mContext.getString(R.string.exam_status_answered);
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list appear
	 * on the next refresh.
	 */
	public void setList(List<ExamDTO> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates only when no recycled row is offered; the holder caches the child lookups so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_exam_layout, null);
			viewHolder = new ViewHolder();

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.tv_dateline = (TextView) convertView
					.findViewById(R.id.tv_dateline);
			viewHolder.tv_complete = (TextView) convertView
					.findViewById(R.id.tv_complete);
			viewHolder.btnStatistics = (Button) convertView.findViewById(R.id.btn_statistics);
			viewHolder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
			viewHolder.imageStatistics = (ImageView) convertView.findViewById(R.id.statistics_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ExamDTO exam = (ExamDTO) getItem(position);
		String title = exam.getExamName();
		viewHolder.content.setText(title);
		// The dateline is in seconds and is scaled to milliseconds in long arithmetic, e.g. 86400
		// becomes 86400000.
		String dateline = DateUtils.getDateToStr(exam.getDateline() * 1000L);
		int complete = exam.getComplete();
		int stdCount = exam.getStdCount();

		// A host with none of the three roles gets no view updates here, so a recycled row keeps
		// its previous contents.
		if (host.isStudent() || host.isParent()) {
			viewHolder.tv_complete.setVisibility(View.VISIBLE);
			viewHolder.btnStatistics.setVisibility(View.GONE);
			viewHolder.tv_dateline.setText(dateline);
			viewHolder.tvPublisher.setVisibility(View.VISIBLE);
			viewHolder.tvPublisher.setText(exam.getName());
			// Status 0 is not answered (red), 1 answering (orange), 2 answered (green); any other
			// value falls back to not answered.
			switch (exam.getStatus()){
				case 0:
					viewHolder.tv_complete.setText(exam_status_not_answer);
					viewHolder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.red));
					break;
				case 1:
					viewHolder.tv_complete.setText(exam_status_answering);
					viewHolder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.orange_normal));
					break;
				case 2:
					viewHolder.tv_complete.setText(exam_status_answered);
					viewHolder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.green));
					break;
				default:
					viewHolder.tv_complete.setText(exam_status_not_answer);
					viewHolder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.red));
					break;
			}
		} else if (host.isTeacher()) {
			viewHolder.imageStatistics.setVisibility(View.VISIBLE);
			viewHolder.tvPublisher.setVisibility(View.GONE);
			viewHolder.tv_dateline.setText(String.format(datelineStr, dateline));
			viewHolder.btnStatistics.setVisibility(View.VISIBLE);
			viewHolder.tv_complete.setVisibility(View.GONE);
			viewHolder.btnStatistics.setTag(position);
			viewHolder.imageStatistics.setTag(position);
			// With 0 completed and 0 students the button shows placeholder text and the image is
			// hidden; with e.g. 3 and 25 it shows both counts and the image stays visible.
			if (complete == 0 && stdCount == 0) {
				viewHolder.btnStatistics.setText(statisticsTempStr);
				viewHolder.imageStatistics.setVisibility(View.GONE);
			} else {
				viewHolder.imageStatistics.setVisibility(View.VISIBLE);
				viewHolder.btnStatistics.setText(String.format(statisticsFormatStr, complete,stdCount));
			}


			// Listeners are rebuilt on each bind so a recycled row reports its current exam, not
			// the one it was first built for.
			viewHolder.btnStatistics.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked at click time, so setListener may be called after rows already
					// exist.
					if (listener != null) {
						listener.onBtnStatisticsClick(v,exam);
					}
				}
			});
			viewHolder.imageStatistics.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageStatisticsClick(v,exam);
					}
				}
			});
		} 
		
		return convertView;
	}

	private OnBtnClickListener listener;
	
	public void setListener(OnBtnClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Callback for the two teacher controls; each method gets the clicked view and that row's
	 * exam.
	 */
	public interface OnBtnClickListener{
		void onBtnStatisticsClick(View v,ExamDTO exam);
		void onImageStatisticsClick(View v, ExamDTO exam);
	}

	static class ViewHolder {
		ImageView imageStatistics;
		private ImageView contentIcon;
		private TextView content;
		private TextView tv_dateline;
		private TextView tv_complete;
		public Button btnStatistics;
		TextView tvPublisher;
	}
}
