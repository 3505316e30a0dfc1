package cn.com.belterix.tweet.service;

public interface HomeWorkService {
}
