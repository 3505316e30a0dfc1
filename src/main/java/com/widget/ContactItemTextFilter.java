/*
 * Filters a contact list by a search string. An item matches when its name or any of its three
 * pinyin forms contains the text, ignoring case. Results keep source order, and a later item whose
 * name has already appeared is dropped.
 */
package com.widget;

import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactItemTextFilter implements SelectorSearchView.TextFilter<ContactItem> {
    
    /**
     * The constructor replaces a null list with an empty one, but setSource stores its argument as
     * given.
     */
    List<ContactItem> source;
    
    public ContactItemTextFilter(List<ContactItem> data) {
        if(data != null) {
            source = data;
        } else {
            source = new ArrayList<ContactItem>(0);
        }
    }
    
    public void setSource(List<ContactItem> source) {
        this.source = source;
    }
    
    @Override
    public List<ContactItem> filter(String text) {
        List<ContactItem> tmp = new ArrayList<ContactItem>();
        // An empty text is contained in every string, so it matches every item that has all four
        // fields set.
        for(ContactItem item : source) {
            if(filter(item, text)){
                if(!contains(tmp, item))
                    tmp.add(item);
            }
        }
        return tmp;
    }
    
    /**
     * Compares by name only, so contacts with the same name collapse into the first one found.
     */
    private boolean contains(List<ContactItem> source, ContactItem newItem) {
        for(ContactItem item : source) {
            if(item.getName().equals(newItem.getName())) {
                return true;
            }
        }
        return false;
    }
    
    private boolean filter(ContactItem item, String text) {
        boolean flag = false;
        // An item missing any of the four fields is excluded before any matching is done.
        if(item.getNameFirstPinYin()==null || item.getName()==null || 
                item.getNameQuanPin()==null || item.getNamePinyin()==null) {
            return false;
        }
        if(!StringUtils.isEmpty(text)) {
            // The English locale keeps lower-casing independent of the device language.
            text = text.toLowerCase(Locale.ENGLISH);
        }
        if(item.getNameFirstPinYin().toLowerCase(Locale.ENGLISH).contains(text) 
                || item.getName().toLowerCase(Locale.ENGLISH).contains(text) 
                || item.getNameQuanPin().toLowerCase(Locale.ENGLISH).contains(text) 
                || item.getNamePinyin().toLowerCase(Locale.ENGLISH).contains(text)) {
            flag = true;
        } 
        return flag;
    }

}
