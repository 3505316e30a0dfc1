/*
 * Binds the three views that ClassFilePictures marks with @Bind. Each one is found in source by
 * its id, and the grid and the label are cast to their field types. unbind nulls all three fields
 * again.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassFilePictures$$ViewBinder<T extends ClassFilePictures>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.noScrollgridview,
				"field 'photoGrid'");
		target.photoGrid = finder.castView(view, R.id.noScrollgridview,
				"field 'photoGrid'");

		// selectClassName is declared as a plain View, so no cast is needed.
		target.selectClassName = finder.findRequiredView(source,
				R.id.class_name, "field 'selectClassName'");
		
		view = finder.findRequiredView(source,
				R.id.class_file_classname, "field 'name'");
		target.name = finder.castView(view,
				R.id.class_file_classname, "field 'name'");
	}

	@Override
	public void unbind(T target) {
		target.photoGrid = null;
		target.selectClassName = null;
		target.name = null;
	}

}
