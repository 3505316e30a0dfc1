/*
 * Wraps a title bar that is already inflated in an activity window or under a given root view: it
 * finds the bar's child views, wires up back handling and places the title. The constructors only
 * store the root and the context. onCreate must run before the other methods, because every getter
 * and setTitle rely on the views it looks up. A back tap first asks the optional
 * OnButtonClickListener, and if the listener does not consume it, the activity is finished when
 * the context is an Activity.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.widget.RotateImageView;

public class HeaderView {

	private RotateImageView rivBack;
	private Context activity;
	private OnButtonClickListener onButtonClickListener;
	private View root;
	private TextView tvBack;
	private View tvClose;
	private TextView tvTitle;
	private RadioGroup studyRadioGroup;
	private RotateImageView rivPlus;
	private ImageView rivSift;
	private TextView optionTv;
	private TextView tvRight;
	private View leftOpView;
	private View rightOpView;
	private RelativeLayout rlHeadView;
	int limit;	
	public HeaderView(Activity activity, ViewType type) {
        this.activity = activity;
        // The decor view is the window root, so the lookups in onCreate search the whole window.
        root = activity.getWindow().getDecorView();
    }
	public HeaderView(Activity activity) {
		this.activity = activity;
		root = activity.getWindow().getDecorView();
	}
	
	/**
	 * The context comes from the view; if it is not an Activity, an unconsumed back tap finishes
	 * nothing.
	 */
	public HeaderView(View rootView) {
        root = rootView;
        activity = rootView.getContext();
    }
	
	/**
	 * tvBack and rivBack are used right after their lookups, so both ids must exist under the
	 * root.
	 */
	public void onCreate(Bundle savedInstanceState) {
		View root = this.root;
		tvBack = (TextView)root.findViewById(R.id.tv_back);
		tvClose = root.findViewById(R.id.tv_close);
		rivBack = (RotateImageView)root.findViewById(R.id.widget_header_back);
		tvTitle = (TextView)root.findViewById(R.id.widget_header_title);
		studyRadioGroup = (RadioGroup)root.findViewById(R.id.widget_header_study_group);
		rivPlus = (RotateImageView)root.findViewById(R.id.widget_header_plus);
		rivSift = (ImageView) root.findViewById(R.id.widget_header_sift);
		optionTv = (TextView) root.findViewById(R.id.header_extra_option);
		tvRight = (TextView) root.findViewById(R.id.widget_header_tweet_text_operate);
		leftOpView = root.findViewById(R.id.layout_left_op);
		rightOpView = root.findViewById(R.id.header_extra_ll);
		rlHeadView = (RelativeLayout) root.findViewById(R.id.view_main_title);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the listener returns true, the tap is passed to rivBack's handler, which asks
				// the listener again; otherwise the activity is finished.
				if(onButtonClickListener != null && onButtonClickListener.onClick(rivBack)){
					rivBack.callOnClick();
				}else if (activity instanceof Activity) {
					((Activity)activity).finish();
				}
			}
		});
		rivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A true result means the listener consumed the tap and the activity stays open.
				if(onButtonClickListener != null){
					if(onButtonClickListener.onClick(rivBack)){
						return;
					}
				}
				if (activity instanceof Activity) {
					((Activity)activity).finish();
				}
			}
		});
	}
	
	public RadioGroup getStudyRadioGroup() {
		return studyRadioGroup;
	}
	
	
	
	public void setTitle(int title) {
		setTitle(activity.getString(title));
	}

	/**
	 * An empty title returns early and keeps the previous text.
	 */
	public void setTitle(String title) {
		if(TextUtils.isEmpty(title))
				return ;
		if(tvTitle==null)
			return;
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) 
	                                                tvTitle.getLayoutParams();
	    // Half the text width, because a centred title extends half its width on each side of the
	    // screen centre.
	    int titleWidth = (int)Layout.getDesiredWidth(title, tvTitle.getPaint())/2;
	    RelativeLayout.LayoutParams leftOPLayoutParams = (RelativeLayout.LayoutParams) leftOpView.getLayoutParams();
	    RelativeLayout.LayoutParams reightOPLayoutParams = (RelativeLayout.LayoutParams) rightOpView.getLayoutParams();
	    // measure(0, 0) means UNSPECIFIED in both directions, which gives each side view its
	    // natural width even before layout.
	    leftOpView.measure(0, 0);
	    rightOpView.measure(0, 0);
	    // Space left between the screen centre and the left side view; e.g. a screen of 1080 gives
	    // 540, minus a 120-wide view and two 16 margins, leaves 388.
	    int leftShowLimit = UIhelper.getScreenWidth()/2 - leftOpView.getMeasuredWidth() - leftOPLayoutParams.leftMargin - leftOPLayoutParams.rightMargin;
	    int rightShowLimit = UIhelper.getScreenWidth()/2 - rightOpView.getMeasuredWidth() - reightOPLayoutParams.leftMargin - reightOPLayoutParams.rightMargin;
	    
	    // If half the title fits on both sides, the anchors are removed (0 clears a rule).
	    // Otherwise the title is squeezed between the two side views, which can move it off
	    // centre.
	    if(titleWidth <= leftShowLimit && titleWidth <= rightShowLimit){
	    	layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
	    	layoutParams.addRule(RelativeLayout.LEFT_OF,0);
	    }else{
	    	
	    	layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_left_op);
	    	layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.header_extra_ll);
	    }
	}
	
	public void setConversionVisible() {
		if(tvTitle != null)
		tvTitle.setVisibility(View.GONE);
	}
	
	public RotateImageView getRivBack() {
		return rivBack;
	}
	public TextView getTvBack(){
		return tvBack;
	}
	public View getTvClose(){
		return tvClose;
	}
	
	public ImageView getRivSift() {
		return rivSift;
	}
	public RotateImageView getRivPlus(){
		return rivPlus;
	}
	
	public TextView getOperateTextView() {
		return tvRight;
	}
	
	public TextView getOptionTv() {
		return optionTv;
	}
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	
	/**
	 * Return true to consume a back tap, or false to let the activity finish.
	 */
	public static interface OnButtonClickListener{
		public boolean onClick(View rivBack);
	}

	public void setVisibility(int visibility){
		rlHeadView.setVisibility(visibility);
		
	}
	public TextView getTitleTv(){
		return tvTitle;
	}

	/**
	 * Runs the placement decision again with the current text, for example after a side view
	 * changes width; an empty title changes nothing.
	 */
	public void refresh() {
		setTitle(getTitleTv().getText().toString());
	}
}
