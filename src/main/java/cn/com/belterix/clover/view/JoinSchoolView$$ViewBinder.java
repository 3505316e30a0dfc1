/*
 * Binds the three views that JoinSchoolView uses to its package-level fields: a remark text, a
 * paged school list and a search box, each looked up by id in the given source and cast to the
 * field's type. unbind clears the same three fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.widget.xlistview.IXListView;

public class JoinSchoolView$$ViewBinder<T extends cn.com.belterix.clover.view.JoinSchoolView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is fetched as required; the description string names the target field for the
    // error raised when the id is absent.
    view = (View) finder.findRequiredView(source, R.id.join_school_remark, "field 'mRemark'");
    target.mRemark = (TextView) finder.castView(view, R.id.join_school_remark, "field 'mRemark'");
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListview'");
    target.mListview = (IXListView) finder.castView(view, R.id.list_view, "field 'mListview'");
    view = (View) finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = (FleafSearchView) finder.castView(view, R.id.search_view, "field 'mSearchView'");
  }

  @Override public void unbind(T target) {
    // The fields are nulled in unbind so the activity no longer holds its views once unbinding
    // runs.
    target.mRemark = null;
    target.mListview = null;
    target.mSearchView = null;
  }
}
