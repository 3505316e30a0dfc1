/*
 * Wires the activity's annotated view fields to views in its layout and clears them again. bind
 * looks up each view by id through the finder and casts it where the field is an EditText or
 * TextView. unbind sets all six fields back to null.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class JoinClassByCodeActivity$$ViewBinder<T extends JoinClassByCodeActivity>
		implements
			ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the id is not found in the source; the quoted field name is
		// the label used in that error.
		view = (View) finder.findRequiredView(source, R.id.join_code_edt,
				"field 'codeEditText'");
		target.codeEditText = (EditText) finder.castView(view,
				R.id.join_code_edt, "field 'codeEditText'");
		view = (View) finder.findRequiredView(source, R.id.join_code_bt,
				"field 'codeButton'");
		target.codeButton = (TextView) finder.castView(view,
				R.id.join_code_bt, "field 'codeButton'");
		view = (View) finder.findRequiredView(source, R.id.scan_qr_code,
				"field 'scanButton'");
		// scanButton, joinSchoolButton and complete are plain View fields, so they take the found
		// view with no castView step.
		target.scanButton = view;
		view = (View) finder.findRequiredView(source, R.id.just_join_school,
				"field 'joinSchoolButton'");
		target.joinSchoolButton = view;
		view = (View) finder.findRequiredView(source,
				R.id.view_regist_positive, "field 'complete'");
		target.complete = view;
		view = (View) finder.findRequiredView(source, R.id.tv_create_class,
				"field 'tvCreateClass'");
		target.tvCreateClass = (TextView) finder.castView(view,
				R.id.tv_create_class, "field 'tvCreateClass'");
	}

	@Override
	public void unbind(T target) {
		target.codeEditText = null;
		target.codeButton = null;
		target.scanButton = null;
		target.joinSchoolButton = null;
		target.complete = null;
		target.tvCreateClass = null;
	}

}
