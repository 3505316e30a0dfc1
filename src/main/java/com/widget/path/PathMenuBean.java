/*
 * Holds one popup menu entry, made of an icon drawable id, a text string id and the MenuAction
 * handed to the menu click listener.
 */
package com.widget.path;

public class PathMenuBean {

	private int resImageId;
	private int resTextId;
	private PathMenuWindow.MenuAction action;

	public PathMenuWindow.MenuAction getAction() {
		return action;
	}

	public void setAction(PathMenuWindow.MenuAction action) {
		this.action = action;
	}

	public int getResImageId() {
		return resImageId;
	}

	public void setResImageId(int resImageId) {
		this.resImageId = resImageId;
	}

	public int getResTextId() {
		return resTextId;
	}

	public void setResTextId(int resTextId) {
		this.resTextId = resTextId;
	}

	/**
	 * All three values are set here; the setters can replace them later.
	 */
	public PathMenuBean(int resImageId, int resTextId, PathMenuWindow.MenuAction action) {
		this.resImageId = resImageId;
		this.resTextId = resTextId;
		this.action = action;
	}
	
}
