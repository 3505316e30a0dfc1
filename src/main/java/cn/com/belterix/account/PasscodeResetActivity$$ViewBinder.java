/*
 * Copies six views from a passcode reset layout into the target activity's fields, and clears them
 * again. bind looks up each view by resource id through the finder, casts it to the field's widget
 * type and assigns it. The quoted text names the field for the finder's error if a view is missing
 * or of the wrong type.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PasscodeResetActivity$$ViewBinder<T extends PasscodeResetActivity>
    implements ButterKnife.ViewBinder<T>
{

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each required view goes through findRequiredView before castView, so a missing id is
        // reported separately from a widget type mismatch.
        view = (View) finder.findRequiredView(source, R.id.id_user_account, "field 'id_user_account'");
        target.id_user_account = (EditText)finder.castView(view, R.id.id_user_account, "field 'id_user_account'");
        view = (View) finder.findRequiredView(source, R.id.id_role_chose, "field 'id_role_chose'");
        target.id_role_chose = (Spinner)finder.castView(view, R.id.id_role_chose, "field 'id_role_chose'");
        view = (View) finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
        target.tv_tip = (TextView)finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
        view = (View) finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
        target.id_auth_code = (TextView)finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
        view = (View) finder.findRequiredView(source, R.id.id_auth_code_change, "field 'id_auth_code_change'");
        target.id_auth_code_change = (TextView)finder.castView(view, R.id.id_auth_code_change, "field 'id_auth_code_change'");
        view = (View) finder.findRequiredView(source, R.id.id_input_auth_code, "field 'id_input_auth_code'");
        target.id_input_auth_code = (EditText)finder.castView(view, R.id.id_input_auth_code, "field 'id_input_auth_code'");
    }

    /**
     * Nulls exactly the fields bind set, so a field added to bind needs a matching line here.
     */
    public void unbind(T target) {
        target.id_user_account = null;
        target.id_role_chose = null;
        target.tv_tip = null;
        target.id_auth_code = null;
        target.id_auth_code_change = null;
        target.id_input_auth_code = null;
    }
}
