package cn.com.belterix.clover.manager.dto;

public class CCTagDTO {
}
