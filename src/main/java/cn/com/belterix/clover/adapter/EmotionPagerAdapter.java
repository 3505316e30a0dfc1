/*
 * Supplies one page of an emoji grid: a slice of the id and tag arrays from EmotionUtils, padded
 * with blank cells on the last page and ending in a delete cell. Only emotion type 0 sets page
 * size, column count, cell size and page total. toPage recomputes the slice, and each cell view
 * carries its tag so a tap can be mapped back to the emoji or the delete action.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.EmotionUtils;

public class EmotionPagerAdapter extends BaseAdapter {

	private int[] emotionImageIds;
	private int emotionType = -1;
	private int currentPage = 1;
	private int columnNumbers;
	private int countPerPage = 20;
    private int totalPage = 0;

	private int startIndex = -1;
	private int endIndex;

	private Activity activity;

	private String[] emotionImageTags;

	private int emotionImageWidth;

	public EmotionPagerAdapter(int emotionType, int currentPage,
			Activity activity) {
		this.emotionType = emotionType;
		this.currentPage = currentPage;
		this.activity = activity;

		switch (emotionType) {
		case 0:
			this.countPerPage = 20;
			this.columnNumbers = 7;
			this.emotionImageWidth = activity.getResources().getDimensionPixelSize(R.dimen.widget_chat_input_emotion_item_size_small);
			// Ceiling division: e.g. 45 ids at 20 per page gives 45 % 20 = 5, so 45 / 20 + 1 = 3
			// pages.
			this.totalPage = EmotionUtils.EMOTION_QQ_IMAGE_IDS.length%countPerPage==0?((EmotionUtils.EMOTION_QQ_IMAGE_IDS.length/countPerPage)):((EmotionUtils.EMOTION_QQ_IMAGE_IDS.length/countPerPage)+1);
			break;

		default:
			break;
		}

		// The constructor's page argument is 1-based, like toPage's.
		toPage(currentPage);
	}

	/*
	 * 跳到指定页
	 */
	public void toPage(int pageNumber) {
		// Page numbers come in 1-based and are stored zero-based; e.g. page 3 starts at index 20 *
		// 2 = 40.
		this.currentPage = pageNumber - 1;
		this.startIndex = this.countPerPage * this.currentPage;

		switch (this.emotionType) {
		case 0:
			initPage(EmotionUtils.EMOTION_QQ_IMAGE_IDS,
					EmotionUtils.EMOTION_QQ_IMAGE_TAGS);
			break;
		default:
			break;

		}
	}

	private void initPage(int[] ids, String[] tags) {

		// The end index is clamped to the last id; with 45 ids, page 3 gives startIndex 40 and
		// endIndex 44, so 5 real cells.
		endIndex = this.startIndex + this.countPerPage <= ids.length - 1 ? this.startIndex
				+ this.countPerPage - 1 : ids.length - 1;

		int realNumber = endIndex - startIndex + 1;
		// One slot beyond a full page holds the delete cell, so with type 0 every page has 21
		// cells.
		int realCpp = this.countPerPage + 1;
		emotionImageIds = new int[realCpp];
		emotionImageTags = new String[realCpp];

		for (int i = 0; i < realNumber; i++) {
			emotionImageIds[i] = ids[startIndex + i];
			emotionImageTags[i] = tags[startIndex + i];
		}

		// currentPage is zero-based here, so the last page is totalPage - 1
		if (this.currentPage == totalPage - 1) {
			// On the last page the gap between the real emojis and the delete cell is filled with
			// transparent blanks; with 5 real cells, indexes 5 to 19 are blanks.
			for (int i = realNumber; i < realCpp - 1; i++) {
				emotionImageIds[i] = R.drawable.bg_alpha_zero;
				emotionImageTags[i] = "tag_emotion_blank";
			}
		}

		emotionImageIds[realCpp - 1] = R.drawable.icon_delete_black;
		emotionImageTags[realCpp - 1] = "tag_emotion_delete";
	}


	@Override
	public int getCount() {
		return emotionImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return emotionImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemTag(int position) {
		return emotionImageTags[position];
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(activity);
			iv.setLayoutParams(new AbsListView.LayoutParams(emotionImageWidth,
					emotionImageWidth));
			iv.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			iv = (ImageView) convertView;
		}
		iv.setImageResource(emotionImageIds[position]);
		iv.setTag(getItemTag(position));
		return iv;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getColumnNumbers() {
		return this.columnNumbers;
	}
}
