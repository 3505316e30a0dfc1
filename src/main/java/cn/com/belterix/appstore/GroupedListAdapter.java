/*
 * Feeds a grouped RecyclerView of app entries from a list of GroupEntity objects, where each
 * group's children are ClassApp items drawn as grid cells. The base adapter asks this class for
 * counts, whether a group has a header or footer and which layout each uses, then calls the bind
 * methods per position. A group whose id is "-1" always gets a header of its own view type, with
 * the app_store_enter layout and nothing bound to it. Child binding resets the visibility of each
 * part on every call, since holders are reused.
 */
package cn.com.belterix.appstore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.groupview.BaseViewHolder;
import cn.com.belterix.widget.groupview.GroupEntity;
import cn.com.belterix.widget.groupview.GroupedRecyclerViewAdapter;

import com.utils.BitmapManager;

import java.util.List;

public class GroupedListAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Header view type for the "-1" group; getHeaderLayout maps it to app_store_enter and any
     * other type to the normal group header.
     */
    private static final int TYPE_APP_STORE_ENTRE = 1;
    private List<GroupEntity<ClassApp>> mGroups;
    private BitmapManager bitmapManager;

    public GroupedListAdapter(Context context, List<GroupEntity<ClassApp>> groups) {
        super(context);
        mGroups = groups;
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups; the other overrides index mGroups directly and rely
        // on only being called for positions below this count.
        return null == mGroups ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ClassApp> children = mGroups.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        GroupEntity<ClassApp> ge = mGroups.get(groupPosition);
        // Example: a group with an empty header and id "-1" still has a header, while the same
        // group with id "5" has none.
        return !TextUtils.isEmpty(ge.getHeader()) || "-1".equals(ge.getId());
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        GroupEntity<ClassApp> ge = mGroups.get(groupPosition);
        return !TextUtils.isEmpty(ge.getFooter());
    }

    @Override
    public int getHeaderLayout(int viewType) {
        if (GroupedListAdapter.TYPE_APP_STORE_ENTRE == viewType)
            return R.layout.app_store_enter;
        return R.layout.app_group_item_header;
    }

    @Override
    public int getHeaderViewType(int groupPosition) {
        if ("-1".equals(mGroups.get(groupPosition).getId())) {
            return GroupedListAdapter.TYPE_APP_STORE_ENTRE;
        }
        return super.getHeaderViewType(groupPosition);
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_category_exam_header;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.app_grid_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        // Only normal headers are bound; the spacer shows above every header except the first
        // group's, so the list does not start with a gap.
        if (getHeaderViewType(groupPosition) != GroupedListAdapter.TYPE_APP_STORE_ENTRE) {
            GroupEntity<ClassApp> entity = mGroups.get(groupPosition);
            holder.setVisible(R.id.space, groupPosition > 0 ? View.VISIBLE : View.GONE);
            holder.setText(R.id.header, entity.getHeader());
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        // Footers reuse the header TextView id, filled with the group's footer text.
        holder.setText(R.id.header, mGroups.get(groupPosition).getFooter());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        final ClassApp appItem = mGroups.get(groupPosition).getChildren().get(childPosition);
        holder.itemView.setBackgroundResource(R.drawable.bg_white_btn);
        // A cell with neither an id nor a url is disabled; the white background is reapplied first
        // on every bind.
        if (StringUtils.isEmpty(appItem.getId()) && StringUtils.isEmpty(appItem.getUrl())) {
            holder.itemView.setEnabled(false);
        } else {
            holder.itemView.setEnabled(true);
        }
        if (appItem.getIsExistNewMessage()) {
            holder.setVisible(R.id.item_application_course_new, View.VISIBLE);
        } else {
            holder.setVisible(R.id.item_application_course_new, View.GONE);
        }
        ImageView iv_type = (ImageView) holder.get(R.id.item_application_app_type);
        if (StringUtils.isEmpty(appItem.getType())) {
            holder.setVisible(R.id.item_application_app_type, View.GONE);
        } else {
            holder.setVisible(R.id.item_application_app_type, View.VISIBLE);

            // The type badge is made visible before the switch; "school" then hides it again, and
            // a value not listed keeps it visible with its current background.
            switch (appItem.getType()) {
                case "province":
                    iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_province));
                    break;
                case "town":
                    iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_town));
                    break;
                case "cloud":
                    iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_cloud));
                    break;
                case "school":
                    iv_type.setVisibility(View.GONE);
                    break;
                case "web":
                    iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_web));
                    break;
                case "group":
                    iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_big_group));
                    break;
                default:
                    break;
            }
        }

        ImageView ivIcon = (ImageView) holder.get(R.id.item_application_app_icon);
        // The holder may be reused, so any display task still tied to this ImageView is cancelled
        // before a new source is picked.
        bitmapManager.cancelDisplayTask(ivIcon);
        ivIcon.setVisibility(View.VISIBLE);
        // A local resource id above zero wins over a remote icon url; with resId 0 and an empty
        // icon the image is hidden.
        if (appItem.getResId() > 0)
            bitmapManager.displayAppLocalIcon(ivIcon, "drawable://" + appItem.getResId());
        else if (!TextUtils.isEmpty(appItem.getIcon()))
            bitmapManager.displayAppIcon(ivIcon, appItem.getIcon());
        else
            ivIcon.setVisibility(View.GONE);

        TextView tvName = (TextView) holder.get(R.id.item_application_app_name);
        if (!TextUtils.isEmpty(appItem.getName())) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(appItem.getName());
        } else
            tvName.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) holder.get(R.id.progressbar);
        // Status 1 shows the bar with max 100, so progress reads as a percentage; status 0 and
        // every other value hide it while keeping its layout space.
        if (appItem.getStatus() == 0) {
            progressBar.setVisibility(View.INVISIBLE);
        } else if (appItem.getStatus() == 1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(appItem.getProgress());
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
