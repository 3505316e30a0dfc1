/*
 * Splits the screen width between a gallery RecyclerView and a search EditText. After the normal
 * LinearLayout measure, the gallery is measured again with at most four fifths of the screen
 * width. The EditText is then forced to exactly the width left over and to its previous height.
 * The inflated layout must contain both views, which are looked up once in onFinishInflate.
 */
package com.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class NativeLinearLayout extends LinearLayout {

    private RecyclerView   recyclerView;
    private EditText       editText;
    private int            maxWidth;

    public NativeLinearLayout(Context context) {
        super(context);
    }

    public NativeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.gallery);
        editText = (EditText) findViewById(R.id.searchEdit);
        maxWidth = UIhelper.getScreenWidth() * 4 / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        // Example: a 1080 px screen allows the gallery up to 864 px; if it measures 300 px, the
        // edit field gets 780 px.
        recyclerView.measure(specModeWidth, heightMeasureSpec);

        LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
        // Writing the width into the params also makes the next normal measure pass start from
        // that width.
        layoutParams.width = UIhelper.getScreenWidth() - recyclerView.getMeasuredWidth();
        editText.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(editText.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

}
