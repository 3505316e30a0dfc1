/*
 * Base fragment whose subclasses build their view through FoxLayoutInflater, so annotated fields
 * are filled as soon as the layout is inflated. The final onCreateView resets the context and
 * hands a wrapped inflater to the overload that subclasses override. inflate then creates a
 * FoxIocContext bound to the new view. Pause and resume are reported to StatService.
 */
package com.torrevio.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.StatService;

public class FoxIocFragment extends Fragment{

	public static final String TAG = "LeChat-FoxIocFragment";
	
	private FoxIocContext foxIocContext;
	
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater.inflater, container, savedInstanceState);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new fragment view gets a new context, so its fields are looked up in that view.
		foxIocContext = null;
		return onCreateView(new FoxLayoutInflater(inflater), container, savedInstanceState);
	}
	
	private void initContext(View view){
		if(foxIocContext == null)
			foxIocContext = new FoxIocContext(this, view, getViewClass(), getBeanLocation());
	}
	
	protected String getBeanLocation(){
		return "beans.xml";
	}
	
	protected Class<?> getViewClass() {
		return this.getClass();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(getActivity());
	}

	public class FoxLayoutInflater {
		private LayoutInflater inflater;

		public FoxLayoutInflater(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View inflate(int resource, ViewGroup root) {
			// Inflates without attaching to root, then fills fields. Only the first inflate after
			// onCreateView builds the context, so later calls reuse it and look up views in that
			// first view.
			View view = getActivity().getLayoutInflater().inflate(resource, root, false);
			initContext(view);
			foxIocContext.initConvertView();
			return view;
		}
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }
}
