/*
 * Implements each CalendarApi call as an asynchronous POST to leXueHost plus one of the interface
 * paths. Each request carries leXueToken as the Authorization header and the caller's callback.
 * Every method first checks that both static values are non-null. If either is null, the method
 * builds nothing, returns null, and the callback is never called. Parameters are collected in a
 * string map, and dates in event objects are turned into text by DateUtils.formatDate.
 */
package cn.com.belterix.calendar.api;

import static cn.com.belterix.clover.manager.utils.Constants.leXueHost;
import static cn.com.belterix.clover.manager.utils.Constants.leXueToken;

import cn.com.belterix.calendar.CalendarEventDTO;
import cn.com.belterix.calendar.CalendarList;
import cn.com.belterix.calendar.CalendarNameDTO;
import cn.com.belterix.util.DateUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc:日历Api接口实现
 */
public class CalendarApiImpl implements CalendarApi {

    @Override
    public OkRequest<CalendarList> getCalendarList(WebCallback<CalendarList> callback) {
        OkRequest<CalendarList> request = null;
        // leXueHost and leXueToken are read on every call, so values set after this object is
        // created still take effect.
        if (leXueHost != null && leXueToken != null) {
            String url = leXueHost + DATEMANAGER_TYPE;
            PostRequestBuilder<CalendarList> builder = OkHttpUtils.post();
            request = builder.url(url).addHeader("Authorization", leXueToken)
                    .callback(callback).build().asynExecute();
        }
        return request;
    }

    @Override
    public OkRequest<List<CalendarEventDTO>> getCalendarEvents(
            WebCallback<List<CalendarEventDTO>> callback, String calendarNameId,
            String firstDay, String lastDay) {
        OkRequest<List<CalendarEventDTO>> request = null;
        if (leXueHost != null && leXueToken != null) {
            String url;
            Map<String,String> params = new HashMap<>();
            if(calendarNameId == null){//如果为null则为查询所有关注的日历，传参则为某项日历
            	url = leXueHost + DATEMANAGER_SELF;
            }else{
            	params.put("calendarNameId", calendarNameId);
            	url = leXueHost + DATEMANAGER_CALENDAR_EVENT;
            }
            PostRequestBuilder<List<CalendarEventDTO>> builder = OkHttpUtils.post();
            // firstDay and lastDay are sent as given on both paths. Only the single-calendar path
            // also carries calendarNameId.
            params.put("firstDay", firstDay);
            params.put("lastDay", lastDay);
            request = builder.url(url).addParams(params).addHeader("Authorization", leXueToken)
                    .callback(callback).build().asynExecute();
        }
        return request;
    }
    
    @Override
	public OkRequest<List<CalendarNameDTO>> getSelfCalendars(WebCallback<List<CalendarNameDTO>> callback) {
    	OkRequest<List<CalendarNameDTO>> request = null;
		if (leXueHost != null && leXueToken != null) {
			String url = leXueHost + DATEMANAGER_GETSEL;
			PostRequestBuilder<List<CalendarNameDTO>> builder = OkHttpUtils.post();
			request = builder.url(url).addHeader("Authorization", leXueToken)
					.callback(callback).build().asynExecute();
		}
		return request;
	}

	@Override
	public OkRequest<String> addCalendarEvent(CalendarEventDTO event, boolean isAct, WebCallback<String> callback) {
		OkRequest<String> request = null;
		if (leXueHost != null && leXueToken != null) {
			String url = leXueHost + DATEMANAGER_ADDCALENDAR;
			PostRequestBuilder<String> builder = OkHttpUtils.post();
			Map<String, String> params = new HashMap<>();
			// Non-string fields are turned into text with +"", so an object getter that returns
			// null is sent as the text "null".
			params.put("eventType", event.getEventType());
			params.put("title", event.getTitle());
			params.put("start", DateUtils.formatDate(event.getStart()));
			params.put("end", DateUtils.formatDate(event.getEnd()));
			params.put("priority", event.getPriority()+"");
			params.put("wholeDay", event.getWholeDay()+"");
			// privacy and calendarId are sent only when isAct is true. Otherwise the request
			// carries neither.
			if(isAct){
				params.put("privacy", event.getPrivacy()+"");
				params.put("calendarId", event.getCalendarNameId());
			}
			request = builder.url(url).addParams(params).addHeader("Authorization", leXueToken)
					.callback(callback).build().asynExecute();
		}
		return request;
	}

	@Override
	public OkRequest<Boolean> completeEvent(String eventId,WebCallback<Boolean> callback) {
		OkRequest<Boolean> request = null;
		if (leXueHost != null && leXueToken != null) {
			String url = leXueHost + DATEMANAGER_COMPLETE;
			PostRequestBuilder<Boolean> builder = OkHttpUtils.post();
			Map<String, String> params = new HashMap<>();
			// Only the event id is sent. The callback's Boolean is whatever the response parses
			// to.
			params.put("eventId", eventId);
			request = builder.url(url).addParams(params).addHeader("Authorization", leXueToken)
					.callback(callback).build().asynExecute();
		}
		return request;
	}

	@Override
	public OkRequest<Boolean> updateCalendarEvent(CalendarEventDTO event, boolean isAct, WebCallback<Boolean> callback) {
		OkRequest<Boolean> request = null;
		if (leXueHost != null && leXueToken != null) {
			String url = leXueHost + DATEMANAGER_UPDATE;
			PostRequestBuilder<Boolean> builder = OkHttpUtils.post();
			Map<String, String> params = new HashMap<>();
			// This request names its times startTime and endTime, while addCalendarEvent sends
			// start and end. eventId selects the event to change.
			params.put("title", event.getTitle());
			params.put("startTime", DateUtils.formatDate(event.getStart()));
			params.put("endTime", DateUtils.formatDate(event.getEnd()));
			params.put("priority", event.getPriority()+"");
			params.put("wholeDay", event.getWholeDay()+"");
			params.put("eventId", event.getId());
			if(isAct){
				params.put("privacy", event.getPrivacy()+"");
				params.put("calendarId", event.getCalendarNameId());
			}
			request = builder.url(url).addParams(params).addHeader("Authorization", leXueToken)
					.callback(callback).build().asynExecute();
		}
		return request;
	}

	@Override
	public OkRequest<Boolean> deleteEvent(String eventId,WebCallback<Boolean> callback) {
		OkRequest<Boolean> request = null;
		if (leXueHost != null && leXueToken != null) {
			String url = leXueHost + DATEMANAGER_REMOVE;
			PostRequestBuilder<Boolean> builder = OkHttpUtils.post();
			Map<String, String> params = new HashMap<>();
			// As with completeEvent, the event id is the only parameter.
			params.put("eventId", eventId);
			request = builder.url(url).addParams(params).addHeader("Authorization", leXueToken)
					.callback(callback).build().asynExecute();
		}
		return request;
	}

}
