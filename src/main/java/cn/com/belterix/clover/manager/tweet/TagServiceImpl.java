/*
 * Loads selection lists such as notice receivers, subjects, courses, classrooms and grades from
 * the server. Each method lazily fetches the shared HttpUtils bean through init, builds a URL from
 * its host and a path, sends a GET (a POST for school receivers), rejects non-JSON replies with
 * HttpException and deserializes with one shared Gson instance. Gson syntax errors are printed and
 * the method falls back to its default: null for adiminLoadNotifacationTags, otherwise the empty
 * list created before the request. getSchoolsReceivers instead turns every failure into
 * HttpException.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.dto.TagDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.bean.SchoolNoticeReceivers;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagServiceImpl implements TagService {

    public static final String TAG = "Clover-TagServiceImpl";
    /**
     * Null until the first init call fetches the httpUtils bean; every method calls init before
     * using it.
     */
    private HttpUtils httpUtils;

    /**
     * One Gson instance shared by all methods of this object.
     */
    private Gson gsonNormal = new Gson();

    /**
     * ctx is not read, which lets getSchoolsReceivers pass null.
     */
    private void init(Context ctx) {
        if (null == httpUtils) {
            httpUtils = (HttpUtils) BeanFactoryProxy
                    .getBean("httpUtils");
        }
    }

    @Override
    public List<TagItem> adiminLoadNotifacationTags(String userId,
                                                    Context context, int num) throws HttpException {
        init(context);
        String url = httpUtils.getHost() + "services/lexin/admin/" + userId + "/notice/receiver";
        // For example, num 1 requests .../notice/receiver?needClass=1, while num 0 requests the
        // bare path.
        if (num != 0) {
            url += "?needClass=1";
        }
        String result = httpUtils.httpGetForString(context, url);
        // Stays null if Gson throws, so callers can get null here rather than an empty list.
        List<TagItem> tags = null;
        if (!StringUtils.isJson(result)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            tags = gsonNormal.fromJson(result,
                    new TypeToken<List<TagItem>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<TagItem> getSchoolsReceivers() throws HttpException {
        init(null);
        // The school id comes from the AppContext host, not from a parameter.
        String schoolId = AppContext.getInstance().getHost().getSchoolId();
        String url = httpUtils.getHost() + "services/lexin/school/" + schoolId + "/campus/class/list";
        try {
            String json = httpUtils.httpPostForString(url, null);
            SchoolNoticeReceivers result = gsonNormal.fromJson(json, SchoolNoticeReceivers.class);
            // A success false reply raises HttpException with the server message; the catch below
            // rethrows it as a new HttpException carrying the same message.
            if (!result.isSuccess()) {
                throw new HttpException(result.getMsg());
            }

            List<TagItem> realResult = new ArrayList<>();
            // Each campus becomes a top-level TagItem named after it. For example, a campus whose
            // grade-class list has three entries gets those three as children plus the
            // certified_teachers entry.
            for (SchoolNoticeReceivers.Receivers item : result.getData()) {
                TagItem tagItem = new TagItem();
                tagItem.setId(item.getCampusId());
                tagItem.setName(item.getCampusName());

                // The server's grade-class list is set first, and the disabled certified_teachers
                // entry is added after it.
                tagItem.setChildren(item.getGradeClassList());

                TagItem temp = new TagItem("certified_teachers", AppContext.getInstance().getString(R.string.all_certified_teachers));
                temp.setEnabled(false);
                tagItem.addChild(temp);

                realResult.add(tagItem);
            }
            return realResult;
        } catch (Exception e) {
            throw new HttpException(e.getMessage());
        }
    }

    @Override
    public List<Tag> loadNotifacationTags(String userId, Context context) throws HttpException {
        init(context);
        String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/class/recipient";
        String result = httpUtils.httpGetForString(context, url);
        // The empty default returned when Gson throws or the reply holds no items.
        List<Tag> tags = new ArrayList<>();
        if (!StringUtils.isJson(result)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<TagDTO> tagDTOs = gsonNormal.fromJson(result,
                    new TypeToken<List<TagDTO>>() {
                    }.getType());
            // A null or empty parse result leaves tags empty.
            if (!CollectionUtils.isEmpty(tagDTOs)) {
                for (TagDTO dto : tagDTOs) {
                    tags.add(dto.toTag());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<Tag> loadSubjectTags(String userId, Context context) throws HttpException {
        init(context);
        List<Tag> tags = new ArrayList<Tag>();
        // t holds the request URL.
        String t = httpUtils.getHost()
                + "services/lexin/user/" + userId + "/subjects";
        String data = httpUtils.httpGetForString(context, t);
        if (!StringUtils.isJson(data)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<TagDTO> retList = gsonNormal.fromJson(data.toString(),
                    new TypeToken<List<TagDTO>>() {
                    }.getType());
            // Each TagDTO is converted with toTag, keeping the reply's order.
            for (TagDTO stu : retList) {
                tags.add(stu.toTag());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<Tag> loadCourseTags(String userId, String subjectId,
                                    Context context) throws HttpException {
        init(context);
        List<Tag> tags = new ArrayList<Tag>();
        // subjectId goes into params, which formatUrl adds to the courses URL.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("subjectId", subjectId);
        String url = HttpUtils.formatUrl(
                httpUtils.getHost() + "services/lexin/user/" + userId + "/courses", params);
        String data = httpUtils.httpGetForString(context, url);
        if (!StringUtils.isJson(data)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<TagDTO> retList = gsonNormal.fromJson(data.toString(),
                    new TypeToken<List<TagDTO>>() {
                    }.getType());
            for (TagDTO stu : retList) {
                tags.add(stu.toTag());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<CCTagDTO> loadTeacherCourses(String userId, Context context) throws HttpException {
        init(context);
        List<CCTagDTO> tags = new ArrayList<CCTagDTO>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Requests the same subjects path as loadSubjectTags, with homework set to 1, and parses
        // the reply as CCTagDTO.
        params.put("homework", 1);
        String url = httpUtils.getHost() + "services/lexin/user/" + userId + "/subjects";
        url = HttpUtils.formatUrl(url, params);
        String result = httpUtils.httpGetForString(context, url);
        if (!StringUtils.isJson(result)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<CCTagDTO> list = gsonNormal.fromJson(result,
                    new TypeToken<List<CCTagDTO>>() {
                    }.getType());
            // A non-empty parse result is returned as Gson built it; a null or empty one falls
            // through to the new empty list.
            if (!CollectionUtils.isEmpty(list)) {
                return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<Tag> loadCourseClassrooms(String userId, String courseId,
                                          Context context) throws HttpException {
        init(context);
        List<Tag> tags = new ArrayList<Tag>();
        // Only courseId appears in the URL; userId is not used in this request.
        String url = httpUtils.getHost() + "services/lexin/course/" + courseId + "/classes";
        String data = httpUtils.httpGetForString(context, url);
        if (!StringUtils.isJson(data)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<TagDTO> retList = gsonNormal.fromJson(data.toString(),
                    new TypeToken<List<TagDTO>>() {
                    }.getType());
            for (TagDTO stu : retList) {
                tags.add(stu.toTag());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<CCTagDTO> loadClassroomsOfTeacher(String userId, Context context) throws HttpException {
        init(context);
        List<CCTagDTO> tags = new ArrayList<>();
        String url = httpUtils.getHost() + "services/lexin/teacher/" + userId + "/classes";
        String result = httpUtils.httpGetForString(context, url);
        if (!StringUtils.isJson(result)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<CCTagDTO> list = gsonNormal.fromJson(result, new TypeToken<List<CCTagDTO>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(list)) {
                return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

    @Override
    public List<CCTagDTO> loadGradeOfAdmin(String userId, Context context)
            throws HttpException {
        init(context);
        List<CCTagDTO> tags = new ArrayList<>();
        // Same path as adiminLoadNotifacationTags with num 0, but the reply is parsed as CCTagDTO
        // and an empty list is returned in place of null.
        String url = httpUtils.getHost()
                + "services/lexin/admin/" + userId + "/notice/receiver";
        String result = httpUtils.httpGetForString(context, url);
        if (!StringUtils.isJson(result)) {
            throw new HttpException(R.string.ex_response_illegal, context);
        }
        try {
            List<CCTagDTO> list = gsonNormal.fromJson(result,
                    new TypeToken<List<CCTagDTO>>() {
                    }.getType());
            // Returns the parsed list directly when it has items; otherwise the empty list created
            // above is returned.
            if (!CollectionUtils.isEmpty(list)) {
                return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tags;
    }

}
