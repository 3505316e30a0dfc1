package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.belterix.daxing.clover.R;

/**
 * 
 * 显示活动的即将开始，正在进行，已经结束
 */
public class StatusTextView extends TextView {
    
    private int status;

    public StatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView(attrs);
    }

    public StatusTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public StatusTextView(Context context) {
        this(context, null);
    }

    private void initView(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.StatusTextView);
        // Index 0 is the first attribute of the StatusTextView styleable; when it is missing,
        // status 0 is used.
        int status = attributes.getInt(0, 0);
        // The XML background must be a GradientDrawable, or this cast fails; with no background,
        // a mutated copy of the status background resource is used.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        if (drawable == null) {
            changeView(status);
        } else {
            setViewParam(status, drawable);
        }
        attributes.recycle();
    }
    
    /**
     * 设置属性
     * @param status
     * @param drawable
     */
    @SuppressWarnings("deprecation")
    private void setViewParam(int status, GradientDrawable drawable){
        
        // Every known code draws a 2-pixel border in the text colour; any other value leaves the
        // view as it was.
        switch (status) {
            case 0:
                drawable.setStroke(2, Color.GREEN);
                setBackgroundDrawable(drawable);
                setTextColor(Color.GREEN);
                setText(getResources().getString(R.string.will_begin));
                break;
            case 1:
                drawable.setStroke(2, Color.RED);
                setBackgroundDrawable(drawable);
                setTextColor(Color.RED);
                setText(getResources().getString(R.string.in_progress));
                break;
            case 2:
                drawable.setStroke(2, Color.GRAY);
                setBackgroundDrawable(drawable);
                setTextColor(Color.GRAY);
                setText(getResources().getString(R.string.is_over));
                break;
            case 3:
                drawable.setStroke(2, Color.GREEN);
                setBackgroundDrawable(drawable);
                setTextColor(Color.GREEN);
                // The fall-through into default only reaches a break, so it does not change the
                // result.
                setText(getResources().getString(R.string.attend_activity));
            default:
                break;
        }
    }
    
    /**
     * 
     * 设置展示视图
     * @param status
     */
    @SuppressWarnings("deprecation")
    private void changeView(int status) {
        // Starts again from the shared background resource each time, replacing the one from XML;
        // the drawable is mutated so it does not share state with other users of the same resource.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_activity_status).mutate();
        setViewParam(status, drawable);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Only this setter stores the field; the status read from XML in initView is not kept, so
        // getStatus returns 0 until setStatus is called.
        this.status = status;
        changeView(status);
    }
    
}
