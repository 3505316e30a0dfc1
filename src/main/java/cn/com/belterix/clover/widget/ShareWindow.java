/*
 * A bottom share sheet built as a full-width PopupWindow. The constructor inflates the layout,
 * shows or hides buttons according to pageType, and gives every share button the single listener
 * supplied by the caller. The cancel button and any finger lift above the pop_layout panel dismiss
 * the window. Width, height, focus, animation and background are all set in the constructor, so
 * the caller only has to show it.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * 自定义弹出窗口
 */
public class ShareWindow extends PopupWindow {
	/** 普通网页，显示浏览器打开*/
	public static final int NOR_WEBVIEW	 = 1;
	/** 喵喵网页，不显示微信分享，显示浏览器打开*/
	public static final int MIAOMIAO_WEBVIEW	 = 2;
	/** 不显示浏览器打开*/
	public static final int TWEETCOMMENT	 = 3;

	/**
	 * Inflated root; it is both the content view and the target of the outside-touch check.
	 */
	private View mMenuView;

	private Button btn_weixin_friends,btn_weixin_timeline,btn_weixin_favorites,
					btn_browser,btn_qq,btn_qqzone,btn_cancel;
	
    public ShareWindow(Activity context,int pageType,View.OnClickListener itemsOnClick) {
		super(context);
        //得到布局管理器
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //把xml中定义的布局转换成view对象
        mMenuView = inflater.inflate(R.layout.bottom_share_window, null);
        //找到布局中的按钮
        btn_weixin_friends = (Button) mMenuView
                .findViewById(R.id.btn_weixin_friends);
        btn_weixin_timeline = (Button) mMenuView
                .findViewById(R.id.btn_weixin_timeline);
        btn_weixin_favorites = (Button) mMenuView
                .findViewById(R.id.btn_weixin_favorite);
        btn_browser = (Button) mMenuView
                .findViewById(R.id.btn_browser);
        btn_qq = (Button) mMenuView
                .findViewById(R.id.btn_qq);
        btn_qqzone = (Button) mMenuView.findViewById(R.id.btn_qqzone);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        
		// 根据页面类型显示或隐藏按钮
        if (pageType == NOR_WEBVIEW) {
			// NOR_WEBVIEW forces the browser button visible. MIAOMIAO_WEBVIEW hides the three
			// weixin buttons and shows the browser button. TWEETCOMMENT hides the browser button.
			// Any other value keeps the visibility set in the layout.
			btn_browser.setVisibility(View.VISIBLE);
		} else if (pageType == ShareWindow.MIAOMIAO_WEBVIEW) {
			btn_weixin_friends.setVisibility(View.GONE);
			btn_weixin_timeline.setVisibility(View.GONE);
			btn_weixin_favorites.setVisibility(View.GONE);
			btn_browser.setVisibility(View.VISIBLE);
		}else if (pageType == ShareWindow.TWEETCOMMENT) {
			btn_browser.setVisibility(View.GONE);
		}
        
		// 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        btn_weixin_friends.setOnClickListener(itemsOnClick);
        btn_weixin_timeline.setOnClickListener(itemsOnClick);
        btn_weixin_favorites.setOnClickListener(itemsOnClick);
        btn_qq.setOnClickListener(itemsOnClick);
        btn_qqzone.setOnClickListener(itemsOnClick);
        btn_browser.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PpopupGroupSettingStyle);
        //实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.share_page_bg));
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Example: if pop_layout's top is 400 px, lifting a finger at y = 250 dismisses
				// the window, while lifting it at y = 500 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();  
	            if(event.getAction()==MotionEvent.ACTION_UP){  
	                if(y<height){  
	                    dismiss();  
	                }  
	            }  
	            // Returning true consumes ACTION_DOWN too, and without that the later ACTION_UP
	            // would never reach this listener.
	            return true;  
			}
		});

    }
}
