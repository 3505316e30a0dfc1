/*
 * Serializable holder for a status string, a count and a total count.
 */
package cn.com.belterix.onlinedisk.bean;

import java.io.Serializable;

public class ChooseBean implements Serializable{

	public String status;
	public int count;
	public int totalCount;
}
