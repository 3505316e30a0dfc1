/*
 * Shows a single course item's name, author, click count and description in an Android fragment.
 * The item arrives through newInstance, setWeiKeDTO or refresData and is rendered when the
 * activity is created or when refresData is called. The fragment shows either an info message or
 * the detail block, never both. Each missing field gets a placeholder in a formatted string, which
 * is then parsed as HTML.
 */
package cn.com.belterix.weike;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.torrevio.view.BaseFragment;

public class WeiKeDetailsFragment extends BaseFragment{

	private WeiKeDTO weiKeDTO;
	private String weiKeName;//微课名称
	private String weiKeAuthor;//微课作者
	private String weiKeDes;//微课的描述
	private String weikClicks;//点击量
	TextView tvWeikeName;//显示名称
	TextView tvAuthor;//显示作者
	TextView tvDescribe;//显示描述
	TextView tvViews;//点击量
	LinearLayout llDetail;
	TextView tvInfo;
	private int weiKeFlag;


	/**
	 * The DTO and flag are written to fields rather than to an arguments bundle. Retaining the
	 * instance keeps those fields across configuration changes.
	 */
	public static WeiKeDetailsFragment newInstance(WeiKeDTO weiKeDTO, 
			int weiKeFlag) {
		WeiKeDetailsFragment detailsFragmment = new WeiKeDetailsFragment();
		detailsFragmment.setRetainInstance(true);
		detailsFragmment.weiKeDTO = weiKeDTO;
		detailsFragmment.weiKeFlag = weiKeFlag;
		return detailsFragmment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		tvWeikeName = (TextView)getView().findViewById(R.id.tv_weike_name);
		tvAuthor = (TextView)getView().findViewById(R.id.tv_author);
		tvViews = (TextView)getView().findViewById(R.id.tv_views);
		tvDescribe = (TextView)getView().findViewById(R.id.tv_describe);
		llDetail = (LinearLayout)getView().findViewById(R.id.ll_detail);
		tvInfo = (TextView)getView().findViewById(R.id.tvInfo);
		// With a null DTO nothing is populated, so both tvInfo and llDetail keep the visibility
		// set in the layout.
		if (weiKeDTO != null) {
			weiKeName = weiKeDTO.getResourceName();
			weiKeAuthor = weiKeDTO.getName();
			weiKeDes = weiKeDTO.getDescription();
			weikClicks = weiKeDTO.getClicks();
			//判断微课信息是否全部为空。
			if (weiKeAuthor == null && 
					weiKeName == null 
					&& weiKeDes == null && weikClicks == null) {
				tvInfo.setVisibility(View.VISIBLE);
				llDetail.setVisibility(View.GONE);
				return;
			}
			String noData = getResources().getString(R.string.no_data);
			tvInfo.setVisibility(View.GONE);
			llDetail.setVisibility(View.VISIBLE);
			// The resource is used as a format string with the value substituted in. For example,
			// a name of "Fractions" is inserted into weike_name, and the result is parsed as HTML,
			// so markup in the resource or the value is rendered.
			if (!StringUtils.isEmpty(weiKeName)) {
				tvWeikeName.setText(Html.fromHtml(
						getResources().getString(R.string.weike_name, 
								weiKeName)));
			} else {
				tvWeikeName.setText(Html.fromHtml(
						getResources().getString(R.string.weike_name, 
										noData)));
			}
			if (!StringUtils.isEmpty(weiKeAuthor)) {
				tvAuthor.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_author_name, weiKeAuthor)));
			} else {
				tvAuthor.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_author_name, noData)));
			}
			
			
			// A missing click count shows "0" instead of the no-data text used for the other
			// fields.
			if (!StringUtils.isEmpty(weikClicks)) {
				tvViews.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_views, weikClicks)));
			} else {
				tvViews.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_views, "0")));
			}
			if (!StringUtils.isEmpty(weiKeDes)) {
				tvDescribe.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_describe, weiKeDes)));
			} else {
				tvDescribe.setText(Html.fromHtml(
						getResources().getString(R.string.
								weike_describe, noData)));
			}
		}
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weike_details_layout, null);
	}

	/**
	 * The views are bound in onActivityCreated, so this must be called after it has run. A null
	 * DTO is stored but leaves the screen unchanged.
	 */
	public void refresData(WeiKeDTO weiKeDTO) {
		this.weiKeDTO = weiKeDTO;
		if (weiKeDTO != null) {
			weiKeName = weiKeDTO.getResourceName();
			weiKeAuthor = weiKeDTO.getName();
			weiKeDes = weiKeDTO.getDescription();
			weikClicks = weiKeDTO.getClicks();
			//判断微课信息是否全部为空。
			if (weiKeAuthor == null && weiKeName == null 
					&& weiKeDes == null && weikClicks == null) {
				tvInfo.setVisibility(View.VISIBLE);
				llDetail.setVisibility(View.GONE);
				return;
			}
			// The placeholder is a literal string here, whereas onActivityCreated reads it from
			// R.string.no_data.
			String noData = "暂无";
			tvInfo.setVisibility(View.GONE);
			llDetail.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(weiKeName)) {
				tvWeikeName.setText(Html.fromHtml(getResources().getString(R.string.weike_name, weiKeName)));
			} else {
				tvWeikeName.setText(Html.fromHtml(getResources().getString(R.string.weike_name, noData)));
			}
			if (!StringUtils.isEmpty(weiKeAuthor)) {
				tvAuthor.setText(Html.fromHtml(getResources().getString(R.string.weike_author_name, weiKeAuthor)));
			} else {
				tvAuthor.setText(Html.fromHtml(getResources().getString(R.string.weike_author_name, noData)));
			}
			if (!StringUtils.isEmpty(weikClicks)) {
				tvViews.setText(Html.fromHtml(getResources().getString(R.string.weike_views, weikClicks)));
			} else {
				tvViews.setText(Html.fromHtml(getResources().getString(R.string.weike_views, "0")));
			}
			if (!StringUtils.isEmpty(weiKeDes)) {
				tvDescribe.setText(Html.fromHtml(getResources().getString(R.string.weike_describe, weiKeDes)));
			} else {
				tvDescribe.setText(Html.fromHtml(getResources().getString(R.string.weike_describe, noData)));
			}
		}
	}

	/**
	 * Only stores the DTO without redrawing; it is shown on the next onActivityCreated or
	 * refresData call.
	 */
	public void setWeiKeDTO(WeiKeDTO weiKeDTO) {
		this.weiKeDTO = weiKeDTO;
	}
}
