/*
 * Shows up to three role icons for a TweetItem from its comma-separated relation string, falling
 * back to the item's own role in the first slot when the string is empty. The slots are the first
 * three children of view_relation, and matchRelation casts them to ImageView.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.daxing.clover.R;

public class RelationView extends LinearLayout {
    public RelationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_relation, this);
    }

    public void attachRelation(TweetItem item) {
        String relations = item.getRelation();
        // With empty relations, slot 0 shows the item's role and slots 1 and 2 are hidden.
        if(TextUtils.isEmpty(relations)) {
            matchRelation(0, item.getRole());
            for(int i=1; i<3; i++) {
                resert(i);
            }
            return;
        }
        String[] array = relations.split(",");
        int i;
        for(i=0; i<array.length; i++) {
            // A "null" entry hides its slot; "teacher,null" shows the teacher icon in slot 0 and
            // hides slots 1 and 2.
            if(!"null".equals(array[i])) {
                matchRelation(i, array[i]);
            } else {
                resert(i);
            }
        }
        for(i=array.length; i<3; i++) {
            resert(i);
        }
    }

    private void resert(int i) {
        getChildAt(i).setVisibility(GONE);
    }

    private void matchRelation(int i, String relation) {
        ImageView image = (ImageView) getChildAt(i);
        image.setVisibility(VISIBLE);
        if("teacher".equals(relation)) {
            image.setImageResource(R.drawable.icon_role_teacher);
        }else if("parent".equals(relation)) {
            image.setImageResource(R.drawable.icon_role_parent);
        }else if("student".equals(relation)) {
            image.setImageResource(R.drawable.icon_role_student);
        } else {
            // Any role other than teacher, parent or student leaves the slot hidden.
            image.setVisibility(GONE);
        }
    }
}
