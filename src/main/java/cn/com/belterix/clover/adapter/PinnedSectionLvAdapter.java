/*
 * Lists groups of micro-lecture videos sorted by first letter. Each row shows the letter as a
 * section label, followed by one card per video with a thumbnail, an optional VIP badge and the
 * name. The constructor sorts the given list in place and fills maps with the first row of each
 * letter, so a caller can jump to a section. Tapping a card checks payment, then the network type
 * from httpUtils, and then warns, opens the video screen directly, or asks for confirmation first.
 * httpUtils comes from a bean factory that init builds from beans.xml.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ContainFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.bean.BeanFactory;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PinnedSectionLvAdapter extends BaseAdapter {

    private BeanFactory beanFactory;
    private HttpUtils httpUtils;
    /**
     * Holds the most recent confirmation dialog so its button listeners can hide it.
     */
    private FoxConfirmDialog dialogIntent;

    private BitmapManager         bitmapManager;//图片渲染
    /**
     * This is the same list object that was passed in, so the caller's list ends up sorted too.
     */
    private ArrayList<TweetWeiKeDTO> datas;
    private Context             context;
    private Resources           res;

    /**
     * The font size is read as pixels and passed to setTextSize in pixel units, so it scales
     * once on high-density screens.
     */
    private int                 childSize;      //字体大小
    private int                 textHeight;     //TextView的高 
    private int                 imageHeight;    //image高
    private int                 imageWidth;     //image宽
    /**
     * These layout params are shared by every card built in getView rather than created per card.
     */
    private RelativeLayout.LayoutParams    rtlParams;
    private RelativeLayout.LayoutParams    imagParams;
    private RelativeLayout.LayoutParams    tvParams;
    private LinearLayout.LayoutParams      childParams;

    public PinnedSectionLvAdapter(Context context,BitmapManager bitmapManager,ArrayList<TweetWeiKeDTO> datas){
        this.context = context;
        res = context.getResources();
        this.bitmapManager = bitmapManager;
        this.datas = datas;
        // Sorting also builds maps, so maps is ready as soon as construction finishes.
        sortLetter(datas);
        init(context);
        childSize    = res.getDimensionPixelSize(R.dimen.weike_font_size);
        textHeight = res.getDimensionPixelSize(R.dimen.weike_tv_height);
        imageHeight = res.getDimensionPixelSize(R.dimen.weike_video_height);
        imageWidth = res.getDimensionPixelSize(R.dimen.weike_video_width);
        rtlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        imagParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        tvParams = new RelativeLayout.LayoutParams(imageWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        childParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        // The margins are raw pixels: 10 on the left and right, 15 on the top and bottom.
        childParams.setMargins(10, 15, 10, 15);
    }
    
    /**
     * Here datas starts empty, so the adapter shows no rows. Only the other constructor supplies
     * data and a bitmap manager.
     */
    public PinnedSectionLvAdapter(Context context){
        this.context = context;
        res = context.getResources();
        this.datas = new ArrayList<TweetWeiKeDTO>();
        sortLetter(datas);
        init(context);
    }
    void init(Context ctx){
        // The factory and httpUtils are created only once per adapter; a second call keeps the
        // existing ones.
        if(beanFactory==null){
            beanFactory = new XmlBeanFactory("beans.xml", ctx);
            httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
        }

    }

    @Override
    public int getCount() {
        // Same as the list size; an empty list gives zero rows.
        return datas.size()<=0?0:datas.size();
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
    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each bind rebuilds
        // every card and requests every thumbnail again.
        View view = View.inflate(context, R.layout.weike_item, null);
        TextView tvAlpha = (TextView) view.findViewById(R.id.alphaitem_tv_alpha);
        final LinearLayout tvContent = (LinearLayout) view.findViewById(R.id.alphaitem_tv_content);
        
        TweetWeiKeDTO myData = getItem(position);
        // Any row with a non-empty letter shows its label, not just the first row of its section.
        if (!TextUtils.isEmpty(myData.firstLetter)){  //如果获取的首字母不为空,则显示设置
            tvAlpha.setText(myData.firstLetter);
            tvAlpha.setVisibility(View.VISIBLE);
        }else{
            tvAlpha.setVisibility(View.GONE);
        }
        tvAlpha.setTag(position);
        
        final ArrayList<WeiKeDTO> weiKeDTOList = myData.datas;
        // One card per WeiKeDTO in the group; an empty group gives a row with only the letter
        // label.
        for(final WeiKeDTO weiKe:weiKeDTOList){
            RelativeLayout rtl = new RelativeLayout(context);
            rtl.setLayoutParams(rtlParams);

            String resourceId = weiKe.getResourceId();
            String url = Constants.buildVideoThumbnailUrl(httpUtils, resourceId);
            ImageView imgView = new ImageView(context);
            imagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bitmapManager.displayImage(url, imgView);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setLayoutParams(imagParams);
            // Every card's thumbnail gets the same fixed id. This works because RelativeLayout
            // rules only look the id up among that card's own children, where the VIP badge and
            // the name refer to it.
            imgView.setId(1111111);
            rtl.addView(imgView,imagParams);

            //是否Vip教室
            if(weiKe.getIsVip()==1){
                // The badge is aligned to the thumbnail's top-left corner and drawn over it.
                ImageView vipView = new ImageView(context);
                RelativeLayout.LayoutParams viplp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                viplp.addRule(RelativeLayout.ALIGN_TOP, imgView.getId());
                viplp.addRule(RelativeLayout.ALIGN_LEFT, imgView.getId());
                vipView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_vip_material));
                vipView.setLayoutParams(viplp);
                rtl.addView(vipView);
            }

            //text
            TextView tv = new TextView(context);
            tv.setMaxLines(2);
            tv.setText(weiKe.getResourceName());
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, childSize);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(5, 0, 0, 0);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // BELOW is set again on the shared tvParams for each card, and since the id is the
            // same each time the rule does not change.
            tvParams.addRule(RelativeLayout.BELOW, imgView.getId());
            rtl.addView(tv, tvParams);
            tvContent.addView(rtl,childParams);
            //点击事件
            rtl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paid videos only show the pay dialog, and nothing else opens.
                    if (weiKe.isNeedPay()) {
                        UIhelper.showNeedPayDialog(context);
                    } else {
                        int networkType = httpUtils.getNetworkType();
                        // A value of -1 shows a network-error toast and 1 opens the video straight
                        // away. Any other value first asks with the network_not_wifi confirmation
                        // dialog.
                        if (-1 == networkType){
                            FoxToast.showWarning(context, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        } else if(1 == networkType){
                            startActivity(weiKeDTOList, weiKe);
                        }else{
                            dialogIntent = new FoxConfirmDialog(context, R.string.network_notice, R.string.network_not_wifi);
                            dialogIntent.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(weiKeDTOList, weiKe);
                                    dialogIntent.hide();
                                }
                                
                            })
                            .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogIntent.hide();
                                }
                            })
                            .setPositiveButtonText(R.string.dialog_ok)
                            .setNegativeButtonText(R.string.dialog_cancle);
                            if (dialogIntent != null)dialogIntent.show();
                        }
                    }
                }

               
            });
        }
        return view;
    }
    
    //按首字母排序
    private void sortLetter(ArrayList<TweetWeiKeDTO> datas){
        // Letters are compared with String.compareTo, so uppercase sorts before lowercase, and a
        // null firstLetter throws NullPointerException.
        Collections.sort(datas,new Comparator<TweetWeiKeDTO>() {
            @Override
            public int compare(TweetWeiKeDTO lhs, TweetWeiKeDTO rhs) {
                return lhs.firstLetter.compareTo(rhs.firstLetter);
            }
            
        });
        //一个字母作为key只对应一个position
        maps = new HashMap<String ,Integer>();
        for (int i = 0; i < datas.size(); i++) {
            if(!maps.containsKey(datas.get(i).firstLetter))
                maps.put(datas.get(i).firstLetter, i);
        }
    }
    
    /**
     * Public so callers can jump to a section; it is rebuilt each time sortLetter runs.
     */
    public Map<String ,Integer> maps;//首字符对应的position
    
    /**
     * Passes the whole group together with the tapped video and its id, with PubWeiKe 0.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
     */
    void startActivity(ArrayList<WeiKeDTO> weiKeDTOList ,WeiKeDTO weiKeDTO){
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelableArrayList("WeiKeDTODatas", weiKeDTOList);
        b.putParcelable("WeiKeDTO", weiKeDTO);
        b.putString("MicroId", weiKeDTO.getId());
        b.putInt("PubWeiKe", 0);
        intent.setClass(context,ContainFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(b);
        context.startActivity(intent);
    }
    

}
