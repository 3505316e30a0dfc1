/*
 * Holds a child row's label, icon and selection check box, each looked up once by id in the
 * constructor, so a tree-view binder can fill rows without repeated lookups.
 */
package com.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;

public class ChildViewHolder extends TreeViewBinder.ViewHolder {
    public TextView text;
    public ImageView image;
    public CheckBox cb;

	public ChildViewHolder(View rootView) {
		super(rootView);
        this.text = (TextView) this.findViewById(R.id.view_item_contact_child_tv);
        this.image=(ImageView)this.findViewById(R.id.view_item_contact_child_icon);
		this.cb = (CheckBox) this.findViewById(R.id.cb_user_selected);
    }
}
