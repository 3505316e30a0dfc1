/*
 * Binds the five views of the notice publishing activity to its package-visible fields and
 * releases them again. bind looks each view up by id in the given source with findRequiredView,
 * whose quoted field description names the field if the view is absent, then casts it to the
 * field's widget type with castView; vEditArea stays a plain View and needs no cast.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class GroupNoticePubActivty$$ViewBinder<T extends GroupNoticePubActivty> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
        target.vEditArea = view;
        view = finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
        target.gvPictures = (GridView) finder.castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
        view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
        target.etWords = (EditText) finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
        view = finder.findRequiredView(source, R.id.view_note_publish_title, "field 'etTitle'");
        target.etTitle = (EditText) finder.castView(view, R.id.view_note_publish_title, "field 'etTitle'");
        view = finder.findRequiredView(source, R.id.view_note_publish_words_left, "field 'btnClearWords'");
        target.btnClearWords = (Button) finder.castView(view, R.id.view_note_publish_words_left, "field 'btnClearWords'");
    }

    /**
     * Sets every field bound in bind back to null so the activity drops its view references after
     * unbinding.
     */
    @Override public void unbind(T target) {
        target.vEditArea = null;
        target.gvPictures = null;
        target.etWords = null;
        target.etTitle = null;
        target.btnClearWords = null;
    }
}
