/*
 * Lists the kinds of search result, each with a display name; the NOTICE name is read from app
 * resources when the enum class is first loaded.
 */
package cn.com.belterix.search.bean;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

public enum ResultType {
    CONTACT("联系人"),
    CHAT("聊天记录"),
    GROUP_CHAT("群聊"),
    APP("应用"),
    NOTICE(AppContext.getInstance().getString(R.string.from_notification)),
    APP_MSG("应用消息"),
    ALL("");

    private String name;

    public String getName() {
        return name;
    }

    ResultType(String name) {
        this.name = name;
    }

    /**
     * Looks a type up by its display name, not by its constant name; an unknown or null input
     * returns null.
     */
    public static ResultType fromRaw(String type) {
        for (ResultType t : ResultType.values()) {
            if (t.getName().equals(type)) return t;
        }
        return null;
    }
}
