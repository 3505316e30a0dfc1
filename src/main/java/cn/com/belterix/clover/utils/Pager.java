package cn.com.belterix.clover.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的一页：页号（从1开始）、每页条数，以及加载后填入的内容。<br>
 * The screen makes a Pager for the page it wants, the api class fills it with setContent.
 */
public class Pager<T> {

	/** 每页条数 */
	private int recordsNumber;
	/** 当前页，从1开始 */
	private int currentPage;
	private List<T> content = new ArrayList<T>();

	public Pager(int recordsNumber, int currentPage) {
		this.recordsNumber = recordsNumber;
		this.currentPage = currentPage < 1 ? 1 : currentPage;
	}

	public int getRecordsNumber() {
		return recordsNumber;
	}

	public void setRecordsNumber(int recordsNumber) {
		this.recordsNumber = recordsNumber;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/** The items loaded for this page (empty, never null, before loading). */
	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content == null ? new ArrayList<T>() : content;
	}
}
