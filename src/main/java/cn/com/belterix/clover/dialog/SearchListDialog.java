/*
 * Full-screen search Dialog around an adapter supplied by the caller, meant to be subclassed
 * through its empty hooks onQueryTextChanged, onQuerySubmit and onDialogDismiss. Each text change
 * calls onQueryTextChanged and switches the cancel button's label between cancel and search.
 * Pressing the button with text hides the keyboard and calls onQuerySubmit. With setSync(false)
 * the subclass updates the empty state itself through updateEmptyStatus and showNext, because
 * afterTextChanged then leaves no_result alone.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class SearchListDialog extends Dialog implements View.OnClickListener {

	private EditText et_search;
	private Button btn_cancel;
	private ImageButton ib_clear;
	
	private ListView searchList;
	private TextView no_result;
	private RelativeLayout result_layout;
	private ViewSwitcher switcher;
	private ImageView loadingIv;
	private View container; 
	
	private BaseAdapter mAdapter;
	/**
	 * True means results are computed during the text change, so afterTextChanged can read
	 * mAdapter.getCount() directly.
	 */
	private boolean isSync = true;
	/**
	 * Tracks the last keyboard request made through setImeVisibility, so a tap on the field only
	 * re-shows the keyboard after a submit hid it.
	 */
	private boolean isShowIme;
	/**
	 * The window is sized to the screen width and to the screen height minus the navigation bar
	 * height.
	 */
	public SearchListDialog(Activity context,BaseAdapter adapter) {
		super(context, R.style.dialog);
		mAdapter = adapter;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_list_search);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = UIhelper.getScreenWidth();
		lp.height = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight();
		getWindow().setAttributes(lp);
		
		getWindow().setWindowAnimations(R.style.seacherAnimation);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		
		et_search = (EditText) findViewById(R.id.et_search_keyword);
		btn_cancel = (Button) findViewById(R.id.btn_cancel_search);
		ib_clear = (ImageButton) findViewById(R.id.ib_clear_text);
		searchList = (ListView) findViewById(R.id.searchList);
		searchList.setAdapter(adapter);
		no_result = (TextView) findViewById(R.id.no_result);
		result_layout = (RelativeLayout) findViewById(R.id.result_layout);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		loadingIv = (ImageView) findViewById(R.id.loading);
		container = findViewById(R.id.container);
		// Tapping the field after a submit brings the keyboard back, see the et_search_keyword
		// case in onClick.
		et_search.setOnClickListener(this);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogDismiss();
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
				}
				return false;
			}
		});

		btn_cancel.setVisibility(View.VISIBLE);
		ib_clear.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		result_layout.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onQueryTextChanged(s, start, before, count);
				// The same button both cancels and submits: its label reads search while text is
				// present and cancel when the field is empty.
				if (s.length() > 0) {
					ib_clear.setVisibility(View.VISIBLE);
					btn_cancel.setText(R.string.search);
				} else {
					ib_clear.setVisibility(View.GONE);
					btn_cancel.setText(R.string.cancel);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
			    // Skipped when results arrive later, because the adapter count would still
			    // describe the previous query.
			    if(isSync){
	                if (mAdapter.getCount() == 0) {
	                    no_result.setVisibility(View.VISIBLE);
	                } else {
	                    no_result.setVisibility(View.GONE);
	                }
	                if (s.toString() != null && s.toString().length() == 0) {
	                    no_result.setVisibility(View.GONE);
	                }
			    }
			}

		});
	}
	
	public void setSync(boolean isSync) {
	    this.isSync = isSync;
    }

    public void onDialogDismiss(){
		
	}
	
	public void onQueryTextChanged(CharSequence s,int start,int before,int count){
		
	}
	
	public void onQuerySubmit(String search){
		
	}
	
	public void setBackgroundColor(int color){
		container.setBackgroundColor(color);
	}

	/**
	 * Flips to the other switcher child and keeps the loading animation in step: it runs while the
	 * loading image is visible and stops once it is hidden; the image background must be an
	 * AnimationDrawable.
	 */
	public void showNext(){
		switcher.showNext();
		AnimationDrawable anim = (AnimationDrawable) loadingIv.getBackground();
		if(loadingIv.getVisibility() == View.VISIBLE){
			if(!anim.isRunning()){
			    anim.run();
			}
		}else{
			if(anim.isRunning()){
			    anim.stop();
			}
		}
	}
	
	/**
	 * For asynchronous searches: shows either the no-result text or the list, never both.
	 */
	public void updateEmptyStatus(boolean empty){
		if(empty){
			no_result.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
		}else{
			no_result.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
		}
	}
	
	public ListView getListView(){
		return searchList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		searchList.setOnItemClickListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_search:// 取消按钮
		    // With an empty field the button dismisses; with text it submits, so one button serves
		    // both actions.
		    if(TextUtils.isEmpty(et_search.getText())){
		        dismiss();
		    }else{
		        setImeVisibility(false);
		        onQuerySubmit(et_search.getText().toString());
		    }
			break;
		case R.id.ib_clear_text:// 清空输入
			et_search.setText("");
			break;
        case R.id.result_layout:// 点击空白区域
            // A tap on the blank area closes the dialog only before any search: the adapter is
            // empty and no no-result message is showing.
            if (mAdapter != null && mAdapter.getCount() == 0 && !no_result.isShown()) {
                dismiss();
            }
            break;
        case R.id.et_search_keyword:
            if(!isShowIme){
                setImeVisibility(true);
            }
            break;

        default:
            break;
		}
	}
	
    /**
     * Posted to the edit text's message queue instead of being called inline, and removed again
     * before a hide so a pending show cannot reopen the keyboard.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(et_search, 0);
            }
        }
    };
    
    /**
     * Records the request in isShowIme first, so onClick can tell whether the keyboard was last
     * hidden by a submit.
     */
    private void setImeVisibility(boolean visible) {
        isShowIme = visible;
        if (visible) {
            et_search.post(mShowImeRunnable);
        } else {
            et_search.removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        }
    }
	
}
