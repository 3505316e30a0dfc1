/*
 * Butter Knife binder that fills LearnBeansFragment's view fields from an inflated view and clears
 * them again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the id is missing. It then casts the view to the field's type, and unbind nulls
 * the same eight fields.
 */
package cn.com.belterix.pay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class LearnBeansFragment$$ViewBinder<T extends LearnBeansFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'");
    target.beansCount = (TextView) finder.castView(view, R.id.beansCount, "field 'beansCount'");
    view = (View) finder.findRequiredView(source, R.id.rechargeBtn, "field 'rechargeBtn'");
    target.rechargeBtn = (Button) finder.castView(view, R.id.rechargeBtn, "field 'rechargeBtn'");
    // The header_title id feeds the field titleText, so the description string names the field and
    // not the id.
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.header_title, "field 'titleText'");
    view = (View) finder.findRequiredView(source, R.id.header_back, "field 'backBtn'");
    // backBtn and emptyView are declared as plain View, so the found view is stored without
    // castView.
    target.backBtn = view;
    view = (View) finder.findRequiredView(source, R.id.header_operate, "field 'operateText'");
    target.operateText = (TextView) finder.castView(view, R.id.header_operate, "field 'operateText'");
    view = (View) finder.findRequiredView(source, R.id.moreText, "field 'moreBill'");
    target.moreBill = (TextView) finder.castView(view, R.id.moreText, "field 'moreBill'");
    view = (View) finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = (View) finder.findRequiredView(source, R.id.BillList, "field 'billList'");
    target.billList = (IXListView) finder.castView(view, R.id.BillList, "field 'billList'");
  }

  @Override public void unbind(T target) {
    // Nulling every bound field keeps the fragment from holding views of a layout that is no
    // longer shown.
    target.beansCount = null;
    target.rechargeBtn = null;
    target.titleText = null;
    target.backBtn = null;
    target.operateText = null;
    target.moreBill = null;
    target.emptyView = null;
    target.billList = null;
  }
}
