/*
 * Loads the contact group tree in the background, from the network or from the local database. A
 * true first parameter asks for a network refresh. With loadAllContact set, the result is also
 * stored in AppContext, published with "-1" and used to rebuild ContactCacheManager. For teachers,
 * organization data is then merged into the second top-level group. Failures are reported through
 * publishProgress with an HttpConnectException instead of being thrown.
 */
package cn.com.belterix.contact;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ConversionContact;
import cn.com.belterix.contact.bean.Organization;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LoadContactsTask extends BaseTask<Boolean, List<ContactGroup>> {

	private AppContext appContext = AppContext.getInstance();
	/**
	 * When true, doInBackground takes the fuller path that also installs the list in AppContext
	 * and rebuilds the cache.
	 */
	private boolean loadAllContact = false;
	
	public void setLoadAllContact(boolean loadAllContact) {
        this.loadAllContact = loadAllContact;
    }

    private List<ContactGroup> loadContactsFromNet() throws HttpException {
		ContactApi contactApi = new ContactApiImpl();
		String resp = contactApi.loadContacts();
		List<ContactGroup> data = null;
		Gson gson = new Gson();
		// The response is parsed according to the host's role; a host that is none of the three
		// roles leaves data null.
		if (appContext.getHost().isTeacher()) {
			ConversionContact.TeacherContact exGroups = gson.fromJson(resp, ConversionContact.TeacherContact.class);
			data = exGroups.getExGroups();
		} else if (appContext.getHost().isParent()) {
			ConversionContact.ParentContact exGroups = gson.fromJson(resp, ConversionContact.ParentContact.class);
			data = exGroups.getExGroups();
		} else if (appContext.getHost().isStudent()) {
            ConversionContact.StudentContact exGroups = gson.fromJson(resp, ConversionContact.StudentContact.class);
            data = exGroups.getExGroups();
        }
		// Only non-teacher results are saved here; teacher data is saved by loadOrgList after the
		// organization merge.
		if (null != data && !appContext.getHost().isTeacher()) {
		    DBContactsHelper.getInstance().deleteAll();
		    DBContactsHelper.getInstance().saveAll(data);
        }
		return data;
	}

	@Override
	protected List<ContactGroup> doInBackground(Boolean... params) {
	    List<ContactGroup> data = null;
	    boolean isRefresh = false;
	    if(loadAllContact) {
            try {
                // true means fetch from the network; null params or false read the database first.
                isRefresh = params != null && params[0]? true : false;
                data = loadAllContacts(isRefresh);
                return data;
            } catch (Exception e) {
                // If an exception escapes, control falls into the plain path below with the same
                // params.
                publishProgress(new HttpConnectException(e.getMessage()));
            }
        }
		if (params != null && params[0]) {
			try {
				data = loadContactsFromNet();
			} catch (Exception e) {
			    // On network failure, a group list already holding more than one group is kept and
			    // only the error is reported, so null is returned. Otherwise the stored database
			    // copy is used.
			    if(appContext.getGroupList().size() > 1) {
			        publishProgress(new HttpConnectException(e.getMessage()));
                } else {
                    try {
                        data = DBContactsHelper.getInstance().findAll();
                        if(!CollectionUtils.isEmpty(data) && appContext.getHost().isTeacher()) {
                            // Index 1 is the group loadOrgList fills for teachers; reading it from
                            // the database marks it loaded and needs at least two groups.
                            ContactGroup group = data.get(1);
                            group.setLoaded(true);
                        }
                    } catch (Exception ex) {
                        publishProgress(new HttpConnectException(e.getMessage()));
                    }
                }
			}
		} else {
			try {
				data = DBContactsHelper.getInstance().findAll();
				// An empty database falls back to the network.
				if (CollectionUtils.isEmpty(data)) {
					data = loadContactsFromNet();
				} else if (appContext.getHost().isTeacher()) {
					ContactGroup group = data.get(1);
					group.setLoaded(true);
				}
			} catch (Exception e) {
			    publishProgress(new HttpConnectException(e.getMessage()));
			}
		}
		return data;
	}
	
	private List<ContactGroup> loadAllContacts(boolean refresh) {
        List<ContactGroup> data = null;
        // refresh=false recurses with true when the database is empty; the refresh branch never
        // recurses, so depth is at most one.
        if(refresh) {
            try {
                data = loadContactsFromNet();
                if(appContext.getHost().isTeacher()) {
                    // For teachers, loadOrgList sets the group list, publishes and rebuilds the
                    // cache only when the organization call succeeds.
                    loadOrgList(data, true);
                }else {
                    appContext.setGroupList(data);
                    publishProgress(data, "-1");
                    initCache();
                }
            } catch (Exception e) {
                publishProgress(new HttpConnectException(e.getMessage()));
            }
        } else {
            try {
                data = DBContactsHelper.getInstance().findAll();
                if(CollectionUtils.isEmpty(data)) {
                    data = loadAllContacts(true);
                }else {
                    appContext.setGroupList(data);
                    publishProgress(data, "-1");
                    initCache();
                }
            }catch (Exception e) {
                publishProgress(new HttpConnectException(e.getMessage()));
            }
        }
        return data;
	}

	private void loadOrgList(List<ContactGroup> data, boolean refresh) throws Exception {
		// Organization data attaches to the second top-level group, so data must hold at least two
		// groups.
		ContactGroup group = data.get(1);
		GroupApiImpl groupApi = new GroupApiImpl();
		String resp = groupApi.getOrganization();
		Gson gson = new Gson();
		Organization organization = gson.fromJson(resp, Organization.class);

		if (organization != null && organization.isSuccess()) {
			if (organization.isTree()) {
				// A tree response with a message returns early: the group is not marked loaded,
				// and nothing is published, cached or saved.
				if(organization.getMessage() != null) {
					return;
				}

				List<ContactGroup> childs = new ArrayList<>();
				List<User> users = new ArrayList<>();

                List<ContactGroup> list = organization.getList();
				for (ContactGroup child : list) {
					// Entries flagged as users become User objects in the group's own list, and
					// the rest become child groups parented to it.
					if (child.isUser()) {
						User user = new User();
						user.setName(child.getName());
						user.setUserId(child.getId());
						user.setPlatuserid(child.getPlatuserid());
						users.add(user);
					} else {
						child.setParent(group);
						child.setParentId(group.getId());
						childs.add(child);
					}
				}

				List<ContactGroup> tempContactGroupList = group.getChilds();
				if (tempContactGroupList == null) {
					tempContactGroupList = new ArrayList<>();
					group.setChilds(tempContactGroupList);
					tempContactGroupList.addAll(childs);
				} else {
					// New child groups go before existing ones, while new users are appended after
					// existing users.
					tempContactGroupList.addAll(0, childs);
				}

				List<User> tempUserList = group.getList();
				if (tempUserList == null) {
					group.setList(users);
				} else {
					tempUserList.addAll(users);
				}
			} else if (group.isLeaf()) {
				// For a non-tree response, a leaf group takes the teacher list directly; otherwise
				// a new child group named by R.string.friends_colleagoe holds it.
				group.setList(organization.getTeacher());
			} else {
				ContactGroup contactGroup = new ContactGroup(appContext.getString(R.string.friends_colleagoe));
				contactGroup.setList(organization.getTeacher());
				group.addChild(contactGroup);
			}
			group.setLoaded(true);
			publishProgress(data, "-1");
			// setGroupList must come before initCache, because the cache rebuild reads
			// AppContext's group list.
			appContext.setGroupList(data);
			initCache();
			// The database is rewritten only on refresh; the call in this class always passes
			// true.
			if(refresh) {
				DBContactsHelper.getInstance().deleteAll();
				DBContactsHelper.getInstance().saveAll(data);
			}
		}
	}
	
	private void initCache() {
	    // init returns without rebuilding if a build is already marked running or the host has no
	    // id.
	    ContactCacheManager.INSTANCE.get().init();
	}
}
