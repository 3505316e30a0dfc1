/*
 * Renders one contact-group row in a tree view. The row has a title, a member count, an expand
 * arrow and a group-wide checkbox; the count reads "selected/total" once any member is checked.
 * Ticking the checkbox gives the group node, and every descendant node, the same state, then
 * refreshes each holder's title so counts and boxes match. createNodeView must run before toggle,
 * toggleSelectionMode or UpdateTitle, because it stores the node, group and views those methods
 * read. An optional external listener hears each real state change, with the node attached as the
 * checkbox tag.
 */
package cn.com.belterix.clover.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.daxing.clover.R;

public class ContactGroupViewHolder extends TreeNode.BaseNodeViewHolder<ContactGroup> {

    private TextView titleText;
    private TextView countText;
    private ImageView arrowImage;
    private ContactGroup group;
    private CheckBox nodeSelector;
    private TreeNode node;
    private CompoundButton.OnCheckedChangeListener listener;

    public ContactGroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public ContactGroupViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final ContactGroup item) {
        group = item;
        this.node = node;
        final View view  = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        titleText = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
        arrowImage = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
        countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
        
        View v = view.findViewById(R.id.hr);
        v.setVisibility(View.VISIBLE);
        
        int count = item.getCount();
        // forceRefreshCheckCount recounts checked members. With 3 of 10 checked, the row shows
        // format_page_index filled with 3 and 10; with none checked, it shows just "10".
        int selectedCount = item.forceRefreshCheckCount();
        if (selectedCount > 0) {
        	countText.setText(context.getString(R.string.format_page_index, selectedCount, count));
        } else {
        	countText.setText(String.valueOf(count));
        }
        titleText.setText(item.getName());
        nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
        nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// This guard stops feedback loops. UpdateTitle and toggleSelectionMode set the
            	// node's selection before calling setChecked, so the callback they trigger finds
            	// matching states and neither propagates nor notifies again.
            	if (node.isSelected() != isChecked) {
            		node.setSelected(isChecked);
            		item.setChecked(isChecked);
            		markGroupStatus(node, isChecked);
            		if (listener != null) {
	                	// The tag lets a listener shared across rows find which node changed.
	                	nodeSelector.setTag(node);
	                	listener.onCheckedChanged(nodeSelector, isChecked);
	                }
            	}
            }
        });
        return view;
    }

    /**
     * Returns false and leaves the arrow alone when the views aren't built yet or the group has no
     * members.
     */
    public boolean toggle(boolean active) {
        if (arrowImage != null && group.getCount() != 0) {
        	arrowImage.setSelected(active);
        	return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * 把该组目录所有的子孙树全部标记为 选中或者取消选中
     */
    private void markGroupStatus(TreeNode node, boolean isChecked) {
        // Users flagged isHas keep their current state and are never marked by a group tick.
        if (node.getValue() instanceof User) {
            User user = (User) node.getValue();
            if (!user.isHas()) {
                user.setChecked(isChecked);
                node.setSelected(isChecked);
                // The node's own holder redraws its checkbox for the new state.
                node.getViewHolder().toggle(isChecked);
            }
        } 
        if (!node.isLeaf()) {
            for(TreeNode n : node.getChildren()) {
                markGroupStatus(n, isChecked);
            }
        }
        // This runs after the recursion into children, so every level recounts only once its
        // descendants are updated, from the bottom up.
        node.getViewHolder().UpdateTitle(isChecked);
    }

    /**
     * An empty group keeps its checkbox state. Otherwise the box is checked only when the recount
     * equals the total: 10 of 10 gives checked, 9 of 10 gives unchecked.
     */
    public void toggleSelectionMode(boolean editModeEnabled) {
    	nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
    	if (group.getCount() > 0) {
    		int cnt = group.forceRefreshCheckCount();
    		if (cnt != group.getCount()) {
    			node.setSelected(false);
    			nodeSelector.setChecked(false);
    		} else {
    			node.setSelected(true);
    			nodeSelector.setChecked(true);
    		}
    	}
    }
    
    @Override
    public void UpdateTitle(boolean isChecked) {
    	if (countText != null) {
	    	int selectCount = group.forceRefreshCheckCount();
	        int count = group.getCount();
	        if (selectCount > 0) {
	            if (count == selectCount) {
	                node.setSelected(true);
	                nodeSelector.setChecked(true);
	            } else {
	                node.setSelected(false);
	                nodeSelector.setChecked(false);
	            }
	            String cnt = context.getString(R.string.format_page_index, selectCount, count);
				countText.setText(cnt);
	        } else {
	        	countText.setText(String.valueOf(count));
	        	node.setSelected(false);
	        	nodeSelector.setChecked(false);
	        }
    	}
    }
}
