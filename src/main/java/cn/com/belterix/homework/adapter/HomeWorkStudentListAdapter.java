/*
 * ListView adapter for the students of one homework, with two display modes chosen by the type
 * passed to setList along with the data. In mode 1, rows can be clicked and show a submission date
 * and a correction badge. In any other mode, rows are disabled and show only the avatar and name.
 * Avatars load through the given BitmapManager from a URL built from the HttpUtils host and the
 * student's uid. When loadCompleted is true, the last row gets extra bottom padding.
 */
package cn.com.belterix.homework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.homework.bean.HomeWorkStudentListDTO;
import cn.com.belterix.util.DateUtils;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业学生列表的adapter
 */
public class HomeWorkStudentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HomeWorkStudentListDTO> datas = new ArrayList<HomeWorkStudentListDTO>();
    /**
     * Starts at 1, so before the first setList, rows count as enabled and show dates.
     */
    private int cur_list_type = 1;
    private Resources res;
    private BitmapManager bitmapManager;
    private HttpUtils httpUtils;
    /**
     * 100 dp in pixels, truncated: density 2.0 gives 200, and 2.625 gives 262.
     */
    int padding;
    /**
     * Read only inside getView, so a change shows once rows are rebound, e.g. after
     * notifyDataSetChanged.
     */
    public boolean loadCompleted;
    
    public HomeWorkStudentListAdapter(Context context,
    		BitmapManager bitmapManager, HttpUtils httpUtils) {
        mContext = context;
		this.bitmapManager = bitmapManager;
		this.httpUtils = httpUtils;
		res = mContext.getResources();
		padding = (int)(100 * res.getDisplayMetrics().density);
    }
    
    /**
     * The mode and the list are set together and trigger one redraw, so no row is drawn with a
     * mode that does not match its list.
     */
    public void setList(List<HomeWorkStudentListDTO> mItems, int dataType) {
        this.datas = mItems;
        this.cur_list_type = dataType;
        notifyDataSetChanged();
    }
    
    /**
     * Only mode 1 lets the list treat rows as clickable; other modes disable every row.
     */
    @Override
    public boolean isEnabled(int position) {
    	if(cur_list_type == 1) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hw_list,
                    null);
            holder = new ViewHolder();
            holder.img_photo = (ImageView) convertView
                    .findViewById(R.id.img_photo);
            holder.img_photo_default = (ImageView) convertView
            		.findViewById(R.id.img_photo_default);
            holder.item_conversation_arrow = (ImageView) convertView
					.findViewById(R.id.item_conversation_arrow);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tv_cls_name = (TextView) convertView
                    .findViewById(R.id.tv_cls_name);
            holder.tv_attach_count = (TextView) convertView
                    .findViewById(R.id.tv_attach_count);
            holder.tv_excellent = (ImageView) convertView
                    .findViewById(R.id.tv_excellent);
            holder.tv_hasCorrected = (TextView) convertView
                    .findViewById(R.id.tv_hasCorrected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HomeWorkStudentListDTO item = datas.get(position);
        // The avatar URL is rebuilt and the image requested again on each bind, including for
        // recycled rows.
        bitmapManager.displayAvatarImage(
        		Constants.buildAvatarUrl(httpUtils.getHost(),
        				item.getUid()), holder.img_photo);
        holder.tv_name.setText(item.getName());
        holder.item_conversation_arrow.setVisibility(View.GONE);
        if (cur_list_type == 1) {
	        holder.tv_date.setVisibility(View.VISIBLE);
	        if(item.getDateline() != 0) {
		        // The long literal keeps the product in long arithmetic, e.g. 1500000000 becomes
		        // 1500000000000 before formatting; a zero dateline skips setText.
		        String date = DateUtils.getDateToStr(item.getDateline() * 1000l);
		        holder.tv_date.setText(date);
	        }
        } else {
        	holder.tv_date.setVisibility(View.GONE);
        }
        
	        // Both badges start hidden on each bind. Outside mode 1, or for a hasCorrected value
	        // other than 0, 1 or 10, they stay hidden.
	        holder.tv_excellent.setVisibility(View.GONE);
	        holder.tv_hasCorrected.setVisibility(View.GONE);
        if (cur_list_type == 1) {
	        // Not corrected with excellent 1 shows only the excellent icon; otherwise a "not
	        // corrected" badge appears. Corrected (1) follows the same rule with a grey
	        // "corrected" badge. Rejected (10) shows the red badge whatever the excellent value.
	        if (item.getHasCorrected() == 0) {
	            if (item.getExcellent() == 1) {
	                holder.tv_excellent.setVisibility(View.VISIBLE);
	                holder.tv_hasCorrected.setVisibility(View.GONE);
	            } else {
	                holder.tv_excellent.setVisibility(View.GONE);
	                holder.tv_hasCorrected.setVisibility(View.VISIBLE);
	                holder.tv_hasCorrected.setText(res.getString(R.string.homework_not_correct));
	                holder.tv_hasCorrected.setBackgroundResource(R.drawable.homework_btn_not_correct_border);
	                holder.tv_hasCorrected.setTextColor(res.getColor(R.color.view_header_bg_color));
	            }
	        } else if (item.getHasCorrected() == 1) {
	            if (item.getExcellent() == 1) {
	                holder.tv_hasCorrected.setVisibility(View.GONE);
	                holder.tv_excellent.setVisibility(View.VISIBLE);
	            } else {
	                holder.tv_excellent.setVisibility(View.GONE);
	                holder.tv_hasCorrected.setVisibility(View.VISIBLE);
	                holder.tv_hasCorrected.setText(res.getString(R.string.homework_has_corrected));
	                holder.tv_hasCorrected.setBackgroundResource(R.drawable.homework_btn_has_corrected_border);
	                holder.tv_hasCorrected.setTextColor(res.getColor(R.color.gray));
	            }
	        } else if (item.getHasCorrected() == 10) {
	            holder.tv_excellent.setVisibility(View.GONE);
	            holder.tv_hasCorrected.setVisibility(View.VISIBLE);
	            holder.tv_hasCorrected.setText(res.getString(R.string.homework_has_reject));
	            holder.tv_hasCorrected.setBackgroundResource(R.drawable.homework_btn_has_reject_border);
	            holder.tv_hasCorrected.setTextColor(res.getColor(R.color.red));
	        }
        }
        // With 20 rows and loading done, only position 19 gets the bottom padding. Every other row
        // is reset to 0 because a recycled view may still carry it.
        if(position == (getCount() - 1) && loadCompleted) {
        	convertView.setPadding(0, 0, 0, padding);
        }else {
        	convertView.setPadding(0, 0, 0, 0);
        }
	    return convertView;
    }

    /**
     * Holds one row's looked-up views, so rebinding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        private ImageView img_photo;//头像
        private TextView tv_name; //姓名
        private TextView tv_date; //日期
        private ImageView tv_excellent;
        private TextView tv_hasCorrected;
        private ImageView item_conversation_arrow;//箭头
        private ImageView img_photo_default; //默认头像
        private TextView tv_cls_name;//提交作业的班级
        private TextView tv_attach_count;//附件数
    }
}
