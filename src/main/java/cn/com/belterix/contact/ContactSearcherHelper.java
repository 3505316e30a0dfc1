/*
 * Connects a SelectorSearchView to cached contacts. Filtered results appear in a list adapter, and
 * selected contacts appear in a gallery adapter. The constructor runs init, which picks the source
 * list, installs a text filter over it and sets a click handler. That handler asks the listener
 * first, then syncs selection and galleryList with the user's checked state. refresh rebuilds the
 * gallery from the checked users in the list.
 */
package cn.com.belterix.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.contact.adapter.ContactGalleryAdapter;
import cn.com.belterix.contact.adapter.ContactItemListAdapter;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.User;

import com.widget.ContactItemTextFilter;
import com.widget.SelectorSearchView;

import java.util.ArrayList;
import java.util.List;

public class ContactSearcherHelper {

    public interface OnItemClickListener {
        boolean onItemClick(User item);
    }

    /**
     * Limits the gallery only inside refresh; clicks can add beyond it.
     */
    private static final int MAX = 300;
    private ArrayListAdapter<ContactItem> listAdapter;
    private ContactGalleryAdapter galleryAdapter;
    private ContactItemTextFilter filter;
    private SelectorSearchView searchView;
    private OnItemClickListener listener;
    private List<ContactItem> galleryList;
    private List<ContactItem> list;
    private Activity context;
    private long groupId;

    public ContactSearcherHelper(Activity context, SelectorSearchView searchView, long groupId, OnItemClickListener listener) {
        galleryList = new ArrayList<>();
        this.searchView = searchView;
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
        init();
    }

    private void init() {
        searchView.setVisibility(View.VISIBLE);

        listAdapter = new ContactItemListAdapter(context, true);
        searchView.setListAdapter(listAdapter);

        galleryAdapter = new ContactGalleryAdapter(context);
        searchView.setGalleryAdapter(galleryAdapter);

        // A groupId of 0 uses every cached user; any other value uses that group's cached list,
        // which is null for an unknown group.
        if (groupId == 0) {
            list = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
        } else {
            list = ContactCacheManager.INSTANCE.get().getCache(groupId);
            // Only in group mode is the gallery pre-filled from checked users at construction.
            refresh();
        }

        // The filter searches the list reference taken just above.
        filter = new ContactItemTextFilter(list);

        searchView.setTextFilter(filter);

        searchView.setOnItemClickListener(new SelectorSearchView.OnItemClickListener() {
            @Override
            public void onListItemClick(ViewGroup parent, View view, int position) {
                // The gallery is a RecyclerView, so its positions index galleryList, while other
                // parents index the list adapter's filtered items.
                ContactItem item = (parent instanceof RecyclerView) ? galleryList.get(position) : listAdapter.getItem(position);
                User user = item.getUser();
                // A false return means the listener refused the click; only the query and keyboard
                // are reset, and the selection is untouched.
                if (!listener.onItemClick(user)) {
                    searchView.setText("");
                    searchView.setImeVisibility(false);
                } else {
                    // The listener is expected to have set user.isChecked(); the item's selection
                    // is copied from it.
                    item.setSelected(user.isChecked());
                    listAdapter.notifyDataSetChanged();

                    if (item.getSelected()) {
                        // The contains check keeps an item from appearing twice when it is
                        // selected again.
                        if (!galleryList.contains(item)) {
                            galleryList.add(item);
                        }
                    } else {
                        galleryList.remove(item);
                    }
                    galleryAdapter.setList(galleryList);
                    searchView.setText("");
                    searchView.setImeVisibility(false);
                    searchView.updateSearchIcon();
                    if (galleryList.size() > 0) {
                        // Scrolls to the last entry so the newest selection is visible.
                        int selectedPos = galleryList.size() - 1;
                        searchView.getGalleryView().scrollToPosition(selectedPos);
                    }
                }
            }
        });
    }

    public void refresh() {
        galleryList.clear();
        // With a null list the gallery stays empty and the adapter is not updated.
        if (list != null) {
            for (ContactItem item : list) {
                User user = item.getUser();
                // Only checked users whose isHas() is false are selected. Past MAX, such items are
                // still marked selected but not added: the 301st stays out of the gallery.
                if (user.isChecked() && !user.isHas()) {
                    item.setSelected(true);
                    if (galleryList.size() < MAX) {
                        if (!galleryList.contains(item))
                            galleryList.add(item);
                    }
                }
            }
            galleryAdapter.setList(galleryList);
            if (galleryList.size() > 0) {
                int selectedPos = galleryList.size() - 1;
                searchView.getGalleryView().scrollToPosition(selectedPos);
            }
        }
    }
}
