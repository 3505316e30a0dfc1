/*
 * Binds course rows into a list view, each showing the course name, the subject, a cover thumbnail
 * and, only for a student host, the creator's name. The constructor fetches httpUtils through
 * initBean and takes the shared BitmapManager and the host from AppContext. getView then builds
 * each thumbnail address from httpUtils and the course resource id and hands it to the
 * BitmapManager to load into the cover image.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.daxing.clover.R;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CourseListAdapter 
 * @Description: 课程列表数据适配器
 */
public class CourseListAdapter extends BaseAdapter 
{
	private Context ctx;
	
	private List<CourseDTO> datas = new ArrayList<CourseDTO>();

	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private ContactItem host;
	
	/**
	 * The given list is held as is, not copied; null is allowed and yields zero rows.
	 */
	public CourseListAdapter(Context paramContext, List<CourseDTO> dataList) 
	{
		this.ctx = paramContext;
		initBean(this.ctx);
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		this.datas = dataList;
		this.host = AppContext.getInstance().getHost();
	}
	public void setList(List<CourseDTO> list){
		this.datas = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() 
	{
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return datas.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		if (view == null) 
		{
			view = LayoutInflater.from(this.ctx).inflate(
					R.layout.item_course, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_course_name = (TextView) view
					.findViewById(R.id.tv_course_name);
			viewHolder.tv_author_name = (TextView) view
					.findViewById(R.id.tv_author_name);
			viewHolder.tv_subject = (TextView) view
					.findViewById(R.id.tv_subject);

			viewHolder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);

			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		CourseDTO course = (CourseDTO) getItem(index);

		viewHolder.tv_course_name.setText(course.getCourseName());
		
		// Visibility is set in both branches, so a recycled row never keeps the author view from a
		// row of another role.
		if(host.isStudent()){
			viewHolder.tv_author_name.setVisibility(View.VISIBLE);
			String uname = course.getCreateCourseUName();
			if (uname==null) {
				uname = "";
			}
			viewHolder.tv_author_name.setText(uname);
		}else{
			viewHolder.tv_author_name.setVisibility(View.GONE);
		}
		
		// A missing subject becomes an empty string so the subject view is always overwritten and
		// a recycled row does not keep the previous course's subject.
		String createuname = course.getSubjectName();
		if (createuname == null) {
			createuname = "";
		}
		viewHolder.tv_subject.setText(createuname);

		// The address depends on httpUtils, which initBean sets in the constructor before any row
		// is bound.
		String fileUrl = Constants.buildVideoThumbnailUrl(httpUtils,
				course.getResourceId());
		bitmapManager.displayImage(fileUrl, viewHolder.iv_cover);

		return view;
	}
	
	
	static class  ViewHolder
	{
		private TextView tv_course_name,tv_author_name,tv_subject;

		private ImageView iv_cover;
	}
	
	/**
	 * Gets httpUtils once per adapter, from BeanFactoryProxy as the current screens do.
	 */
	void initBean(Context ctx) {

		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}

	}
	
	
}
