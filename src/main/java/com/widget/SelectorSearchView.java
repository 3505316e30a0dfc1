package com.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.belterix.clover.adapter.ArrayListAdapter;

import java.util.List;

/**
 * Search box of the receiver pickers. The top row holds the chosen items as chips (a horizontal
 * RecyclerView fed by the gallery adapter), a search icon and the search field. Typing filters the
 * data through the TextFilter into the match list, which then takes the place of the main view;
 * clearing the text brings the main view back. Taps on a match or on a chip go to the
 * OnItemClickListener, with the list or the RecyclerView as parent. Delete in an empty field taps
 * the last chip.
 */
public class SelectorSearchView extends LinearLayout {

    /**
     * Gives the items that match the typed text.
     */
    public interface TextFilter<T> {
        List<T> filter(String text);
    }

    public interface OnItemClickListener {
        /**
         * parent is the RecyclerView for a chip (position in the gallery adapter), the ListView
         * for a match (position in the list adapter).
         */
        void onListItemClick(ViewGroup parent, View view, int position);
    }

    private RecyclerView mGalleryView;
    private ImageView mSearchIcon;
    private EditText mEditText;
    private ListView mListView;
    private View mMainView;

    @SuppressWarnings("rawtypes")
    private ArrayListAdapter mListAdapter;
    private RecyclerView.Adapter<?> mGalleryAdapter;
    private TextFilter<?> mTextFilter;
    private OnItemClickListener mItemClickListener;

    public SelectorSearchView(Context context) {
        super(context);
        init(context);
    }

    public SelectorSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectorSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int pad = dp(6);

        // The chips may take at most two thirds of the row, so the field stays usable.
        LinearLayout bar = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                        && mGalleryView.getVisibility() != GONE) {
                    int max = MeasureSpec.getSize(widthMeasureSpec) * 2 / 3;
                    mGalleryView.measure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mGalleryView.getLayoutParams().width = mGalleryView.getMeasuredWidth();
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);

        mGalleryView = new RecyclerView(context);
        mGalleryView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mGalleryView.setOverScrollMode(OVER_SCROLL_NEVER);
        LayoutParams galleryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bar.addView(mGalleryView, galleryParams);

        mSearchIcon = new ImageView(context);
        mSearchIcon.setImageResource(android.R.drawable.ic_menu_search);
        bar.addView(mSearchIcon, new LayoutParams(dp(28), dp(28)));

        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setBackgroundDrawable(null);
        mEditText.setMinWidth(dp(80));
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setHint(android.R.string.search_go);
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(mEditText, editParams);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setVisibility(GONE);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mEditText.length() == 0) {
                    return clickLastChip();
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onListItemClick(mListView, view,
                            position - mListView.getHeaderViewsCount());
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        mGalleryView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (tapDetector.onTouchEvent(e)) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mItemClickListener != null) {
                        int position = rv.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            mItemClickListener.onListItemClick(rv, child, position);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * View shown while no text is typed; it is hidden while the match list is shown.
     */
    public void setMainView(View mainView) {
        this.mMainView = mainView;
    }

    /**
     * Adapter of the match list; its list is replaced by the filter results.
     */
    public <T> void setListAdapter(ArrayListAdapter<T> adapter) {
        this.mListAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    /**
     * Adapter of the chips of the chosen items.
     */
    public void setGalleryAdapter(RecyclerView.Adapter<?> adapter) {
        if (mGalleryAdapter != null)
            mGalleryAdapter.unregisterAdapterDataObserver(mGalleryObserver);
        this.mGalleryAdapter = adapter;
        mGalleryView.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(mGalleryObserver);
        updateSearchIcon();
    }

    /**
     * Keeps the icon and chips in step with the gallery data.
     */
    private final RecyclerView.AdapterDataObserver mGalleryObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSearchIcon();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateSearchIcon();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateSearchIcon();
        }
    };

    public <T> void setTextFilter(TextFilter<T> filter) {
        this.mTextFilter = filter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setText(String text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.length());
    }

    public RecyclerView getGalleryView() {
        return mGalleryView;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Shows or hides the soft keyboard for the search field.
     */
    public void setImeVisibility(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if (visible) {
            mEditText.requestFocus();
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * The search icon shows only while no item is chosen; the chips take its place otherwise.
     * Call after the gallery data changed.
     */
    public void updateSearchIcon() {
        boolean hasChips = mGalleryAdapter != null && mGalleryAdapter.getItemCount() > 0;
        mSearchIcon.setVisibility(hasChips ? GONE : VISIBLE);
        mGalleryView.setVisibility(hasChips ? VISIBLE : GONE);
        requestLayout();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void search(String text) {
        if (text.length() == 0 || mTextFilter == null || mListAdapter == null) {
            mListView.setVisibility(GONE);
            if (mMainView != null)
                mMainView.setVisibility(VISIBLE);
            return;
        }
        List result = ((TextFilter) mTextFilter).filter(text);
        mListAdapter.setList(result);
        mListView.setVisibility(VISIBLE);
        if (mMainView != null)
            mMainView.setVisibility(GONE);
    }

    private boolean clickLastChip() {
        if (mItemClickListener == null || mGalleryAdapter == null || mGalleryAdapter.getItemCount() == 0)
            return false;
        int last = mGalleryAdapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = mGalleryView.findViewHolderForAdapterPosition(last);
        mItemClickListener.onListItemClick(mGalleryView, holder != null ? holder.itemView : null, last);
        return true;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
