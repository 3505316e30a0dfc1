package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * The student's timetable of the day.
 */
public class SchedulerInfo extends MsgResult {

    private List<Scheduer> scheduler;

    /**
     * One lesson of the timetable.
     */
    public static class Scheduer {
        private String courseName;
        private String teacherName;
        private String startTime;
        private String endTime;
        private String classroom;

        public String getCourseName() {
            return courseName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getClassroom() {
            return classroom;
        }
    }

    public List<Scheduer> getScheduler() {
        return scheduler;
    }
}
