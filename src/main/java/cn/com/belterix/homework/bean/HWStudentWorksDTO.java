package cn.com.belterix.homework.bean;

public class HWStudentWorksDTO {
}
