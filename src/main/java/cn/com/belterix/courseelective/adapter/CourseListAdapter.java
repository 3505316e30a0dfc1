/*
 * Binds a list of CourseBean items into the rows of a course list and routes row and button taps
 * to a Listener. getView inflates a row or reuses a recycled one, then fills in the cover, name,
 * teacher, student count, type and operation button from the item. The caller supplies the data
 * through setList and the display flags through showOpBtn and showStuNum. Rows are recycled, so
 * each branch in getView sets a view's text or visibility both ways; otherwise state would carry
 * over from a previous item.
 */
package cn.com.belterix.courseelective.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseElectiveConstants;
import cn.com.belterix.util.StringUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {
	
	/**
	 * Held by reference and not copied. setList may replace it with null, which getCount treats as
	 * an empty list.
	 */
	private List<CourseBean> datas = new ArrayList<CourseBean>();
	private Context ctx;
	private Listener listener;
	private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
	private BitmapManager bitmapManager;
	private Resources res;
	/**
	 * Both flags default to true and are read only inside getView, so a change affects rows bound
	 * after it.
	 */
	private boolean showOpBtn = true;
	private boolean showStuNum = true;
	
	public CourseListAdapter(Context ctx) {
		this.ctx = ctx;
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		this.res = ctx.getResources();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old look until the
	 * list is refreshed, for example by setList.
	 */
	public void showOpBtn(boolean b) {
		this.showOpBtn = b;
	}
	
	public void showStuNum(boolean b) {
		this.showStuNum = b;
	}
	
	
	public void setList(List<CourseBean> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas!=null?datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. One is inflated and its child
		// views are cached in a ViewHolder tag so later binds skip findViewById.
		if(convertView==null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_elective_course, null);
			holder = new ViewHolder();
			holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.tv_author_name = (TextView) convertView.findViewById(R.id.tv_author_name);
			holder.tv_op = (TextView) convertView.findViewById(R.id.tv_op);
			holder.tv_stu_number = (TextView) convertView.findViewById(R.id.tv_stu_number);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CourseBean item = (CourseBean) getItem(position);
		
		//获取封面图片
		api.displayCourseCoverImage(item.getUrl(), holder.iv_cover);
		
		//课程名称、作者
		holder.tv_course_name.setText(item.getCourseName());
		holder.tv_author_name.setText(item.getTeacherName());
		
		//选课人数
		if(showStuNum){
			// Visibility is set in both branches because a recycled row may have been hidden by an
			// earlier bind.
			holder.tv_stu_number.setVisibility(View.VISIBLE);
			holder.tv_stu_number.setText(item.getPersonNum());
		}else{
			holder.tv_stu_number.setVisibility(View.GONE);
		}
		
		//学科类型
		if(!StringUtils.isEmpty(item.getCourseType())){
			// Shows getCourseType when StringUtils.isEmpty reports it non-empty, and otherwise
			// falls back to getTypeName.
			holder.tv_type.setText(item.getCourseType());
		}else{
			holder.tv_type.setText(item.getTypeName());
		}
		
		//工具按钮
		if(showOpBtn){
			// Statuses 1 and 4 render as white text on an orange or blue oval. Status 2, status 3
			// and any other value render as brief-coloured text on a plain white background.
			int status = item.getStatus();
			switch (status) {
			case 1: //可选
				holder.tv_op.setText(R.string.elective_course_status_available);
				holder.tv_op.setTextColor(res.getColor(R.color.white));
				holder.tv_op.setBackgroundDrawable(res.getDrawable(R.drawable.bg_oval_orange));
				break;
			case 2: //已选
				holder.tv_op.setText(R.string.elective_course_status_selected);
				holder.tv_op.setTextColor(res.getColor(R.color.brief));
				holder.tv_op.setBackgroundColor(res.getColor(R.color.white));
				break;
			case 3: //不可选：开始后显示已满
				long curTimeStamp = System.currentTimeMillis();
				// Compares the device clock with CourseElectiveConstants.startTimeStamp. With a
				// start of 1000 and a current time of 1500 the full text is shown; at 1000 or
				// earlier the unavailable text is shown.
				if(curTimeStamp>CourseElectiveConstants.startTimeStamp){
					holder.tv_op.setText(R.string.elective_course_status_full);
				}else{
					holder.tv_op.setText(R.string.elective_course_status_unavailable);
				}
				holder.tv_op.setTextColor(res.getColor(R.color.brief));
				holder.tv_op.setBackgroundColor(res.getColor(R.color.white));
				break;
			case 4: //可取消
				holder.tv_op.setText(R.string.elective_course_status_cancle);
				holder.tv_op.setTextColor(res.getColor(R.color.white));
				holder.tv_op.setBackgroundDrawable(res.getDrawable(R.drawable.bg_oval_blue));
				break;
			default:
				holder.tv_op.setText(R.string.elective_course_status_unavailable);
				holder.tv_op.setTextColor(res.getColor(R.color.brief));
				holder.tv_op.setBackgroundColor(res.getColor(R.color.white));
				break;
			}
			holder.tv_op.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind so a recycled button fires for the current
			// item. The listener field is read at tap time, and if it is null the tap does
			// nothing.
			holder.tv_op.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onOpBtnClick(item);
					}
				}
			});
		}else{
			holder.tv_op.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onItemClick(item);
				}
			}
		});
		
		return convertView;
	}
	
	
	public interface Listener{
		void onItemClick(CourseBean item);
		void onOpBtnClick(CourseBean item);
	}
	/**
	 * Can be set or replaced at any time; the next tap uses whichever listener is current.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	private static class ViewHolder {
		private ImageView iv_cover;
		private TextView tv_course_name;
		private TextView tv_author_name;
		private TextView tv_op;
		private TextView tv_stu_number;
		private TextView tv_type;
	}
	
}
