/*
 * Shows the name, author, click count and description of one micro-lesson, which newInstance hands
 * over and the retained instance keeps across rotation. The layout is inflated in onCreateView and
 * filled in onActivityCreated, which needs getView() to exist.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.view.FoxIocFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * 微课详情界面
 */
public class WeiKeDetailsFragment extends FoxIocFragment {
	
	private WeiKeDTO weiKeDTO;
	private int weiKeFlag;
	private String weiKeName;
	private String weiKeAuthor;
	private String weiKeDes;
	private String weikClicks;
	
	/**
	 * Fields are set directly, not through arguments; setRetainInstance keeps them on the kept
	 * instance.
	 */
	public static WeiKeDetailsFragment newInstance(WeiKeDTO weiKeDTO,int weiKeFlag){
		WeiKeDetailsFragment details = new WeiKeDetailsFragment();
		details.setRetainInstance(true);
		details.weiKeDTO     = weiKeDTO;
		details.weiKeFlag    = weiKeFlag;
		return details;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tvWeikeName = (TextView)getView().findViewById(R.id.tv_weike_name);
		TextView tvAuthor = (TextView)getView().findViewById(R.id.tv_author);
		TextView tvViews = (TextView)getView().findViewById(R.id.tv_views);
		TextView tvDescribe = (TextView)getView().findViewById(R.id.tv_describe);
		LinearLayout llDetail = (LinearLayout) getView().findViewById(R.id.ll_detail);
		TextView tvInfo = (TextView) getView().findViewById(R.id.tvInfo);
		// With no lesson, nothing is filled in and both the detail block and the info text keep
		// their layout defaults.
		if(weiKeDTO!=null){
			weiKeName = weiKeDTO.getResourceName();//微课名称
			weiKeAuthor = weiKeDTO.getName();//微课作者
			weiKeDes = weiKeDTO.getDescription();//微课描述
			weikClicks = weiKeDTO.getClicks();//微课点击量
			// The no-data text is shown only when all four values are null. If any of them is set,
			// the details show, and each blank value falls back to the no_data string, or to "0"
			// for clicks.
			if(weiKeAuthor==null && weiKeName==null && weiKeDes==null && weikClicks==null){
				tvInfo.setVisibility(View.VISIBLE);
				llDetail.setVisibility(View.GONE);
			}else{
				String nodata  = getResources().getString(R.string.no_data);
				tvInfo.setVisibility(View.GONE);
				llDetail.setVisibility(View.VISIBLE);
				//名称
				if(StringUtils.isNotBlank(weiKeName)){
					// The string resource is formatted with the value and parsed as HTML, so
					// markup in the resource is shown styled.
					tvWeikeName.setText(Html.fromHtml(getResources().getString(R.string.weike_name, weiKeName)));
				}else{
					tvWeikeName.setText(Html.fromHtml(getResources().getString(R.string.weike_name, nodata)));
				}
				//作者
				if(StringUtils.isNotBlank(weiKeAuthor)){
					tvAuthor.setText(Html.fromHtml(getResources().getString(R.string.weike_author_name, weiKeAuthor)));
				}else{
					tvAuthor.setText(Html.fromHtml(getResources().getString(R.string.weike_author_name, nodata)));
				}
				//点击量
				if(StringUtils.isNotBlank(weikClicks)){
					tvViews.setText(Html.fromHtml(getResources().getString(R.string.weike_views, weikClicks)));
				}else{
					tvViews.setText(Html.fromHtml(getResources().getString(R.string.weike_views, "0")));
				}
				//描述
				if(StringUtils.isNotBlank(weiKeDes)){
					tvDescribe.setText(Html.fromHtml(getResources().getString(R.string.weike_describe, weiKeDes)));
				}else{
					tvDescribe.setText(Html.fromHtml(getResources().getString(R.string.weike_describe, nodata)));
				}
			}
		}
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Inflated without a parent; the caller attaches the returned view.
		return inflater.inflate(R.layout.weike_details_layout, null);
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
}
