/*
 * Arranges a home button and its son menu children around it and animates them open and closed.
 * init reads the radius, start angle, expand mode, duration and vertical offset from custom
 * attributes. The first onLayout pass with isFlush set collects the PathHomeMenu and the visible
 * PathSonMenu children and gives each son a side relative to the home button.
 * caculateSonMenuMargins then turns angles into left/top margins and hides the sons. A home click
 * toggles between showSonMenus and hideSonMenus and then notifies OnItemClickListener, while a son
 * click plays a vanish animation first; isExpand is the state both paths read.
 */
package com.widget.path;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.MathUtils;

import com.widget.path.anim.ZoomAnimation;

import java.util.ArrayList;
import java.util.List;

public class PathMenu extends RelativeLayout {
	public static final String TAG = "PathMenu";
	// 扇形
	public static final int EXPAND_AS_SECTOR = 0;
	// 半圆
	public static final int EXPAND_AS_SEMI_CIRCLE = 1;
	// 子菜单相对主菜单的初始方位
	public final static int ALIGN_ABOVE_HOME_MENU = 0;
	/**
	 * Only ABOVE and BELOW take part in margin placement; LEFT and RIGHT serve as the horizontal
	 * side in sector mode.
	 */
	public final static int ALIGN_BELOW_HOME_MENU = 1;
	public final static int ALIGN_LEFT_OF_HOME_MENU = 2;
	public final static int ALIGN_RIGHT_OF_HOME_MENU = 3;
	
	/**
	 * Assigned in init, or directly by the single-Context constructor.
	 */
	protected AppContext appContext;
	// 纵向偏移
	private int heightOffset;
	// 主菜单
	private PathHomeMenu pathHomeMenu;
	// 主菜单图标
	private ImageView menuPlus;
	/**
	 * Stays true until the first layout pass has collected the sons and computed their margins, so
	 * later layouts do not add the same sons again.
	 */
	private boolean isFlush = true;
	// 子菜单半径
	private int radius = 250;
	// 展开方式
	private int expandMode;
	// 动画持续时间
	private int duration;
	// 子菜单数
	private int sonMenuCount;
	// 主菜单宽度
	private int homeMenuWidth;
	// 主菜单高度
	private int homeMenuHeight;
	// 起始角度
	private double startAngle;
	// 子菜单集合
	private List<PathSonMenu> sonMenus = new ArrayList<PathSonMenu>();

	/**
	 * Only the proxy for the last son handled is kept; each proxy is used once to set a default
	 * image.
	 */
	private PathSonMenuProxy sonMenuProxy;
	// 子菜单初始横向方位
	private int sonMenuPositionX = ALIGN_LEFT_OF_HOME_MENU;
	// 子菜单初始纵向方位
	private int sonMenuPositionY = ALIGN_ABOVE_HOME_MENU;
	
	// 展开标志
	private boolean isExpand = false;

	/**
	 * item click interface
	 */
	public interface OnItemClickListener {
		/**
		 * call back when a menu item is clicked
		 * 
		 * @param v
		 *            the clicked menu view.
		 * @param isExpand
		 *            if the menu items are expand, isExpand == true, else
		 *            isExpand == false
		 */
		void onItemClick(View v, boolean isExpand);
	}

	/**
	 * May be null; both the home click and the son click check it before calling.
	 */
	private OnItemClickListener onItemClickListener;

	/**
	 * set the item click listener
	 * 
	 * @param mOnItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.onItemClickListener = mOnItemClickListener;
	}

	public PathMenu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// 初始化自定义属性
		init(context, attributeSet);
	}

	/**
	 * Skips init, so radius keeps its field value 250 and the other settings stay zero: sector
	 * mode, start angle 0, duration 0 and no vertical offset.
	 */
	public PathMenu(Context context) {
		super(context);
		appContext = AppContext.getInstance();
	}

	/**
	 * Takes degrees. The sons' margins are computed only while isFlush is true, so a change after
	 * the first layout does not move them. onLayout also replaces the angle whenever essay
	 * publishing is off.
	 */
	public void setStartAngle(int num) {
		this.startAngle = MathUtils.degree2Radians(num);
		requestLayout();
	}

	public PathMenu(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		// 初始化自定义属性
		init(context, attributeSet);
	}

