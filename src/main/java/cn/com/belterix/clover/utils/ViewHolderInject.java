/*
 * Abstract base whose subclasses bind one item of type T at a list position.
 */
package cn.com.belterix.clover.utils;

public abstract class ViewHolderInject<T> {

	public abstract void loadData(T data,int position);
}
