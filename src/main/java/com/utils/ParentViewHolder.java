/*
 * Holds a parent row's two labels, icon and check box, found by id once when the holder is built,
 * so a tree-view binder can fill the row directly. It differs from ChildViewHolder by a second
 * label and a different check box id.
 */
package com.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;

public class ParentViewHolder extends TreeViewBinder.ViewHolder {
    public TextView text1;
    public TextView text2;
    public ImageView image;
    public CheckBox cb;

	public ParentViewHolder(View rootView) {
		super(rootView);
        this.text1 = (TextView) this.findViewById(R.id.view_item_contact_group_tv);
        this.text2 = (TextView) this.findViewById(R.id.view_item_contact_group_nums);
        this.image=(ImageView)this.findViewById(R.id.view_item_contact_group_iv);
		this.cb = (CheckBox) this.findViewById(R.id.cb_all_selected);
    }
}
