/*
 * Declares one method through which a tree item reports an int layout id.
 */
package cn.com.belterix.commonlibrary.treeview;

public interface LayoutItemType {
    
    public int getLayoutId();
}
