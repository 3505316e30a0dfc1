package cn.com.belterix.search.bean;

public class SearchResult {
}
