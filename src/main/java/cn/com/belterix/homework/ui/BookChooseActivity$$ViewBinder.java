/*
 * Fills the view fields of a BookChooseActivity from its layout and clears them again. bind looks
 * up each id on the given source through the ButterKnife finder, which fails with an error
 * carrying the quoted field description if a view is absent or of the wrong type. unbind sets the
 * same eight fields back to null.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class BookChooseActivity$$ViewBinder<T extends cn.com.belterix.homework.ui.BookChooseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.ll_filter, "field 'llFilter'");
    // llFilter is declared as a plain View, so the found view is stored without a cast; emptyView
    // below is handled the same way.
    target.llFilter = view;
    view = finder.findRequiredView(source, R.id.tv_filter_grade, "field 'tvFilterGrade'");
    target.tvFilterGrade = finder.castView(view, R.id.tv_filter_grade, "field 'tvFilterGrade'");
    view = finder.findRequiredView(source, R.id.tv_filter_edition, "field 'tvFilterEdition'");
    target.tvFilterEdition = finder.castView(view, R.id.tv_filter_edition, "field 'tvFilterEdition'");
    view = finder.findRequiredView(source, R.id.tv_filter_volumn, "field 'tvFilterVolumn'");
    target.tvFilterVolumn = finder.castView(view, R.id.tv_filter_volumn, "field 'tvFilterVolumn'");
    view = finder.findRequiredView(source, R.id.book_list, "field 'bookList'");
    target.bookList = finder.castView(view, R.id.book_list, "field 'bookList'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling every field bound above keeps the activity from holding its views after unbinding,
    // so a field added to bind must also be cleared here.
    target.headerBack = null;
    target.headerTitle = null;
    target.llFilter = null;
    target.tvFilterGrade = null;
    target.tvFilterEdition = null;
    target.tvFilterVolumn = null;
    target.bookList = null;
    target.emptyView = null;
  }
}
