/*
 * Binds exam rows into a list view, showing either a student set or a teacher set of each row's
 * views depending on the host contact taken from AppContext when the adapter is built. Callers
 * supply the data through setList and click handling through setListener. getView inflates
 * category_exam_layout only when no recycled row is given, caches its child views in a ViewHolder
 * tag, then fills them. Students see the publisher, the due time and a colored answer state, while
 * teachers see a formatted due line plus a statistics button and image that report back with the
 * row's exam.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.daxing.clover.R;

import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 * @ClassName: CourseExamListAdapter 
 */
public class CourseExamListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ExamDTO> datas = new ArrayList<ExamDTO>();
	private String datelineStr;
	private String completeStr;
	private String statisticsFormatStr;
	private String statisticsTempStr;
	private OnBtnClickListener listener;
	/**
	 * Read once in the constructor, so a change of host role is only seen by a new adapter.
	 */
	private ContactItem host;
	
	public CourseExamListAdapter(Context act) {
		mContext = act;
		mInflater = LayoutInflater.from(mContext);
		host = AppContext.getInstance().getHost();
		// Strings are looked up once here; datelineStr and statisticsFormatStr are format patterns
		// filled in getView.
		datelineStr = mContext.getResources().getString(R.string.tv_item_dateline);
		completeStr = mContext.getResources().getString(R.string.tv_item_complete);
		statisticsFormatStr = mContext.getString(R.string.view_exam_class_readcount);
		statisticsTempStr =mContext.getString(R.string.btn_statistic_temp);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy; a null list makes getCount report zero
	 * rows.
	 */
	public void setList(List<ExamDTO> list){
		this.datas = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;// 定义一个ViewHolder对象
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_exam_layout, null);

			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_dateline = (TextView) convertView.findViewById(R.id.tv_dateline);
			holder.tv_complete = (TextView) convertView.findViewById(R.id.tv_complete);
			holder.btnStatistics = (Button) convertView.findViewById(R.id.btn_statistics);
			holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
			holder.imageStatistics = (ImageView) convertView.findViewById(R.id.statistics_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ExamDTO exam = (ExamDTO) getItem(position);
		holder.content.setText(exam.getExamName());
		// The dateline is in seconds; multiplying by 1000L makes a long millisecond value for
		// DateUtils, so 1700 becomes 1700000.
		String dateline = DateUtils.getDateToStr(exam.getDateline()*1000L);
		int complete = exam.getComplete();
		int stdCount = exam.getStdCount();
		
		if(host.isStudent()){
			holder.tv_complete.setVisibility(View.VISIBLE);
			holder.btnStatistics.setVisibility(View.GONE);
			holder.tv_dateline.setText(dateline);
			holder.tvPublisher.setVisibility(View.VISIBLE);
			holder.tvPublisher.setText(exam.getName());
			// Status 0 and any unknown value both show the unanswered label in red, 1 shows the
			// in-progress label in orange and 2 shows the answered label in green.
			switch (exam.getStatus()) {
			case 0://未做
				holder.tv_complete.setText("未答题");
				holder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.red));
				break;
			case 1://做题中
				holder.tv_complete.setText("答题中");
				holder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.orange_normal));
				break;
			case 2://做题完成
				holder.tv_complete.setText("已答题");
				holder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.green));
				break;
			default:
				holder.tv_complete.setText("未答题");
				holder.tv_complete.setTextColor(mContext.getResources().getColor(R.color.red));
				break;
			}
		}else if(host.isTeacher()){
			holder.imageStatistics.setVisibility(View.VISIBLE);
			holder.tvPublisher.setVisibility(View.GONE);
			holder.tv_dateline.setText(String.format(datelineStr, dateline));
			holder.btnStatistics.setVisibility(View.VISIBLE);
			holder.tv_complete.setVisibility(View.GONE);
			holder.btnStatistics.setTag(position);
			holder.imageStatistics.setTag(position);
			// With no completions and no students (0 and 0) the button shows the placeholder text
			// and the image is hidden; otherwise, say 3 of 10, complete and stdCount fill
			// statisticsFormatStr in that order.
			if(0 == complete && 0 == stdCount){
				holder.btnStatistics.setText(statisticsTempStr);
				holder.imageStatistics.setVisibility(View.GONE);
			}else{
				holder.imageStatistics.setVisibility(View.VISIBLE);
				holder.btnStatistics.setText(String.format(statisticsFormatStr, complete,stdCount));
			}
			// Listeners are set again on every bind so a recycled row reports the exam it now
			// shows; listener is read at click time, so setListener may be called after rows
			// exist.
			holder.btnStatistics.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null != listener)
						listener.onBtnStatisticsClick(v,exam);
				}
			});
			holder.imageStatistics.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null != listener)
						listener.onImageStatisticsClick(v,exam);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView contentIcon;
		private TextView content;
		private TextView tv_dateline;
		private TextView tv_complete;
		public Button btnStatistics;
		ImageView imageStatistics;
		TextView tvPublisher;
	}
	
	public void setListener(OnBtnClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Callback for the teacher views: one method per statistics view, each given the clicked view
	 * and the row's exam.
	 */
	public interface OnBtnClickListener{
		
		void onBtnStatisticsClick(View v,ExamDTO exam);
		
		void onImageStatisticsClick(View v,ExamDTO exam);
	}
}
