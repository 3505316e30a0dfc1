/*
 * A search box of a text field, a clear icon and a button that submits the query or, once
 * supportCancel is called, cancels. Text changes pass through the TextWatcher to onTextChanged,
 * which shows or hides the buttons and forwards changed text to the OnQueryTextListener. The
 * keyboard's search or Enter action and the search button both end in onSearchClicked, which hides
 * the keyboard and submits non-empty text. Showing the keyboard is posted to the view's queue, and
 * hiding it cancels any pending show.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class FleafSearchView extends LinearLayout {

    private TextView mSearchButton;
    private ImageView mClearButton;
    private EditText mQueryTextView;
    
    private boolean isShowIme;
    private boolean showSearchBtn;
    private boolean hasOper = true;
    private CharSequence mOldQueryText;
    private OnQueryTextListener mOnQueryChangeListener;
    private OnClickListener cancelClickListener;
    private View searchLayout;
    
    /**
     * With a key event only ACTION_DOWN submits, so one Enter press is not submitted twice on down
     * and up, yet both are reported as handled; a search action without an event submits at once.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener(){
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean onKeyAction = false;
            if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    onSearchClicked();
                }
                onKeyAction = true;
            }
            return onKeyAction;
        }
    };
    
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            FleafSearchView.this.onTextChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    /**
     * A set cancel listener takes priority, so the search button then never submits.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == mSearchButton) {
            	if (cancelClickListener != null) {
					onCancelClicked();
				} else {
					onSearchClicked();
				}
            } else if (v == mClearButton) {
                onClearClicked();
            } else if (v == mQueryTextView) {
                onTextClicked();
            }
        }
    };
    
    /**
     * Posted by setImeVisibility rather than run directly; a missing InputMethodManager is
     * skipped.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mQueryTextView, 0);
            }
        }
    };
    
    public FleafSearchView(Context context) {
        this(context, null);
    }
    
    public FleafSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.search_view, this, true);
        
        // Five density units of padding on every side; at density 2.0 that is 10 pixels.
        int padding = (int)(5*UIhelper.getDensity());
        setPadding(padding, padding, padding, padding);
        
        mSearchButton = (TextView) findViewById(R.id.search_button);
        mClearButton = (ImageView) findViewById(R.id.search_clear_button);
        mSearchButton.setOnClickListener(mOnClickListener);
        mClearButton.setOnClickListener(mOnClickListener);
        
        mQueryTextView = (EditText) findViewById(R.id.search_src_text);
        mQueryTextView.setOnClickListener(mOnClickListener);
        mQueryTextView.addTextChangedListener(mTextWatcher);
        mQueryTextView.setOnEditorActionListener(mEditorActionListener);
        
        searchLayout = findViewById(R.id.search_layout);
        
        // Read by index: 1 text color, 2 hint color, 3 the field's left drawable, 4 the clear
        // icon, 6 whether the search button may show, default true. A color of 0 counts as unset,
        // so a fully transparent black is never applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FleafSearchView);
        
        int textColor = a.getColor(1, 0);
        if (textColor != 0) {
            mQueryTextView.setTextColor(textColor);
        }
        
        int textHintColor = a.getColor(2, 0);
        if (textHintColor != 0) {
            mQueryTextView.setHintTextColor(textHintColor);
        }
        
        Drawable searchDrawable = a.getDrawable(3);
        if (searchDrawable != null) {
            mQueryTextView.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
        }
        
        Drawable deleteDrawable = a.getDrawable(4);
        if(null != deleteDrawable){
            mClearButton.setImageDrawable(deleteDrawable);
        }
        
        showSearchBtn = a.getBoolean(6, true);
        
        a.recycle();
    }
    
    /**
     * When false, updateSearchButton keeps both buttons hidden whatever the text.
     */
    public void setHasOper(boolean hasOper) {
		this.hasOper = hasOper;
	}
    
	/**
	 * A null listener is ignored; once one is set the button keeps the cancel text and stays
	 * visible, since updateSearchButton no longer changes it.
	 */
	public void supportCancel(OnClickListener cancelListener) {
		if (cancelListener != null) {
			this.cancelClickListener = cancelListener;
			mSearchButton.setText(R.string.cancel);
			mSearchButton.setVisibility(View.VISIBLE);
		}
	}
    
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }
    
    /**
     * Applies the resource to the inner search layout, not to this view.
     */
    public void setBackground(int resid){
        searchLayout.setBackgroundResource(resid);
    }
    
    public void setHintText(int resid) {
        mQueryTextView.setHint(resid);
    }
    
    public void setHintText(String hint) {
        mQueryTextView.setHint(hint);
    }
    
    /**
     * Goes through the TextWatcher, so the query listener and the buttons react as if the text
     * were typed.
     */
    public void setText(String text) {
        mQueryTextView.setText(text);
    }
    
    /**
     * Buttons show only when there is text, focus is inside this view and hasOper is true; text
     * "a" with focus elsewhere hides them. The search button follows only without a cancel
     * listener and with showSearchBtn set, while the clear button always follows.
     */
    private void updateSearchButton(boolean hasText) {
    	int visibility;
    	
		if (hasText && hasFocus() && hasOper) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
    	if (cancelClickListener == null && showSearchBtn) {
			mSearchButton.setVisibility(visibility);
		}
        mClearButton.setVisibility(visibility);
    }

    /**
     * isShowIme only mirrors the last setImeVisibility call, so a keyboard closed another way is
     * not reopened by this tap.
     */
    private void onTextClicked() {
        if (!isShowIme) {
            setImeVisibility(true);
        }
    }
    
    /**
     * Clearing the text already reports "" to the query listener through the watcher; both buttons
     * are forced off before the cancel listener runs.
     */
    private void onCancelClicked() {
    	setImeVisibility(false);
    	mQueryTextView.setText("");
    	updateSearchButton(false);
    	cancelClickListener.onClick(mSearchButton);
    }
    
    /**
     * The keyboard is hidden even for empty text, but only non-empty text reaches
     * onQueryTextSubmit, whose return value is ignored.
     */
    private void onSearchClicked() {
        setImeVisibility(false);
        String query = mQueryTextView.getText().toString();
        if (mOnQueryChangeListener != null && !TextUtils.isEmpty(query)) {
        	mOnQueryChangeListener.onQueryTextSubmit(query);
        }
    }
    
    /**
     * Focus requests go straight to the text field, so focusing this view places the cursor in the
     * query.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mQueryTextView.requestFocus(direction, previouslyFocusedRect);
    }
    
    /**
     * Like setText, this notifies the query listener of the now empty text.
     */
    public void onClearClicked() {
        mQueryTextView.setText("");
    }
    
    /**
     * Button state uses the field's current text, while the listener hears newText only when it
     * differs from the last value seen. mOldQueryText starts null, so the first change is always
     * reported; setting "abc" over "abc" reports nothing.
     */
    private void onTextChanged(CharSequence newText) {
        CharSequence text = mQueryTextView.getText();
        updateSearchButton(!TextUtils.isEmpty(text));
        if (mOnQueryChangeListener != null
                && !TextUtils.equals(newText, mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(newText.toString());
        }
        mOldQueryText = newText.toString();
    }
    
    /**
     * Hiding first removes a posted show that has not run yet, so a quick show then hide leaves
     * the keyboard closed.
     */
    public void setImeVisibility(boolean visible) {
        this.isShowIme = visible;
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
    
    /**
     * Callbacks for changes to the query text.
     */
    public interface OnQueryTextListener {
        
        /**
         * Called when the user submits a non-empty query, either through the
         * keyboard's search/enter action or the search button.
         * 
         * @param query
         *            the query text that is to be submitted
         */
        boolean onQueryTextSubmit(String query);

        /**
         * Called when the query text changes.
         * 
         * @param newText
         *            the new content of the query text field.
         */
        boolean onQueryTextChange(String newText);
    }
}
