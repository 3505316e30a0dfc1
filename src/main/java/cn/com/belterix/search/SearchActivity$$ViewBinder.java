/*
 * Butter Knife binder that wires SearchActivity's views and its back-button handler. bind looks up
 * four views by id, casting each one except the plain emptyView, and attaches a debounced click
 * listener that calls onBack. unbind nulls those four fields again.
 */
package cn.com.belterix.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FleafSearchView;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the id is absent, and the description string names the field
		// in that error.
		view = finder.findRequiredView(source, R.id.web_search, "field 'emptyView'");
		target.emptyView = view;
		view = finder.findRequiredView(source, R.id.search, "field 'searchView'");
		target.searchView = finder.castView(view, R.id.search, "field 'searchView'");
		view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
		target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
		view = finder.findRequiredView(source, R.id.no_result, "field 'noResultText'");
		target.noResultText = finder.castView(view, R.id.no_result, "field 'noResultText'");
		view = finder.findRequiredView(source, R.id.header_back, "method 'onBack'");
		// DebouncingOnClickListener drops clicks that arrive in quick succession, so onBack is not
		// run twice from a double tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.onBack();
			}
		});
	}

	/**
	 * Only the four view fields are cleared; the header_back click listener stays attached to its
	 * view.
	 */
	@Override public void unbind(T target) {
		target.emptyView = null;
		target.searchView = null;
		target.recyclerView = null;
		target.noResultText = null;
	}
}
