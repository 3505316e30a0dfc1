/*
 * Connects each annotated view field of AppDetailsActivity to its view in the layout, and later
 * clears those fields. bind looks up every id through the Finder and writes the result straight
 * into the target's package-visible fields. unbind sets the same fields back to null. The two
 * methods must cover the same set of fields, and the source given to bind must already hold every
 * id in its view hierarchy.
 */
package cn.com.belterix.appstore;

import android.view.View;

import cn.com.belterix.clover.R;

/**
 * The binder accepts the activity type or any subclass of it. It writes the fields directly, so
 * those fields in the activity cannot be private.
 */
public class AppDetailsActivity$$ViewBinder<T extends cn.com.belterix.appstore.AppDetailsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so no field is optional. A missing id fails the whole
     * bind with an error that quotes the field description.
     */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup, before the cast and the assignment.
        View view;
        // castView casts the found view to the type of the field it is assigned to. If that cast
        // fails, the same description string identifies the field.
        view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'");
        target.iv_img = finder.castView(view, R.id.iv_img, "field 'iv_img'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.tv_content_classify, "field 'tv_content_classify'");
        target.tv_content_classify = finder.castView(view, R.id.tv_content_classify, "field 'tv_content_classify'");
        view = finder.findRequiredView(source, R.id.tv_app_size, "field 'tv_app_size'");
        target.tv_app_size = finder.castView(view, R.id.tv_app_size, "field 'tv_app_size'");
        view = finder.findRequiredView(source, R.id.btn_operate, "field 'btn_operate'");
        target.btn_operate = finder.castView(view, R.id.btn_operate, "field 'btn_operate'");
        view = finder.findRequiredView(source, R.id.iv_type, "field 'iv_type'");
        target.iv_type = finder.castView(view, R.id.iv_type, "field 'iv_type'");
        view = finder.findRequiredView(source, R.id.tv_description, "field 'tv_description'");
        target.tv_description = finder.castView(view, R.id.tv_description, "field 'tv_description'");
        view = finder.findRequiredView(source, R.id.tv_name2, "field 'tv_name2'");
        target.tv_name2 = finder.castView(view, R.id.tv_name2, "field 'tv_name2'");
        view = finder.findRequiredView(source, R.id.tv_content_classify2, "field 'tv_content_classify2'");
        target.tv_content_classify2 = finder.castView(view, R.id.tv_content_classify2, "field 'tv_content_classify2'");
        view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'tv_dev_name'");
        target.tv_dev_name = finder.castView(view, R.id.tv_dev_name, "field 'tv_dev_name'");
        view = finder.findRequiredView(source, R.id.tv_modify_date, "field 'tv_modify_date'");
        target.tv_modify_date = finder.castView(view, R.id.tv_modify_date, "field 'tv_modify_date'");
        view = finder.findRequiredView(source, R.id.tv_app_version, "field 'tv_app_version'");
        target.tv_app_version = finder.castView(view, R.id.tv_app_version, "field 'tv_app_version'");
        view = finder.findRequiredView(source, R.id.tv_app_size2, "field 'tv_app_size2'");
        target.tv_app_size2 = finder.castView(view, R.id.tv_app_size2, "field 'tv_app_size2'");
        view = finder.findRequiredView(source, R.id.ll_screenshot, "field 'll_screenshot'");
        target.ll_screenshot = finder.castView(view, R.id.ll_screenshot, "field 'll_screenshot'");
        view = finder.findRequiredView(source, R.id.hs_screenshot, "field 'hs_screenshot'");
        target.hs_screenshot = finder.castView(view, R.id.hs_screenshot, "field 'hs_screenshot'");
        view = finder.findRequiredView(source, R.id.ll_name2, "field 'll_name2'");
        target.ll_name2 = finder.castView(view, R.id.ll_name2, "field 'll_name2'");
        view = finder.findRequiredView(source, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
        target.ll_classify_and_size = finder.castView(view, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
        view = finder.findRequiredView(source, R.id.ll_content_classify2, "field 'll_content_classify2'");
        target.ll_content_classify2 = finder.castView(view, R.id.ll_content_classify2, "field 'll_content_classify2'");
        view = finder.findRequiredView(source, R.id.ll_dev_name, "field 'll_dev_name'");
        target.ll_dev_name = finder.castView(view, R.id.ll_dev_name, "field 'll_dev_name'");
        view = finder.findRequiredView(source, R.id.ll_modify_date, "field 'll_modify_date'");
        target.ll_modify_date = finder.castView(view, R.id.ll_modify_date, "field 'll_modify_date'");
        view = finder.findRequiredView(source, R.id.ll_app_version, "field 'll_app_version'");
        target.ll_app_version = finder.castView(view, R.id.ll_app_version, "field 'll_app_version'");
        view = finder.findRequiredView(source, R.id.ll_app_size2, "field 'll_app_size2'");
        target.ll_app_size2 = finder.castView(view, R.id.ll_app_size2, "field 'll_app_size2'");
        // divider is declared as a plain View, so it is stored without a cast.
        view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
        target.divider = view;
        view = finder.findRequiredView(source, R.id.vs_container, "field 'vs_container'");
        target.vs_container = finder.castView(view, R.id.vs_container, "field 'vs_container'");
        // The id and the field name differ here: the view with id consultingL fills consultingV,
        // and the description names the field, not the id.
        view = finder.findRequiredView(source, R.id.consultingL, "field 'consultingV'");
        target.consultingV = view;
        // onLineV and callV are plain Views, like consultingV, and are stored as found.
        view = finder.findRequiredView(source, R.id.online, "field 'onLineV'");
        target.onLineV = view;
        view = finder.findRequiredView(source, R.id.call, "field 'callV'");
        target.callV = view;
    }

    /**
     * Clears every field that bind fills, in the same order, so the activity keeps no view
     * references after unbinding. Any field added to bind needs a matching line here.
     */
    @Override
    public void unbind(final T target) {
        target.iv_img = null;
        target.tv_name = null;
        target.tv_content_classify = null;
        target.tv_app_size = null;
        target.btn_operate = null;
        target.iv_type = null;
        target.tv_description = null;
        target.tv_name2 = null;
        target.tv_content_classify2 = null;
        target.tv_dev_name = null;
        target.tv_modify_date = null;
        target.tv_app_version = null;
        target.tv_app_size2 = null;
        target.ll_screenshot = null;
        target.hs_screenshot = null;
        target.ll_name2 = null;
        target.ll_classify_and_size = null;
        target.ll_content_classify2 = null;
        target.ll_dev_name = null;
        target.ll_modify_date = null;
        target.ll_app_version = null;
        target.ll_app_size2 = null;
        target.divider = null;
        target.vs_container = null;
        target.consultingV = null;
        target.onLineV = null;
        target.callV = null;
    }
}
