/*
 * Binds MailMainActivity's header, toolbar and filter views, and sends their clicks to activity
 * methods. bind() looks up each required view by id, casts it into the target's field, and
 * attaches a debouncing click listener where a method is bound. unbind() clears the same fields
 * afterwards.
 */
package cn.com.belterix.mail.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

/**
 * T is bounded by MailMainActivity, so the field assignments and method calls below compile
 * against that class.
 */
public class MailMainActivity$$ViewBinder<T extends MailMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description text only appears in the error that Butter Knife raises when a required
        // view is missing.
        view = (View) finder.findRequiredView(source, R.id.header_back, "field 'ivBack' and method 'goBack'");
        target.ivBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'ivBack'");
        // The debouncing listener ignores extra clicks that arrive before the current click has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.header_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.header_operate, "field 'tvOperate' and method 'setEditing'");
        target.tvOperate = (TextView) finder.castView(view, R.id.header_operate, "field 'tvOperate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setEditing();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // Stored as a plain View, so no cast step is needed.
        target.toolbar = view;
        view = (View) finder.findRequiredView(source, R.id.filterText, "field 'filterText'");
        target.filterText = (TextView) finder.castView(view, R.id.filterText, "field 'filterText'");
        // The write and filter views only get listeners and are not stored in fields, so unbind()
        // has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.write, "method 'showSendMail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showSendMail();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.filter, "method 'showFilterDialog'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showFilterDialog();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared. Listeners already set on the views stay attached
        // to them.
        target.ivBack = null;
        target.tvTitle = null;
        target.tvOperate = null;
        target.toolbar = null;
        target.filterText = null;
    }
}
