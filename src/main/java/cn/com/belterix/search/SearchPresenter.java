/*
 * Runs the searches behind a SearchContract.View and routes chosen results back to it. search
 * resets the page and finish counter, then starts every category's task for ALL or just the one
 * matching the view's type. Each get method first cancels a still-running task of the same kind
 * and registers its replacement with the shared TaskManager. It then reports success or failure
 * through view.notifyDataSetChanged, sending null on failure, and counts the finished callback.
 * pagedSearch moves to the next page and reruns only the paged categories. clearTask detaches the
 * view and cancels all tasks, and must come last.
 */
package cn.com.belterix.search;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.task.SearchAppMsgTask;
import cn.com.belterix.search.task.SearchAppTask;
import cn.com.belterix.search.task.SearchChatTask;
import cn.com.belterix.search.task.SearchContactTask;
import cn.com.belterix.search.task.SearchGroupTask;
import cn.com.belterix.search.task.SearchNoticeTask;
import cn.com.belterix.search.task.SearchSubChatTask;

class SearchPresenter implements SearchContract.Presenter {

    /**
     * Registers itself with the view, so the view holds this presenter as soon as it is
     * constructed.
     */
    SearchPresenter(SearchContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }


    private SearchContract.View view;

    /**
     * Page size sent with paged requests; the fragment treats a page shorter than this as the last
     * one.
     */
    public static final int LIMIT = 12;

    private SearchContactTask getUserTask;

    private TaskManager taskManager = TaskManager.getInstance();
    private SearchChatTask getChatTask;
    private SearchGroupTask getGroupTask;
    private SearchAppTask getAppTask;
    private SearchAppMsgTask getAppMsgTask;
    private SearchNoticeTask getNoticeTask;
    private SearchSubChatTask getSubChatTask;
    /**
     * Set to 1 by each search and raised by one per finished callback. An ALL search starts six
     * tasks, so it reads 7 once all have reported.
     */
    private int finishedCounter;
    /**
     * One-based page number, reset by search and advanced by pagedSearch.
     */
    private int page = 1;

    @Override
    public void search(String input) {
        finishedCounter = 1;
        page = 1;
        // A type with no case here starts no task.
        switch (view.getType()) {
            case ALL:
                getUserList(input);
                getChatList(input);
                getGroupList(input);
                getAppList(input);
                getAppMsgList(input);
                getNoticeList(input);
                break;
            case CHAT:
                getChatList(input);
                break;
            case GROUP_CHAT:
                getGroupList(input);
                break;
            case APP:
                getAppList(input);
                break;
            case APP_MSG:
                getAppMsgList(input);
                break;

            case CONTACT:
                getUserList(input);
                break;
            case NOTICE:
                getNoticeList(input);
                break;
        }
    }

    @Override
    public void pagedSearch(String input) {
        // Incremented before the request: after a search on page 1, the first call asks for page
        // 2.
        page++;
        // For unpaged types this only advances the counter and starts nothing.
        switch (view.getType()) {
            case APP_MSG:
                getAppMsgList(input);
                break;
            case NOTICE:
                getNoticeList(input);
                break;
        }
    }

