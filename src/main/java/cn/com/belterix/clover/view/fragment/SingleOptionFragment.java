/*
 * Builds a single-choice question page as one scrolling list. bindDatas flattens the exam into
 * Wraper rows in this order: type label, title, one row per option, then optional statistics,
 * analysis and answer rows. SingleOptionAdapter renders option rows with a radio button and all
 * other rows as text. The built view is cached per position in mTransientStateViewsById, so
 * bindDatas runs only when no cached view exists. When editing is allowed, tapping an option moves
 * the check from preChecked to the tapped row, writes its index into answerBean, sets success by
 * comparing with answer, and adds answerBean to answerDatas once.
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
import android.widget.ImageView;
import android.widget.RadioButton;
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
import java.util.List;
import java.util.Map;

/**
 * 单选题详详情页面
 *
 */
public class SingleOptionFragment extends BaseExamFragment{

	/**
	 * Standard answer digits parsed from answer; null when answer is empty, and set only when
	 * answerFilter() passes. It checks option rows for teacher users.
	 */
	ArrayList<Integer> answerArray;
	/**
	 * Student answer digits parsed from stdAnswer; it checks option rows for student, parent or
	 * studentFlag users and stays null when stdAnswer is empty.
	 */
	ArrayList<Integer> stdAnswerArray;
	SingleOptionAdapter adapter;

	@ViewInject(id = R.id.single_option_list)
	VertScrollList optionList;

