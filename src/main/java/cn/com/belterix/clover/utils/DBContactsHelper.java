/*
 * Stores the current host's contact tree as flat User rows in tb_contact_user and builds the tree
 * again from those rows. saveAll flattens each ContactGroup into title rows and member rows
 * through ContactGroupHelper.unWrap. findAll reads the rows with raw SQL, and
 * ContactGroupHelper.wrap fits them into preset groups chosen by the host's type. The other
 * methods query, insert or delete single User rows, and most of them filter on the uid column.
 * Almost every method reads the host id from AppContext, so a host must be set before they are
 * called.
 */
package cn.com.belterix.clover.utils;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.CollectionUtils;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBContactsHelper {

    private DBContactsHelper() {}

    public static DBContactsHelper getInstance() {
        return DbHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, so getInstance builds the
     * helper lazily, once, and thread-safely.
     */
    private static class DbHolder {
        private static final DBContactsHelper INSTANCE = new DBContactsHelper();
    }

    /**
     * Each group gets its own ContactGroupHelper, and the group is passed with a null parent, so
     * top-level title rows carry no parentId or pgname. Nothing stored is deleted first.
     */
    public void saveAll (List<ContactGroup> groupList) {
        AppContext appContext = AppContext.getInstance();
        DbUtils dbUtils = DbManager.getCloverDbUtils(appContext);
        String uid = appContext.getHost().getId();
        List<User> sources = new ArrayList<>();
        for(ContactGroup group : groupList) {
        	new ContactGroupHelper().unWrap(sources, uid, group, null);
        }
        
        try {
			// A DbException is caught and ignored, so the method returns normally whether or not
			// the rows were written.
			dbUtils.saveAll(sources);
		} catch (DbException e) {}
    }

    public List<ContactGroup> findAll () {
        AppContext appContext = AppContext.getInstance();
        DbUtils dbUtils = DbManager.getCloverDbUtils(appContext);
        String uid = appContext.getHost().getId();
        List<User> userList = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = dbUtils.getDatabase();
            // The column order here fixes the cursor indexes 0 to 10 read below, so adding or
            // reordering a column means shifting those indexes.
            String sql = "select id,name,userId,role,isGroupTitle,groupId,gname,parentId,pgname,sortLetters,platuserid from tb_contact_user where uid = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            // An empty result returns null at once; the finally block still closes the cursor.
            if(cursor!= null && cursor.moveToFirst()){
                userList = new ArrayList<User>();
                do{
                	User user = new User();
                	long id = cursor.getLong(0);
                	String name = cursor.getString(1);
                	long userId = cursor.getLong(2);
                	String role = cursor.getString(3);
                	int isGroupTitle = cursor.getInt(4);
                	long groupId = cursor.getLong(5);
                	String gname = cursor.getString(6);
                	long parentId = cursor.getLong(7);
                	String pgname = cursor.getString(8);
                	String sortLetters = cursor.getString(9);
                	String platuserid = cursor.getString(10);
                	
                	user.setId(id);
                	user.setName(name);
                	user.setUserId(userId);
                	user.setRole(role);
                	// The flag is stored as an integer, and only the value 1 reads back as a title
                	// row.
                	user.setGroupTitle(isGroupTitle == 1 ? true : false);
                	user.setGroupId(groupId);
                	user.setGname(gname);
                	user.setParentId(parentId);
                	user.setPgname(pgname);
                	user.setSortLetters(sortLetters);
                	user.setPlatuserid(platuserid);
                	
                	userList.add(user);
                }while (cursor.moveToNext());
            }else{
                return null;
            }
        }catch (Exception e){
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        
        // A null or empty list yields null. Otherwise a fresh helper wraps the rows, with presets
        // that depend on the host type at the time of this call.
        if(!CollectionUtils.isEmpty(userList)) {
        	ContactGroupHelper helper = new ContactGroupHelper();
        	return helper.wrap(userList);
        }
        
        return null;
    }

    /**
     * The user is inserted only when no row with the same userId exists under any uid, because
     * this count has no uid filter.
     */
    public void save(DbUtils dbUtils, User user) {
		try {
			long r = dbUtils.count(User.class, WhereBuilder.b("userId", "=",user.getUserId()));
			
			if (r == 0)//查询数据用户不存在时
				dbUtils.save(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }

    /**
     * Matches on userId and the current host id. It also returns true when the query throws, so a
     * failed lookup reads as existing.
     */
    public boolean isExist(String uid) {
    	try {
			AppContext context = AppContext.getInstance();
			String currentUid = context.getHost().getId();
			WhereBuilder builder = WhereBuilder.b("userId", "=", uid);
			builder.and("uid", "=", currentUid);
			
			User first = DbManager.getCloverDbUtils(null).findFirst(User.class, builder);
			return first != null;
		} catch (DbException e) {
			e.printStackTrace();
			return true;
		}
    }

    /**
     * Returns the first row for this userId under the current host, or null when the query throws.
     */
    public User findUserById(String uid) {
    	try {
			AppContext context = AppContext.getInstance();
			String currentUid = context.getHost().getId();
			WhereBuilder builder = WhereBuilder.b("userId", "=", uid);
			builder.and("uid", "=", currentUid);
			
	    	DbUtils dbUtils =DbManager.getCloverDbUtils(null);
			return dbUtils.findFirst(User.class, builder);
		} catch (DbException e) {
			return null;
		}
    }
    
    
    /**
     * isEnglish selects the sortLetters column, otherwise name. The query is wrapped for a
     * substring match, so "li" becomes "%li%", and any % or _ inside the query also act as LIKE
     * wildcards.
     */
    public List<User> findUserByName(String query, boolean isEnglish) {
    	try {
			AppContext context = AppContext.getInstance();
			String currentUid = context.getHost().getId();
			WhereBuilder builder = null;
			
			if(isEnglish) {
				builder = WhereBuilder.b("sortLetters", "like", "%" + query + "%");
			}else{
				builder = WhereBuilder.b("name", "like", "%" + query + "%");
			}
			
			builder.and("uid", "=", currentUid);
	    	DbUtils dbUtils =DbManager.getCloverDbUtils(null);
			return dbUtils.findAll(User.class, builder);
		} catch (DbException e) {
			return null;
		}
    }
      
    public void delete(String userId) {
    	try {
			String uid = AppContext.getInstance().getHost().getId();
			
			WhereBuilder where = WhereBuilder.b("userId", "=", userId).and("uid", "=", uid);
			
			DbUtils dbUtils = DbManager.getCloverDbUtils(AppContext.getInstance());
			dbUtils.delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}   	
    }
    
    /**
     * Deletes rows for this userId whose gname equals the current localized friends_friends
     * string, across all uids. It matches only rows whose stored gname is that same text.
     */
    public void delete(DbUtils dbUtils, String userId) {
    	try {
			String friends = AppContext.getInstance().getResources().getString(R.string.friends_friends);
			WhereBuilder where = WhereBuilder.b("userId", "=", userId).and("gname", "=", friends);
			
			dbUtils.delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}   	
    }
    
    /**
     * Removes every row for the current host, both title rows and member rows.
     */
    public void deleteAll() {
        AppContext appContext = AppContext.getInstance();
        DbUtils dbUtils = DbManager.getCloverDbUtils(appContext);
        String uid = appContext.getHost().getId();   	
       	try {
			dbUtils.delete(User.class, WhereBuilder.b("uid", "=", uid));
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Instances keep state in nodes (group id to group, for lookup) and list (the top-level groups
     * that wrap returns). Each run therefore needs its own instance.
     */
    private class ContactGroupHelper {
    	private SparseArray<ContactGroup> nodes = new SparseArray<ContactGroup>();
    	private List<ContactGroup> list = new ArrayList<ContactGroup>();
    	
    	public ContactGroupHelper() {
    		ContactItem host = AppContext.getInstance().getHost();
    		Resources resources = AppContext.getInstance().getResources();
    		
    		// Host types 4 and 7 get four preset groups, type 5 gets three and type 6 gets four,
    		// added to list in display order. Any other type gets none, so wrap returns an empty
    		// list.
    		switch (host.getType()) {
    		case 4:
    		case 7:
    			{
	    			ContactGroup g1 = new ContactGroup(resources.getString(R.string.friends_friends),	5);
	    			ContactGroup g2 = new ContactGroup(resources.getString(R.string.friends_colleagoe),	6);
	    			ContactGroup g3 = new ContactGroup(resources.getString(R.string.view_note_publish_teacher_visual_for_my_student),	4);
	    			ContactGroup g4 = new ContactGroup(resources.getString(R.string.friends_stuparents),	3);
	    			
	    			list.add(g1);
	    			list.add(g2);
	    			list.add(g3);
	    			list.add(g4);
	    			
	    			nodes.put(5, g1);
	    			nodes.put(6, g2);
	    			nodes.put(4, g3);
	    			nodes.put(3, g4);
    			}
    			break;
    			
    		case 5:
    			{
	    			ContactGroup g1 = new ContactGroup(resources.getString(R.string.friends_classteacher),	2);
	    			ContactGroup g2 = new ContactGroup(resources.getString(R.string.friends_mychild),		4);
	    			ContactGroup g3 = new ContactGroup(resources.getString(R.string.friends_stuparents),	3);
	    			
	    			list.add(g1);
	    			list.add(g2);
	    			list.add(g3);
	    			
	    			nodes.put(2, g1);
	    			nodes.put(4, g2);
	    			nodes.put(3, g3);
    			}
    			break;
    			
    		case 6:
    			{
	    			ContactGroup g1 = new ContactGroup(resources.getString(R.string.friends_friends),		5);
	    			ContactGroup g2 = new ContactGroup(resources.getString(R.string.friends_myteacher),		2);
	    			ContactGroup g3 = new ContactGroup(resources.getString(R.string.friends_myparent),	3);
	    			ContactGroup g4 = new ContactGroup(resources.getString(R.string.friends_mystudent),	4);
	    			
	    			list.add(g1);
	    			list.add(g2);
	    			list.add(g3);
	    			list.add(g4);
	    			
	    			nodes.put(5, g1);
	    			nodes.put(2, g2);
	    			nodes.put(3, g3);
	    			nodes.put(4, g4);
    			}
    			break;
			}
		}
    	
    	/**
    	 * Walks the tree depth-first. For each group it writes the group's title row, then its
    	 * member rows, then recurses into its children. Member User objects are changed in place.
    	 */
    	public void unWrap(List<User> sources, String uid, ContactGroup group, ContactGroup parent){
    		User user = new User();
    		user.setUid(uid);
    		user.setGname(group.getName());
    		
    		if(parent != null) {
    			user.setPgname(parent.getName());
    			user.setParentId(parent.getId());
    		}
    		
    		user.setGroupId(group.getId());
    		user.setGroupTitle(true);
    		sources.add(user);
    		    		
    		if(!CollectionUtils.isEmpty(group.getList())) {
    			for(User temp : group.getList()) {
    				temp.setUid(uid);
    				// Setting the group id on each member is what lets wrap put the member back
    				// under this group.
    				temp.setGroupId(group.getId());
    				sources.add(temp);
    			}
    		}
    		
    		if(!group.isLeaf()) {
    			for(ContactGroup item : group.getChilds()) {
    				// This group is passed as the parent, so each child's title row records
    				// parentId and pgname.
    				unWrap(sources, uid, item, group);
    			}
    		}
    	}
    	
    	/**
    	 * Group ids 1 to 6 are kept for presets. Member rows with those ids join the matching
    	 * preset, and title rows with those ids are dropped. For any other id, a title row links
    	 * its node under its parent and creates either one if missing. A member row is appended to
    	 * its node and creates it if missing. Because both paths reuse nodes, rows may arrive in
    	 * any order. Only the presets are returned, so other groups show only when linked under a
    	 * preset. Example: host type 4 and a title row with groupId 12 and parentId 5 gives node
    	 * 12 as a child of preset 5. With parentId 0, node 12 hangs under a placeholder group that
    	 * is not in list.
    	 */
    	public List<ContactGroup> wrap(List<User> dbData) {
    		for(User db : dbData) {
    			
    			if(db.getGroupId() >= 1 && db.getGroupId() <= 6) {
	    			if(!db.isGroupTitle()) {
	        			// A groupId in 1..6 that the host type did not create has no preset
	        			// group, so its member rows are skipped.
	        			ContactGroup group = nodes.get((int)db.getGroupId());
	        			if(group == null) {
	        				continue;
	        			}
	    	    		List<User> childList = group.getList();
	
	    	    		if(childList == null) {
	    	    			childList = new ArrayList<User>();
	    	    			group.setList(childList);
	    	    		}
	    	    		
	    	    		childList.add(db);
	        		}
	    			
	    			// Title rows in the preset range end here, because their preset group already
	    			// exists.
	    			continue;
	    		}
	    		
    			if(db.isGroupTitle()) {
    				ContactGroup	node	= nodes.get((int)db.getGroupId()),
    								parent	= nodes.get((int)db.getParentId());
    				
    				if(node == null) {
    					node = new ContactGroup(db.getGname(), db.getGroupId());
    					nodes.put((int)db.getGroupId(), node);
    				}
    				
    				if(parent == null) {
    					parent = new ContactGroup(db.getPgname(), db.getParentId());
    					nodes.put((int)db.getParentId(), parent);
    				}
    				
    				parent.addChild(node);
    			} else {
    	    		ContactGroup node = nodes.get((int)db.getGroupId());
    	    		if(node == null) {
    	    			node = new ContactGroup(db.getGname(), db.getGroupId());
    	    			nodes.put((int)db.getGroupId(), node);
    	    		}
    	    		
    	    		List<User> childList = node.getList();
    	    		
    	    		if(childList == null) {
    	    			childList = new ArrayList<User>();
    	    		}
    	    		
    	    		childList.add(db);
    	    		// setList is needed because childList may be a new list that is not yet
    	    		// attached to the node.
    	    		node.setList(childList);
    			}
    		}

    		return list;
    	}
    }
}
