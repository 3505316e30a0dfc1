/*
 * Shows one course passed in through the launching intent's "item" extra: its name, author and
 * subject, then a horizontally scrolling row of three cards for the course's micro-lesson
 * material, resources and exams. onCreate fills the header text and then calls initScrollPager,
 * which reads the same item, so the cards are only built when extras are present. Each card's
 * "see" button forwards the whole CourseDTO to a list activity. The first card also offers
 * teachers an upload entry that passes only the course id and name.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.clover.widget.HorizonalScrollPager;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.PhoneUtils;

public class CourseDetailActivity extends FoxIocActivity {

    private Context ctx;
    private AppContext appContext;
    
    @ViewInject(id = R.id.widget_header_back)
    private ImageView widget_header_back;
    @ViewInject(id = R.id.tv_course_name)
    private TextView tv_course_name;
    @ViewInject(id = R.id.tv_course_author)
    private TextView tv_course_author;
    @ViewInject(id = R.id.tv_course_subject)
    private TextView tv_course_subject;
    
    @ViewInject(id = R.id.ll_pager_container)
    private LinearLayout ll_pager_container;
    @ViewInject(id = R.id.pager)
    private HorizonalScrollPager pager;
    
    /**
     * The three card views, all inflated from one shared item layout; they are created in
     * initScrollPager and added to the container in order.
     */
    private View v1, v2, v3;
    private TextView tv_material_count1;
    
    /**
     * The course read from the "item" extra; it stays null when the activity is started without
     * extras, and then neither the header texts nor the cards are filled.
     */
    private CourseDTO item;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.course_detail_layout);
        appContext = AppContext.getInstance();
        ctx = this;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast directly to CourseDTO; initScrollPager reads this field, so it
            // must run after this assignment.
            item = (CourseDTO)bundle.get("item");
            tv_course_name.setText(item.getCourseName());
            tv_course_author.setText(item.getCreateCourseUName());
            tv_course_subject.setText(item.getSubjectName());
            initScrollPager();
        }
        
        // Registered outside the bundle check so the back button closes the screen even when no
        // course was passed.
        widget_header_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CourseDetailActivity.this.finish();
            }
        });
    }
    
    private void initScrollPager() {
        int windowWidth = PhoneUtils.getWindowWidth(CourseDetailActivity.this);
        final int pagerMargin = 25;
        final int pagerRemainderWidth = 25;
        // Each card is the window width minus four remainder widths, two on each side of the first
        // page per the inline note; for a 1080-pixel window this gives 1080 - 25 * 4 = 980 pixels
        // per card.
        final int pagerWidth = windowWidth - pagerRemainderWidth * 4; // 这里第一个页面有2个padding、2个margin
        // The same width, remainder and margin values are also used as the cards' layout margins
        // below, so the pager settings and the card margins must be changed together.
        pager.setPageWidth(pagerWidth);
        pager.setPagerRemainderWidth(pagerRemainderWidth);
        pager.setPageMargin(pagerMargin);
        
        v1 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the first card gets a doubled remainder on the left, 25 * 2 = 50 pixels; the middle
        // card gets just the 25-pixel page margin.
        lp1.setMargins(pagerRemainderWidth * 2, 0, 0, 0); // 这里是加了2个padding
        v1.setLayoutParams(lp1);
        
        final ImageView iv_material_img1 = (ImageView)v1.findViewById(R.id.iv_material_img);
        iv_material_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_weike_img));
        final TextView tv_material_name1 = (TextView)v1.findViewById(R.id.tv_material_name);
        tv_material_name1.setText(getResources().getString(R.string.course_weike_title));
        tv_material_count1 = (TextView)v1.findViewById(R.id.tv_material_count);
        // The count string is formatted with the course's micro-lesson count; the other two cards
        // use the same string resource with the resource and exam counts.
        tv_material_count1.setText(getResources().getString(R.string.course_material_count, item.getMicroCount()));
        View tv_see_material1 = v1.findViewById(R.id.tv_see_material);
        tv_see_material1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, CourseWeikeListActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
        
        View tv_upload_material1 = v1.findViewById(R.id.tv_upload_material);
        // The upload button is made visible and wired only for teachers; for other users its
        // visibility is whatever the item layout declares.
        if (appContext.getHost().isTeacher()) {
            tv_upload_material1.setVisibility(View.VISIBLE);
            tv_upload_material1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Upload is launched with the "upload" action and just the course id and name,
                    // not the whole course object.
                    Intent intent = new Intent(ctx, PublishWeike.class);
                    intent.setAction("upload");
                    intent.putExtra("courseId", item.getCourseId());
                    intent.putExtra("courseName", item.getCourseName());
                    startActivity(intent);
                }
            });
        }
        
        // Cards are added in the order micro-lessons, resources, exams, which is their
        // left-to-right order in the container.
        ll_pager_container.addView(v1);
        
        v2 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.setMargins(pagerMargin, 0, 0, 0);
        v2.setLayoutParams(lp2);
        final ImageView iv_material_img2 = (ImageView)v2.findViewById(R.id.iv_material_img);
        iv_material_img2.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_recourse_img));
        final TextView tv_material_name2 = (TextView)v2.findViewById(R.id.tv_material_name);
        tv_material_name2.setText(getResources().getString(R.string.course_resource_title));
        final TextView tv_material_count2 = (TextView)v2.findViewById(R.id.tv_material_count);
        tv_material_count2.setText(getResources().getString(R.string.course_material_count, item.getResourceCount()));
        View tv_see_material2 = v2.findViewById(R.id.tv_see_material);
        tv_see_material2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, CourseResourceListActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
        ll_pager_container.addView(v2);
        
        v3 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // The last card mirrors the first: a 25-pixel page margin on the left and a doubled
        // 50-pixel remainder on the right, so the row is padded the same at both ends.
        lp3.setMargins(pagerMargin, 0, pagerRemainderWidth * 2, 0); // 这里是加了2个padding
        v3.setLayoutParams(lp3);
        final ImageView iv_material_img3 = (ImageView)v3.findViewById(R.id.iv_material_img);
        iv_material_img3.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_exam_img));
        final TextView tv_material_name3 = (TextView)v3.findViewById(R.id.tv_material_name);
        tv_material_name3.setText(getResources().getString(R.string.course_exam_title));
        final TextView tv_material_count3 = (TextView)v3.findViewById(R.id.tv_material_count);
        tv_material_count3.setText(getResources().getString(R.string.course_material_count, item.getExamCount()));
        View tv_see_material3 = v3.findViewById(R.id.tv_see_material);
        tv_see_material3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, CourseExamListActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
        ll_pager_container.addView(v3);
    }
}
