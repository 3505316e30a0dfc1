/*
 * FeedListener that shows a LoadingWindow anchored on the given view while a task runs and
 * dismisses the most recent one when the task finishes.
 */
package cn.com.belterix.clover.album.task;

import android.view.View;

import com.elrazo.multiselectalbum.LoadingWindow;

public class DefaultFeedListener implements FeedListener {

	private View parent;
	
	public DefaultFeedListener(View parent){
        this.parent = parent;	
	}
	
	private LoadingWindow mLoading;
	
	@Override
	public void showProgress() {
		mLoading = new LoadingWindow(parent.getContext(), parent);
		mLoading.show();
	}

	@Override
	public void close() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

}
