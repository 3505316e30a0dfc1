package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.torrevio.view.BaseFragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A tab page of Main that lists entries to the screens of one area, each with the count of its
 * unread news (one of the XmppMsgController counters), refreshed whenever the page shows.
 */
public abstract class TabEntriesFragment extends BaseFragment {

    /**
     * One row: its title, the counter of its unread news (null for none) and what opening it does.
     */
    protected static class Entry {
        final int id;
        final int title;
        final AtomicInteger counter;

        public Entry(int id, int title, AtomicInteger counter) {
            this.id = id;
            this.title = title;
            this.counter = counter;
        }
    }

    protected AppContext appContext;
    private final List<Entry> entries = new ArrayList<Entry>();
    private EntryAdapter adapter;

    /** The page title. */
    protected abstract int getTitle();

    /** Adds the rows (addEntry) in the order they are listed. */
    protected abstract void initEntries();

    /** Opens the screen of the row with this id. */
    protected abstract void onEntryClick(int id);

    protected void addEntry(int id, int title, AtomicInteger counter) {
        entries.add(new Entry(id, title, counter));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        if (entries.isEmpty()) {
            initEntries();
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_entries, container);
        ((TextView) v.findViewById(R.id.tab_entries_title)).setText(getTitle());
        ListView list = (ListView) v.findViewById(R.id.tab_entries_list);
        adapter = new EntryAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position).id);
                refreshCounts();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCounts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshCounts();
        }
    }

    /** Shows the counters as they are now, and updates the footer badges with them. */
    public void refreshCounts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        XmppMsgController.Factory.create(0).refresh();
    }

    /** Opens a page over Main's tabs (its back key comes back here). */
    protected void openPage(Fragment f) {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).addFragmentToStack(f);
        }
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Entry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return entries.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tab_entry, parent, false);
            }
            Entry entry = entries.get(position);
            ((TextView) convertView.findViewById(R.id.tab_entry_title)).setText(entry.title);
            TextView count = (TextView) convertView.findViewById(R.id.tab_entry_count);
            int n = entry.counter == null ? 0 : entry.counter.get();
            if (n > 0) {
                count.setText(n > 99 ? getString(R.string.more_msg) : String.valueOf(n));
                count.setVisibility(View.VISIBLE);
            } else {
                count.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
