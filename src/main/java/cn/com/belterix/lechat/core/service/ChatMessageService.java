package cn.com.belterix.lechat.core.service;

public interface ChatMessageService {
}
