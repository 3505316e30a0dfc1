/*
 * Finds installed and web-cached apps whose names match the key, either by direct substring or,
 * for English keys, by the pinyin of each name character. doInBackground stores the key and its
 * English flag in fields so that filterApp can read them for each app. Results are sorted by
 * SearchHelper and returned with a preview list of at most three when searching all types.
 */
package cn.com.belterix.search.task;

import android.text.TextUtils;

import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAppTask extends BaseTask<String, ResponseValue> {

    private boolean isEnglish;
    private ResultType type;
    private String    key;

    public SearchAppTask(ResultType type) {
        this.type = type;
    }

    @Override
    protected ResponseValue doInBackground(String... params) {
        key = params[0];
        if (TextUtils.isEmpty(key)) return null;
        ResponseValue value;
        isEnglish = StringUtils.isEnglish(key);
        List<ClassApp> local = AppLoader.getInstance().localData;
        List<SearchResult> originalList = new ArrayList<>();
        for (ClassApp app : local) {
            filterApp(app, originalList);
        }
        // When searching all types and local apps alone already give more than three matches, the
        // web cache is skipped; otherwise web apps are added too, and filterApp drops duplicates.
        if (originalList.size() > 3 && ResultType.ALL == type) {
            SearchHelper.sort(originalList);
            value = new ResponseValue(originalList, originalList.subList(0, 3));
        } else {
            if (AppLoader.getInstance().webCache != null) {
                for (ClassApp app : AppLoader.getInstance().webCache) {
                    filterApp(app, originalList);
                }
            }
            if (originalList.size() > 3 && ResultType.ALL == type) {
                SearchHelper.sort(originalList);
                value = new ResponseValue(originalList, originalList.subList(0, 3));
            } else {
                // For a single type, or for three or fewer matches in total, the whole sorted list
                // serves as both the full list and the short list.
                SearchHelper.sort(originalList);
                value = new ResponseValue(originalList, originalList);
            }
        }
        return value;
    }

    private void filterApp(ClassApp app, List<SearchResult> originalList) {
        WebResultHolder<ClassApp> item = new WebResultHolder<>(app, ResultType.APP);
        int location = -1;
        if (isEnglish) {
            // For English input each name character is turned into pinyin and checked for the
            // lowercased key. For example the key "wei" matches the first character whose pinyin
            // contains it, and the range is index i to i plus 1 in the name.
            for (int i = 0; i < app.getName().length(); i++) {
                String s1 = app.getName().substring(i, i + 1);
                String s2 = PinYinUtils.getPingYin(s1);
                if (s2.contains(key.toLowerCase())) {
                    location = i;
                    break;
                }
            }
        } else {
            location = app.getName().indexOf(key);
        }

        if (location > -1) {
            // English matches cover only the one matched character; other keys cover the key's
            // length, so key "ab" in the name "xaby" gives the range 1 to 3.
            item.setLocation(location, location + (isEnglish ? 1 : key.length()));
            item.getLocation().level = Location.LEVEL_TITLE;
            item.setTitle(app.getName());
            item.setId(app.getId());
            item.setKey(key);
            if (!TextUtils.isEmpty(app.getImg())) {
                item.setIcon(app.getImg());
            } else {
                if (TextUtils.isEmpty(app.getIcon()))
                    item.setIcon("drawable://" + app.getResId());
                else
                    item.setIcon(app.getIcon());
            }
            // contains relies on WebResultHolder equality on the wrapped ClassApp, so the same app
            // coming from both the local and web lists is kept only once.
            if (!originalList.contains(item)) {
                originalList.add(item);
            }
        }
    }
}
