/*
 * Renders one user row under a group: an avatar loaded from a URL built from the server host and
 * user id, the name, and a checkbox. Users flagged isHas get a disabled checkbox with its own
 * background and no listener, so they can't be toggled from this row. For other users, a checkbox
 * change is written into the node and the User, then reported to an optional listener with the
 * node as the tag. toggleSelectionMode and toggle rely on the views created in createNodeView.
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.daxing.clover.R;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

public class GroupItemViewHolder extends TreeNode.BaseNodeViewHolder<User> {

    private TextView nameText;
    private ImageView faceImage;
    private CheckBox nodeSelector;
    private boolean editModeEnabled;
    private HttpUtils httpUtils;
    private BitmapManager bmManager;
    
    private CompoundButton.OnCheckedChangeListener listener;

    public GroupItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public GroupItemViewHolder(Context context) {
        super(context);
        // Both helpers are looked up once per holder and reused each time the row view is built.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        bmManager = AppContext.getInstance().getBitmapManager();
    }

    @Override
    public View createNodeView(final TreeNode node, final User item) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        faceImage = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
        nameText = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
        nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
        if (item.isHas()) {
            nodeSelector.setBackgroundResource(R.drawable.forum_members_checker_enable);
            nodeSelector.setEnabled(false);
        } else {
            nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
            nodeSelector.setEnabled(true);
            nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A group-wide tick sets the node's selection before calling toggle. The
                    // states already match when this fires, so that tick doesn't send the listener
                    // one call per member.
                    if (isChecked != node.isSelected()) {
                        node.setSelected(isChecked);
                        item.setChecked(isChecked);
                        if (listener != null) {
                        	nodeSelector.setTag(node);
                        	listener.onCheckedChanged(nodeSelector, isChecked);
                        }
                    }
                }
            });
        }
        nameText.setText(item.getName());
        String uid = String.valueOf(item.getUserId());
        // The avatar URL depends only on the server host and the user id.
        String faceUrl = Constants.buildAvatarUrl(httpUtils.getHost(), uid);
        bmManager.displayRoundImage(faceUrl, faceImage, -1);
        return view;
    }

    public void toggleSelectionMode(boolean editModeEnabled) {
        // Remembered so that toggle knows whether it may touch the checkbox.
        this.editModeEnabled = editModeEnabled;
        // User id 10 never shows a selector. For everyone else in edit mode, the box is restored
        // from the node's selection, which the base class holds in mNode.
        if ( ((User)mNode.getValue()).getUserId() != Integer.parseInt("10") && editModeEnabled) {
            nodeSelector.setVisibility(View.VISIBLE);
            nodeSelector.setChecked(mNode.isSelected());
        } else {
            nodeSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true whenever the view exists, even outside edit mode; there the checkbox is left
     * unchanged.
     */
    public boolean toggle(boolean active) {
        if (nodeSelector == null) {
            return false;
        } else {
            if (editModeEnabled) {
            	nodeSelector.setChecked(active);
            }
            return true;
        }
    }
}
