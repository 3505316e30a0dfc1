package cn.com.belterix.clover.manager.app;

/**
 * 关于微应用所使用的字符常量，比如应用的名字
 * 
 */
public class AppNameString {
    /**
     * 活动应用名字
     */
    public static final String ACTION ="huodong";
    
    /**
     * 测验应用名字
     */
    public static final String CEYAN ="ceyan";
    
    /**
     * 班级通知
     */
    public static final String CLASS_NOTIC="banjitongzhi";
    
    /**
     * 成绩单应用名字
     */
    public static final String CHENGJIDAN ="chengjidan";
    
    /**
     * 课表应用名字
     */
    public static final String KEBIAO = "kebiao";
    
    /**
     * 微课
     */
    public static final String WEIKE="weike";
    
    /**
     * 教师频道
     */
    public static final String CHANEL_TA="jiaoshipindao";
    
    /**
     * 家长频道
     */
    public static final String CHANEL_PA="jiazhangpindao";
    
    /**
     * 人回复了你的评论 来自消息界面
     */
    public static final String PERSON_REPLAY ="personReply";
    
    /**
     * 组回复了你的评论 来自消息界面
     */
    public static final String GROUP_REPLAY ="groupReply";
    
    /**
     * 作业应用名字
     */
    public static final String ZUOYE ="zuoye";
    
    /**
     * 新闻资讯微应用名字
     */
    public static final String RSS ="xiaoyuanzixun";
    
    /**
     * 班级相册微应用名字
     */
    public static final String CLASS_PIC="banjixiangce";
    
    /**
     * 首页圈名
     */
    public static final String HOMETWEET="classSquare";
    /**
     * 班级文件
     */
    public static final String CLASS_FILE="banjiwenjian";
}
