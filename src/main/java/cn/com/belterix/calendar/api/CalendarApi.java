/*
 * Declares the calendar requests: listing calendars, fetching events between two days, listing the
 * user's own calendars, and adding, completing, updating and deleting events. Each method takes a
 * WebCallback that receives the parsed result and returns the OkRequest it started. The constants
 * are relative paths that the implementation appends to a host.
 */
package cn.com.belterix.calendar.api;

import cn.com.belterix.calendar.CalendarEventDTO;
import cn.com.belterix.calendar.CalendarList;
import cn.com.belterix.calendar.CalendarNameDTO;

import http.WebCallback;
import http.request.OkRequest;

import java.util.List;

/**
 * Desc:日历Api接口
 */
public interface CalendarApi {
    
	/**
	 * getCalendarEvents chooses between these two paths. selfEvents is used when no calendarNameId
	 * is given, and calendarEvent is used with a calendarNameId. showCalendars serves
	 * getCalendarList, and getSelfCalendar serves getSelfCalendars.
	 */
	public static final String DATEMANAGER_SELF = "/pad/calendar/selfEvents.do";
	public static final String DATEMANAGER_TYPE = "/mobile/calendar/showCalendars.do";
	public static final String DATEMANAGER_CALENDAR_EVENT = "/mobile/calendar/calendarEvent.do";
	public static final String DATEMANAGER_ADDCALENDAR = "/pad/calendar/addCalendarEvent.do";
	public static final String DATEMANAGER_COMPLETE = "/pad/calendar/completeEvent.do";
	public static final String DATEMANAGER_UPDATE = "/pad/calendar/updateCalendarEvent.do";
	public static final String DATEMANAGER_REMOVE = "/pad/calendar/removeEvent.do";
	public static final String DATEMANAGER_GETSEL = "/pad/calendar/getSelfCalendar.do";
    /**
	 * 获取日历列表（所有可以查看的日历列表）
	 * @return CalendarList 日历列表
	 */
	public OkRequest<CalendarList> getCalendarList(WebCallback<CalendarList> callback);
	
	/**
	 * 获取某段时间的日历事件列表
	 * @return CalendarEventDTO 日历事件对象
	 */
	public OkRequest<List<CalendarEventDTO>> getCalendarEvents(WebCallback<List<CalendarEventDTO>> callback, String calendarNameId, String firstDay, String lastDay);
	
	/**
	 * 获取用户的日历列表
	 */
	public OkRequest<List<CalendarNameDTO>> getSelfCalendars(WebCallback<List<CalendarNameDTO>> callback);
	
	/**
	 * 新增日历事件
	 */
	public OkRequest<String> addCalendarEvent(CalendarEventDTO calendarEventDTO, boolean isAct, WebCallback<String> callback);
	
	/**
	 * 完成日历事件
	 * @return 是否完成
	 */
	public OkRequest<Boolean> completeEvent(String eventId, WebCallback<Boolean> callback);
	
	/**
	 * 更新日历事件
	 * @return 是否完成
	 */
	public OkRequest<Boolean> updateCalendarEvent(CalendarEventDTO event, boolean isAct, WebCallback<Boolean> callback);
	
	/**
	 * 删除日历事件
	 * @return 是否完成
	 */
	public OkRequest<Boolean> deleteEvent(String eventId, WebCallback<Boolean> callback);
	
}
