package cn.com.belterix.lechat.core.model;

import cn.com.belterix.clover.model.ContactItem;

import java.io.Serializable;
import java.util.List;

/**
 * A list of contacts as it is kept in the contact cache.
 */
public class ContactListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ContactItem> contacts;

    public ContactListModel(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }
}
