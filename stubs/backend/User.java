/*
 * Backend stand-in for running and testing the app here (not the product's server): a user
 * account as the store keeps it.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * One account. A person with several roles (a teacher who is also a parent) has one account per
 * role, sharing linkId and password; the app lists them as bound roles and switches between
 * them. Fields are public for tests; handlers change them while holding the store's lock.
 */
public class User {

    public String id;
    /** Login name; a user signs in with it, with the mobile or with the (confirmed) email. */
    public String username;
    public String mobile;
    public String email;
    /** An email set by the user and waiting for its confirmation link. */
    public String pendingEmail;
    public String password;
    public String name;
    /** "teacher", "student", "parent" (or "admin"). */
    public String role;
    /** The school the user is in, or null. */
    public String schoolId;
    /** A school asked to join that still has to approve the user, or null. */
    public String pendingSchoolId;
    public List<String> classIds = new ArrayList<String>();
    /** Head teacher of a class. */
    public boolean director;
    /** The app codes the user has, comma separated (the app tests apps.contains("zuoye")...). */
    public String apps = Store.DEFAULT_APPS;
    /** "1" active. */
    public String status = "1";
    /** Teacher: 1 certified (the default), 0 not yet (Configs.authStatus). */
    public int authStatus = 1;
    /** Accounts with the same linkId are the roles of one person (defaults to the id). */
    public String linkId;
    /** Parent: the child's user id and the relation to it (1 father, 2 mother, 0 unknown). */
    public String childId;
    public int relation;
    /** Student: the code a parent enters to bind this child. */
    public String bindCode;
    /** Push token the app sent with its last sign-in, cleared by logout. */
    public String deviceToken;
    public long created = System.currentTimeMillis();

    public boolean isTeacher() {
        return "teacher".equals(role);
    }

    public boolean isStudent() {
        return "student".equals(role);
    }

    public boolean isParent() {
        return "parent".equals(role);
    }

    /** The relation as the app shows and stores it: 爸爸, 妈妈 or 家长. */
    public String relationLabel() {
        return relation == 1 ? "爸爸" : relation == 2 ? "妈妈" : "家长";
    }

    /** The classIds comma separated (ContactDTO.classIds). */
    public String classIdsString() {
        StringBuilder sb = new StringBuilder();
        for (String id : classIds) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "User{" + id + " " + username + " " + role + " " + name + "}";
    }
}
