/*
 * Callback contract whose single method takes one untyped argument.
 */
package cn.com.belterix.clover.common.action;

public interface Action {
	public void execute(Object data);

}
