/*
 * Shows one single-choice exam question as one scrolling list: a header row, the title, one row
 * per option, then optional statistics, analysis and answer rows. bindDatas builds those rows once
 * per inflated view, and the view is cached by position so later onCreateView calls reuse it
 * without rebuilding the rows. Tapping an option, when editing is allowed, checks it, unchecks the
 * previous choice and records the choice and its correctness in the shared answerBean. The nested
 * adapter draws option rows as radio buttons and all other rows as text. Which options start
 * checked depends on the role: the answer for teachers, stdAnswer for students, parents or when
 * studentFlag is set.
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
import android.widget.ImageView;
import android.widget.RadioButton;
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
import java.util.List;
import java.util.Map;

/**
 * 单项选择题
 */
public class SingleOptionFragment extends BaseExamFragment {
	
	/**
	 * Assigned by the view binder and set back to null on unbind.
	 */
	@Bind(R.id.single_option_list) VertScrollList optionList;
	/**
	 * Row order is header, title, options in source order, then any statistics, analysis and
	 * answer rows; bindDatas only appends, so it must run once per inflated view.
	 */
	private List<Wraper> datas;
	private SingleOptionAdapter adapter;
	/**
	 * Null until the first tap; it lets the next tap uncheck the earlier choice.
	 */
	private Wraper preChecked;//上一次选中项
	/**
	 * Digits parsed from answer and from stdAnswer; both are filled only inside the answerFilter
	 * branch, so the adapter checks them for null.
	 */
	private ArrayList<Integer> answerArray,stdAnswerArray;
	/**
	 * Read by analysis rows, so it is set in bindDatas before the adapter exists.
	 */
	private float textSizePx;

	public SingleOptionFragment() {
		super();
		datas = new ArrayList<Wraper>();
		textSizePx = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still be attached to an earlier container, and a View with a parent
		// cannot be added again, so it is detached first; bindDatas is skipped so rows are not
		// appended twice.
		if (mTransientStateViewsById.get(position) != null){
		  view = mTransientStateViewsById.get(position);
          if (view.getParent() instanceof ViewGroup){
              ((ViewGroup)view.getParent()).removeView(view);
          }
		}else {
			  view = inflater.inflate(R.layout.view_option, null);
			  mTransientStateViewsById.put(position, view);
			  bindDatas();
		}
		return view;
	}
	
