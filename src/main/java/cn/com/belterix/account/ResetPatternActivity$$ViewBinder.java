/*
 * Connects two layout views of ResetPatternActivity to its fields: bind looks up each id,
 * requiring the view to exist, and casts it to LinearLayout; unbind clears both fields so the
 * activity no longer holds the views.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ResetPatternActivity$$ViewBinder<T extends ResetPatternActivity>
    implements ButterKnife.ViewBinder<T>
{

    public ResetPatternActivity$$ViewBinder()
    {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        // The same local is reused for the second lookup.
        View view = (View)finder.findRequiredView(source, R.id.id_passcode_reset_pattern_sms, "field 'llPatternSms'");
        target.llPatternSms = (LinearLayout)finder.castView(view, R.id.id_passcode_reset_pattern_sms, "field 'llPatternSms'");
        view = (View)finder.findRequiredView(source, R.id.id_passcode_reset_pattern_email, "field 'llPatternEmail'");
        target.llPatternEmail = (LinearLayout)finder.castView(view, R.id.id_passcode_reset_pattern_email, "field 'llPatternEmail'");
    }

    public void unbind(T target)
    {
        target.llPatternSms = null;
        target.llPatternEmail = null;
    }
}
