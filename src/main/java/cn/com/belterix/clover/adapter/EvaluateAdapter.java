/*
 * Binds a student's own behavior evaluation entries into a list view, each row showing the
 * behavior name, a signed score and a thumbnail. getView colors the score by its sign, builds the
 * thumbnail address from the constructor's baseUrl plus the item's resource name, path and suffix,
 * and loads it through the shared BitmapManager from AppContext.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.BehaviorEvaluateItem;
import cn.com.belterix.daxing.clover.R;

import com.media.FoxBitmap;

import java.util.List;

/**学生看自己的行为评价时候的适配器
 */
public class EvaluateAdapter extends BaseAdapter {
	private List<BehaviorEvaluateItem> list;
	/**context */
	private Context mContext;
	
	private String baseUrl;

	/**
	 * @param list 数据源
	 * @param context 上下文 
	 * 
	 */
	public EvaluateAdapter(Context context, List<BehaviorEvaluateItem> list, String baseUrl) {
		this.mContext = context;
		// Held by reference, not copied; a null list gives zero rows.
		this.list = list;
		this.baseUrl = baseUrl;
	}

	/**
	 * Replaces the held list with the caller's own list and redraws.
	 */
	public void setList(List<BehaviorEvaluateItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 :list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_behavior_evaluate, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.view_icon);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			// Saved before any row recolors the view, so a zero score on a recycled row can
			// restore the layout's original colors.
			holder.numberColors = holder.tvNumber.getTextColors();

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		BehaviorEvaluateItem item = list.get(position);
		holder.tvContent.setText(item.getbName());
		// A positive score is shown with a leading plus sign and a negative one with its own minus
		// sign. A zero score is shown as is, in the layout's own text color.
		if(item.getScore() > 0){
			// For example 5 shows as +5 in the header background color, while -3 takes the next
			// branch and shows as -3 in red.
			holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.view_header_bg_color));
			holder.tvNumber.setText("+"+item.getScore());
		}else if(item.getScore() < 0){
			holder.tvNumber.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tvNumber.setText(""+item.getScore());
		}else{
			holder.tvNumber.setTextColor(holder.numberColors);
			holder.tvNumber.setText(""+item.getScore());
		}
		
		// The FoxBitmap only carries the resource name, path and suffix into buildThumbPictureUrl;
		// the suffix is set as its thumbnail suffix.
		FoxBitmap bitmap = new FoxBitmap();
		bitmap.setResName(item.getResName());
		bitmap.setResPath(item.getResPath());
		bitmap.setThumbSuffix(item.getResSuffix());
		String thumbUrl = Constants.buildThumbPictureUrl(baseUrl,bitmap);
		AppContext.getInstance().getBitmapManager().displayImage(thumbUrl, holder.icon);
		return convertView;
	}

	/**
	 * Not static, unlike the holders in the other adapters, so each holder keeps a reference to
	 * this adapter.
	 */
	class ViewHolder{
		ImageView icon;
		TextView tvContent;
		TextView tvNumber;
		ColorStateList numberColors;
	}

}
