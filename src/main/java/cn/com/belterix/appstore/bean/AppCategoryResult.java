package cn.com.belterix.appstore.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * Reply of the app category list: the kinds of apps (their type code and name) the store lists
 * for the scope asked.
 */
public class AppCategoryResult extends MsgResult {

    private List<Category> list;

    public List<Category> getList() {
        return list;
    }

    /** A kind of app: appType is what the app list filters by. */
    public static class Category {
        private String appType;
        private String name;

        public String getAppType() {
            return appType;
        }

        public String getName() {
            return name;
        }
    }
}
