package cn.com.belterix.homework.bean;

public class HWTeacherSiftDTO {
}
