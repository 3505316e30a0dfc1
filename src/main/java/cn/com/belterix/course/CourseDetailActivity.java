/*
 * Shows one course handed over in the launching intent's extras under "item". It fills the name,
 * author and subject labels, then builds a horizontally scrolling row of cards for micro-lessons,
 * resources and exams. Each card shows a count and has a "see" control that opens the matching
 * list activity with the same course object. The signed-in host's role decides which parts appear:
 * teachers get an upload control on the first card, and only teachers or students get the
 * resources card. The header back image closes the screen.
 */
package cn.com.belterix.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.HorizonalScrollPager;
import cn.com.belterix.weike.WeikeUploadActivity;

import com.torrevio.view.BaseActivity;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity {

    private AppContext appContext;
    private Context ctx;
    /**
     * The course passed in by the launcher; every card reads its counts from it and forwards it to
     * the next screen.
     */
    private CourseDTO item;
    private View v1, v2, v3;
    private TextView tv_material_count1;

    @Bind(R.id.ll_pager_container)
    LinearLayout ll_pager_container;
    @Bind(R.id.pager)
    HorizonalScrollPager pager;

    @Bind(R.id.tv_course_name)
    TextView tv_course_name;
    @Bind(R.id.tv_course_author)
    TextView tv_course_author;
    @Bind(R.id.tv_course_subject)
    TextView tv_course_subject;

    @Bind(R.id.widget_header_back)
    ImageView widget_header_back;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.course_detail_layout);
        appContext = AppContext.getInstance();
        ctx = this;
        Bundle b = getIntent().getExtras();
        // Only with extras present are the labels filled and the cards built; without them the
        // pager container stays empty and only the back button works.
        if(b != null){
            item = (CourseDTO) b.get("item");
            tv_course_name.setText(item.getCourseName());
            tv_course_author.setText(item.getCreateCourseUName());
            tv_course_subject.setText(item.getSubjectName());
            initScrollPager();
        }
        widget_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sizes the pager and appends the cards to ll_pager_container in order: micro-lessons,
     * resources when the role allows, then exams. The pager gets the same page width, margin and
     * leftover width that the cards' own layout params use, so paging lines up with the cards.
     */
    private void initScrollPager() {
        int window_width = UIhelper.getScreenWidth();
        int pager_margin = 25;
        int pager_remainder_width = 25;
        // The page width leaves room for the 25px leftover peek, the 25px gap between cards and
        // the 50px outer inset; on a 1080px-wide screen that gives 1080 - 25 - 25 - 50 = 980.
        int pager_width = window_width - pager_remainder_width - pager_margin - 50;
        pager.setPageWidth(pager_width);
        pager.setPagerRemainderWidth(pager_remainder_width);
        pager.setPageMargin(pager_margin);

        v1 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(pager_width, LinearLayout.LayoutParams.MATCH_PARENT);
        // The first card is inset 50px from the left edge; later cards use the 25px page margin
        // instead, and the last card also gets 50px on the right.
        lp1.setMargins(50, 0, 0, 0);
        v1.setLayoutParams(lp1);
        ImageView iv_material_img1 = (ImageView) v1.findViewById(R.id.iv_material_img);
        iv_material_img1.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_weike_img));
        TextView tv_material_name1 = (TextView) v1.findViewById(R.id.tv_material_name);
        tv_material_name1.setText(getResources().getString(R.string.course_weike_title));
        tv_material_count1 = (TextView) v1.findViewById(R.id.tv_material_count);
        // course_material_count is a format string that takes the count as its argument; the other
        // two cards use the same string with the resource and exam counts.
        tv_material_count1.setText(getResources().getString(R.string.course_material_count, item.getMicroCount()));
        View tv_see_material1 = v1.findViewById(R.id.tv_see_material);
        tv_see_material1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ctx, CourseWeikeListActivity.class);
                in.putExtra("item", item);
                startActivity(in);
            }
        });

        /**
         * 教师上传微课按钮
         */
        View tv_upload_material1 = v1.findViewById(R.id.tv_upload_material);
        // The upload control is shown only for teachers, and only then is its click handler set.
        if (appContext.getHost().isTeacher()) {
            tv_upload_material1.setVisibility(View.VISIBLE);
            tv_upload_material1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ctx, WeikeUploadActivity.class);
                    // The upload screen gets the action "upload" plus only the course id and name,
                    // not the whole course object the other screens receive.
                    in.setAction("upload");
                    in.putExtra("courseId", item.getCourseId());
                    in.putExtra("courseName", item.getCourseName());
                    startActivity(in);
                }
            });
        }
        ll_pager_container.addView(v1);

        // With a role that is neither teacher nor student, only the micro-lesson and exam cards
        // are added, and they sit side by side.
        if (appContext.getHost().isTeacher() || appContext.getHost().isStudent()) {
            v2 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(pager_width, LinearLayout.LayoutParams.MATCH_PARENT);
            lp2.setMargins(pager_margin, 0, 0, 0);
            v2.setLayoutParams(lp2);
            ImageView iv_material_img2 = (ImageView) v2.findViewById(R.id.iv_material_img);
            iv_material_img2.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_recourse_img));
            TextView tv_material_name2 = (TextView) v2.findViewById(R.id.tv_material_name);
            tv_material_name2.setText(getResources().getString(R.string.course_resource_title));
            TextView tv_material_count2 = (TextView) v2.findViewById(R.id.tv_material_count);
            tv_material_count2.setText(getResources().getString(R.string.course_material_count, item.getResourceCount()));
            View tv_see_material2 = v2.findViewById(R.id.tv_see_material);
            tv_see_material2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ctx, CourseResourceListActivity.class);
                    in.putExtra("item", item);
                    startActivity(in);
                }
            });
            ll_pager_container.addView(v2);
        }

        v3 = View.inflate(ctx, R.layout.layout_course_pager_item, null);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(pager_width, LinearLayout.LayoutParams.MATCH_PARENT);
        // The 50px right margin on the final card mirrors the first card's left inset, so the row
        // ends with the same outer spacing it starts with.
        lp3.setMargins(pager_margin, 0, 50, 0);
        v3.setLayoutParams(lp3);
        ImageView iv_material_img3 = (ImageView) v3.findViewById(R.id.iv_material_img);
        iv_material_img3.setImageDrawable(getResources().getDrawable(R.drawable.icon_course_exam_img));
        TextView tv_material_name3 = (TextView) v3.findViewById(R.id.tv_material_name);
        tv_material_name3.setText(getResources().getString(R.string.course_exam_title));
        TextView tv_material_count3 = (TextView) v3.findViewById(R.id.tv_material_count);
        tv_material_count3.setText(getResources().getString(R.string.course_material_count, item.getExamCount()));
        View tv_see_material3 = v3.findViewById(R.id.tv_see_material);
        tv_see_material3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ctx, CourseExamListActivity.class);
                in.putExtra("item", item);
                startActivity(in);
            }
        });
        ll_pager_container.addView(v3);
    }
}
