package com.utils;

import android.view.View;

/**
 * 用来获取/复用View的adapter接口
 */
public interface GalleryAdapter<T> {

	/**
	 * 返回需要显示内容的总数
	 */
	int getCount();

	/**
	 * 根据所在位置获取要显示的view
	 */
	View getView(int position);

	/**
	 * 回收复用view
	 */
	public void recycle(View recycleView);

	/**
	 * 设置attach view的 data
	 */
	public void setData(T data);

	/**
	 * 获取attach view的 data
	 */
	public T getData();

}
