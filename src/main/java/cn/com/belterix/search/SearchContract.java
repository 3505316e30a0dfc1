/*
 * Contract between the search screen and its presenter. The View receives per-category results and
 * the commands that open a chosen result. The Presenter runs the query, one method per category,
 * and tracks how many search tasks have finished.
 */
package cn.com.belterix.search;

import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;

interface SearchContract {

	interface View {

		ResultType getType();

		void setPresenter(Presenter presenter);

		/**
		 * Called once per category; a null or empty response clears that category's group.
		 */
		void notifyDataSetChanged(ResultType type, ResponseValue responseValue);

		void openChatView(SearchResult result);

		void openGroupChatView(SearchResult result);

		void openApp(SearchResult result);

		void openAppMsg(SearchResult result);

		void openNoticeView(SearchResult result);

		void expandChat(SearchResult result);

		void hideSoftInput();
	}

	interface Presenter {

		void search(String query);

		void pagedSearch(String query);

		void getAppList(String query);

		void getUserList(String query);

		void getChatList(String query);

		void getGroupList(String query);

		void getAppMsgList(String query);

		void getNoticeList(String query);

		void getSubChatList(SearchResult result);

		void showResult(SearchResult result);

		/**
		 * SearchActivity treats a count of 6 as every category having reported, which is when it
		 * checks for an overall empty result.
		 */
		int getFinishTaskNum();

		/**
		 * Called from SearchActivity.onDestroy to drop outstanding search work.
		 */
		void clearTask();

	}
}