	/**
	 * Reads CustomUI indexes 7 to 11. The defaults are a 150 px radius, 0 degrees, mode 1
	 * (semicircle), 300 ms and a 20 px offset. The TypedArray is recycled once every value has
	 * been read.
	 */
	private void init(Context context, AttributeSet attributeSet) {
		appContext = AppContext.getInstance();
		// 获取自定义属性
		TypedArray a = context.obtainStyledAttributes(attributeSet,
				R.styleable.CustomUI);

		// 子菜单半径
		radius = a.getDimensionPixelSize(7, 150);
		// 子菜单起始角度
		int degree = a
				.getDimensionPixelSize(8, 0);
		// The attribute value is taken as a whole number of degrees.
		startAngle = MathUtils.degree2Radians(degree);
		// 展开方式
		expandMode = a.getInt(9, 1);
		// 动画持续时间
		duration = a.getInt(10, 300);
		// 按钮纵向偏移
		heightOffset = a
						.getDimensionPixelSize(11, 20);
		a.recycle();
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The parent lays out the children first, because the margin maths reads
		// pathHomeMenu.getLeft(), getTop() and its size.
		super.onLayout(changed, l, t, r, b);
		// 测量
		measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
		if(!appContext.isPublishEssay()) {
			// While essay publishing is off, a dimension resource read as whole degrees overrides
			// the start angle on every layout.
			startAngle = MathUtils.degree2Radians((int)getResources().getDimension(R.dimen.path_menu_radius));
		}
		// isFlush 标记是否要刷新视图
		if (isFlush) {

			for (int i = 0; i < getChildCount(); i++) {
				// 未发布随笔时跳过第3、4个子视图
				if(!appContext.isPublishEssay()) {
					// Children at indexes 2 and 3 are neither collected nor given a default image
					// in this mode.
					if(i == 2 || i == 3) {
						continue;
					}
				}
				View view = getChildAt(i);
				if (view instanceof PathHomeMenu) {
					// If several children are PathHomeMenu, the last one wins. Its width and
					// height come from this layout pass.
					pathHomeMenu = (PathHomeMenu) view;
					// 主菜单宽度
					homeMenuWidth = pathHomeMenu.getWidth();
					// 主菜单高度
					homeMenuHeight = pathHomeMenu.getHeight();
				} else if (view instanceof PathSonMenu && view.isShown()) {
					PathSonMenu sonMenu = (PathSonMenu) view;
					// Only sons visible at this point are collected, in child order, and that
					// order fixes their angles.
					sonMenus.add(sonMenu);
					// 子菜单代理类用一张默认图片填充SonMenu
					sonMenuProxy = new PathSonMenuProxy(sonMenu);
					// The child index is passed here, not the son's position in sonMenus.
					sonMenuProxy.setDefaultImage(i);
				}
			}
			
			// 主菜单点击事件处理
			pathHomeMenu.setClickable(true);
			// A PathHomeMenu child is required, since pathHomeMenu is used here without a null
			// check. It is brought to the front so it draws over the sons that expand from it.
			pathHomeMenu.bringToFront();
			pathHomeMenu
					.setOnClickListener(homeMenuOnClickListener);

			// 子菜单数
			sonMenuCount = sonMenus.size();
			// 中间子菜单的下标
			int middle = sonMenuCount / 2;

			// In semicircle mode the side depends only on the index and the vertical alignment.
			// With 5 sons, middle is 2: sons 0 and 1 go left, and 2, 3 and 4 go right. With 4
			// sons, 0 and 1 go left and 2 and 3 go right. If the vertical alignment is neither
			// ABOVE nor BELOW, no branch runs and the flags stay as they were.
			for (int i = 0; i < sonMenuCount; i++) {
				final PathSonMenu sonMenu = sonMenus.get(i);
				if (expandMode == EXPAND_AS_SEMI_CIRCLE) {
					if (i > middle && sonMenuPositionY == ALIGN_ABOVE_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(false).setAboveOfHomeMenu(
								true);
					} else if (i < middle
							&& sonMenuPositionY == ALIGN_ABOVE_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(true).setAboveOfHomeMenu(
								true);
					} else if (i == middle
							&& sonMenuPositionY == ALIGN_ABOVE_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(false).setAboveOfHomeMenu(
								true);
					} else if (i > middle
							&& sonMenuPositionY == ALIGN_BELOW_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(false).setAboveOfHomeMenu(
								false);
					} else if (i < middle
							&& sonMenuPositionY == ALIGN_BELOW_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(true).setAboveOfHomeMenu(
								false);
					} else if (i == middle
							&& sonMenuPositionY == ALIGN_BELOW_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(false).setAboveOfHomeMenu(
								false);
					}
				} else if (expandMode == EXPAND_AS_SECTOR){
					// In sector mode every son gets the same quadrant, taken from the two
					// alignment fields.
					if(sonMenuPositionY == ALIGN_ABOVE_HOME_MENU) {
						sonMenu.setAboveOfHomeMenu(true);
					} else if(sonMenuPositionY == ALIGN_BELOW_HOME_MENU) {
						sonMenu.setAboveOfHomeMenu(false);
					}
					if(sonMenuPositionX == ALIGN_LEFT_OF_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(true);
					} else if(sonMenuPositionX == ALIGN_RIGHT_OF_HOME_MENU) {
						sonMenu.setLeftOfHomeMenu(false);
					}
				}
			}

			// 计算子菜单左、上长度
			caculateSonMenuMargins();
			// 计算完再置为false
			isFlush = false;
		}
	}

