package com.widget;

import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Matches the receivers of every group (class) whose name contains the text, ignoring case. Each
 * match is stamped with its group and child position, so a tap on it can be applied to the same
 * row of the expandable list.
 */
public class TagTextFilter implements SelectorSearchView.TextFilter<ClassNoticeReceiver> {

    private List<TagItem> groups;

    public TagTextFilter(List<TagItem> groups) {
        if (groups != null) {
            this.groups = groups;
        } else {
            this.groups = new ArrayList<TagItem>(0);
        }
    }

    @Override
    public List<ClassNoticeReceiver> filter(String text) {
        List<ClassNoticeReceiver> result = new ArrayList<ClassNoticeReceiver>();
        String key = text == null ? "" : text.toLowerCase(Locale.ENGLISH);
        for (int groupPos = 0; groupPos < groups.size(); groupPos++) {
            TagItem group = groups.get(groupPos);
            if (group == null || group.getClazzs() == null)
                continue;
            List<ClassNoticeReceiver> children = group.getClazzs();
            for (int childPos = 0; childPos < children.size(); childPos++) {
                ClassNoticeReceiver receiver = children.get(childPos);
                if (receiver == null || receiver.getName() == null)
                    continue;
                if (receiver.getName().toLowerCase(Locale.ENGLISH).contains(key)) {
                    receiver.setGroupPos(groupPos);
                    receiver.setChildPos(childPos);
                    result.add(receiver);
                }
            }
        }
        return result;
    }
}
