/*
 * Filter screen with four single-choice grids: who the activity relates to, ranking order, time
 * range and status. Incoming selections arrive as Serializable extras, and initDefData builds each
 * option list and hands it to its own SiftAdater, which highlights the chosen entry. Each grid
 * click replaces the matching cur* field and tells that adapter to redraw. Tapping OK returns all
 * four cur* values under the same extra keys with result code 1, while Back finishes without
 * setting a result.
 */
package cn.com.belterix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.NoScrollGridView;

import java.util.ArrayList;

public class ActivitySiftActivity extends BaseActivity {

	// 与我相关
	@Bind(R.id.gv_about_me)
	NoScrollGridView gvAboutMe;
	// 与我相关数据集
	private ArrayList<SiftDTO> aboutMeList = new ArrayList<SiftDTO>();
	private SiftAdater aboutMeAdapter;
	/**
	 * The selected option for this grid, which is null until an extra supplies it or the user taps
	 * an item; the other three cur* fields follow the same pattern.
	 */
	private SiftDTO curAboutMe;

	// 按您排行
	@Bind(R.id.gv_about_ranking)
	NoScrollGridView gvAboutRanking;
	// 按您排行集合
	private ArrayList<SiftDTO> aboutRankingList = new ArrayList<SiftDTO>();
	private SiftAdater aboutRankingAdapter;
	private SiftDTO curAboutRanking;

	// 按时间
	@Bind(R.id.gv_about_time)
	NoScrollGridView gvAboutTime;
	// 按时间集合
	private ArrayList<SiftDTO> aboutTimeList = new ArrayList<SiftDTO>();
	private SiftAdater aboutTimeAdapter;
	private SiftDTO curAboutTime;

	// 状态
	@Bind(R.id.gv_about_status)
	NoScrollGridView gvAboutStatus;
	// 状态集合
	private ArrayList<SiftDTO> aboutStatusList = new ArrayList<SiftDTO>();
	private SiftAdater aboutStatusAdapter;
	private SiftDTO curAboutStatus;

