package cn.com.belterix.lechat.core.exception;

public class ContactLoginException extends Exception {
}
