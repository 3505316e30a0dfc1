/*
 * Connects the album chooser's list: bind finds the required view with id listView, casts it to
 * RefreshListView and stores it in mListView. unbind sets that field back to null.
 */
package cn.com.belterix.groupcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class GroupChooseAlbumActivity$$ViewBinder<T extends cn.com.belterix.groupcenter.GroupChooseAlbumActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = (RefreshListView) finder.castView(view, R.id.listView, "field 'mListView'");
    }

    @Override
    public void unbind(T target) {
        target.mListView = null;
    }
}
