/*
 * Connects the two text inputs of the album create screen to the activity. bind finds each
 * required view by id, casts it to EditText and stores it in the matching field. unbind clears
 * both fields so the activity stops holding the views.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class GroupAlbumCreateAcitivity$$ViewBinder<T extends cn.com.belterix.groupcenter.GroupAlbumCreateAcitivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.widget_class_pics_create_name, "field 'nameEditText'");
        target.nameEditText = (EditText) finder.castView(view, R.id.widget_class_pics_create_name, "field 'nameEditText'");
        view = finder.findRequiredView(source, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
        target.desceEditText = (EditText) finder.castView(view, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
    }

    /**
     * Sets both fields back to null, the reverse of bind.
     */
    @Override
    public void unbind(T target) {
        target.nameEditText = null;
        target.desceEditText = null;
    }
}
