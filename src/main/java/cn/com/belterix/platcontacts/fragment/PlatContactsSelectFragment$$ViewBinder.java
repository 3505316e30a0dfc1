/*
 * Binds the select-contacts fragment's header, search box, school-picker rows and list to its
 * package-visible fields by looking each view up by resource id in the source, and clears those
 * same fields again on unbind. bind and unbind cover the same nine fields, so a field added to one
 * must be added to the other.
 */
package cn.com.belterix.platcontacts.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PlatContactsSelectFragment$$ViewBinder<T extends cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment> implements ButterKnife.ViewBinder<T> { @Override
public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack'");
    target.viewBack = (View) view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'tvOperate'");
    target.tvOperate = (TextView) finder.castView(view, R.id.header_operate, "field 'tvOperate'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = (View) view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = (EditText) finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.layout_select_school, "field 'layoutSelectSchool'");
    target.layoutSelectSchool = (View) view;
    view = finder.findRequiredView(source, R.id.layout_school_name, "field 'layoutSchoolName'");
    target.layoutSchoolName = (View) view;
    view = finder.findRequiredView(source, R.id.tv_school, "field 'tvSchoolName'");
    target.tvSchoolName = (TextView) finder.castView(view, R.id.tv_school, "field 'tvSchoolName'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'rv'");
    target.rv = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'rv'");
}

    @Override
    public void unbind(T target) {
        target.viewBack = null;
        target.titleTv = null;
        target.tvOperate = null;
        target.search = null;
        target.etSearch = null;
        target.layoutSelectSchool = null;
        target.layoutSchoolName = null;
        target.tvSchoolName = null;
        target.rv = null;
    }
}