	/**
	 * 计算子菜单的长度
	 */
	private void caculateSonMenuMargins() {

		// The sweep is a quarter circle (sector) or a half circle (semicircle), minus the start
		// angle at both ends. Sons are spaced evenly from startAngle across that sweep. Example:
		// semicircle, start 0, 5 sons, radius 150 gives a 45° step. Son 1 gets x = y = 106, and
		// son 4 (180°) gets x = 150 and y = 0.
		if (!CollectionUtils.isEmpty(sonMenus)) {

			double sweepAngle = 0;
			if (expandMode == 0) {
				sweepAngle = Math.PI / 2 - 2.0 * startAngle;
			} else if (expandMode == 1) {
				sweepAngle = Math.PI - 2.0 * startAngle;
			}
			double curAngle = 0;

			// 子菜单与子菜单间的角度
			double avergeAngle = sweepAngle / (sonMenuCount - 1);
			final int sonMenuLength = sonMenuCount;
			for (int i = 0; i < sonMenuLength; i++) {
				// 当前子菜单的角度
				curAngle = i * avergeAngle + startAngle;
				PathSonMenu sonMenu = sonMenus.get(i);
				// 子菜单水平长度
				int xLength = (int) (radius * Math.cos(curAngle));
				// Absolute values are used because the side comes from the left/above flags, not
				// from the sign of cos or sin.
				xLength = Math.abs(xLength);
				// 子菜单垂直长度
				int yLength;
				// 处理半椭圆时奇数子菜时垂直长度与半径相等
				if(sonMenuCount % 2 != 0 && i == sonMenuCount / 2 && expandMode == 1) {
					// With an odd count in semicircle mode, the middle angle works out to exactly
					// 90° whatever the start angle. Its vertical length is pinned to the radius
					// rather than rounded from sin.
					yLength = radius;
				} else {
					yLength = (int) (radius * Math.sin(curAngle));
					yLength = Math.abs(yLength);
				}
				sonMenu.setxLengthToHomeMenu(xLength).setyLengthToHomeMenu(
						yLength);
				// 隐藏子菜单
				sonMenu.setVisibility(View.GONE);
				// 子菜单点击动画
				sonMenu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item listener runs only when the vanish animation ends, and receives
						// the current isExpand. fillAfter is false, so the son is drawn normally
						// after the animation.
						Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_disapear);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(sonMenu, isExpand);
								}
							}
						});
						animation.setFillAfter(false);
						sonMenu.startAnimation(animation);
						
					}
				});
				
				// 修改子菜单的margin(left,top)，使能够展开在主菜单周围
				LayoutParams layoutParams = (LayoutParams) sonMenu
						.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
				// Measuring with spec 0 (unspecified, size 0) gives the son's wanted size, which
				// is needed to center it on its target point.
				sonMenu.measure(0, 0);
				// The target point is the home button's center moved by xLength to the chosen side
				// and by yLength below or above. Half the son's size is subtracted to center it
				// there, and afterwards heightOffset raises every son. Example: home left 500,
				// width 100, xLength 106, son width 60 on the right gives 500 + 106 + 50 - 30 =
				// 626.
				switch (sonMenuPositionY) {
					case ALIGN_BELOW_HOME_MENU:
						// 子菜单position在主菜单left/right
						if (sonMenu.isLeftOfHomeMenu()) {
							layoutParams.leftMargin = pathHomeMenu.getLeft()
									- xLength + homeMenuWidth / 2
									- sonMenu.getMeasuredWidth() / 2;
							layoutParams.topMargin = pathHomeMenu.getTop()
									+ yLength + homeMenuHeight / 2
									- sonMenu.getMeasuredHeight() / 2;
						} else {
							layoutParams.leftMargin = pathHomeMenu.getLeft()
									+ xLength + homeMenuWidth / 2
									- sonMenu.getMeasuredWidth() / 2;
							layoutParams.topMargin = pathHomeMenu.getTop()
									+ yLength + homeMenuHeight / 2
									- sonMenu.getMeasuredHeight() / 2;
						}
						break;
					case ALIGN_ABOVE_HOME_MENU:
						// 子菜单position在主菜单left/right
						if (sonMenu.isLeftOfHomeMenu()) {
							layoutParams.leftMargin = pathHomeMenu.getLeft()
									- xLength + homeMenuWidth / 2
									- sonMenu.getMeasuredWidth() / 2;
							layoutParams.topMargin = pathHomeMenu.getTop()
									- yLength + homeMenuHeight / 2
									- sonMenu.getMeasuredHeight() / 2;
						} else {
							layoutParams.leftMargin = pathHomeMenu.getLeft()
									+ xLength + homeMenuWidth / 2
									- sonMenu.getMeasuredWidth() / 2;
							layoutParams.topMargin = pathHomeMenu.getTop()
									- yLength + homeMenuHeight / 2
									- sonMenu.getMeasuredHeight() / 2;
						}
						break;
					// With a LEFT or RIGHT vertical alignment, the margins are left as they were
					// and only the offset applies.
					case ALIGN_LEFT_OF_HOME_MENU:
						break;
					case ALIGN_RIGHT_OF_HOME_MENU:
						break;
				}

				// 偏移处理
				layoutParams.topMargin -= heightOffset;
			}
		}
	}

	/**
	 * 子菜单渐出并产生旋转动画
	 */
	public void showSonMenus() {
		if (!CollectionUtils.isEmpty(sonMenus)) {
			for (final PathSonMenu menu : sonMenus) {
				// Each son gets a zoom-in animation that runs for duration and is tied to the home
				// button.
				Animation animation = new ZoomAnimation(ZoomAnimation.Direction.SHOW,
						duration, menu, pathHomeMenu);
				menu.startAnimation(animation);

				// Start and end events are passed on to the son's own animation callbacks.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						menu.onAnimationStart(animation);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menu.onAnimationEnd(animation);
					}
				});
			}
		}
		// 主菜单逆时针旋转45°
		Animation rotateAntiClockwiseAnimation = new RotateAnimation(0, -45,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAntiClockwiseAnimation.setDuration(400);
		// The icon rotates 45° counter-clockwise over 400 ms and stays rotated.
		rotateAntiClockwiseAnimation.setFillAfter(true);// 停留在结束位置
		// menuPlus is never assigned here, so the icon rotates only when it has been set.
		if (menuPlus != null) {
			menuPlus.startAnimation(rotateAntiClockwiseAnimation);
		}
		rotateAntiClockwiseAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		// The flag changes at once, not when the animations end, so a toggle during the animation
		// hides the sons.
		isExpand = true;
	}

	public void hideSonMenus() {
		if (!CollectionUtils.isEmpty(sonMenus)) {
			for (PathSonMenu menu : sonMenus) {
				// No animation events are passed on to the sons here, unlike in showSonMenus.
				Animation animation = new ZoomAnimation(ZoomAnimation.Direction.HIDE,
						duration, menu, pathHomeMenu);
				menu.startAnimation(animation);
			}
		}
		// 主菜单顺时针旋转45°
		Animation rotateClockwiseAnimation = new RotateAnimation(-45, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// A zero duration puts the icon back to 0° at once.
		rotateClockwiseAnimation.setDuration(0);
		rotateClockwiseAnimation.setFillAfter(true);// 停留在结束位置
		if (menuPlus != null) {
			menuPlus.startAnimation(rotateClockwiseAnimation);
		}
		// 改为收缩状态
		isExpand = false;
	}

	public void toggle() {
		if (isExpand) {
			hideSonMenus();
		} else {
			showSonMenus();
		}
	}

	private OnClickListener homeMenuOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A parent or student host with essay publishing off gets a short refusal toast, and
			// the menu neither toggles nor notifies.
			if((appContext.getHost().isParent() || appContext.getHost().isStudent()) && !appContext.isPublishEssay()) {
				FoxToast.showToast(appContext, R.string.publish_essay_refused, Toast.LENGTH_SHORT);
				return;
			}
			
			// Toggling first means the listener receives the new state, which is true right after
			// opening.
			toggle();
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(pathHomeMenu, isExpand);
			}
		}
	};
	
	public boolean isExpand() {
		return isExpand;
	}
}
