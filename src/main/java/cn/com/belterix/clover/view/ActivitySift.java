/*
 * Lets the user pick one option in each of four filter groups (about me, ranking, time, status)
 * and hands the picks back to the calling activity. onCreate builds the header, reads any earlier
 * picks from the intent extras under the keys curAboutMe, curAboutRanking, curAboutTime and
 * curAboutStatus, and only then calls initDefData, which needs those fields to mark the initial
 * selection. initDefData fills four fixed option lists and binds each to its grid through its own
 * SiftAdater. A tap replaces the matching cur* field and asks that adapter to redraw. OK returns
 * all four fields under the same keys with result code 1, while back finishes without setting a
 * result.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class ActivitySift extends FoxIocActivity {
    @ViewInject(id = R.id.gv_about_me)
    private MyGridView gvAboutMe;
    @ViewInject(id = R.id.gv_about_ranking)
    private MyGridView gvAboutRanking;
    @ViewInject(id = R.id.gv_about_time)
    private MyGridView gvAboutTime;
    @ViewInject(id = R.id.gv_about_status)
    private MyGridView gvAboutStatus;

    private HeaderView headerView;
    private ImageView headerBack;
    private TextView tvOk;

    /**
     * Current pick per group; each stays null until it is passed in the extras or tapped, and a
     * null one is returned as null by the OK button.
     */
    private SiftDTO curAboutMe;
    private SiftDTO curAboutRanking;
    private SiftDTO curAboutTime;
    private SiftDTO curAboutStatus;

    private ArrayList<SiftDTO> aboutMeList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> aboutRankingList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> aboutTimeList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> aboutStatusList = new ArrayList<SiftDTO>();

    private SiftAdater aboutMeAdapter;
    private SiftAdater aboutRankingAdapter;
    private SiftAdater aboutStatusAdapter;
    private SiftAdater aboutTimeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sift);
        initHeader(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            curAboutMe = (SiftDTO) bundle.getSerializable("curAboutMe");
            curAboutRanking = (SiftDTO) bundle.getSerializable("curAboutRanking");
            curAboutTime = (SiftDTO) bundle.getSerializable("curAboutTime");
            curAboutStatus = (SiftDTO) bundle.getSerializable("curAboutStatus");
        }

        initDefData();

    }

    /**
     * Grid adapter that draws each SiftDTO's name and highlights the row that matches curPosition
     * by id.
     */
    class SiftAdater extends BaseAdapter {
        class ViewHolder {
            public TextView tv_name;
        }

        /**
         * Starts as a fresh SiftDTO and is never set to null, because setCurPosition ignores null;
         * that keeps the highlight branch in getView always reachable.
         */
        private SiftDTO curPosition = new SiftDTO();
        private ArrayList<SiftDTO> list;
        private LayoutInflater inflater;

        public SiftAdater(ArrayList<SiftDTO> list, Context context) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Null is ignored so the default DTO stays in place when the caller passed no earlier
         * pick; any real pick triggers a full redraw of the grid.
         */
        public void setCurPosition(SiftDTO pos) {
            if (pos != null) {
                this.curPosition = pos;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Reuses the recycled row and its ViewHolder when there is one, so findViewById runs only
         * on first inflation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_new_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SiftDTO item = list.get(position);
            if (null != curPosition && item != null) {
                // An empty current id highlights row 0, which is the "all" or "no limit" entry (id
                // "") in three groups, and the "default" entry in the ranking group.
                if (StringUtils.isEmpty(curPosition.getId()) && position == 0) {
                    holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
                    holder.tv_name.setTextColor(0xffffffff);
                } else if (item.getId().equals(curPosition.getId())) {
                    holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
                    holder.tv_name.setTextColor(0xffffffff);
                } else {
                    holder.tv_name.setBackgroundResource(R.drawable.bg_new_sift_normal);
                    holder.tv_name.setTextColor(ActivitySift.this.getResources().getColor(R.color.main_text));
                }
            }
            holder.tv_name.setText(item.getName());
            return convertView;
        }
    }

    /**
     * 初始化默认数据
     */
    private void initDefData() {
        // 我参与的活动
        aboutMeList.add(new SiftDTO("", getString(R.string.activity_all)));
        aboutMeList.add(new SiftDTO("publish", getString(R.string.my_published_activity)));
        aboutMeList.add(new SiftDTO("join", getString(R.string.my_joined_activity)));
        aboutMeAdapter = new SiftAdater(aboutMeList, this);
        gvAboutMe.setAdapter(aboutMeAdapter);
        aboutMeAdapter.setCurPosition(curAboutMe);
        gvAboutMe.setOnItemClickListener(gvAboutMeItemClick);

        // 排序
        aboutRankingList.add(new SiftDTO("default", getString(R.string.new_publish)));
        aboutRankingList.add(new SiftDTO("user", getString(R.string.most_attends)));
        aboutRankingList.add(new SiftDTO("comment", getString(R.string.hot_comments)));
        aboutRankingAdapter = new SiftAdater(aboutRankingList, this);
        gvAboutRanking.setAdapter(aboutRankingAdapter);
        aboutRankingAdapter.setCurPosition(curAboutRanking);
        gvAboutRanking.setOnItemClickListener(gvAboutRankingItemClick);
        // 活动时间
        aboutTimeList.add(new SiftDTO("", getString(R.string.no_limited_time)));
        aboutTimeList.add(new SiftDTO("week", getString(R.string.last_week)));
        aboutTimeList.add(new SiftDTO("month", getString(R.string.last_month)));
        aboutTimeList.add(new SiftDTO("quarter", getString(R.string.last_quarter)));
        aboutTimeList.add(new SiftDTO("term", getString(R.string.last_semester)));
        aboutTimeAdapter = new SiftAdater(aboutTimeList, this);
        gvAboutTime.setAdapter(aboutTimeAdapter);
        aboutTimeAdapter.setCurPosition(curAboutTime);
        gvAboutTime.setOnItemClickListener(gvAboutTimeItemClick);
        // 活动状态
        aboutStatusList.add(new SiftDTO("", getString(R.string.no_limited_status)));
        aboutStatusList.add(new SiftDTO("willBegin", getString(R.string.will_begin)));
        aboutStatusList.add(new SiftDTO("inProgress", getString(R.string.in_progress)));
        aboutStatusList.add(new SiftDTO("isOver", getString(R.string.is_over)));
        aboutStatusAdapter = new SiftAdater(aboutStatusList, this);
        gvAboutStatus.setAdapter(aboutStatusAdapter);
        aboutStatusAdapter.setCurPosition(curAboutStatus);
        gvAboutStatus.setOnItemClickListener(gvAboutStatusItemClick);
    }

    /**
     * 初始化头部
     * 
     * @param savedInstanceState
     */
    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this, ViewType.CLASS_ALBUM);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.tv_sort);

        headerBack = headerView.getRivBack();
        headerView.getRivPlus().setVisibility(View.GONE);

        tvOk = headerView.getOperateTextView();
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setText(R.string.tv_ok);

        // 返回
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 确定
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("curAboutMe", curAboutMe);
                intent.putExtra("curAboutRanking", curAboutRanking);
                intent.putExtra("curAboutTime", curAboutTime);
                intent.putExtra("curAboutStatus", curAboutStatus);

                // Result code 1 with the same four keys that onCreate reads, so the caller can
                // pass them back in on its next launch of this screen.
                ActivitySift.this.setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * The four listeners are alike: store the tapped DTO as the current pick and redraw only that
     * group's grid, leaving the other groups unchanged.
     */
    private AdapterView.OnItemClickListener gvAboutMeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curAboutMe = aboutMeList.get(position);
            aboutMeAdapter.setCurPosition(curAboutMe);
        }
    };

    private AdapterView.OnItemClickListener gvAboutRankingItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curAboutRanking = aboutRankingList.get(position);
            aboutRankingAdapter.setCurPosition(curAboutRanking);
        }
    };

    private AdapterView.OnItemClickListener gvAboutTimeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curAboutTime = aboutTimeList.get(position);
            aboutTimeAdapter.setCurPosition(curAboutTime);
        }
    };

    private AdapterView.OnItemClickListener gvAboutStatusItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curAboutStatus = aboutStatusList.get(position);
            aboutStatusAdapter.setCurPosition(curAboutStatus);
        }
    };
}
