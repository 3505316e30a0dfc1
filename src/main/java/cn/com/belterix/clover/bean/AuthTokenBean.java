/*
 * Serializable holder for token, identity, class and child data from an authorization reply. Most
 * accessors are plain, but getOpenId may replace the stored open id with the current child's, and
 * getClazzesJson serializes the class list with Gson.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.AppContext;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class AuthTokenBean implements Serializable{

    private String access_Token;
    private String rest_Token;

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    private long expires_in;
    private String openId;
    private boolean success;
    private List<ClassThirdModel> classes;
    private String appkey;
    private String schoolUserId;
    private List<ChildThirdBean> childOpenInfo;

    public String getAccess_Token() {
        return access_Token;
    }

    public void setAccess_Token(String access_Token) {
        this.access_Token = access_Token;
    }

    /**
     * When the host is a parent and a current child is selected, the child's open id overwrites
     * this field before it is returned, so a value given to setOpenId is replaced once this runs
     * in that state; otherwise the stored value comes back. AppContext must already have a host,
     * because getHost() is called first.
     */
    public String getOpenId() {
        if(AppContext.getInstance().getHost().isParent() && AppContext.getInstance()
                .getCurrentChild() != null){
            openId = AppContext.getInstance().getCurrentChild().getOpenId();
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ClassThirdModel> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassThirdModel> classes) {
        this.classes = classes;
    }

    public List<ChildThirdBean> getChildOpenInfo() {
        return childOpenInfo;
    }

    public void setChildOpenInfo(List<ChildThirdBean> childOpenInfo) {
        this.childOpenInfo = childOpenInfo;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Gives the class list as a JSON array string, null when no classes were set, and "[]" for an
     * empty list.
     */
    public String getClazzesJson(){
        return classes == null ? null : new Gson().toJson(classes) ;
    }

	public String getSchoolUserId() {
		return schoolUserId;
	}

	public void setSchoolUserId(String schoolUserId) {
		this.schoolUserId = schoolUserId;
	}

    public String getRest_Token() {
        return rest_Token;
    }

    public void setRest_Token(String rest_Token) {
        this.rest_Token = rest_Token;
    }
}