	private void bindDatas(){
		Resources res = appContext.getResources();
		textSizePx = res.getDimensionPixelSize(R.dimen.font_h4);
		String type = String.format(res.getString(R.string.que_item_type), exam.getType()+res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		// When titleFilter holds, the header also carries the success value through
		// buildResultString.
		if(titleFilter()) {
		    datas.add(new Wraper(buildResultString(success, type), ContentType.QUESTION_TYPE));
		} else {
		    datas.add(new Wraper(type, ContentType.QUESTION_TYPE));
		}
		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		datas.add(new Wraper(titleStr, ContentType.QUESTION_TITLE));
		// Each option map becomes a row whose number is its 0-based index; the third option gets
		// 2, shows as the letter from Number2Alphabet(2) and matches an answer digit of 2.
		List<Map<String, String>> quizOptions = (List) exam.getOptions();
		for (int i = 0; i < quizOptions.size(); i++) {
			Map<String, String> map = quizOptions.get(i);
			datas.add(new Wraper(map, ContentType.QUESTION_OPTION,false,i));
		}
		//答案统计
		if(statisticFilter()) {
		    String statisticF = res.getString(R.string.tv_statistics_info);
	        // A missing percentage or fault count is shown as 0.
	        String statistc = String.format(statisticF, exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(), 
	        		exam.getFaultCount() == null ? 0 : exam.getFaultCount());
	        datas.add(new Wraper(statistc, ContentType.QUESTION_STATISTC));
		}
		//解析
		if(analysisFilter()) {
    		String source = res.getString(R.string.analysis) + String.valueOf("" + exam.getAnalysis());
    		datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));   
		}
		//答案
		if(answerFilter()) {
			// Only the first digit of the answer is shown, since this is a single-choice question;
			// an empty or missing answer shows no letter.
			answerArray = toIntegerArray(isEmpty(answer) ? "" : answer);
		    String source = res.getString(R.string.que_answer) + (answerArray.isEmpty() ? "" : StringUtils.Number2Alphabet(answerArray.get(0)));
		    // stdAnswerArray stays null when stdAnswer is empty, and then no option is pre-checked
		    // for students.
		    if(!isEmpty(stdAnswer)) {
		        stdAnswerArray = toIntegerArray(stdAnswer);
		    }
		    // The answer row reuses the analysis type so the adapter draws it as a plain analysis
		    // text view.
		    datas.add(new Wraper(source, ContentType.QUESTION_ANALYSIS));
		}
		adapter = new SingleOptionAdapter(getActivity());
		// Only option rows reach this in practice, since isEnabled disables the rest; tapping the
		// already checked row does nothing.
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Wraper wraper = (Wraper)parent.getItemAtPosition(position);
                if(ContentType.QUESTION_OPTION == wraper.type && editableFilter()) {
                    if(!wraper.isChecked) {
                        wraper.isChecked = true;
                        if(preChecked != null) {
                            preChecked.isChecked = false;
                        }
                        adapter.notifyDataSetChanged();
                        // The same answerBean is changed on every tap, so it always holds the
                        // latest choice.
                        answerBean.setAnswer(wraper.number);
                        // Tapping option number 2 when answer parses to 2 marks success 1; any
                        // other option marks 0.
                        if(wraper.number == strDoubleToInteger(answer)) {
                        	answerBean.setSuccess(Integer.valueOf("1"));
                        } else {
                        	answerBean.setSuccess(Integer.valueOf("0"));
                        }
                        // The contains check keeps repeated taps from adding the shared bean more
                        // than once.
                        if (!answerDatas.contains(answerBean)) {
                        	answerDatas.add(answerBean);
                        }
                        preChecked = wraper;
                    }
                }
            }
        });
		optionList.setAdapter(adapter);
		adapter.setList(datas);
	}
	
	/**
	 * Position, studentFlag and the answer list go into the arguments Bundle, which the framework
	 * keeps when it recreates the fragment.
	 */
	public static SingleOptionFragment newInstance(int position,
			boolean studentFlag, ArrayList<QuestionAnswerBean> datas) {
		SingleOptionFragment fragment = new SingleOptionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		args.putSerializable("answerDatas", datas);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Returns null for null input and an empty list for "". Otherwise it strips "|" separators and
	 * reads every remaining character as one digit, so "0|2" gives [0, 2] and "12" gives [1, 2]; a
	 * non-digit character throws NumberFormatException.
	 */
	private ArrayList<Integer> toIntegerArray(String answerStr) {
	    ArrayList<Integer> integerArray = new ArrayList<Integer>();
	    if(answerStr == null) {
	        integerArray = null;
	    } else {
            String answerFormat = answerStr.replace("|", "");
            char[] answerArray = answerFormat.toCharArray();
            int answerArraySize = answerArray.length;
            for( int i = 0 ; i < answerArraySize ; i++) {
            	integerArray.add(Integer.valueOf(String.valueOf(answerArray[i])));
            }
	    }
        return integerArray;
	}

	
	/**
	 * Four view types: options, the title (1), analysis and answer rows (2), and header or
	 * statistics rows (3).
	 */
	private class SingleOptionAdapter extends ArrayListAdapter<Wraper> {

		public SingleOptionAdapter(Activity context) {
			super(context);
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			Wraper wraper = mList.get(position);
			// getView treats any type above 0 as a text row, so option rows depend on this
			// inherited value being 0.
			return wraper.type == ContentType.QUESTION_OPTION ? super.getItemViewType(position)
					: wraper.type == ContentType.QUESTION_TITLE ? 1 : 
						wraper.type == ContentType.QUESTION_ANALYSIS ? 2 : 3;
		}

		@Override
		public boolean isEnabled(int position) {
			Wraper wraper = mList.get(position);
			return wraper.type == ContentType.QUESTION_OPTION;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// Text rows take their own path, and only option rows use the ViewHolder below.
			if(viewType > 0) {
				return getSingleText(position, convertView);
			} else {
				ViewHolder mHolder = null;
				if(null == convertView) {
					mHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_single_option, null);
					mHolder.option = (RadioButton) convertView.findViewById(R.id.option);
					mHolder.attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
					mHolder.optionContent = (TextView) convertView.findViewById(R.id.option_content);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				final Wraper item = mList.get(position);
				Map<String, String> optionItem = (Map<String, String>) item.content;
				// The "resource" entry is read as a list of maps despite the map's String type;
				// only its first entry is opened by the attachment icon.
				Object optionsRes = optionItem.get("resource");
				if (optionsRes != null) {
		           final List<Map<String, String>> optionsResList = (List<Map<String, String>>) optionsRes;
				   if(optionsResList.size() > 0) {
					   mHolder.attachIcon.setVisibility(View.VISIBLE);
		               mHolder.attachIcon.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                             Map<String, String> resFile = optionsResList.get(0);
                             String resId = String.valueOf(resFile.get("id"));
                             String attachName = resFile.get("name");
                             // getActivity is null once the fragment is detached, so the click is
                             // then ignored.
                             ExamQuestionView examView = (ExamQuestionView) getActivity();
                             if (examView != null) {
                            	 examView.loadAttachFile(resFile.get("fileType"), resId, attachName, resFile.get("suffix"), resFile.get("transPath"));
                             }
		                  }
		              });
				   } else {
					   mHolder.attachIcon.setVisibility(View.GONE);
				   }		
				} else {
				   mHolder.attachIcon.setVisibility(View.GONE);
				}
				// Checks are only ever added here, never removed, so an option checked from saved
				// answers stays checked on every redraw.
				if(!isStudent && !isParent && !studentFlag) {//教师身份：勾选 answer 中的选项
				    if(answerArray != null && answerArray.contains(item.number)) {
				        item.isChecked = true;
				    }
				} else {//学生、家长或 studentFlag：勾选 stdAnswer 中的选项
				    if(stdAnswerArray != null && stdAnswerArray.contains(item.number)) {
				        item.isChecked = true;
				    }
				}

				// A recycled row keeps its old radio state, so it is set explicitly in both cases.
				if(item.isChecked) {
					mHolder.option.setChecked(true);
				} else {
					mHolder.option.setChecked(false);
				}
				mHolder.option.setText(StringUtils.Number2Alphabet(item.number));
				String sources = replaceTag(String.valueOf(optionItem.get("text")));
				mHolder.optionContent.setTag(sources);
				buildImageGetter(mHolder.optionContent, sources);
			}
			return convertView;
		}
		
		private View getSingleText(int position, View convertView) {
			Wraper wraper = mList.get(position);
			// Analysis rows ignore convertView and build a new view each time, padded 5dp and
			// using the pixel text size from bindDatas.
			if(wraper.type == ContentType.QUESTION_ANALYSIS) {
				FleafTextView analysisView = new FleafTextView(mContext);
				int padding = MathUtils.dip2px(mContext, 5f);
				analysisView.setPadding(padding, padding, padding, padding);
				analysisView.setCustomTouch(false);
				analysisView.setTextColor(mContext.getResources().getColor(R.color.main_text));
				analysisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
				String sources = String.valueOf(wraper.content);
				buildImageGetter(analysisView, sources);
				return analysisView;
			} else {
    			if(null == convertView) {
    				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_option_title, null);
    			}
    			TextView title = (TextView) convertView.findViewById(R.id.question_title);
    			TextView indexText = (TextView) convertView.findViewById(R.id.page_index_text);
    			View line = convertView.findViewById(R.id.line);
    			String sources = String.valueOf(wraper.content);
    			buildImageGetter(title, sources);
    			// Row 0 is the header, which alone shows the page index, the divider and, when the
    			// exam has a file type, a clickable attachment icon.
    			if(position == 0) {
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
                                ExamQuestionView examView = (ExamQuestionView) getActivity();
                                if (examView != null) {
                                    examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
                                }
                            }
                        });
    				}
    			} else {
    				// Header and statistics rows share a view type, so a recycled header view must
    				// lose its icon and click listener here.
    				line.setVisibility(View.GONE);
                    indexText.setVisibility(View.GONE);
                    title.setCompoundDrawables(null, null, null, null);
                    title.setOnClickListener(null);
    			}
    			return convertView;
			}
		}
	}

	/**
	 * Caches the three child views of an option row so findViewById runs only when the row is
	 * first inflated.
	 */
	private static class ViewHolder {
	    RadioButton option;
		TextView optionContent;
		ImageView attachIcon;
	}
}
