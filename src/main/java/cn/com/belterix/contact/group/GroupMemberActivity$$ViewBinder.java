/*
 * Looks up the list view and the fragment container in the activity's layout during bind, casting
 * the list to a RefreshListView, and stores both in the activity's fields; unbind sets both fields
 * back to null.
 */
package cn.com.belterix.contact.group;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class GroupMemberActivity$$ViewBinder<T extends GroupMemberActivity> implements ButterKnife.ViewBinder<T>{
	@Override
	public void bind(ButterKnife.Finder finder, T t, Object source) {
		View view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
		t.mListView = (RefreshListView) finder.castView(view, R.id.listView, "field 'mListView'");
		View layout_parent = (View) finder.findRequiredView(source, R.id.fragment_container, "field 'layout_parent'");
		t.layout_parent = layout_parent;
	}
	@Override
	public void unbind(T t) {
		t.mListView = null;
		t.layout_parent = null;
	}
}
