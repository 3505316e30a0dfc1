/*
 * Connects BookDetailFragment's view fields to the views with matching ids in an inflated layout,
 * and later clears them. bind looks up each required view through the ButterKnife Finder and casts
 * it to the field's type, except where the field is a plain View. unbind nulls the same eight
 * fields so the fragment keeps no views after teardown.
 */
package cn.com.belterix.xiaona;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class BookDetailFragment$$ViewBinder<T extends BookDetailFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView gets a description of the target field, which the Finder uses when it
		// reports that a view is missing from source; maskView and backV are plain Views, so they
		// skip castView.
		view = finder.findRequiredView(source, R.id.coverImage, "field 'coverImage'");
		target.coverImage = finder.castView(view, R.id.coverImage, "field 'coverImage'");
		view = finder.findRequiredView(source, R.id.maskView, "field 'maskView'");
		target.maskView = view;
		view = finder.findRequiredView(source, R.id.loading, "field 'progressBar'");
		target.progressBar = finder.castView(view, R.id.loading, "field 'progressBar'");
		view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
		target.backV = view;
		view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.addBook, "field 'addBook'");
		target.addBook = finder.castView(view, R.id.addBook, "field 'addBook'");
		view = finder.findRequiredView(source, R.id.bookNameTv, "field 'bookNameTv'");
		target.bookNameTv = finder.castView(view, R.id.bookNameTv, "field 'bookNameTv'");
		view = finder.findRequiredView(source, R.id.totalLearningTv, "field 'totalLearningTv'");
		target.totalLearningTv = finder.castView(view, R.id.totalLearningTv, "field 'totalLearningTv'");
	}

	@Override
	public void unbind(T target) {
		target.coverImage = null;
		target.maskView = null;
		target.progressBar = null;
		target.backV = null;
		target.titleTv = null;
		target.addBook = null;
		target.bookNameTv = null;
		target.totalLearningTv = null;
	}
}
