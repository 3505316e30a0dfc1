/*
 * Shows ClassApp entries as grid tiles with an icon, a name, a new-message marker, a type badge
 * and a progress bar. The optional tile background and icon size come through setters; the icon
 * size only reaches tiles inflated after it is set, while the background is re-applied on each
 * bind. Entries with neither id nor url are drawn as empty slots. Icons load through a
 * BitmapManager owned by this adapter, and a local drawable is preferred over a remote icon.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;

import com.utils.BitmapManager;

import java.util.List;

public class ClassAppAdapter extends ArrayListAdapter<ClassApp> {
    /**
     * Background drawable for tiles; a value of 0 or below means none was set.
     */
    private int bgResid;
    /**
     * Icon width and height in pixels; 0 or below keeps the layout's own size.
     */
    private int imageSize;
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setBgResid(int bgResid) {
        this.bgResid = bgResid;
    }

    /**
     * A separate instance, not the app-wide manager from AppContext that the other adapters use.
     */
    private BitmapManager bitmapManager = new BitmapManager();

    public ClassAppAdapter(Activity context) {
        super(context);
    }

    public ClassAppAdapter(Activity context, List<ClassApp> items) {
        this(context);
        // The given list is kept by reference after the base constructor runs.
        mList = items;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassApp appItem = mList.get(position);
        ApplicationHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_grid_item,null);
            if (bgResid > 0) {
                convertView.setBackgroundResource(bgResid);
            }
            holder = new ApplicationHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_application_app_icon);
            holder.tvName =  (TextView) convertView.findViewById(R.id.item_application_app_name);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.item_application_course_new);
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.item_application_app_type);

            // Size is applied only here at inflation, so calling setImageSize after tiles exist
            // leaves them at their old size until new ones are inflated.
            if (imageSize > 0) {
                ViewGroup.LayoutParams params = holder.ivIcon.getLayoutParams();
                params.width = imageSize;
                params.height = imageSize;
                holder.ivIcon.setLayoutParams(params);
            }
            convertView.setTag(holder);
        } else {
            holder = (ApplicationHolder) convertView.getTag();
        }

        // Every bind resets the background because a recycled tile may have been an empty slot;
        // e.g. an item with id and url both empty gets bg_h5_empty_app_item, and any other item
        // gets bgResid or bg_transt_block.
        if (StringUtils.isEmpty(appItem.getId()) && StringUtils.isEmpty(appItem.getUrl())) {
            convertView.setBackgroundResource(R.drawable.bg_h5_empty_app_item);
        } else {
            if (bgResid > 0) {
                convertView.setBackgroundResource(bgResid);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_transt_block);
            }
        }

        if(appItem.getIsExistNewMessage()){
            holder.ivNew.setVisibility(View.VISIBLE);
        }else {
            holder.ivNew.setVisibility(View.GONE);
        }
        // An empty type hides the badge, and "school" hides it too; an unlisted type leaves it
        // visible with whatever background it already had.
        if (StringUtils.isEmpty(appItem.getType())) {
            holder.iv_type.setVisibility(View.GONE);
        } else {
            holder.iv_type.setVisibility(View.VISIBLE);
            switch (appItem.getType()) {
                case "province":
                    holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_province));
                    break;
                case "town":
                    holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_town));
                    break;
                case "cloud":
                    holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_cloud));
                    break;
                case "school":
                    holder.iv_type.setVisibility(View.GONE);
                    break;
                case "web":
                    holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_web));
                    break;
                case "group":
                    holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_group));
                    break;
                default:break;
            }
        }

        bitmapManager.cancelDisplayTask(holder.ivIcon);
        // Made visible again because an earlier item bound to this recycled tile may have hidden
        // the icon below.
        holder.ivIcon.setVisibility(View.VISIBLE);

        if (appItem.getResId() > 0) {
            bitmapManager.displayAppLocalIcon(holder.ivIcon, "drawable://" + appItem.getResId());
        }else if(!TextUtils.isEmpty(appItem.getIcon())){
            bitmapManager.displayAppIcon(holder.ivIcon, appItem.getIcon());
        }else{
            holder.ivIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(appItem.getName())) {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(appItem.getName());
        } else {
            holder.tvName.setVisibility(View.GONE);
        }

        // Only status 1 shows the bar, scaled to a maximum of 100, so a progress of 40 fills 40%;
        // status 0 and any other value hide it with INVISIBLE, which keeps its space in the
        // layout.
        if (appItem.getStatus() == 0) {
            holder.progressbar.setVisibility(View.INVISIBLE);
        } else if (appItem.getStatus() == 1) {
            holder.progressbar.setVisibility(View.VISIBLE);
            holder.progressbar.setMax(100);
            holder.progressbar.setProgress(appItem.getProgress());
        } else {
            holder.progressbar.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

     static class ApplicationHolder {
        public ImageView ivIcon; // app图标
        public TextView tvName; // app名称显示
        public ImageView ivNew; // 是否有新信息
        public ProgressBar progressbar; // 进度条
        private ImageView iv_type; // 类型
    }
}
