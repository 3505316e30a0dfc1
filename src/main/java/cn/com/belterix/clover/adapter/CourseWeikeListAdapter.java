/*
 * Binds micro-lesson rows into a list view with the lesson and resource names, a click count, a
 * VIP mark and a cover thumbnail. The constructor loads httpUtils from an XmlBeanFactory built on
 * beans.xml and takes the shared BitmapManager from AppContext. getView joins the two by building
 * each thumbnail address from httpUtils and the resource id and handing it to the BitmapManager
 * for loading.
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
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.bean.BeanFactory;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CourseWeikeListAdapter 
 * @Description: 微课列表数据适配器
 */
public class CourseWeikeListAdapter extends BaseAdapter 
{
	private Context ctx;
	
	private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();

	private BeanFactory beanFactory;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	
	public CourseWeikeListAdapter(Context paramContext) 
	{
		this.ctx = paramContext;
		initBean(this.ctx);
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	/**
	 * Copies the items into the adapter's own list, so the argument must not be null and later
	 * changes to it do not show until setList is called again.
	 */
	public void setList(List<WeiKeDTO> list){
		datas.clear();
		datas.addAll(list);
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
			view = LayoutInflater.from(this.ctx).inflate( R.layout.item_course_weike, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_resource_name = (TextView) view.findViewById(R.id.tv_resource_name);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_clicks = (TextView) view.findViewById(R.id.tv_clicks);

			viewHolder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			viewHolder.iv_isvip =(ImageView)view.findViewById(R.id.iv_isvip);

			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		WeiKeDTO weike = (WeiKeDTO) getItem(index);

		viewHolder.tv_name.setText(weike.getName());
		viewHolder.tv_resource_name.setText(weike.getResourceName());
		// The click count fills the weike_clicks format string.
		viewHolder.tv_clicks.setText(ctx.getString(R.string.weike_clicks,
				weike.getClicks()));
		
		// Only an isVip of exactly 1 shows the mark; every other value hides it.
		if(weike.getIsVip() == 1)
		{
			viewHolder.iv_isvip.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.iv_isvip.setVisibility(View.GONE);
		}
		
		// The numeric resource id is turned into a string before being passed to the address
		// builder.
		String fileUrl = Constants.buildVideoThumbnailUrl(httpUtils, String.valueOf(weike.getResourceId()));

		bitmapManager.displayImage(fileUrl, viewHolder.iv_cover);

		return view;
	}
	
	
	static class  ViewHolder
	{
		private TextView tv_resource_name,tv_name,tv_clicks;
		
		private ImageView iv_isvip;

		private ImageView iv_cover;
	}
	
	void initBean(Context ctx) {

		// The factory and httpUtils are created together only on the first call; later calls reuse
		// both.
		if (beanFactory == null) {
			beanFactory = new XmlBeanFactory("beans.xml", ctx);
			httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
		}

	}
}