	private HeaderView headerView;
	private ImageView headerBack;
	private TextView tvOk;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sift);

		// The header has to be built here, because the OK listener it installs reads the cur*
		// fields only later, when it is tapped.
		initHeader(savedInstanceState);

		// The extra keys are the same ones the OK handler writes, so a caller can pass back a
		// previous result unchanged to restore the selections.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			curAboutMe = (SiftDTO)bundle.getSerializable("curAboutMe");
			curAboutRanking = (SiftDTO)bundle.getSerializable("curAboutRanking");
			curAboutTime = (SiftDTO)bundle.getSerializable("curAboutTime");
			curAboutStatus = (SiftDTO)bundle.getSerializable("curAboutStatus");
		}

		// This runs after the extras are read so that each setCurPosition call receives the
		// incoming selection instead of null.
		initDefData();

	}

	private void initDefData() {
		// 与您相关数据填充
		ContactItem host = AppContext.getInstance().getHost();

		aboutMeList.add(new SiftDTO("", getString(R.string.activity_all)));
		// Parents and students get no "publish" option, so "join" moves from index 2 to index 1
		// for them; clicks still resolve correctly because they index this same list.
		if (!(host.isParent() || host.isStudent())) {
			aboutMeList.add(new SiftDTO("publish", getString(R.string.my_published_activity)));
		}
		aboutMeList.add(new SiftDTO("join", getString(R.string.my_joined_activity)));
		aboutMeAdapter = new SiftAdater(aboutMeList, this);
		gvAboutMe.setAdapter(aboutMeAdapter);
		// Highlighting matches on id, so an incoming "publish" selection for a parent or student
		// user matches no entry in this list.
		aboutMeAdapter.setCurPosition(curAboutMe);
		gvAboutMe.setOnItemClickListener(gvAboutMeItemClick);

		// 按您排行数据填充
		aboutRankingList.add(new SiftDTO("default", getString( R.string.new_publish)));
		aboutRankingList.add(new SiftDTO("user", getString(R.string.most_attends)));
		aboutRankingList.add(new SiftDTO("comment", getString(R.string.hot_comments)));
		aboutRankingAdapter = new SiftAdater(aboutRankingList, this);
		gvAboutRanking.setAdapter(aboutRankingAdapter);
		aboutRankingAdapter.setCurPosition(curAboutRanking);
		gvAboutRanking.setOnItemClickListener(gvAboutRankingItemClick);

		// 按时间数据填充
		aboutTimeList.add(new SiftDTO("", getString(R.string.no_limited_time)));
		aboutTimeList.add(new SiftDTO("week", getString(R.string.last_week)));
		aboutTimeList.add(new SiftDTO("month", getString(R.string.last_month)));
		aboutTimeList.add(new SiftDTO("quarter", getString(R.string.last_quarter)));
		aboutTimeList.add(new SiftDTO("term", getString(R.string.last_semester)));
		aboutTimeAdapter = new SiftAdater(aboutTimeList, this);
		gvAboutTime.setAdapter(aboutTimeAdapter);
		aboutTimeAdapter.setCurPosition(curAboutTime);
		gvAboutTime.setOnItemClickListener(gvAboutTimeItemClick);

		// 状态
		aboutStatusList.add(new SiftDTO("", getString(R.string.no_limited_status)));
		aboutStatusList.add(new SiftDTO("willBegin", getString(R.string.will_begin)));
		aboutStatusList.add(new SiftDTO("inProgress", getString(R.string.in_progress)));
		aboutStatusList.add(new SiftDTO("isOver", getString(R.string.is_over)));
		aboutStatusAdapter = new SiftAdater(aboutStatusList, this);
		gvAboutStatus.setAdapter(aboutStatusAdapter);
		aboutStatusAdapter.setCurPosition(curAboutStatus);
		gvAboutStatus.setOnItemClickListener(gvAboutStatusItemClick);
	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(ActivitySiftActivity.this, ViewType.CLASS_ALBUM);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tv_sort);
		headerBack = headerView.getRivBack();

		headerView.getRivPlus().setVisibility(View.GONE);

		tvOk = headerView.getOperateTextView();
		tvOk.setVisibility(View.VISIBLE);
		tvOk.setText(R.string.tv_ok);


		// Finishing without setResult leaves the caller with the default cancelled result and no
		// filter extras.
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("curAboutMe",curAboutMe);
				intent.putExtra("curAboutRanking",curAboutRanking);
				intent.putExtra("curAboutTime",curAboutTime);
				intent.putExtra("curAboutStatus",curAboutStatus);
				// Callers must check for result code 1 before reading the four extras; any of them
				// may be null if that grid never had a selection.
				setResult(1,intent);
				finish();
			}
		});

	}

	/**
	 * Field initialisers run when the activity object is constructed, before onCreate, so these
	 * listeners already exist when initDefData attaches them.
	 */
	private AdapterView.OnItemClickListener gvAboutMeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The clicked index maps directly into the same list the adapter displays, so the
			// stored option is the exact object shown at that cell.
			curAboutMe = aboutMeList.get(i);
			aboutMeAdapter.setCurPosition(curAboutMe);
		}
	};
	
	private AdapterView.OnItemClickListener gvAboutRankingItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			curAboutRanking = aboutRankingList.get(i);
			aboutRankingAdapter.setCurPosition(curAboutRanking);
		}
	};

	private AdapterView.OnItemClickListener gvAboutTimeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			curAboutTime = aboutTimeList.get(i);
			aboutTimeAdapter.setCurPosition(curAboutTime);
		}
	};
	
	private AdapterView.OnItemClickListener gvAboutStatusItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			curAboutStatus = aboutStatusList.get(i);
			aboutStatusAdapter.setCurPosition(curAboutStatus);
		}
	};



	/**
	 * Adapter for one option grid that renders each SiftDTO name and marks the current selection
	 * with the selected background and white text.
	 */
	private class SiftAdater extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<SiftDTO> list;
		private class ViewHolder{
			public TextView tv_name;
		}
		/**
		 * Holds the current selection that getView compares against; setCurPosition replaces it
		 * only with a non-null value, so this default stays until a real selection arrives.
		 */
		private SiftDTO curPosition = new SiftDTO();

		public SiftAdater(ArrayList<SiftDTO> list, Context context){
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list == null? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the item id because the option lists are fixed once built.
			return position;
		}

		/**
		 * A null argument is ignored, which keeps the previous highlight when no selection was
		 * passed in; otherwise the grid is redrawn through notifyDataSetChanged.
		 */
		public void setCurPosition(SiftDTO pos){
			if (pos != null){
				this.curPosition = pos;
				this.notifyDataSetChanged();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder hold = null;
			// A recycled cell already carries its ViewHolder in its tag, which avoids another
			// findViewById for every row drawn.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_new_sift, null);
				hold = new ViewHolder();
				hold.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(hold);
			}else{
				hold = (ViewHolder)convertView.getTag();
			}
			SiftDTO siftDTO = list.get(position);
			if (this.curPosition != null && siftDTO != null){
				// An empty current id lights up position 0. For example, a time selection with id
				// "" highlights "no limited time", while id "month" takes the next branch and
				// highlights index 2.
				if (StringUtils.isEmpty(curPosition.getId()) && position == 0){
					hold.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
					hold.tv_name.setTextColor(Color.WHITE);
				}else if (siftDTO.getId().equals(curPosition.getId())){
					hold.tv_name.setBackgroundResource(R.drawable.bg_new_sift_slected);
					hold.tv_name.setTextColor(Color.WHITE);
				}else{
					// The normal style must be set explicitly because recycled cells may still
					// carry the selected background from an earlier bind.
					hold.tv_name.setBackgroundResource(R.drawable.bg_new_sift_normal);
					hold.tv_name.setTextColor(getResources().getColor(R.color.main_text));
				}
			}
			hold.tv_name.setText(siftDTO.getName());
			return convertView;
		}
	}
}