    @Override
    public void getUserList(String name) {
        // Only a task still RUNNING is cancelled and unregistered before the field is replaced, so
        // quick typing leaves one live contact search.
        if (getUserTask != null && getUserTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUserTask.cancelTask();
            taskManager.deleteObserver(getUserTask);
        }

        // The contact task is built with the view's type, unlike the chat and group tasks.
        getUserTask = new SearchContactTask(view.getType());
        taskManager.addObserver(getUserTask);
        getUserTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.CONTACT, responseValue);
                // Counted after the view is updated, on both success and failure.
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // Failure is reported as null, which the fragment shows as no results.
                view.notifyDataSetChanged(ResultType.CONTACT, null);
                finishedCounter++;
            }
        });
        getUserTask.asynExecute(name);
    }

    @Override
    public void getChatList(String input) {
        // Same cancel-and-replace pattern as getUserList, for chat searches.
        if (getChatTask != null && getChatTask.getStatus() == AsyncTask.Status.RUNNING) {
            getChatTask.cancelTask();
            taskManager.deleteObserver(getChatTask);
        }

        getChatTask = new SearchChatTask();
        taskManager.addObserver(getChatTask);
        getChatTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.CHAT, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.CHAT, null);
                finishedCounter++;
            }
        });
        getChatTask.asynExecute(input);
    }

    @Override
    public void getSubChatList(SearchResult result){
        if (getSubChatTask != null && getSubChatTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSubChatTask.cancelTask();
            taskManager.deleteObserver(getSubChatTask);
        }
        getSubChatTask = new SearchSubChatTask();
        taskManager.addObserver(getSubChatTask);
        getSubChatTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.CHAT, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.CHAT, null);
                finishedCounter++;
            }
        });
        getSubChatTask.asynExecute(result);
    }

    @Override
    public void getGroupList(String input) {
        // Same cancel-and-replace pattern, for group chats.
        if (getGroupTask != null && getGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            getGroupTask.cancelTask();
            taskManager.deleteObserver(getGroupTask);
        }

        getGroupTask = new SearchGroupTask();
        taskManager.addObserver(getGroupTask);
        getGroupTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.GROUP_CHAT, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.GROUP_CHAT, null);
                finishedCounter++;
            }
        });
        getGroupTask.asynExecute(input);
    }

    @Override
    public void getAppList(String input) {
        if (getAppTask != null && getAppTask.getStatus() == AsyncTask.Status.RUNNING) {
            getAppTask.cancelTask();
            taskManager.deleteObserver(getAppTask);
        }

        // Like the contact task, the app task is given the view's type.
        getAppTask = new SearchAppTask(view.getType());
        taskManager.addObserver(getAppTask);
        getAppTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.APP, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.APP, null);
                finishedCounter++;
            }
        });
        getAppTask.asynExecute(input);
    }

    @Override
    public void getAppMsgList(String input) {
        if (getAppMsgTask != null && getAppMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
            getAppMsgTask.cancelTask();
            taskManager.deleteObserver(getAppMsgTask);
        }

        // The query goes to the constructor, while the current page and LIMIT go to execution, so
        // each call fetches exactly one page.
        getAppMsgTask = new SearchAppMsgTask(input);
        taskManager.addObserver(getAppMsgTask);
        getAppMsgTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.APP_MSG, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.APP_MSG, null);
                finishedCounter++;
            }
        });
        getAppMsgTask.asynExecute(page, LIMIT);
    }

    @Override
    public void getNoticeList(String input) {
        if (getNoticeTask != null && getNoticeTask.getStatus() == AsyncTask.Status.RUNNING) {
            getNoticeTask.cancelTask();
            taskManager.deleteObserver(getNoticeTask);
        }

        // Built like the app-message task: query in the constructor, and page with LIMIT passed at
        // execution.
        getNoticeTask = new SearchNoticeTask(input);
        taskManager.addObserver(getNoticeTask);
        getNoticeTask.setTaskListener(new BaseTask.TaskListener<ResponseValue>() {
            @Override
            public void onSuccess(ResponseValue responseValue) {
                view.notifyDataSetChanged(ResultType.NOTICE, responseValue);
                finishedCounter++;
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                view.notifyDataSetChanged(ResultType.NOTICE, null);
                finishedCounter++;
            }
        });
        getNoticeTask.asynExecute(page, LIMIT);
    }

    @Override
    public void showResult(SearchResult result) {
        view.hideSoftInput();
        // Chat and group results that have more entries expand in place instead of opening. A
        // contact opens a chat view.
        switch (result.getType()) {
            case CHAT:
                if(result.isHaveMore())
                    view.expandChat(result);
                else
                    view.openChatView(result);
                break;
            case GROUP_CHAT:
                if(result.isHaveMore())
                    view.expandChat(result);
                else
                    view.openGroupChatView(result);
                break;
            case APP:
                view.openApp(result);
                break;
            case APP_MSG:
                view.openAppMsg(result);
                break;
            case CONTACT:
                view.openChatView(result);
                break;
            case NOTICE:
                view.openNoticeView(result);
                break;
        }
    }

    @Override
    public void clearTask() {
        // After this the presenter must not be used again, because the view it reports to is gone.
        view = null;
        taskManager.cancelAll();
    }

    @Override
    public int getFinishTaskNum() {
        // Lets a caller compare finished callbacks against the number of tasks a search started,
        // remembering the count begins at 1.
        return finishedCounter;
    }


}
