/*
 * Holds configuration flags and settings as plain properties with getters and setters and no logic
 * of their own, and is carried inside JoinSchoolResult. Until a setter runs, newStructCourse and
 * openReg are true, the other booleans are false, the ints are 0 and the strings are null. Several
 * yes/no settings are typed as int or String rather than boolean, so callers compare values
 * instead of testing a flag.
 */
package cn.com.belterix.clover.entity;

public class Configs {
    /**
     * Starts as true, so isNewStructCourse reports true until a setter changes it.
     */
    private boolean newStructCourse = true;
    /**
     * Also starts as true, unlike the other boolean fields.
     */
    private boolean openReg = true;
    /**
     * An int rather than a boolean, so it reads as 0 until set and callers must compare against a
     * number.
     */
    private int canJoinClass;
    /**
     * Kept as text; it is null until set, so callers must check for null before comparing.
     */
    private String canBindAccount;
    private String isParentViewParent;
    private String noticeSmsUser;
    private String inviteCode;
    private String fleafVersion;
    private String charge;
    private String courseAmount;
    /**
     * The accessors keep the underscore, as getPlatform_token and setPlatform_token, rather than
     * following camel case.
     */
    private String platform_token;
    private String vsfurl;
    private int canModifyPwd;
    /**
     * Stored as a plain int, with no limit checked here.
     */
    private int noticeTitleCounter;
    private int noticeContentCounter;
    private String port;
    private String campusNotice;
    private int essayDefaultPerm;
    private int authStatus;
    private boolean personReply;
    private boolean groupReply;
    private boolean schoolNotice;
    private boolean createForum;
    private boolean publishEssay;
    private boolean createClass;
    /**
     * The field keeps its is prefix while its accessors are isCloudSchool and setCloudSchool, so
     * the field name and the bean property name differ.
     */
    private boolean isCloudSchool;


    public String getCampusNotice() {
        return campusNotice;
    }

    public void setCampusNotice(String campusNotice) {
        this.campusNotice = campusNotice;
    }

    public int getCanModifyPwd() {
        return canModifyPwd;
    }

    public void setCanModifyPwd(int canModifyPwd) {
        this.canModifyPwd = canModifyPwd;
    }

    public int getNoticeContentCounter() {
        return noticeContentCounter;
    }

    public void setNoticeContentCounter(int noticeContentCounter) {
        this.noticeContentCounter = noticeContentCounter;
    }

    public int getNoticeTitleCounter() {
        return noticeTitleCounter;
    }

    public void setNoticeTitleCounter(int noticeTitleCounter) {
        this.noticeTitleCounter = noticeTitleCounter;
    }

    public int getCanJoinClass() {
        return canJoinClass;
    }

    public void setCanJoinClass(int canJoinClass) {
        this.canJoinClass = canJoinClass;
    }

    public String getCanBindAccount() {
        return canBindAccount;
    }

    public void setCanBindAccount(String canBindAccount) {
        this.canBindAccount = canBindAccount;
    }

    /**
     * Despite the is prefix this is a String getter, not a boolean test, and it returns null until
     * set.
     */
    public String getIsParentViewParent() {
        return isParentViewParent;
    }

    public void setIsParentViewParent(String isParentViewParent) {
        this.isParentViewParent = isParentViewParent;
    }

    public boolean isOpenReg() {
        return openReg;
    }

    public void setOpenReg(boolean openReg) {
        this.openReg = openReg;
    }

    public String getNoticeSmsUser() {
        return noticeSmsUser;
    }

    public void setNoticeSmsUser(String noticeSmsUser) {
        this.noticeSmsUser = noticeSmsUser;
    }

    /**
     * 获取审核状态
     */
    public int getAuthStatus() {
        // Returns the number exactly as stored; no range or status values are checked here.
        return authStatus;
    }

    /**
     * 设置审核状态
     */
    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    /**
     * 功能名称：获取发表论文的默认权限
     * 功能详细描述：发表论文的默认权限
     *
     * @return int
     */
    public int getEssayDefaultPerm() {
        return essayDefaultPerm;
    }

    /**
     * 功能名称：设置发表论文的默认权限
     */
    public void setEssayDefaultPerm(int essayDefaultPerm) {
        this.essayDefaultPerm = essayDefaultPerm;
    }

    /**
     * 获取学校邀请码
     */
    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getFleafVersion() {
        return fleafVersion;
    }

    public void setFleafVersion(String fleafVersion) {
        this.fleafVersion = fleafVersion;
    }

    /**
     * 私人消息是否可以回复
     */
    public boolean isPersonReply() {
        return personReply;
    }

    /**
     * 私人消息是否可以回复
     */
    public void setPersonReply(boolean reply) {
        this.personReply = reply;
    }

    /**
     * 自建群组消息是否可以回复
     */
    public boolean isGroupReply() {
        return groupReply;
    }

    /**
     * 自建群组消息是否可以回复
     */
    public void setGroupReply(boolean reply) {
        this.groupReply = reply;
    }

    /**
     * 校内通知是否可以回复
     */
    public boolean isSchoolNotice() {
        return schoolNotice;
    }

    /**
     * 校内通知是否可以回复
     */
    public void setSchoolNotice(boolean schoolNotice) {
        this.schoolNotice = schoolNotice;
    }

    /**
     * 是否使用新的课程结构
     */
    public boolean isNewStructCourse() {
        return newStructCourse;
    }

    /**
     * 是否使用新的课程结构
     */
    public void setNewStructCourse(boolean newStructCourse) {
        this.newStructCourse = newStructCourse;
    }

    /**
     * 是否收费
     */
    public String getCharge() {
        // The charge setting is held as text, so callers compare its string form rather than test
        // a boolean.
        return charge;
    }

    /**
     * 是否收费
     */
    public void setCharge(String charge) {
        this.charge = charge;
    }

    /**
     * 获取金额
     */
    public String getCourseAmount() {
        // The amount stays a String here; no number parsing or formatting is done in this class.
        return courseAmount;
    }

    /**
     * 设置金额
     */
    public void setCourseAmount(String courseAmount) {
        this.courseAmount = courseAmount;
    }

    public boolean isCreateForum() {
        return createForum;
    }

    public void setCreateForum(boolean createForum) {
        this.createForum = createForum;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isPublishEssay() {
        return publishEssay;
    }

    public void setPublishEssay(boolean publishEssay) {
        this.publishEssay = publishEssay;
    }

    public String getVsfurl() {
        return vsfurl;
    }

    public void setVsfurl(String vsfurl) {
        this.vsfurl = vsfurl;
    }

    public boolean isCreateClass() {
        return createClass;
    }

    public void setCreateClass(boolean createClass) {
        this.createClass = createClass;
    }
    public boolean isCloudSchool() {
        // Returns false until setCloudSchool is called.
        return isCloudSchool;
    }

    public void setCloudSchool(boolean cloudSchool) {
        isCloudSchool = cloudSchool;
    }

    public String getPlatform_token() {
        return platform_token;
    }

    public void setPlatform_token(String platform_token) {
        this.platform_token = platform_token;
    }
}
