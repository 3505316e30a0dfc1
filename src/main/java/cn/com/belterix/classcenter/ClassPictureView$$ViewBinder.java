/*
 * Looks up each of the seven views the picture screen needs in the given source, casts the typed
 * ones and stores them in the target's fields, and clears those same fields again on unbind.
 */
package cn.com.belterix.classcenter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassPictureView$$ViewBinder<T extends cn.com.belterix.classcenter.ClassPictureView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from the layout; the
    // quoted field name is used in that error message.
    view = finder.findRequiredView(source, R.id.widget_class_pic_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.widget_class_pic_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.picture_tweet_ln, "field 'tweetLinear'");
    // The tab container is kept as a plain View, so no cast is needed, unlike the image and text
    // fields.
    target.tweetLinear = view;
    view = finder.findRequiredView(source, R.id.picture_tweet_im, "field 'tweetImageView'");
    target.tweetImageView = finder.castView(view, R.id.picture_tweet_im, "field 'tweetImageView'");
    view = finder.findRequiredView(source, R.id.picture_tweet_tv, "field 'tweetTextView'");
    target.tweetTextView = finder.castView(view, R.id.picture_tweet_tv, "field 'tweetTextView'");
    view = finder.findRequiredView(source, R.id.picture_album_ln, "field 'albumLinear'");
    target.albumLinear = view;
    view = finder.findRequiredView(source, R.id.picture_album_im, "field 'albumImageView'");
    target.albumImageView = finder.castView(view, R.id.picture_album_im, "field 'albumImageView'");
    view = finder.findRequiredView(source, R.id.picture_album_tv, "field 'albumTextView'");
    target.albumTextView = finder.castView(view, R.id.picture_album_tv, "field 'albumTextView'");
  }

  /**
   * Nulls every field that bind assigned, so the target no longer holds on to the views once they
   * are torn down.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tweetLinear = null;
    target.tweetImageView = null;
    target.tweetTextView = null;
    target.albumLinear = null;
    target.albumImageView = null;
    target.albumTextView = null;
  }
}
