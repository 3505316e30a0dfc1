/*
 * Lists rows of grouped items, one row per TweetWeiKeDTO, with a first-letter header and one tile
 * per WeiKeDTO showing a thumbnail, an optional VIP badge and a two-line title. The constructors
 * sort the list in place by firstLetter and map each letter to the first row that holds it.
 * Tapping a tile either calls the need-pay dialog or, depending on HttpUtils' network type, opens
 * WeikePlayerActivity directly, warns, or asks for confirmation first. The three-argument
 * constructor reads the dimensions and layout parameters once, and every tile reuses them.
 */
package cn.com.belterix.weike.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.JustifyTextView;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinnedSectionLvAdapter extends BaseAdapter {
	private Resources res;
	
	private Context context;
	private BitmapManager bitmapManager;
	private List<TweetWeiKeDTO> datas;
	
	private RelativeLayout.LayoutParams  rtlParams;
	private RelativeLayout.LayoutParams imagParams;
	private RelativeLayout.LayoutParams tvParams;
	private LinearLayout.LayoutParams childParams;
	private int childSize;
	private int textHeight;
	private int imageHeight;
	private int imageWidth;
	private HttpUtils httpUtils;
	/**
	 * Maps each letter to the index of the first row with that letter after sorting. The map is
	 * public and is rebuilt on every sortLetter call.
	 */
	public Map<String, Integer> maps;
	private FoxConfirmDialog dialogIntent;
	
	
	/**
	 * This constructor starts with an empty datas list before sorting it, and it never sets the
	 * other members that getView uses.
	 */
	public PinnedSectionLvAdapter(Context context) {
		super();
		this.context = context;
		this.datas = new ArrayList<TweetWeiKeDTO>();
		sortLetter(datas);
	}


	public PinnedSectionLvAdapter(Context context,BitmapManager bitmapManager,List<TweetWeiKeDTO> datas) {
		super();
		this.context = context;
		res = context.getResources();
		this.bitmapManager = bitmapManager;
		this.datas = datas;
		// datas keeps the caller's list object, so sortLetter reorders the caller's list itself.
		sortLetter(datas);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		childSize = res.getDimensionPixelSize(R.dimen.font_h4);
		textHeight = res.getDimensionPixelSize(R.dimen.weike_tv_height);
		imageHeight = res.getDimensionPixelSize(R.dimen.weike_video_height);
		imageWidth = res.getDimensionPixelSize(R.dimen.weike_video_width);
		rtlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imagParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		tvParams = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Each tile gets 10 px side and 15 px top and bottom margins.
		childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		childParams.gravity = Gravity.CENTER_VERTICAL;
		childParams.setMargins(10, 15, 10, 15);
	}

	
	@Override
	public int getCount() {
		// Gives the list size, so an empty list yields 0 rows.
		return datas.size() <= 0 ? 0 : datas.size();
	}



	@Override
	public TweetWeiKeDTO getItem(int position) {
		return datas.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so the tiles added
		// below never pile up on a recycled row.
		convertView = View.inflate(context, R.layout.weike_item, null);
		TextView tvAlpha = (TextView) convertView.findViewById(R.id.alphaitem_tv_alpha);
		LinearLayout tvContent = (LinearLayout) convertView.findViewById(R.id.alphaitem_tv_content);
		final TweetWeiKeDTO myData = getItem(position);
		if(!TextUtils.isEmpty(myData.firstLetter)){
			tvAlpha.setText(myData.firstLetter);
			tvAlpha.setVisibility(View.VISIBLE);
		}else{
			tvAlpha.setVisibility(View.GONE);
		}
		tvAlpha.setTag(position);
		// This local shadows the field. It is the row's own tile list, which startActivity hands
		// to the player.
		final ArrayList<WeiKeDTO> datas = myData.datas;
		for (final WeiKeDTO weiKe: datas) {
			RelativeLayout rtl = new RelativeLayout(context);
			rtl.setLayoutParams(rtlParams);
			String  resourceId = weiKe.getResourceId();
			String url = Constants.buildVideoThumbnailUrl(httpUtils, resourceId);
			ImageView imgView = new ImageView(context);
			// imagParams, tvParams and childParams are single objects shared by every tile in
			// every row, so addRule on them changes the rules of all views already using them.
			imagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bitmapManager.displayImage(url,imgView);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setLayoutParams(imagParams);
			// Every thumbnail gets the same id, item_1. The badge and title rules resolve that id
			// inside their own RelativeLayout.
			imgView.setId(R.id.item_1);
			rtl.addView(imgView,imagParams);
			// Only an isVip value of exactly 1 adds the badge, anchored to the thumbnail's
			// top-left corner.
			if(weiKe.getIsVip() == 1){
				ImageView vipView = new ImageView(context);
				android.widget.RelativeLayout.LayoutParams viplp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				viplp.addRule(RelativeLayout.ALIGN_TOP, imgView.getId());
				viplp.addRule(RelativeLayout.ALIGN_LEFT, imgView.getId());
				vipView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_vip_material));
				vipView.setLayoutParams(viplp);
				rtl.addView(vipView);
			}
			
			final JustifyTextView tv = new JustifyTextView(context, childSize, context.getResources().getColor(R.color.main_text));
			tv.setLines(2);
			tv.setText(weiKe.getResourceName());
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(5, 0, 0, 0);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tvParams.addRule(RelativeLayout.BELOW,imgView.getId());
			rtl.addView(tv,tvParams);
			tvContent.addView(rtl, childParams);
			
			rtl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pay check comes first, so a paid item never reaches the network check.
					if(weiKe.isNeedPay()) {
						UIhelper.showNeedPayDialog(context);
					} else {
						int networkType = httpUtils.getNetworkType();
						// A network type of -1 shows a warning toast and 1 opens the player at
						// once. Any other value goes through a confirmation dialog first.
						if (-1 == networkType) {
							FoxToast.showWarning(context, R.string.ex_network_error,0);
						} else if (1 == networkType) {
							startActivity(datas, weiKe);
						} else {
							// Each such click builds a new dialog and stores it in dialogIntent,
							// replacing the previous one. Both buttons only hide it.
							dialogIntent = new FoxConfirmDialog(context, R.string.network_notice, R.string.network_not_wifi);
							dialogIntent.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(datas, weiKe);
									dialogIntent.hide();
								}
							}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialogIntent.hide();
								}
							}).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancle);
							if (dialogIntent != null) {
								dialogIntent.show();
							}
						}
					}
				}
			});
		}
		return convertView;
	}


	/**
	 * Sorts with String.compareTo on firstLetter, so every item needs a non-null firstLetter, then
	 * records the first index of each letter. For letters B, A, A the order becomes A, A, B, and
	 * maps holds A to 0 and B to 2.
	 */
	private void sortLetter(List<TweetWeiKeDTO> datas){
		Collections.sort(datas, new Comparator<TweetWeiKeDTO>() {

			@Override
			public int compare(TweetWeiKeDTO lhs, TweetWeiKeDTO rhs) {
				return lhs.firstLetter.compareTo(rhs.firstLetter);
			}
		});
		maps = new HashMap<String, Integer>();
		for (int i=0;i<datas.size();i++) {
			if(!maps.containsKey(datas.get(i).firstLetter)){
				maps.put(datas.get(i).firstLetter, Integer.valueOf(i));
			}
		}
	
	}
	
	/**
	 * Bundles the row's tile list, the tapped item, its id as MicroId and a PubWeiKe of 0 for
	 * WeikePlayerActivity.
	 */
	void startActivity(ArrayList<WeiKeDTO> datas,WeiKeDTO weiKe){
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("WeiKeDTODatas", datas);
		bundle.putParcelable("WeiKeDTO", weiKe);
		bundle.putString("MicroId", weiKe.getId());
		bundle.putInt("PubWeiKe", 0);
		intent.setClass(context, WeikePlayerActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets context.startActivity succeed even when context is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
	}
}
