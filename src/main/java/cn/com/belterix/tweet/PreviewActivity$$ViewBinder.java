/*
 * Butter Knife binder for PreviewActivity. bind looks up eight views by id (the background image,
 * avatar, user name, signature, picture name, content text and the two dialog buttons) and assigns
 * each one to its matching field. unbind sets all eight fields back to null.
 */
package cn.com.belterix.tweet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PreviewActivity$$ViewBinder<T extends PreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, and
    // castView converts the view to the field's declared type. Each pair below repeats this for
    // one field.
    view = finder.findRequiredView(source, R.id.background_img, "field 'backImageView'");
    target.backImageView = finder.castView(view, R.id.background_img, "field 'backImageView'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'avar'");
    target.avar = finder.castView(view, R.id.user_avatar, "field 'avar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.sign_tv, "field 'signTextView'");
    target.signTextView = finder.castView(view, R.id.sign_tv, "field 'signTextView'");
    view = finder.findRequiredView(source, R.id.pic_name_tv, "field 'picNameTextView'");
    target.picNameTextView = finder.castView(view, R.id.pic_name_tv, "field 'picNameTextView'");
    view = finder.findRequiredView(source, R.id.pic_content_tv, "field 'conTextView'");
    target.conTextView = finder.castView(view, R.id.pic_content_tv, "field 'conTextView'");
    view = finder.findRequiredView(source, R.id.dialog_button_negative, "field 'cancleButton'");
    target.cancleButton = finder.castView(view, R.id.dialog_button_negative, "field 'cancleButton'");
    view = finder.findRequiredView(source, R.id.dialog_button_positive, "field 'changeButton'");
    target.changeButton = finder.castView(view, R.id.dialog_button_positive, "field 'changeButton'");
  }

  @Override public void unbind(T target) {
    // Drops the activity's references to every bound view once the binding ends.
    target.backImageView = null;
    target.avar = null;
    target.userName = null;
    target.signTextView = null;
    target.picNameTextView = null;
    target.conTextView = null;
    target.cancleButton = null;
    target.changeButton = null;
  }
}
