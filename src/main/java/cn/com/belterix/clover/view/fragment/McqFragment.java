/*
 * Shows one choice question as a single scrolling list whose rows are built once per page
 * position: a type header, the title, one row per option, then optional statistics, analysis and
 * answer rows. onCreateView reuses the cached view for the position, or inflates one and calls
 * bindDatas, which fills datas and hands it to McOptionAdapter. Tapping an option while editing is
 * allowed toggles it, joins mAnswers through multipleAnswer, scores the result against answer and
 * records answerBean in answerDatas. Options are pre-checked from answerArray or stdAnswerArray,
 * which bindDatas parses before the adapter draws.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.VertScrollList;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * className：McqFragment
 * description：试卷的选择题
 */
public class McqFragment extends BaseExamFragment {

    /**
     * Rows in display order; each Wraper pairs content with a ContentType, and option rows also
     * carry their zero-based index and checked state.
     */
    List<Wraper> datas = new ArrayList<Wraper>();

    @ViewInject(id = R.id.single_option_list)
    VertScrollList optionList;
    McOptionAdapter adapter;
    /**
     * Option indexes, as strings, that the user has checked; kept sorted so the joined answer does
     * not depend on tap order.
     */
    List<String> mAnswers = new ArrayList<String>();

    /**
     * Parsed from answer only when answerFilter passes, and from stdAnswer only when it is not
     * empty; otherwise they stay null and getView skips pre-checking from them.
     */
    ArrayList<Integer> answerArray;//答案和标准答案
    ArrayList<Integer> stdAnswerArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached per position, so a revisited page keeps its rows and checked state; a
        // cached view still attached to an earlier container is detached first, because adding a
        // view that already has a parent throws.
        if (mTransientStateViewsById.get(position) != null) {
            view = mTransientStateViewsById.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.view_option, null);
            mTransientStateViewsById.put(position, view);
            // bindDatas runs only on first inflation for this position, which keeps datas from
            // being filled a second time.
            bindDatas();
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private void bindDatas() {
        Resources res = appContext.getResources();
        String type = String.format(res.getString(R.string.que_item_type), exam.getType() + res.getString(R.string.que_type));
        String success = String.valueOf(exam.getSuccess());
        // When titleFilter passes, the header row also carries the score text built from the
        // success value.
        if (titleFilter()) {
            datas.add(new Wraper(buildResultString(success, type), ContentType.QUESTION_TYPE));
        } else {
            datas.add(new Wraper(type, ContentType.QUESTION_TYPE));
        }
        String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
        datas.add(new Wraper(titleStr, ContentType.QUESTION_TITLE));
        // Each option map becomes a row whose number is its index in the list, the same number
        // that appears in answer strings.
        List<Map<String, String>> quizOptions = (List<Map<String, String>>) exam.getOptions();
        for (int i = 0; i < quizOptions.size(); i++) {
            Map<String, String> map = quizOptions.get(i);
            datas.add(new Wraper(map, ContentType.QUESTION_OPTION, false, i));
        }

        if (statisticFilter()) {
            String statisticF = res.getString(R.string.tv_statistics_info);
            // A missing percentage or fault count is shown as 0.
            String statistc = String.format(statisticF, exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(), exam.getFaultCount() == null ? 0 : exam.getFaultCount());
            datas.add(new Wraper(statistc, ContentType.QUESTION_STATISTC));
        }
        if (analysisFilter()) {
            String analysisF = res.getString(R.string.tv_analysis_info);
            String source = "<font color='#008800'>" + analysisF + "</font>" + exam.getAnalysis();
            datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
        }
        if(answerFilter()) {
            String source = res.getString(R.string.que_answer);
            // For answer "0|2", answerArray becomes [0, 2] and each value's
            // StringUtils.Number2Alphabet form is appended after the que_answer label; the row
            // reuses the QUESTION_ANALYSIS type, so it is drawn like the analysis row.
            answerArray = toIntegerArray(answer);
            for (int answer : answerArray) {
                source += StringUtils.Number2Alphabet(answer);
            }
            if (!isEmpty(stdAnswer)) {
                stdAnswerArray = toIntegerArray(stdAnswer);
            }
            datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
        }

        adapter = new McOptionAdapter(getActivity());
        //添加option内容点击事件,用于改变答案
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Wraper wraper = (Wraper) parent.getItemAtPosition(position);
                if (ContentType.QUESTION_OPTION == wraper.type) {
                    // Only option rows can be tapped, since isEnabled turns the rest off; when
                    // editableFilter fails a tap changes nothing.
                    if (editableFilter()) {
                        wraper.isChecked = !wraper.isChecked;
                        adapter.notifyDataSetChanged();
                        if (wraper.isChecked) {//记录答案
                            // mAnswers is sorted into option order before joining. Choosing option 2
                            // and then option 0 gives "0|2".
                            mAnswers.add(wraper.number + "");
                        } else {
                            if (mAnswers.contains(wraper.number + "")) {
                                mAnswers.remove(wraper.number + "");//多选题已选择过的选项由选中变为取消选中时，需要从保存的答案集合中移除相应的选项
                            }
                        }
                        Collections.sort(mAnswers);
                        String mAnswer = multipleAnswer(mAnswers);//更新试题的答案和成绩
                        // The whole string is compared, so success is 1 only when the sorted
                        // selection joins to exactly answer; an extra or missing option gives 0.
                        answerBean.setAnswer(mAnswer);
                        if(answer.equals(mAnswer)) {
                            answerBean.setSuccess(Integer.valueOf("1"));
                        } else {
                            answerBean.setSuccess( Integer.valueOf("0"));
                        }
                        // answerBean is added once, so later taps update the same entry instead of
                        // appending duplicates.
                        if (!answerDatas.contains(answerBean)) {
                            answerDatas.add(answerBean);
                        }
                    }
                }
            }
        });
        optionList.setAdapter(adapter);
        adapter.setList(datas);
    }
    /**
     * Joins the entries with "|" and drops the trailing separator: ["0", "2"] builds "0|2|" and
     * returns "0|2"; an empty list returns an empty string, meaning no option chosen.
     */
    private String multipleAnswer(List<String> list) {
        int multipleOptionsSize = list.size();
        if (multipleOptionsSize != 0) {
            StringBuffer sb = new StringBuffer();
            for (String id : list) {
                sb.append(id);
                sb.append("|");
            }
            String answerStr = sb.toString();
            return answerStr.substring(0, answerStr.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Stores the page position, the student flag and the shared answer list in the fragment
     * arguments, which the framework keeps when it re-creates the fragment.
     */
    public static McqFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas) {
        McqFragment fragment = new McqFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        args.putSerializable("answerDatas", datas);
        fragment.setArguments(args);
        return fragment;
    }

    //Converted to a collection 将以|分隔的数字答案拆分为整数集合
    private ArrayList<Integer> toIntegerArray(String answerStr) {
        ArrayList<Integer> integerArray = new ArrayList<Integer>();
        if (String.valueOf(answerStr) == null) {
            integerArray = null;
        } else {
            // Every character left after removing the separators is parsed as one digit, so "0|2"
            // gives [0, 2]; a non-digit character makes Integer.valueOf throw
            // NumberFormatException.
            answerStr = answerStr.replace("|", "");
            char[] answerArray = answerStr.toCharArray();
            for (int i = 0, len = answerArray.length; i < len; i++) {
                integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
            }
        }
        return integerArray;
    }

    private class McOptionAdapter extends ArrayListAdapter<Wraper> {

        public McOptionAdapter(Activity context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // Four row layouts: option rows, title rows (1), analysis and answer rows (2), and
            // header and statistics rows (3).
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            Wraper wraper = mList.get(position);
            // getView treats any type above 0 as a text row, so option rows rely on the inherited
            // type not being positive.
            return wraper.type == ContentType.QUESTION_OPTION ? super.getItemViewType(position)
                    : (wraper.type == ContentType.QUESTION_TITLE ? 1
                    : (wraper.type == ContentType.QUESTION_ANALYSIS ? 2 : 3));
        }

        @Override
        public boolean isEnabled(int position) {
            Wraper wraper = mList.get(position);
            // Only option rows are enabled, which keeps taps on header, title and analysis rows
            // from reaching the click listener.
            return wraper.type == ContentType.QUESTION_OPTION;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType > 0) {
                convertView = getSingleText(position, convertView);
            } else {
                ViewHolder mHolder;
                // A recycled option view brings its ViewHolder in its tag, avoiding repeated
                // findViewById lookups.
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mc_option, null);
                    mHolder.option = (CheckBox) convertView.findViewById(R.id.option);
                    mHolder.attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
                    mHolder.optionContent = (TextView) convertView.findViewById(R.id.option_content);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                Wraper item = mList.get(position);
                @SuppressWarnings("unchecked")
                final Map<String, String> optionItem = (Map<String, String>) item.content;
                Object optionsRes = optionItem.get("resource");

                // The option's "resource" entry is treated as a list of file maps and only the
                // first is opened from the icon; the icon is hidden when the list is missing or
                // empty so a recycled row does not keep an old one.
                if (optionsRes != null) {
                    final List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
                    if (optionsResList.size() > 0) {
                        //内容中包含附件类型
                        mHolder.attachIcon.setVisibility(View.VISIBLE);
                        mHolder.attachIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> resFile = optionsResList.get(0);
                                final String resId = String.valueOf(resFile.get("id"));
                                final String attachName = resFile.get("name");
                                // getActivity returns null once the fragment is detached, hence
                                // the check before loading the file.
                                ExamQuestionView examView =  (ExamQuestionView)getActivity();
                                if(examView != null){
                                    examView.loadAttachFile( resFile.get("fileType"),resId,attachName,resFile.get("suffix"),resFile.get("transPath"));
                                }

                            }
                        });
                    } else {
                        //内容中不包含附件类型
                        mHolder.attachIcon.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.attachIcon.setVisibility(View.GONE);
                }

                //检查答案
                if(isStudent || isParent || studentFlag){
                    if(stdAnswerArray != null && stdAnswerArray.contains(item.number)){
                        item.isChecked = true;
                    }
                } else if(answerArray != null && answerArray.contains(item.number)){
                    item.isChecked = true;
                } 
                if (item.isChecked) {
                    mHolder.option.setChecked(true);
                } else {
                    mHolder.option.setChecked(false);
                }
                // The checkbox label is the option index passed through
                // StringUtils.Number2Alphabet; the option text is stored as the view's tag before
                // buildImageGetter formats it.
                mHolder.option.setText(StringUtils.Number2Alphabet(item.number));
                String sources = replaceTag(String.valueOf(optionItem.get("text")));
                mHolder.optionContent.setTag(sources);
                buildImageGetter(mHolder.optionContent,sources);//format display
            }
            return convertView;
        }

        private View getSingleText(int position, View convertView) {
            Wraper wraper = mList.get(position);
            // Analysis and answer rows get a new FleafTextView on every call, ignoring
            // convertView; the other text rows reuse the view_option_title layout.
            if (wraper.type == ContentType.QUESTION_ANALYSIS) {
                FleafTextView content = new FleafTextView(mContext);
                convertView = content;
                content.setCustomTouch(false);
                content.setTextColor(mContext.getResources().getColor(R.color.main_text));
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                String sources = String.valueOf(wraper.content);
                buildImageGetter(content,sources);
                
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.view_option_title, null);
                }
                TextView title = (TextView) convertView.findViewById(R.id.question_title);
                TextView indexText = (TextView) convertView.findViewById(R.id.page_index_text);
                View line = convertView.findViewById(R.id.line);
                String sources = String.valueOf(wraper.content);
                buildImageGetter(title,sources);//format display

                // Only the first row shows the page index, the divider and, when the exam has a
                // file type, an audio icon that opens the question's attachment.
                if(position == 0) {
                    indexText.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    indexText.setText(getPageIndexText());
                    //判断服务的提示题目类型，主要针对音频
                    if(!StringUtils.isEmpty(exam.getFileType())){
                        Drawable attachIcon = appContext.getResources().getDrawable(R.drawable.icon_attach_audio);
                        title.setCompoundDrawablesWithIntrinsicBounds(null, null, attachIcon, null);
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String resId = String.valueOf(exam.getResourceModuleId());
                                final String attachName = exam.getResourceName()+"."+exam.getSuffix();
                                ExamQuestionView examView =  (ExamQuestionView)getActivity();
                                if(examView != null){
                                    examView.loadAttachFile(exam.getFileType(),resId,attachName,exam.getSuffix(),exam.getTransPath());
                                }
                            }
                        });
                    }
                } else  {
                    // A recycled title view may come from row 0, so the index, divider, icon and
                    // click handler are all cleared here.
                    line.setVisibility(View.GONE);
                    indexText.setVisibility(View.GONE);
                    title.setCompoundDrawables(null, null, null, null);
                    title.setOnClickListener(null);
                }

            }
            return convertView;
        }

    }

    /**
     * Child views of one option row, stored in its tag.
     */
    private static class ViewHolder {
        CheckBox option;
        ImageView attachIcon;
        TextView optionContent;
    }
}
