/*
 * Binds a contact tree node whose content is a User into a row showing the user's name, a round
 * avatar and an optional checkbox. The constructor fixes the row's minimum height once, and takes
 * the shared bitmap manager and the selectable mode. bindView runs for each visible row and fills
 * the ItemViewHolder, which looks up the three views once when the row is inflated.
 */
package cn.com.belterix.contact.viewbinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.contact.bean.User;

import com.utils.BitmapManager;

public class ContactItemViewBinder extends TreeViewBinder<ContactItemViewBinder.ItemViewHolder> {

    private boolean selectAble;
    private int minHeight;
    private BitmapManager bitmapLoader;

    public ContactItemViewBinder(boolean selectAble) {
        this.bitmapLoader = AppContext.getInstance().getBitmapManager();
        this.selectAble = selectAble;
        // 55 dp converted to pixels and truncated by the int cast; for example, a density of 2.0
        // gives 110 px, and 1.5 gives 82 px.
        this.minHeight = (int) (55*UIhelper.getDensity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_child;
    }

    @Override
    public ItemViewHolder provideViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindView(ItemViewHolder holder, int position, TreeNode node) {
        // The cast assumes every node given to this binder holds a User; any other content throws
        // ClassCastException.
        User item = (User) node.getContent();
        holder.text.setText(item.getName());
        String uid = String.valueOf(item.getUserId());
        // The avatar URL is built from the configured base URL and the user id as text, and the
        // image is loaded straight into this row's ImageView.
        bitmapLoader.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), holder.image, -1);
        // When the binder is not selectable, the checkbox visibility is left as the layout set it,
        // because only the selectable branch touches it.
        if(selectAble) {
            holder.cb.setVisibility(View.VISIBLE);
            // Users flagged by isHas get a different background, and only the other branch copies
            // the checked state onto the box.
            if (item.isHas()){
                holder.cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
            }else{
                holder.cb.setBackgroundResource(R.drawable.forum_members_selected);
                holder.cb.setChecked(item.isChecked());
            }
        }
        // The checkbox only shows state and does not take clicks itself, in both modes.
        holder.cb.setClickable(false);
        holder.itemView.setMinimumHeight(minHeight);
    }

    static class ItemViewHolder extends TreeViewBinder.ViewHolder {

        TextView text;
        ImageView image;
        CheckBox cb;

        ItemViewHolder(View rootView) {
            super(rootView);
            this.text= (TextView)findViewById(R.id.view_item_contact_child_tv);
            this.image= (ImageView)findViewById(R.id.view_item_contact_child_icon);
            this.cb= (CheckBox)findViewById(R.id.cb_user_selected);
        }
    }
}
