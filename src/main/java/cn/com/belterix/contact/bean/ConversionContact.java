package cn.com.belterix.contact.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The address book as the contacts request returns it. Its shape depends on the role of the
 * user, so the reply is read into the class of that role, and getExGroups() turns it into the
 * top groups of the contact tree, in the order the contact screens show them, with every child
 * group linked to its parent. Each group comes as a ContactGroup (name, id, the people of the
 * group in "list", sub groups in "childs"); a group the reply leaves out is skipped, save
 * where the role's class says it stands empty.
 */
public class ConversionContact {

    private ConversionContact() {
    }

    /**
     * Contacts of a teacher: the classes taught (a group whose children are the classes, empty
     * when the reply has none, so that the colleagues keep their place), the
     * colleagues (the school; the organization request later fills it, so it always stands
     * second, empty when the reply has none) and the friends.
     */
    public static class TeacherContact {
        private ContactGroup classes;
        private ContactGroup colleague;
        private ContactGroup friends;

        public List<ContactGroup> getExGroups() {
            List<ContactGroup> groups = new ArrayList<ContactGroup>();
            groups.add(link(classes != null ? classes : new ContactGroup("")));
            groups.add(link(colleague != null ? colleague : new ContactGroup("")));
            add(groups, friends);
            return groups;
        }
    }

    /**
     * Contacts of a parent: the teachers of the children's classes, the other parents of those
     * classes and the friends.
     */
    public static class ParentContact {
        private ContactGroup teachers;
        private ContactGroup parents;
        private ContactGroup friends;

        public List<ContactGroup> getExGroups() {
            List<ContactGroup> groups = new ArrayList<ContactGroup>();
            add(groups, teachers);
            add(groups, parents);
            add(groups, friends);
            return groups;
        }
    }

    /**
     * Contacts of a student: the teachers of the student's classes, the classmates and the
     * friends.
     */
    public static class StudentContact {
        private ContactGroup teachers;
        private ContactGroup classmates;
        private ContactGroup friends;

        public List<ContactGroup> getExGroups() {
            List<ContactGroup> groups = new ArrayList<ContactGroup>();
            add(groups, teachers);
            add(groups, classmates);
            add(groups, friends);
            return groups;
        }
    }

    private static void add(List<ContactGroup> groups, ContactGroup group) {
        if (group != null) {
            groups.add(link(group));
        }
    }

    /**
     * Points every sub group, all the way down, at the group it sits in.
     */
    private static ContactGroup link(ContactGroup group) {
        List<ContactGroup> childs = group.getChilds();
        if (childs != null) {
            for (ContactGroup child : childs) {
                child.setParent(group);
                child.setParentId(group.getId());
                link(child);
            }
        }
        return group;
    }
}
