/*
 * Shows one multiple-choice exam question as a single scrolling list and records which options the
 * user picks. bindDatas flattens the question into a list of Wraper rows (type header, title,
 * options, then optional statistics, analysis and answer rows) and hands them to McOptionAdapter,
 * which draws option rows as checkboxes and every other row as text. Tapping an option updates the
 * sorted mAnswers list, which multipleAnswer joins with "|" into answerBean. The answer is
 * compared with the expected answer and the bean is added to answerDatas. toIntegerArray turns
 * stored answers back into option indexes that pre-check rows.
 */
package cn.com.belterix.exam;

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

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.VertScrollList;
import cn.com.belterix.util.MathUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class McqFragment extends BaseExamFragment {

	@Bind(R.id.single_option_list)	VertScrollList	optionList;
	
	/**
	 * Rows shown by the adapter, in display order; bindDatas appends to it, so it is filled once
	 * per created view.
	 */
	List<Wraper> 			datas = new ArrayList<>();
	/**
	 * Option indexes the user has checked, kept as strings in sorted order and joined with "|" by
	 * multipleAnswer.
	 */
	List<String>			mAnswers = new ArrayList<String>();
	/**
	 * Option indexes parsed from the expected answer and the student's answer; getView checks rows
	 * whose number appears here.
	 */
	ArrayList<Integer>		answerArray, stdAnswerArray;
	
	McOptionAdapter		    adapter;
	/**
	 * Pixel size of the font_h4 dimension, read in bindDatas and applied to analysis-style rows.
	 */
	private float textSizePx = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views are cached per position in mTransientStateViewsById, so a returning page reuses its
	 * view without calling bindDatas again, keeping rows and check state. A cached view is first
	 * removed from its old parent because a view can have only one parent.
	 */
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mTransientStateViewsById.get(position) != null){
			view = mTransientStateViewsById.get(position);
			if(view.getParent() instanceof ViewGroup) {
				((ViewGroup)view.getParent()).removeView(view);
			}
		}else{
			view = inflater.inflate(R.layout.view_option, null);
			mTransientStateViewsById.put(position, view);
			bindDatas();
		}
		return view;
	}

	/**
	 * Must run once per inflated view, after exam, answer and the filter flags are available. It
	 * builds datas, wires the click listener and sets the adapter.
	 */
	private void bindDatas(){
		Resources res = appContext.getResources();
		textSizePx = res.getDimensionPixelSize(R.dimen.font_h4);
		
		String type = String.format(res.getString(R.string.que_item_type), exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		
		// When titleFilter allows it, the header text also carries the question's result through
		// buildResultString.
		if(titleFilter()){
			datas.add(new Wraper(buildResultString(success, type), ContentType.QUESTION_TYPE));
		}else{
			datas.add(new Wraper(type, ContentType.QUESTION_TYPE));
		}
		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		datas.add(new Wraper(titleStr, ContentType.QUESTION_TITLE));
		
		
		// Each option map becomes one row whose number is its index in the list, starting at 0.
		List<Map<String, String>> quizOptions = (List) exam.getOptions();
		for(int i=0; i<quizOptions.size(); i++){
			Map<String, String>	map = quizOptions.get(i);
			datas.add(new Wraper(map, ContentType.QUESTION_OPTION, false, i));
		}
		
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A missing correct percentage or fault count is shown as 0.
			String statistc = String.format(statisticF, (exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent()),
														(exam.getFaultCount() == null ? 0 : exam.getFaultCount()));
			datas.add(new Wraper(statistc, ContentType.QUESTION_STATISTC));
		}
		
		if(analysisFilter()){
			String source = res.getString(R.string.analysis) + String.valueOf("" + exam.getAnalysis());
			datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
		}
		
        // The answer row is typed as analysis so it renders like the analysis text; its label gets
        // one StringUtils.Number2Alphabet value per index in the expected answer.
        if(answerFilter()){
            String source = res.getString(R.string.que_answer);
            answerArray = toIntegerArray(isEmpty(answer) ? "" : answer);
            for(int answer : answerArray){
                source += StringUtils.Number2Alphabet(answer);
            }
            if(!isEmpty(stdAnswer)){
                stdAnswerArray = toIntegerArray(stdAnswer);
            }
            datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
        }
		
		adapter = new McOptionAdapter(getActivity());
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Wraper wraper = (Wraper)parent.getItemAtPosition(position);
				// Only option rows react, and only while editableFilter allows changes.
				if(ContentType.QUESTION_OPTION != wraper.type || !editableFilter()) return;
				wraper.isChecked = !wraper.isChecked;
				adapter.notifyDataSetChanged();
				if(wraper.isChecked){
					// Indexes are stored as strings and sorted after each add, so the joined
					// answer does not depend on tap order.
					mAnswers.add(""+wraper.number);
					Collections.sort(mAnswers);
				}else{
					if(mAnswers.contains(""+wraper.number)){
						mAnswers.remove(""+wraper.number);
					}
				}
				String mAnswer = multipleAnswer(mAnswers);
				answerBean.setAnswer(mAnswer);
				// Exact string match; mAnswers is kept sorted, so checking 2 before 0 still gives
				// "0|2".
				if(answer.equals(mAnswer)){
					answerBean.setSuccess(Integer.valueOf("1"));
				}else{
					answerBean.setSuccess(Integer.valueOf("0"));
				}
				// The same bean is reused on every tap, so it is added to answerDatas only the
				// first time.
				if(!answerDatas.contains(answerBean)){
					answerDatas.add(answerBean);
				}
			}
		});
		optionList.setAdapter(adapter);
		adapter.setList(datas);
	}
	
	/**
	 * Draws option rows with item_mc_option and all other rows through getSingleText.
	 */
	private class McOptionAdapter extends ArrayListAdapter<Wraper>{

		public McOptionAdapter(Activity context) {
			super(context);
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		private static final int TEXT_VIEW = 1;
		private static final int ANALYSIS = 2;
		private static final int STATICTIS = 3;
		
		/**
		 * Options take the base adapter's type; titles are 1, analysis and answer rows 2, and type
		 * headers and statistics 3.
		 */
		@Override
		public int getItemViewType(int position) {
			Wraper wraper = mList.get(position);
			return (wraper.type == ContentType.QUESTION_OPTION) ? super.getItemViewType(position) :
				(wraper.type == ContentType.QUESTION_TITLE) ? TEXT_VIEW : (
						(wraper.type == ContentType.QUESTION_ANALYSIS) ? ANALYSIS : STATICTIS);
		}
		
		/**
		 * Only option rows are enabled, so other rows do not reach the click listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			Wraper wraper = mList.get(position);
			return wraper.type == ContentType.QUESTION_OPTION;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			
			View singleText;
			// getView treats any type above zero as a text row.
			if(viewType > 0){
				singleText = getSingleText(position, convertView);
			}else{
				ViewHolder mHolder;
				if(convertView == null){
					mHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mc_option, null);
					mHolder.option = (CheckBox) convertView.findViewById(R.id.option);
					mHolder.attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
					mHolder.optionContent = (TextView) convertView.findViewById(R.id.option_content);
					convertView.setTag(mHolder);
				}else{
					mHolder = (ViewHolder) convertView.getTag();
				}
				Wraper item = mList.get(position);
				Map<String, String> optionItem = (Map<String, String>) item.content;
				// The "resource" entry, when present, is a list of attachment maps; only its first
				// entry opens on tapping the icon.
				Object optionsRes = optionItem.get("resource");
				if(null != optionsRes) {
					final List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
					if(optionsResList.size() > 0) {
						mHolder.attachIcon.setVisibility(View.VISIBLE);
						mHolder.attachIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> resFile = optionsResList.get(0);
								String resId = String.valueOf(resFile.get("id"));
								String attachName = resFile.get("name");
								ExamQuestionView examView = (ExamQuestionView) getActivity();
								if(null != examView) examView.loadAttachFile(resFile.get("fileType"), resId, attachName, resFile.get("suffix"), resFile.get("transPath"));
							}
						});
					}else {
						mHolder.attachIcon.setVisibility(View.GONE);
					}
				}else {
					mHolder.attachIcon.setVisibility(View.GONE);
				}
				// Student, parent or studentFlag mode pre-checks the student's own answer; other
				// viewers see the expected answer. These lines only ever set isChecked to true.
				if(isStudent || isParent || studentFlag) {
                    if(stdAnswerArray != null && stdAnswerArray.contains(item.number)){
                        item.isChecked = true;
                    }
                }else{
					if(answerArray != null && answerArray.contains(item.number)){
						item.isChecked = true;
					}
				}

				if(item.isChecked){
					mHolder.option.setChecked(true);
				}else{
					mHolder.option.setChecked(false);
				}
				mHolder.option.setText(StringUtils.Number2Alphabet(item.number));
				String sources = replaceTag(String.valueOf(optionItem.get("text")));
				// Option text is passed through replaceTag before buildImageGetter renders it into
				// the view.
				mHolder.optionContent.setTag(sources);
				buildImageGetter(mHolder.optionContent, sources);
				singleText =  convertView;
			}
			return singleText;
		}

		/**
		 * Analysis rows get a new FleafTextView on each call and ignore convertView; other rows
		 * reuse the view_option_title layout.
		 */
		private View getSingleText(int position, View convertView){
			Wraper wraper = mList.get(position); 
			View view;
			if(wraper.type == ContentType.QUESTION_ANALYSIS){
				FleafTextView view1 = new FleafTextView(mContext);
				view = view1;
				int padding = MathUtils.dip2px(mContext, 5);
				view1.setPadding(padding, padding, padding, padding);
				view1.setCustomTouch(false);
				view1.setTextColor(mContext.getResources().getColor(R.color.main_text));
				view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

				String sources = String.valueOf(wraper.content);
				buildImageGetter(view1, sources);
			}else{
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.view_option_title, null);
				}
				TextView title = (TextView) convertView.findViewById(R.id.question_title);
				TextView indexText = (TextView) convertView.findViewById(R.id.page_index_text);
				View line = convertView.findViewById(R.id.line);
				
				String sources = String.valueOf(wraper.content);
				buildImageGetter(title, sources);
				
				// Position 0 is the type header, which alone shows the page index, the divider
				// and, when the exam has a file type, an attachment icon that opens the question's
				// resource.
				if(position == 0){
					indexText.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					indexText.setText(getPageIndexText());
					//添加附件
					if(!StringUtils.isEmpty(exam.getFileType())) {
						Drawable attachIcon = appContext.getResources().getDrawable(R.drawable.icon_attach_audio);
						title.setCompoundDrawablesWithIntrinsicBounds(null, null, attachIcon, null);
						title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String resId = String.valueOf(exam.getResourceModuleId());
								String attachName = exam.getResourceName() + "." + exam.getSuffix();
								ExamQuestionView examView = (ExamQuestionView) getActivity();
								if(null != examView) examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
							}
						});
					}
				}else{
					// Recycled title views may carry the header's icon and click listener, so both
					// are cleared here.
					line.setVisibility(View.GONE);
					indexText.setVisibility(View.GONE);
					title.setCompoundDrawables(null, null, null, null);
					title.setOnClickListener(null);
				}
				view = convertView;
			}
			return view;
		}
	}
	
    /**
     * Joins the indexes with "|" and drops the trailing separator; ["0","2"] gives "0|2|" and then
     * "0|2", and an empty list gives "".
     */
    private String multipleAnswer(List<String>	 mAnswers){
		String s;
    	int multipleOptionsSize = mAnswers.size();
		if(multipleOptionsSize == 0){
			s = "";
		}else{
			StringBuffer sb = new StringBuffer();
			for(String a : mAnswers){
				sb.append(a);
				sb.append("|");
			}
			String answerStr = sb.toString();
			s = answerStr.substring(0, answerStr.length() - 1);
		}
		return s;
    }
	
	private static class ViewHolder{
		CheckBox	option;
		ImageView	attachIcon;
		TextView	optionContent;
	}
	
	/**
	 * The position, student flag and answer list are stored as arguments under these keys.
	 */
	public static McqFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas){
		McqFragment fragment = new McqFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        args.putSerializable("answerDatas", datas);
		fragment.setArguments(args);
		return fragment;
	}

    private ArrayList<Integer> toIntegerArray(String answerStr){
        ArrayList<Integer> integerArray = new ArrayList<Integer>();
        if(String.valueOf(answerStr) == null){
            integerArray = null;
        }else{
            // Separators are removed and each remaining character is read as one index, so "0|2"
            // gives "02" and then [0, 2]. A non-digit character makes Integer.valueOf throw
            // NumberFormatException.
            String answerFormat = answerStr.replace("|", "");
            char[] answerArray = answerFormat.toCharArray();
            for(int i=0, length=answerArray.length; i<length; i++){
                integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
            }
        }
        return integerArray;
    }
}
