/*
 * Shows a bottom popup with a grid of action entries chosen by the host's role and app settings.
 * getView inflates the layout, sets up the grid, builds the entries with loadMenus and gives them
 * to the adapter. show places the popup at the bottom of the parent view. dismiss slides the grid
 * down and closes the popup only when that slide ends. Tapping an entry's icon passes its
 * PathMenuBean to OnMenuClickListener and then dismisses, and tapping empty grid space also
 * dismisses.
 */
package com.widget.path;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.clover.widget.MenuGridView;
import cn.com.belterix.contact.bean.ContactItem;

import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class PathMenuWindow extends PopupWindowHelper {

	// MENU数据适配器
	private PathMenuAdapter mAdapter;
	// 动作监听器
	private OnMenuClickListener mMenuListener;
	// 组件
	private MenuGridView mGrid;

	public interface OnMenuClickListener {
		void onMenuClick(PathMenuBean menu);
	}

	public PathMenuWindow(Context ctx, View parent) {
		super(ctx, parent);
	}

	public void setHeight(int height) {
		popupWindow.setHeight(height);
	}

	@Override
	public View getView() {
		List<PathMenuBean> items = new ArrayList<PathMenuBean>();
		View view = View.inflate(mContext, R.layout.path_menu, null);
		mGrid = (MenuGridView) view.findViewById(R.id.path_menus);
		// Below API level 18 the view uses a software layer and the grid's layout animation gets a
		// null interpolator.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mGrid.getLayoutAnimation().getAnimation().setInterpolator(null);
		}
		mGrid.setOnSpaceClickListener(new MenuGridView.OnSpaceClickListener() {
			@Override
			public boolean onSpaceClick() {
				// Empty grid space closes the popup through the same slide-out animation.
				dismiss();
				return false;
			}
		});
		// The adapter needs an Activity, so the context must be one or this cast fails.
		mAdapter = new PathMenuAdapter((Activity) mContext);
		mGrid.setAdapter(mAdapter);

		loadMenus(items);

		mAdapter.setList(items);
		// Hosts that are not teachers get two columns; teachers keep the column count set in the
		// layout.
		if (!AppContext.getInstance().getHost().isTeacher()) {
			mGrid.setNumColumns(2);
		}
		return view;
	}

	public void attach() {
	}

	public void setOnMenuClickListener(OnMenuClickListener menu) {
		this.mMenuListener = menu;
	}

	/**
	 * mGrid is assigned only in getView, so getView must have run before this is called.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGrid.setOnItemClickListener(listener);
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void dismiss() {
		// Moves the grid from its place down by its own full height.
		Animation animHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(200);
		mGrid.startAnimation(animHide);
		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The popup closes only here, so the slide-out can be seen first.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 是否有作业菜单
	 * 
	 * @return
	 */
	private boolean hasZuoye() {
		// Returns true when the host's app list does not contain "zuoye".
		return !AppContext.getInstance().getApps().contains("zuoye");
	}

	/**
	 * 菜单数据
	 */
	private void loadMenus(List<PathMenuBean> items) {
		// Call always comes first and add-friend comes last for every host that is not a parent.
		// Example: a teacher with school notice off, hasZuoye true and publishing off gets call,
		// class notice, homework and add friend, which is 4 entries.
		ContactItem host = AppContext.getInstance().getHost();
		boolean isPub = AppContext.getInstance().isPublishEssay();
		items.add(new PathMenuBean(R.drawable.ic_menu_call, R.string.call,
				MenuAction.CALL));
		if (host.isAdmin()) {
			items.add(new PathMenuBean(R.drawable.ic_menu_school_notifacation,
					R.string.notice_tv_title_admin, MenuAction.SCHOOL_NOTICE));
			items.add(new PathMenuBean(R.drawable.ic_menu_eassy,
					R.string.essay_count_pref, MenuAction.EASSY));
		} else if (host.isTeacher()) {
			
			boolean has = AppContext.getInstance().isSchoolNotice();// 是否有学校通知
			// With the school notice setting on, a teacher gets both class and school notices.
			// Otherwise the teacher gets only a class notice, with a different title.
			if(has) {
				items.add(new PathMenuBean(R.drawable.ic_menu_class_notifacation,
						R.string.notice_tv_title, MenuAction.CLASS_NOTICE));
				items.add(new PathMenuBean(R.drawable.ic_menu_school_notifacation,
						R.string.notice_tv_title_admin, MenuAction.SCHOOL_NOTICE));
			} else  {
				items.add(new PathMenuBean(R.drawable.ic_menu_class_notifacation,
						R.string.view_tweet_publish_title_notifacation, MenuAction.CLASS_NOTICE));
				
			}
			if(hasZuoye()) {
				items.add(new PathMenuBean(R.drawable.ic_menu_homework,
						R.string.publish_homework, MenuAction.HOMEWORK));
			}
			if(isPub) {
				items.add(new PathMenuBean(R.drawable.ic_menu_eassy,
						R.string.essay_count_pref, MenuAction.EASSY));
				
			}
		} else {
			// Hosts that are neither admins nor teachers get essay and emotion only when
			// publishing is allowed.
			if(isPub) {
				items.add(new PathMenuBean(R.drawable.ic_menu_eassy,
						R.string.essay_count_pref, MenuAction.EASSY));
				items.add(new PathMenuBean(R.drawable.ic_menu_emotion,
						R.string.from_emotion, MenuAction.EMOTION));
				
			} 

		}
		//家长不能添加好友
		if(!host.isParent()) {
			items.add(new PathMenuBean(R.drawable.ic_menu_add_friend, R.string.pop_add_friend, MenuAction.ADD));
		}
	}

	public enum MenuAction {
		// 动态、表情、班级通知、学校通知、作业、微课、拨打、添加、花名册、成绩管理、扫描、全部通知
		EASSY, EMOTION, CLASS_NOTICE, SCHOOL_NOTICE, HOMEWORK, WEIKE, CALL, ADD, ROSTER, SCOREMANAGER, SCAN, NOTICE_ALL
	}

	/**
	 * 菜单适配器
	 */
	private class PathMenuAdapter extends ArrayListAdapter<PathMenuBean> {

		public PathMenuAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_path_menu, null);
			RotateImageView menuIcon = (RotateImageView) view
					.findViewById(R.id.item_path_menu_icon);
			TextView menuText = (TextView) view
					.findViewById(R.id.item_path_menu_text);

			final PathMenuBean menu = mList.get(position);
			menuIcon.setImageResource(menu.getResImageId());
			menuText.setText(menu.getResTextId());

			// Only the icon reacts to taps. The popup dismisses only when a menu listener is set,
			// and only after the listener has been called.
			menuIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenuListener != null) {
						mMenuListener.onMenuClick(menu);
						PathMenuWindow.this.dismiss();
					}
				}
			});

			return view;
		}
	}

}