	/**
	 * Rows in display order; bindDatas only appends, and the adapter reads this same list.
	 */
	List<Wraper> datas = new ArrayList<Wraper>();
	/**
	 * Last option row the user checked, so the next tap can uncheck it; null until the first tap.
	 */
	Wraper preChecked;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuse the cached page, detaching it first because a View with a parent cannot be added
		// to another container.
		if(mTransientStateViewsById.get(position) != null){
			view = mTransientStateViewsById.get(position);
			if(view.getParent() instanceof ViewGroup)
				((ViewGroup)view.getParent()).removeView(view);
		}else{
			// Cache the fresh page before binding, so later calls for this position take the reuse
			// branch and skip bindDatas.
			view = inflater.inflate(R.layout.view_option, null);
			mTransientStateViewsById.put(position, view);
			bindDatas();
		}
		return view;
	}

	private void bindDatas() {
		Resources res = appContext.getResources();

		// The label fills que_item_type with the exam type followed by the que_type suffix.
		String type = String.format(res.getString(R.string.que_item_type),
				String.valueOf(exam.getType()) + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());

		// 做题类，添加题目正确性
		if(titleFilter()){
			datas.add(new Wraper(buildResultString(success,type), ContentType.QUESTION_TYPE));
		}else{
			datas.add(new Wraper(type, ContentType.QUESTION_TYPE));
		}

		// 题目标题
		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		datas.add(new Wraper(titleStr, ContentType.QUESTION_TITLE));

		// 表达选项内容
		List<Map<String, String>> quizOptions = (List<Map<String, String>>) exam.getOptions();
		// Each option becomes an unchecked row whose number is its zero-based index i; that index
		// is what gets recorded as the answer and turned into a letter by Number2Alphabet.
		for(int i = 0; i< quizOptions.size(); i++){
			Map<String, String> map = quizOptions.get(i);
			datas.add(new Wraper(map, ContentType.QUESTION_OPTION, false, i));
		}

		// 做题类，添加统计信息
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percent or fault count is shown as 0.
			String statistc = String.format(statisticF, exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(),
					exam.getFaultCount() == null ? 0 : exam.getFaultCount());
			datas.add(new Wraper(statistc, ContentType.QUESTION_STATISTC));
		}

		// 解析,非编辑，添加解析信息
		if(analysisFilter()){
			String  analysisF = res.getString(R.string.tv_analysis_info);
			// The analysis label is wrapped in an HTML font tag, and the row is later rendered
			// through buildImageGetter.
			String source = "<font color='#008800'>" + analysisF + "</font>" +
					String.valueOf(exam.getAnalysis());
			datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
		}

		// 非做作类，添加答案解析
		if(answerFilter()){
			// Only the first parsed digit is shown as the answer letter; for answer "2" the list
			// is [2] and the letter for 2 is appended.
			answerArray = isEmpty(answer) ? null : toIntegerArray(answer);
			String source = res.getString(R.string.que_answer) + 
					(answerArray == null ? "" : StringUtils.Number2Alphabet(answerArray.get(0)));
			if(!isEmpty(stdAnswer)){
				stdAnswerArray = toIntegerArray(stdAnswer);
			}
			datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
		}

		adapter = new SingleOptionAdapter(getActivity());
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				Wraper wraper = (Wraper)parent.getItemAtPosition(position);
				// 做练习
				if(ContentType.QUESTION_OPTION == wraper.type){
					// Taps are ignored when the page is not editable; tapping the already-checked
					// option also does nothing.
					if(!editableFilter())
						return;
					if(!wraper.isChecked){
						wraper.isChecked = true;
						if(preChecked != null)
							preChecked.isChecked = false;
						adapter.notifyDataSetChanged();

						answerBean.setAnswer(wraper.number);

						// Success is 1 when the tapped index equals answer converted by
						// strDoubleToInteger, otherwise 0.
						if(wraper.number == strDoubleToInteger(answer)){
							answerBean.setSuccess(Integer.valueOf("1"));
						}else{
							answerBean.setSuccess(Integer.valueOf("0"));
						}

						// The same answerBean is updated on every change of choice, so this check
						// keeps it from being listed twice.
						if(!answerDatas.contains(answerBean))
							answerDatas.add(answerBean);

						preChecked = wraper;
					}
				}
			}
		});

		optionList.setAdapter(adapter);
		adapter.setList(datas);
	}

	/**
	 * Packs position, studentFlag and the answer list into the argument Bundle under the keys
	 * "position", "studentFlag" and "answerDatas".
	 */
	public static SingleOptionFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas){
		SingleOptionFragment fragment = new SingleOptionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		args.putSerializable("answerDatas", datas);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Strips "|" separators and reads each remaining character as one integer, so "1|3" gives [1,
	 * 3] and "12" gives [1, 2]. A non-digit character throws NumberFormatException, and null input
	 * returns null.
	 */
	private ArrayList<Integer> toIntegerArray(String answerStr){
		ArrayList<Integer> integerArray = new ArrayList<Integer>();
		if(answerStr == null){
			integerArray = null;
		}else{
			String answerFormat = answerStr.replace("|", "");
			char[] answerArray = answerFormat.toCharArray();
			int answerArraySize  = answerArray.length;
			for (int i = 0; i < answerArraySize; i++) {
				integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
			}
		}
		return integerArray;
	}

	/**
	 * Holds an option row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView optionContent;
		ImageView attachIcon;
		RadioButton option;
	}

	private class SingleOptionAdapter extends ArrayListAdapter<Wraper>{

		public SingleOptionAdapter(Activity context) {
			super(context);
		}

		/**
		 * There are four types. Option rows use the superclass type, title rows use 1, analysis
		 * rows use 2, and the type label and statistics rows use 3. getView treats any type above
		 * 0 as a text row.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			Wraper wraper = mList.get(position);
			return wraper.type == ContentType.QUESTION_OPTION ? super.getItemViewType(position)
					: wraper.type == ContentType.QUESTION_TITLE ? 1 : wraper.type == ContentType.QUESTION_ANALYSIS ? 2 :
							3;
		}

		/**
		 * Only option rows respond to clicks, so taps on text rows never reach the item listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			Wraper wraper = mList.get(position);
			return wraper.type == ContentType.QUESTION_OPTION;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			int viewType = getItemViewType(position);
			if (viewType > 0) {
				view = getSingleText(position, convertView);
			} else {
				 ViewHolder mHolder;
				if (convertView == null) {
					mHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_single_option,  null);
					mHolder.option = (RadioButton)convertView.findViewById(R.id.option);
					mHolder.attachIcon = (ImageView)convertView.findViewById(R.id.attach_icon);
					mHolder.optionContent = (TextView)convertView.findViewById(R.id.option_content);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder)convertView.getTag();
				}

				Wraper item = mList.get(position);
				Map<String, String> optionItem = (Map<String, String>)item.content;
				// The attach icon is shown only when the option's "resource" list is non-empty,
				// and only the first entry opens through ExamQuestionView.loadAttachFile. The icon
				// is hidden in both other cases, because a recycled row may have left it visible.
				final Object optionsRes = optionItem.get("resource");
				if(null != optionsRes){
					List<Map<String, String>> optionsResList = (List<Map<String, String>>)optionsRes;
					if (optionsResList.size() > 0) {
						mHolder.attachIcon.setVisibility(View.VISIBLE);
						mHolder.attachIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> resFile =  optionsResList.get(0);
								String resId = String.valueOf(resFile.get("id"));
								String attachName = resFile.get("name");
								ExamQuestionView examView = (ExamQuestionView)getActivity();
								if (examView != null) {
									examView.loadAttachFile(resFile.get("fileType"),
											resId, attachName, resFile.get("suffix"), resFile.get("transPath"));
								}
							}
						});
					} else {
						mHolder.attachIcon.setVisibility(View.GONE);
					}
				}else{
					mHolder.attachIcon.setVisibility(View.GONE);
				}

				// 学生用户显示作答信息
				if (isStudent || isParent || studentFlag) {
					if (stdAnswerArray != null && stdAnswerArray.contains(item.number)) {
						item.isChecked = true;
					}
				} else {
					// 教师用户显示标准答案
					if (answerArray != null && answerArray.contains(item.number)) {
						item.isChecked = true;
					}
				}

				if (item.isChecked) {
					mHolder.option.setChecked(true);
				} else {
					mHolder.option.setChecked(false);
				}
				mHolder.option.setText(StringUtils.Number2Alphabet(item.number));

				// The option text is kept as the view's tag and rendered with buildImageGetter,
				// the same path used for the title and analysis rows.
				String sources = replaceTag(String.valueOf(optionItem.get("text")));
				mHolder.optionContent.setTag(sources);
				buildImageGetter(mHolder.optionContent, sources);
				view = convertView;
			}
			return view;
		}

		/**
		 * Analysis rows get a new FleafTextView on every call and ignore convertView. Title and
		 * label rows inflate view_option_title once and reuse it.
		 */
		private View getSingleText(int position, View convertView){
			View view = null;
			Wraper wraper = mList.get(position);
			if(wraper.type ==  ContentType.QUESTION_ANALYSIS){
				FleafTextView analysisView = new FleafTextView(mContext);
				view = analysisView;
				analysisView.setCustomTouch(false);
				analysisView.setTextColor(mContext.getResources().getColor(R.color.main_text));
				analysisView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				String sources = String.valueOf(wraper.content);
				buildImageGetter(analysisView, sources);
			}else{
				   if(convertView == null){
					   convertView = LayoutInflater.from(mContext).inflate(R.layout.view_option_title, null);
				   }
				TextView title = (TextView)convertView.findViewById(R.id.question_title);
				TextView indexText = (TextView)convertView.findViewById(R.id.page_index_text);
				View line = convertView.findViewById(R.id.line);

				String sources = String.valueOf(wraper.content);
				buildImageGetter(title, sources);
				// 添加题目编号
				if(position == 0){
					indexText.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					indexText.setText(getPageIndexText());
					if(!StringUtils.isEmpty(exam.getFileType())) {
						Drawable attachIcon = appContext.getResources().getDrawable(R.drawable.icon_attach_audio);
						title.setCompoundDrawablesWithIntrinsicBounds(null, null, attachIcon, null);
						title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String resId = String.valueOf(exam.getResourceModuleId());
								String attachName = exam.getResourceName() + "." + exam.getSuffix();
								ExamQuestionView examView = (ExamQuestionView)getActivity();
								if (examView != null) {
									examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
								}
							}
						});
					}
				} else {
					// A recycled view may come from position 0, so the index, divider, icon and
					// click listener are reset here.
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

}
