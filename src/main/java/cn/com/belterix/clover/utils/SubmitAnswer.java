/*
 * Callback that receives a list of question-answer beans through its single method.
 */
package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;

import java.util.List;

/**
 * 处理题目回调
 */
public interface SubmitAnswer {
	public void sumit(List<QuestionAnswerBean> dataList);
}
