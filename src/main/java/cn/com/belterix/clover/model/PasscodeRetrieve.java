package cn.com.belterix.clover.model;

public class PasscodeRetrieve {
}
