/*
 * Message result that also carries a school host, a district host, a token and a list of
 * AppAuthBean entries, all exposed through plain getters and setters.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class AppBean extends MsgResult {

    private String schoolhost;
    private String districthost;

    public String getDistricthost() {
        return districthost;
    }

    public void setDistricthost(String districthost) {
        this.districthost = districthost;
    }

    public List<AppAuthBean> getList() {
        return list;
    }

    public void setList(List<AppAuthBean> list) {
        this.list = list;
    }

    /**
     * Returned by getList exactly as stored, so it is null until set.
     */
    private List<AppAuthBean> list;

    public String getSchoolhost() {
        return schoolhost;
    }

    public void setSchoolhost(String schoolhost) {
        this.schoolhost = schoolhost;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
