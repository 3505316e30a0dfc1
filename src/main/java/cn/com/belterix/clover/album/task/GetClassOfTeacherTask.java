/*
 * Loads the classrooms of the current user as a teacher and turns each into an unselected TagItem.
 * Failures of any kind are wrapped in HttpConnectException and published, and the method still
 * returns a list, never null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetClassOfTeacherTask extends BaseTask<Void, List<TagItem>> {

    public GetClassOfTeacherTask(Context context) {
        super(context);
    }

    @Override
    protected List<TagItem> doInBackground(Void... params) {
        TagService tagService = new TagServiceImpl();
        List<TagItem> data = new ArrayList<>();
        try {
            // Items are gathered here and copied into data only after the loop finishes, so an
            // exception midway leaves data empty rather than partly filled.
            List<TagItem> tagItems = new ArrayList<>();
            List<CCTagDTO> ccTagDTOs = tagService.loadClassroomsOfTeacher(AppContext.getInstance().getHost().getId(),mContext);
            if(!CollectionUtils.isEmpty(ccTagDTOs)){
                for (CCTagDTO ccTagDTO : ccTagDTOs) {
                    Tag tag = new Tag();
                    tag.setId(ccTagDTO.getId());
                    // The empty string forces text joining. Level "Grade 3" and name "Class 1"
                    // give "Grade 3Class 1", with no separator.
                    tag.setTitle(ccTagDTO.getLevel() + "" + ccTagDTO.getName());
                    tagItems.add(new TagItem(tag,false));
                }
                data.addAll(tagItems);
            }
        } catch (Exception e) {
            publishProgress(new HttpConnectException(e.getMessage()));
        }
        return data;
    }

}
