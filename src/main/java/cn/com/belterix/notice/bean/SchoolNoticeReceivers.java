package cn.com.belterix.notice.bean;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.model.TagItem;

import java.util.List;

/**
 * The campuses of the school a school notice can be sent to, each with its grades and classes.
 */
public class SchoolNoticeReceivers extends MsgResult {

    private List<Receivers> data;

    /**
     * One campus and the grades and classes in it.
     */
    public static class Receivers {
        private String campusId;
        private String campusName;
        private List<TagItem> gradeClassList;

        public String getCampusId() {
            return campusId;
        }

        public String getCampusName() {
            return campusName;
        }

        public List<TagItem> getGradeClassList() {
            return gradeClassList;
        }
    }

    public List<Receivers> getData() {
        return data;
    }
}
