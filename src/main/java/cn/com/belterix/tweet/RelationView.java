/*
 * Shows up to three role icons for a tweet, one per child ImageView of an inflated layout. A
 * comma-separated relation string fills the slots in order; when it is empty, the item's single
 * role fills slot 0 and the other two are hidden.
 */
package cn.com.belterix.tweet;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.tweet.entity.TweetItem;

public class RelationView extends LinearLayout{

	public RelationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init(){
		// Inflating with this view as root makes the layout's views the children that getChildAt
		// indexes by slot.
		View.inflate(getContext(), R.layout.view_relation, this);
	}
	
	public void attachRelation(TweetItem item){
		String relations = item.getRelation();
		if (!TextUtils.isEmpty(relations)) {
			String[] arr = relations.split(",");
			int i=0;
			for (; i < arr.length; i++) {
				if (!"null".equals(arr[i])) {
					matchRelation(i,arr[i]);
				} else {
					resert(i);
				}
			}
			// Hides the slots after the listed entries; "teacher,null" shows the teacher icon in
			// slot 0 and hides slots 1 and 2.
			for (; i < 3; i++) {
				resert(i);
			}

		} else {
			matchRelation(0,item.getRole());
			for (int i = 1; i < 3; i++) {
				resert(i);
			}
		}
	}
	
	private void resert(int i){
		getChildAt(i).setVisibility(View.GONE);
	}
	
	private void matchRelation(int i,String relation){
		ImageView image = (ImageView) getChildAt(i);
		image.setVisibility(View.VISIBLE);
		if ("teacher".equals(relation)) {
			image.setImageResource(R.drawable.icon_role_teacher);
		} else if ("parent".equals(relation)) {
			image.setImageResource(R.drawable.icon_role_parent);
		} else if ("student".equals(relation)) {
			image.setImageResource(R.drawable.icon_role_student);
		} else if ("friend".equals(relation)) {
			image.setImageResource(R.drawable.icon_role_friend);
		} else {
			// An unknown or null role hides the slot, so no icon from an earlier item stays
			// visible.
			image.setVisibility(View.GONE);
		}
	}

}
