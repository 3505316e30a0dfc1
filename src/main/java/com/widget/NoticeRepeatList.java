/*
 * Manages a vertical list of option input rows. An add button inflates new rows, each with a
 * delete image, and removing a row renumbers the hints of the empty rows that remain.
 * getOptionList gathers the non-blank texts, and checkNotNull decides whether they pass. After a
 * row is added, the enclosing ScrollView is scrolled to its bottom; that ScrollView is found by
 * walking up the parents shortly after construction.
 */
package com.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeRepeatList extends LinearLayout implements View.OnClickListener{

    /**
     * Number of input fields, filled or not, seen by the last getOptionList call.
     */
    int inputCount;
    ScrollView scrollView;
    /**
     * Number shown in the hint of the most recently added row; it starts at 2, so the first added
     * row reads option 3.
     */
    int lastIndex = 2;
    
    public NoticeRepeatList(Context context) {
        super(context);
        init();
    }

    public NoticeRepeatList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public NoticeRepeatList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init(){
        
        setOrientation(VERTICAL);
        
        inflate(getContext(), R.layout.notice_repeat_list, this);
        
        findViewById(R.id.addOption).setOnClickListener(this);
        
        // The delay gives the view time to be attached. If no ScrollView ancestor is found,
        // scrollView stays null and adding rows does not scroll.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                View parentView = (View) getParent();
                while (parentView != null) {
                    if (parentView instanceof ScrollView) {
                        scrollView = (ScrollView) parentView;
                        break;
                    } else {
                        parentView = (View) parentView.getParent();
                    }
                }

            }
        }, 100);
        
    }
    
    public List<String> getOptionList(){
        
        inputCount = 0;
        List<String> options = null;
        // Starts at child 1, skipping the first child. A field counts whether it is an EditText
        // placed directly in this layout or one inside a RelativeLayout row.
        for(int i = 1; i < getChildCount(); i++){
            View childview = getChildAt(i);
            EditText child = null;
            if(childview != null){
                if(childview instanceof EditText){
                    inputCount++;
                    child = (EditText) childview;
                    if(TextUtils.isEmpty(child.getText())){
                        continue;
                    }
                } else if(childview instanceof RelativeLayout){
                    child = (EditText) getChildAt(i).findViewById(R.id.option_edit);
                    inputCount++;
                    if(TextUtils.isEmpty(child.getText())){
                        continue;
                    }
                }
            }
            
            // Text that is blank after trimming is left out, but kept text is added untrimmed; the
            // result is null rather than empty when nothing is kept.
            if (child != null
                    && !TextUtils.isEmpty(child.getText().toString().trim())) {
                if (options == null) {
                    options = new ArrayList<String>();
                }
                options.add(child.getText().toString());
            }
        }
        return options;
    }
    
    
    /**
     * True when the list is hidden, when no option text was given (null), or when there are at
     * least two options, so a single option fails.
     */
    public boolean checkNotNull(List<String> options){
        return getVisibility() == GONE || options == null || options.size() >= 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addOption:
                addChildOption();
                break;
                
            // Any other clicked view is treated as a row's delete image, and its parent row is
            // removed.
            default:
                View row = (View) v.getParent();
                removeView(row);
                refreshView();
                break;
        }
    }

    private void addChildOption() {

        // Inflated without a root, then added to this layout as its new last child.
        View child = inflate(getContext(), R.layout.option_stub, null);

        EditText editText = (EditText) child.findViewById(R.id.option_edit);
        ImageView img = (ImageView) child.findViewById(R.id.option_img);

        img.setOnClickListener(this);
        // Pre-increments, so the hint number and lastIndex stay equal.
        editText.setHint(getContext().getString(R.string.option, ++lastIndex));
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setMaxLines(2);
        editText.requestFocus();
        // Limits each option to 20 characters.
        editText.setFilters(new InputFilter[]{
               new InputFilter.LengthFilter(20)
        });
        
        addView(child);
        if(scrollView != null){
            // The delay lets the new row be laid out before scrolling.
            postDelayed(scrollTask, 100);
        }
    }
    
    Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Scrolls to the content height minus the viewport height, which is the bottom of the
            // content.
            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        }
    };
    
    private void refreshView() {
        EditText child = null;
        
        // Renumbers from 2: each child from index 2 on that holds an option_edit adds one, and
        // only empty fields get the new hint, so filled fields keep their text. Example: rows
        // numbered 3, 4 and 5 with row 4 deleted become 3 and 4, and the next added row is 5.
        lastIndex = 2;
        for (int i = lastIndex; i < getChildCount(); i++) {
            child = (EditText) getChildAt(i).findViewById(R.id.option_edit);

            if (child != null) {
                lastIndex++;
                if (TextUtils.isEmpty(child.getText())) {
                    child.setHint(getContext().getString(R.string.option, lastIndex));
                }

            }
        }

        // Focus goes to the last child's field, whether that child is a bare EditText or a
        // LinearLayout row.
        View view = getChildAt(getChildCount() - 1);
        if (view != null) {
            if (view instanceof EditText) {
                view.requestFocus();
            } else if (view instanceof LinearLayout) {
                view.findViewById(R.id.option_edit).requestFocus();
            }
        }
    }
}
