/*
 * Shows grouped search results in a RecyclerView: each group gets a header with its title, one
 * child row per result, and a footer offering more results. Group and child counts come from the
 * GroupEntity list passed to the constructor. The base adapter calls the bind methods with a group
 * index and, for children, a position inside that group. Child rows choose an icon loader by
 * result type and color the matched part of the title or subtitle with the theme color, which the
 * constructor reads once.
 */
package cn.com.belterix.search.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.widget.groupview.BaseViewHolder;
import cn.com.belterix.widget.groupview.GroupEntity;
import cn.com.belterix.widget.groupview.GroupedRecyclerViewAdapter;

import com.utils.BitmapManager;

import java.util.List;

public class ListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * The list is kept as passed, not copied, so later edits by the caller are what the next count
     * and bind see.
     */
    private List<GroupEntity<SearchResult>> mGroups;
    private BitmapManager                   bitmapManager;
    /**
     * The theme color is resolved once in the constructor and reused for every highlight span.
     */
    private int                             color;

    public ListAdapter(Context context, List<GroupEntity<SearchResult>> groups) {
        super(context);
        mGroups = groups;
        bitmapManager = AppContext.getInstance().getBitmapManager();
        color = context.getResources().getColor(R.color.theme_color);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        List<SearchResult> children = mGroups.get(group).getChildren();
        return children != null ? children.size() : 0;
    }

    @Override
    public boolean hasHeader(int group) {
        // A group with no children, or with null children, shows no header, so an empty group
        // takes no rows at all.
        return getChildrenCount(group) > 0;
    }

    @Override
    public boolean hasFooter(int group) {
        // The footer shows only when a group has exactly three children, the size the search tasks
        // cut their short lists to; a group with two or four children gets no footer.
        return getChildrenCount(group) == 3;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.app_group_item_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.search_group_footer;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.search_list_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int group) {
        // The spacer above the header is hidden only for the first group, so it separates each
        // later group from the one before it.
        holder.setVisible(R.id.space, group > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.header, mGroups.get(group).getHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int group) {
        GroupEntity<SearchResult> entity = mGroups.get(group);
        holder.setText(R.id.text, mContext.getString(R.string.more_pre, entity.getHeader()));
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int group, int position) {
        SearchResult item = mGroups.get(group).getChildren().get(position);
        TextView title = (TextView) holder.get(R.id.title);
        // The drawables are cleared first because holders are reused: APP and APP_MSG rows hand
        // the title to SearchHelper.setAppLogo, and a reused view must not keep drawables from an
        // earlier row.
        title.setCompoundDrawables(null, null, null, null);
        Location location = item.getLocation();
        if (!TextUtils.isEmpty(item.getSubTitle())) {
            holder.setVisible(R.id.sub_title, true);
            holder.setText(R.id.sub_title, item.getSubTitle());

            // The subtitle is set as plain text first and replaced by a spanned copy only when the
            // match lies in it; for example, start 2 and end 4 color the third and fourth
            // characters.
            if (location != null && location.level == Location.LEVEL_SUB_TITLE) {
                SpannableString ss = new SpannableString(item.getSubTitle());
                ss.setSpan(new ForegroundColorSpan(color), location.start, location.end,
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.sub_title, ss);
            }

        } else {
            holder.setVisible(R.id.sub_title, false);
        }
        if (!TextUtils.isEmpty(item.getIcon())) {
            switch (item.getType()) {
                case NOTICE:
                case CONTACT:
                case CHAT:
                    bitmapManager.displayAvatarImage(item.getIcon(), (ImageView) holder.get(R.id.icon));
                    break;
                case GROUP_CHAT:
                    bitmapManager.displayForumAvatarImage(item.getIcon(), (ImageView) holder.get(R.id.icon));
                    break;
                case APP:
                    if (item.getIcon().contains("drawable")) {
                        bitmapManager.displayAppLocalIcon((ImageView) holder.get(R.id.icon), item.getIcon());
                    } else
                        bitmapManager.displayAppIcon((ImageView) holder.get(R.id.icon), item.getIcon());
                    // The casts here and in the APP_MSG case hold for results built by
                    // SearchAppTask and SearchAppMsgTask, which wrap ClassApp and AppMsg in
                    // WebResultHolder for these two types.
                    ClassApp app = ((WebResultHolder<ClassApp>) item).getContent();
                    SearchHelper.setAppLogo(title, app.getAppProperty());
                    break;
                case APP_MSG:
                    bitmapManager.displayAppIcon((ImageView) holder.get(R.id.icon), item.getIcon());
                    AppMsg appMsg = ((WebResultHolder<AppMsg>) item).getContent();
                    SearchHelper.setAppLogo(title, appMsg.getAppProperty());
                    break;
            }
        }
        // Title highlighting mirrors the subtitle case; without a title-level location the title
        // is set as plain text, so a reused view loses any old span.
        if (location != null && location.level == Location.LEVEL_TITLE) {
            SpannableString spanned = new SpannableString(item.getTitle());
            spanned.setSpan(new ForegroundColorSpan(color), location.start, location.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.title, spanned);
        } else {
            holder.setText(R.id.title, item.getTitle());
        }
    }
}
