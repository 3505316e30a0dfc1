/*
 * Hosts a search box over a result list and forwards the user's actions to a SearchActionListener.
 * Typing is forwarded through onQueryTextChanged and the clear button empties the box. The cancel
 * button submits the current text, or, when the box is empty, empties the adapter and pops the
 * fragment; dismissing also calls onDismiss. setAdapter must come before the view is created,
 * since the list takes the adapter once and the text watcher reads its count. showNext and
 * updateEmptyStatus let the owner switch to or from a loading indicator and toggle the no-result
 * text.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;

public class SearchListFragment<T> extends BaseFragment implements View.OnClickListener{

	public void setActionListener(SearchActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setAdapter(ArrayListAdapter<T> mAdapter) {
		this.mAdapter = mAdapter;
	}

	/**
	 * When true, the no-result text is recalculated from the adapter count after each edit. When
	 * false, only updateEmptyStatus changes it.
	 */
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public void onDialogDismiss() {
		if(actionListener != null) {
			actionListener.onDismiss();
		}
	}

	public void onQueryTextChanged(CharSequence s, int start, int before, int count) {
		if(actionListener != null) {
			actionListener.onQueryTextChanged(s, start, before, count);
		}
	}

	public void onQuerySubmit(String search) {
		if(actionListener != null) {
			actionListener.onQuerySubmit(search);
		}
	}

	public void setBackgroundColor(int color) {
		// Does nothing until onCreateView has found the container.
		if(container != null) {
			container.setBackgroundColor(color);
		}
	}

	public void showNext() {
        if(switcher!=null){
            // After the switch, the loading image's AnimationDrawable background runs only while
            // the image is visible and is stopped otherwise. The cast throws if the background is
            // not an AnimationDrawable.
            switcher.showNext();
            AnimationDrawable anim = (AnimationDrawable) loadingIv.getBackground();
            if(loadingIv.getVisibility()==View.VISIBLE){
                if(!anim.isRunning()) {
                    anim.run();
                }
            }else{
                if (anim.isRunning()){
                    anim.stop();
                }
            }
        }
    }

	public interface SearchActionListener {
		void onDismiss();
		void onQueryTextChanged(CharSequence s, int start, int before,  int count);
		void onQuerySubmit(String search);
	}

	private ListView searchList;
	private TextView no_result;
	private RelativeLayout result_layout;
	private EditText et_search;
	private ImageButton ib_clear;
	private Button btn_cancel;
	private View root;
	private boolean isShowIme;
	private View container;
	private ViewSwitcher switcher;
	private ImageView loadingIv ;

	private boolean isSync = true;

	private SearchActionListener actionListener;
	private ArrayListAdapter<T> mAdapter;
	
	private AdapterView.OnItemClickListener listener;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view that was already built is reused. It is first detached from its previous parent,
		// because a view can have only one parent.
		if(root != null) {
			if(root.getParent() != null) {
				((ViewGroup)root.getParent()).removeAllViews();
			}
			return root;
		}
		root = inflater.inflate(R.layout.dialog_list_search, null);
		et_search=(EditText)root.findViewById(R.id.et_search_keyword);
		btn_cancel=(Button)root.findViewById(R.id.btn_cancel_search);
		ib_clear=(ImageButton)root.findViewById(R.id.ib_clear_text);
		searchList = (ListView) root.findViewById(R.id.searchList);
		searchList.setAdapter(mAdapter);
		// Item taps go through this wrapper, so a listener set later with setOnItemClickListener
		// still takes effect.
		searchList.setOnItemClickListener(mOnClickListener);
		no_result=(TextView)root.findViewById(R.id.no_result);
		result_layout=(RelativeLayout) root.findViewById(R.id.result_layout);
        switcher = (ViewSwitcher) root.findViewById(R.id.switcher);
        loadingIv = (ImageView)root.findViewById(R.id.loading);

		this.container = root.findViewById(R.id.container);
		this.container.setBackgroundColor(getResources().getColor(R.color.view_list_bg_color));

		et_search.setOnClickListener(this);
		btn_cancel.setVisibility(View.VISIBLE);
		ib_clear.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		result_layout.setOnClickListener(this);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onQueryTextChanged(s, start, before,  count);
				// A non-empty query shows the clear button and turns cancel into a search button.
				// onClick checks the same emptiness to choose between submit and dismiss.
				if(s.length()>0){
					ib_clear.setVisibility(View.VISIBLE);
					btn_cancel.setText(R.string.search);
				}else{
					ib_clear.setVisibility(View.GONE);
					btn_cancel.setText(R.string.cancel);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isSync) {
					if(mAdapter.getCount() == 0){
						no_result.setVisibility(View.VISIBLE);
					}else{
						no_result.setVisibility(View.GONE);
					}
					// An empty query never shows the no-result text, even when the adapter is
					// empty.
					if (s.toString()!=null&&s.toString().length()==0) {
						no_result.setVisibility(View.GONE);
					}
				}
			}
		});
		et_search.requestFocus();
		setImeVisibility(true);
		return root;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back pops the fragment, but the return value still comes from the base class.
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void updateEmptyStatus(boolean isEmpty){
		if(isEmpty){
			no_result.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
		}else{
			no_result.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
		}
	}

	public ListView getListView() {
		return searchList;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(listener != null) {
				listener.onItemClick(parent, view, position, id);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search_keyword:
			if (!this.isShowIme) {
				this.setImeVisibility(true);
			}
			break;
		case R.id.btn_cancel_search:
			// With an empty box, the results are cleared and the fragment leaves; otherwise the
			// text is submitted and the fragment stays. The keyboard is hidden in both cases.
			if (TextUtils.isEmpty(et_search.getText())) {
				if(mAdapter != null){
					mAdapter.setList(new ArrayList<T>());
				}
				this.dismiss();
			} else {
				this.onQuerySubmit(et_search.getText().toString());
			}
			this.setImeVisibility(false);
			break;
		case R.id.ib_clear_text:
			et_search.setText("");
			break;
		case R.id.result_layout:
			// Tapping the result area leaves only when the adapter is empty and the no-result text
			// is not showing.
			if(mAdapter != null && mAdapter.getCount() == 0 && !no_result.isShown()){
				mAdapter.setList(new ArrayList<T>());
				this.dismiss();
				this.setImeVisibility(false);
			}
			break;
		}
	}


	/**
	 * getActivity is null once the fragment is detached, so popping is skipped there, but the
	 * listener's onDismiss still runs.
	 */
	private void dismiss() {
		if(getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		this.onDialogDismiss();
	}

	private void setImeVisibility(boolean isShow) {
		isShowIme = isShow;
		if(isShow) {
			// Showing the keyboard is posted to the edit text's queue. Hiding first removes any
			// pending post, so a late show cannot reopen the keyboard.
			et_search.post(mShowImeRunnable);
		} else {
			et_search.removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			}
		}
	}

	private Runnable mShowImeRunnable = new Runnable() {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.showSoftInput(et_search, 0);
			}
		}
	};

}
