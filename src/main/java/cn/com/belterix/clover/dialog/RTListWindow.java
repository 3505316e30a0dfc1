/*
 * A popup list of icon-and-title rows built from OperItem entries, opened just below an anchor
 * view with its right edge placed near the anchor's horizontal centre. The activity window is
 * dimmed to 0.8 while it is shown, and the dismiss listener resets it to 1.
 */
package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.OperItem;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class RTListWindow extends PopupListWindow {
	
	private Context mContext;

	/**
	 * Pixel shift added to the x position so the popup's pointer lines up with the anchor.
	 */
	int xOffet;
	
	public RTListWindow(Context context) {
		super(context);
		mContext = context;
		Resources r = mContext.getResources();
		setBackgroundDrawable(r.getDrawable(R.drawable.popup_right));
		setWidth(r.getDimensionPixelSize(R.dimen.call_window_width));
		xOffet = r.getDimensionPixelSize(R.dimen.right_popup_x_offet);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setWindowAlpha(1);
			}
		});
	}

	public void setList(List<OperItem> datas){
		setAdapter(new QuickAdapter<OperItem>(mContext, R.layout.item_popup_list, datas) {
			@Override
			protected void convert(BaseAdapterHelper helper, OperItem item) {
				helper.setImageResource(R.id.image, item.getResImageId());
				// Titles are stored as string resource ids and resolved through the stored
				// context.
				helper.setText(R.id.text, mContext.getString(item.getResTitleId()));
			}
		});		
	}
	
	public void show(View parent){
		setWindowAlpha(0.8f);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Example: anchor at x=100 with width 200, popup width 300 and xOffet 20 gives
		// 100+100-300+20 = -80; y is the anchor's top plus its height, directly below it.
		showAtLocation(parent, Gravity.NO_GRAVITY,
				location[0]+parent.getWidth()/2-getWidth()+xOffet, location[1]+parent.getHeight());
	}
	
}
