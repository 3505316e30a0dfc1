package com.torrevio.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tencent.stat.StatService;

/**
 * Base fragment of the screens: subclasses override the BaseLayoutInflater variant of
 * onCreateView, and every layout inflated through that inflater binds the ButterKnife @Bind fields
 * and injects the @ViewInject and @Inject fields before it is returned.
 */
public class BaseFragment extends Fragment {

    public static final String TAG = "LeChat-BaseFragment";

    /**
     * Subclasses override this one. The default inflates nothing and returns null.
     */
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater.inflater, container, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(new BaseLayoutInflater(inflater), container, savedInstanceState);
    }

    /**
     * Binds and injects the fields of this fragment from a freshly inflated view. A new context is
     * made per view, so a view inflated again after onDestroyView is looked up in the new view.
     */
    private void inject(View view) {
        ButterKnife.bind(this, view);
        FoxIocContext foxIocContext = new FoxIocContext(this, view, getViewClass(), getBeanLocation());
        foxIocContext.initConvertView();
    }

    protected String getBeanLocation() {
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

    /**
     * Key events forwarded by the hosting activity. Returns true when the key was consumed; the
     * default consumes nothing.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    /**
     * The inflater handed to onCreateView: inflates with the fragment's inflater and injects the
     * fragment's fields from the result.
     */
    public class BaseLayoutInflater {

        private LayoutInflater inflater;

        public BaseLayoutInflater(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * The view is not attached to root (root only supplies the layout parameters), so the
         * returned view is the inflated layout itself and can be returned from onCreateView.
         */
        public View inflate(int resource, ViewGroup root) {
            return inflate(resource, root, false);
        }

        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            View view = inflater.inflate(resource, root, attachToRoot);
            inject(view);
            return view;
        }
    }
}
