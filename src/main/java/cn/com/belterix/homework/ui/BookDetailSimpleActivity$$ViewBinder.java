/*
 * Fills the six view fields of a BookDetailSimpleActivity from its layout and clears them again.
 * Each lookup goes through the ButterKnife finder, which fails with an error naming the quoted
 * field if the id is missing or the view has the wrong type. unbind resets the same six fields to
 * null, so the activity no longer holds its views.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class BookDetailSimpleActivity$$ViewBinder<T extends cn.com.belterix.homework.ui.BookDetailSimpleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'headerBack'");
    target.headerBack = finder.castView(view, R.id.header_back, "field 'headerBack'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'headerOperate'");
    target.headerOperate = finder.castView(view, R.id.header_operate, "field 'headerOperate'");
    view = finder.findRequiredView(source, R.id.books_book_image, "field 'booksBookImage'");
    target.booksBookImage = finder.castView(view, R.id.books_book_image, "field 'booksBookImage'");
    view = finder.findRequiredView(source, R.id.books_book_name, "field 'booksBookName'");
    target.booksBookName = finder.castView(view, R.id.books_book_name, "field 'booksBookName'");
    view = finder.findRequiredView(source, R.id.unit_list, "field 'unitList'");
    target.unitList = finder.castView(view, R.id.unit_list, "field 'unitList'");
  }

  @Override
  public void unbind(T target) {
    // Must list the same fields as bind, because one left out here would keep its view referenced
    // after unbinding.
    target.headerBack = null;
    target.headerTitle = null;
    target.headerOperate = null;
    target.booksBookImage = null;
    target.booksBookName = null;
    target.unitList = null;
  }
}
