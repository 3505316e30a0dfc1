package cn.com.belterix.weike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * View pager adapter over a fixed list of fragments, one page each, in list order.
 */
public class VpagerFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public VpagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
