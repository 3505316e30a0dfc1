/*
 * Pairs a GridView with an EmotionPagerAdapter. The page count and column count are read from the
 * adapter once, in the constructor.
 */
package cn.com.belterix.clover.widget;

import android.widget.GridView;

import cn.com.belterix.clover.adapter.EmotionPagerAdapter;

public class EmotionPager {

    private GridView gridView;
    private EmotionPagerAdapter adapter;
    private int totalPage;

    public EmotionPager(GridView gridView, EmotionPagerAdapter adapter) {
        this.gridView = gridView;
        this.adapter = adapter;
        totalPage = adapter.getTotalPage();
        this.gridView.setNumColumns(adapter.getColumnNumbers());
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public EmotionPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replacing the adapter changes neither totalPage nor the grid's column count. Those remain as
     * the constructor set them.
     */
    public void setAdapter(EmotionPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
