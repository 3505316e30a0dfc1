package cn.com.belterix.appstore.bean;

public class AppCategoryResult {
}
