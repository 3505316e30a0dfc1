/*
 * Lays out honour entries four to a row in a list whose height is forced to fit every row, so the
 * list shows all entries at once. setData copies the entries, refreshes, then measures one row and
 * sizes the ListView to the row count. getView fills each row from indices position*4 to
 * position*4+3, hiding the unused slots in the last row, and loads each icon from assets or,
 * failing that, from the server. Tapping a slot reveals its header marker and shows the entry's
 * description in the row's shared text view. Two adapter fields track the one marker and text
 * currently open, so opening one slot closes the one opened before, even in another row.
 */
package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.tweet.entity.ProfileHonourModle;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.MathUtils;

import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HonourAdapter extends BaseAdapter {
    /**
     * Adapter-owned copy of the entries; setData replaces its contents rather than keeping the
     * caller's list.
     */
    private List<ProfileHonourModle> honourModles = new ArrayList<ProfileHonourModle>();
    Context mContext;
    private BitmapManager bitmapManager;
    /**
     * Measured height of one row, refreshed on each setData.
     */
    private int height;
    private HttpUtils httpUtils;
    /**
     * The list whose layout params setListViewHeight overwrites.
     */
    private ListView listview;

    public HonourAdapter(Context context, ListView listview){
        this.mContext = context;
        this.listview = listview;
        bitmapManager = AppContext.getInstance().getBitmapManager();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * A null or empty list (per CollectionUtils.isEmpty) leaves the earlier data and height
     * untouched. The refresh runs before the resize so the new row count is in place when getCount
     * is used for the height.
     */
    public synchronized void setData(List< ProfileHonourModle> Modles){
        if(!CollectionUtils.isEmpty(Modles)) {
            honourModles.clear();
            honourModles.addAll(Modles);
            notifyDataSetChanged();
            setListViewHeight();
        }
    }

    /**
     * 设置listview控件高度
     */
    private void setListViewHeight() {
        // Always measures row 0, which is safe here because setData only gets this far with at
        // least one entry.
        height = getListItemHeight(listview);
        // Example: 10 entries give 3 rows; with a 100px row the height is 300 plus the value
        // MathUtils.dip2px returns for 50 at this context. The width fills the parent and the
        // params are built as LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,height*getCount()+ MathUtils.dip2px(mContext,50.0F));
        listview.setLayoutParams(layoutParams);
    }

    /**
     * 获取item布局高度
     */
    private int getListItemHeight(ListView listView) {
        // Inflates a fresh row (null convertView) only to measure it; the real rows come from the
        // list's own getView calls.
        View view = getView(0, null, listView);
        // UNSPECIFIED in both directions lets the row report its natural height with no parent
        // limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable as list items; only the per-slot click listeners set in
        // getView react to taps.
        return false;
    }

    @Override
    public int getCount() {
        // Rows needed for four entries per row, rounded up: 8 entries give 2 rows, 9 give 3.
        return honourModles.size()%4==0?honourModles.size()/4:honourModles.size()/4+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The header marker and description text opened last, shared by every row so that only one
     * slot's details show at a time; null until the first tap.
     */
    private ImageView tagImageView;
    private TextView tagTextView;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.e(position+"");
        final ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_honour, null);
            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin2);
            holder.layout3 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin3);
            holder.layout4 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin4);
            holder.iconImageView1 = (ImageView) convertView.findViewById(R.id.item_honour_icon1);
            holder.iconImageView2 = (ImageView) convertView.findViewById(R.id.item_honour_icon2);
            holder.iconImageView3 = (ImageView) convertView.findViewById(R.id.item_honour_icon3);
            holder.iconImageView4 = (ImageView) convertView.findViewById(R.id.item_honour_icon4);
            holder.headerImageView1 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header1);
            holder.headerImageView2 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header2);
            holder.headerImageView3 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header3);
            holder.headerImageView4 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header4);
            holder.name1 = (TextView) convertView.findViewById(R.id.item_honour_name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.item_honour_name2);
            holder.name3 = (TextView) convertView.findViewById(R.id.item_honour_name3);
            holder.name4 = (TextView) convertView.findViewById(R.id.item_honour_name4);
            holder.tv = (TextView) convertView.findViewById(R.id.item_honour_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps the state of the row it last showed, so every marker and the
        // description are closed and all slots made visible again before binding.
        holder.headerImageView1.setVisibility(View.GONE);
        holder.headerImageView2.setVisibility(View.GONE);
        holder.headerImageView3.setVisibility(View.GONE);
        holder.headerImageView4.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);

        holder.layout2.setVisibility(View.VISIBLE);
        holder.layout3.setVisibility(View.VISIBLE);
        holder.layout4.setVisibility(View.VISIBLE);
        // Only the last row can be partial. When the entry count divides by four, size/4 equals
        // getCount and no row has this position, so the full-row branch handles all rows.
        if(position == honourModles.size()/4){
            // One leftover entry: slot 1 only, slots 2 to 4 kept in place but INVISIBLE so slot 1
            // keeps its width.
            if(honourModles.size()%4==1){
                holder.layout2.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.INVISIBLE);
                holder.layout4.setVisibility(View.INVISIBLE);
                // The description stored as the slot's tag is what the click listener shows in the
                // row's text view.
                holder.layout1.setTag(honourModles.get(position*4).getDescription());
                setIcon(honourModles.get(position*4).getImg(), honourModles.get(position*4).getImg(), holder.iconImageView1);
                holder.name1.setText(honourModles.get(position*4).getName());
            }
            // Example: 10 entries, position 2 (10/4): 10%4 is 2, so slots 1 and 2 show indices 8
            // and 9 and slots 3 and 4 are hidden.
            if(honourModles.size()%4==2){
                holder.layout3.setVisibility(View.INVISIBLE);
                holder.layout4.setVisibility(View.INVISIBLE);
                setIcon(honourModles.get(position*4).getImg(), honourModles.get(position*4).getImg(), holder.iconImageView1);
                holder.layout1.setTag(honourModles.get(position*4).getDescription());
                holder.name1.setText(honourModles.get(position*4).getName());

                setIcon(honourModles.get(position*4+1).getImg(), honourModles.get(position*4+1).getImg(), holder.iconImageView2);
                holder.layout2.setTag(honourModles.get(position*4+1).getDescription());
                holder.name2.setText(honourModles.get(position*4+1).getName());
            }
            // Three leftover entries: slots 1 to 3 filled, slot 4 hidden.
            if(honourModles.size()%4==3){
                holder.layout4.setVisibility(View.INVISIBLE);
                setIcon(honourModles.get(position*4).getImg(), honourModles.get(position*4).getImg(), holder.iconImageView1);
                holder.layout1.setTag(honourModles.get(position*4).getDescription());
                holder.name1.setText(honourModles.get(position*4).getName());

                setIcon(honourModles.get(position*4+1).getImg(), honourModles.get(position*4+1).getImg(), holder.iconImageView2);
                holder.layout2.setTag(honourModles.get(position*4+1).getDescription());
                holder.name2.setText(honourModles.get(position*4+1).getName());

                setIcon(honourModles.get(position*4+2).getImg(), honourModles.get(position*4+2).getImg(), holder.iconImageView3);
                holder.layout3.setTag(honourModles.get(position*4+2).getDescription());
                holder.name3.setText(honourModles.get(position*4+2).getName());
            }
        }else{
            // Full row: indices position*4 to position*4+3 all exist because position is below
            // size/4.
            setIcon(honourModles.get(position*4).getImg(), honourModles.get(position*4).getImg(), holder.iconImageView1);
            holder.layout1.setTag(honourModles.get(position*4).getDescription());
            holder.name1.setText(honourModles.get(position*4).getName());

            setIcon(honourModles.get(position*4+1).getImg(), honourModles.get(position*4+1).getImg(), holder.iconImageView2);
            holder.layout2.setTag(honourModles.get(position*4+1).getDescription());
            holder.name2.setText(honourModles.get(position*4+1).getName());

            setIcon(honourModles.get(position*4+2).getImg(), honourModles.get(position*4+2).getImg(), holder.iconImageView3);
            holder.layout3.setTag(honourModles.get(position*4+2).getDescription());
            holder.name3.setText(honourModles.get(position*4+2).getName());

            setIcon(honourModles.get(position*4+3).getImg(), honourModles.get(position*4+3).getImg(), holder.iconImageView4);
            holder.layout4.setTag(honourModles.get(position*4+3).getDescription());
            holder.name4.setText(honourModles.get(position*4+3).getName());
        }
        // Listeners are set again on each bind so they capture this row's holder; the tag read on
        // click is the description set above for the current entry.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an open slot closes its marker and the row's description.
                if(holder.headerImageView1.getVisibility()==View.VISIBLE){
                    holder.headerImageView1.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                }else{
                    // Closes whatever slot was open before, which may be in another row, before
                    // opening this one.
                    if(tagImageView!=null){
                        tagImageView.setVisibility(View.GONE);
                    }
                    if(tagTextView!=null){
                        tagTextView.setVisibility(View.GONE);
                    }
                    holder.headerImageView1.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    // Shows the description from the tapped slot's tag and records this marker and
                    // text view as the open pair.
                    holder.tv.setText(v.getTag().toString());
                    tagImageView = holder.headerImageView1;
                    tagTextView = holder.tv;
                }
            }
        });
        // Same toggle as slot 1, driven by the second marker.
        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.headerImageView2.getVisibility()==View.VISIBLE){
                    holder.headerImageView2.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                }else{
                    if(tagImageView!=null){
                        tagImageView.setVisibility(View.GONE);
                    }
                    if(tagTextView!=null){
                        tagTextView.setVisibility(View.GONE);
                    }
                    holder.headerImageView2.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(v.getTag().toString());
                    tagImageView = holder.headerImageView2;
                    tagTextView = holder.tv;
                }
            }
        });
        // Same toggle as slot 1, driven by the third marker.
        holder.layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.headerImageView3.getVisibility()==View.VISIBLE){
                    holder.headerImageView3.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                }else{
                    if(tagImageView!=null){
                        tagImageView.setVisibility(View.GONE);
                    }
                    if(tagTextView!=null){
                        tagTextView.setVisibility(View.GONE);
                    }
                    holder.headerImageView3.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(v.getTag().toString());
                    tagImageView = holder.headerImageView3;
                    tagTextView = holder.tv;
                }
            }
        });
        // Same toggle as slot 1, driven by the fourth marker.
        holder.layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.headerImageView4.getVisibility()==View.VISIBLE){
                    holder.headerImageView4.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                }else{
                    if(tagImageView!=null){
                        tagImageView.setVisibility(View.GONE);
                    }
                    if(tagTextView!=null){
                        tagTextView.setVisibility(View.GONE);
                    }
                    holder.headerImageView4.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(v.getTag().toString());
                    tagImageView = holder.headerImageView4;
                    tagTextView = holder.tv;
                }
            }
        });
        return convertView;
    }

    /**
     * Uses a bitmap bundled in assets under picId when one loads; otherwise, and also when loading
     * throws IOException, hands the server host plus the honour image path and picId to the
     * BitmapManager.
     */
    private void setIcon(String picId,String name,ImageView im){
        try {
            Bitmap assetBmp = BitmapUtils.loadBitmapFromAssets(mContext, picId);//项目自己加载的图片
            if (assetBmp == null) {
                bitmapManager.displayImage(httpUtils.getHost()+"/static/images/honor/"+picId, im);
            } else {
                im.setImageBitmap(assetBmp);
            }
        } catch (IOException e) {
            bitmapManager.displayImage(httpUtils.getHost()+"/static/images/honor/"+picId, im);
        }
    }
    /**
     * Holds the four slot layouts with their icon, header marker and name views, plus the single
     * description view all four slots share.
     */
    private static class ViewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        LinearLayout layout4;
        ImageView iconImageView1;
        ImageView iconImageView2;
        ImageView iconImageView3;
        ImageView iconImageView4;
        ImageView headerImageView1;
        ImageView headerImageView2;
        ImageView headerImageView3;
        ImageView headerImageView4;
        TextView name1;
        TextView name2;
        TextView name3;
        TextView name4;
        TextView tv;
    }
}
