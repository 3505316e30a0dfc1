/*
 * Shows one note in a single-row list and lets the user relay it with words of their own. onCreate
 * builds the edit box, the dialogs and, for one host type, a visibility picker in a list footer,
 * then runs loadTweetItemTask on the app executor. That task picks the note by the screen it was
 * opened from, loads its detail and posts messages to tweetRelayHandler, which redraws
 * RelayAdapter on the UI thread. A send from MsgEditView runs Share on the executor, which relays
 * the note, broadcasts a local copy and posts success so the screen closes with RESULT_OK. The
 * worker and UI threads share currentTweetItem, tweetItemDetial, visual and sharing.
 */
package cn.com.belterix.tweet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.FleafGallery;
import com.widget.GoogleGallery;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends BaseActivity implements MsgEditView.OnActionListener {

  private AppContext        appContext;
  private BitmapManager   bitmapManager;
  
  
  private View    view;
  /**
   * Visibility code sent with the relay and stored on the new note. The picker sets it to the row
   * position minus one, so row 0 gives -1; onCreate may start it at 2 or -1, and a successful
   * relay resets it to -1.
   */
  private int              visual;
  private TextView         tvVisual;
  
  private LinearLayout     llVisual;
	
	private HeaderView       headerView;
  private MsgEditView  msgEditView;
  
  /**
   * Backing list of dialogVisual's adapter, cleared and refilled for the host role each time the
   * picker opens.
   */
  private List<TagItem>    visualDescriptionList;
  private FoxListViewDialog  dialogVisual;
	
	/**
	 * Started on ivLoading by showPublishView and cleared by hidePublishView.
	 */
	private Animation  animCircle;
	
	public static final String TAG = "Clover-TweetCommentView";
  
  /**
   * Message codes carried in tweetRelayHandler's what field; MyHandler acts on ERROR,
   * TWEET_LOAD_SUCCESS, RELAY_TWEET_SUCCESS and FILE_FLUSH_RATE and lets the others fall to its
   * default branch.
   */
  public static final int VIEW_STATE_ERROR = -1;
  public static final int VIEW_STATE_TWEET_LOAD_SUCCESS = 0;
  public static final int VIEW_STATE_RELAY_TWEET_SUCCESS = 1;
  public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 2;
  public static final int VIEW_STATE_PRAISE_SUCCESS = 5;
  public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
  public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;
  
  /**
   * Package-private so that ShareView$$ViewBinder in the same package can assign them.
   */
  @Bind(R.id.loading_box)
  View vLoading;
  @Bind(R.id.loading)
  ImageView ivLoading;
  @Bind(R.id.view_tweet_comment_content_listview)
  ListView  lvContent;
  @Bind(R.id.download_box)
  View vFileDownload;
  @Bind(R.id.widget_attachment_download_icon)
  ImageView ivFileDownloadIcon;
  @Bind(R.id.widget_attachment_download_title)
  TextView   tvFileDownloadTitle;
  @Bind(R.id.widget_attachment_download_rate)
  TextView   tvFileDownloadRate;
  @Bind(R.id.widget_attachment_download_pb)
  ProgressBar  pbFileDownload;
  @Bind(R.id.recorder_box)
  LinearLayout llRecorderBox;
  @Bind(R.id.recorder_bmp)
  ImageView   ivRecorderBmp;
  private TweetApi  tweetService;
  /**
   * Created on the first load message and then only notified, so the list keeps one adapter.
   */
  private RelayAdapter  adtCommentAdapter;
  /**
   * Written by loadTweetItemTask on a worker thread; read by RelayAdapter, createTweet and Share.
   */
  private TweetItem            currentTweetItem;
  /**
   * Stays null until the detail request returns; when it reports success, its content is appended
   * to the words shown.
   */
  private TweetItemDetial    tweetItemDetial;
  private ViewType                fromViewType;
  /**
   * Index into appContext.getTweetItems(), used only when the screen was opened from MAIN.
   */
  private int                         tweetIndex;
  private FoxConfirmDialog             dialogExitWarning;
  private FoxConfirmDialog             dialogCancelDownload;
  private FoxConfirmDialog         dialogTweetDeleteConfirm;
  private String                    relayTweetId;
  /**
   * True from the moment a send starts until a relay fails; volatile because the UI thread sets it
   * and the worker clears it.
   */
  private volatile boolean          sharing;
  private FoxMedia              currFile;
  /**
   * Byte counts read by flushDownloadRate to fill the download progress row.
   */
  private long currFileLength = 0;
  private long currFileTotalLength = 0;
  private HttpUtils      httpUtils;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout must be set before any bound view such as lvContent is used below.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_tweet_share);
    // Both services are looked up by bean name and cast to the type this class expects.
    httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    tweetService = (TweetApi)BeanFactoryProxy.getBean("tweetService");
    
    // On KITKAT and newer an InputHelper is attached; its focus target reads msgEditView only when
    // asked, so the edit view created a few lines later is in place by then.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        InputHelper bugWork = InputHelper.assistActivity(this);
        bugWork.setTarget(new InputHelper.FocusTarget() {

            @Override
            public View getFocusView() {
                return msgEditView.getEtContent();
            }
        });
    }
    
    appContext = (AppContext)getApplication();
    
    animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
    bitmapManager = appContext.getBitmapManager();

    // Registering this activity as the action listener routes the send button to
    // onSendMessageClick.
    msgEditView = new MsgEditView(this);
    msgEditView.setViewType(ViewType.RELAY);
    msgEditView.onCreate(savedInstanceState);
    msgEditView.setOnActionListener(this);
    msgEditView.setSendButtonText(getResources().getString(R.string.publish_operate_text));
    
    // Positive choice hides the dialog and closes the screen; negative only hides it. onKeyDown
    // shows it on back while text is typed.
    dialogExitWarning = new FoxConfirmDialog(this, R.string.view_comment_exit_warning_title, R.string.view_comment_exit_warning_content);
    dialogExitWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogExitWarning.hide();
        ShareView.this.finish();
      }
    }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialogExitWarning.hide();
      }
    }).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
    
    // The extra holds an enum constant name, e.g. "MAIN" gives ViewType.MAIN; it decides where
    // loadTweetItemTask takes the note from.
    fromViewType = Enum.valueOf(ViewType.class, getIntent().getExtras().getString("key_view_type"));
    if(fromViewType == null) fromViewType = ViewType.MAIN;
    
    // The task runs on the executor, but the messages it posts are handled only after onCreate
    // returns, because onCreate occupies the UI thread, so headerView and the footer built below
    // exist by then.
    loadTweetItem();
    
    headerView = new HeaderView(this, ViewType.TWEET_COMMENT);
    headerView.onCreate(savedInstanceState);
    
    visualDescriptionList = new ArrayList<TagItem>();
    ListDialogAdapter adtReceiver = new ListDialogAdapter(visualDescriptionList, false, this, false);
    dialogVisual = new FoxListViewDialog(this, R.string.operation, adtReceiver);
    dialogVisual.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
      @Override
      public void onDialogShow() {
        // Refreshing on show makes the dialog pick up the list that the footer click just rebuilt.
        dialogVisual.flush();
      }
      @Override
      public void onDialogHide() {
        
      }
    }).setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position minus one becomes the code, so for a teacher row 0 gives -1 and row 3 gives
        // 2; the label is the row title plus the visibility suffix.
        dialogVisual.dismiss();
        visual = position - 1;
        tvVisual.setText(visualDescriptionList.get(position).getTitle() + getString(R.string.view_note_publish_visual));
      }
    });
    
    // The footer with the picker is added only when the host type is 4; otherwise tvVisual stays
    // null and visual keeps its field default 0 until a relay succeeds.
    if(appContext.getHost().getType() == 4){
      view = LayoutInflater.from(this).inflate(R.layout.view_shareview_footer, null);
      llVisual = (LinearLayout)view.findViewById(R.id.view_note_publish_visual);
      tvVisual = (TextView) view.findViewById(R.id.view_note_publish_visual_text);
      lvContent.addFooterView(view);
      llVisual.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // The picker opens for any account that is not an authenticated teacher, or for one
          // whose settings report a class.
          if(!appContext.isAuthTeacherAccount() || appContext.getSettingManager().isHaveClass()){
            
            // Cleared first so repeated opens do not stack rows; a teacher gets six rows, a
            // student five, and any other role an empty list.
            visualDescriptionList.clear();
            if("teacher".equals(appContext.getHostRole())){
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_allschool)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_me)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_my_student)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_parent)));
            }else if("student".equals(appContext.getHostRole())){
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_all)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_teacher)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_classmate)));
              visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_parent)));
            }
            
            dialogVisual.show();
          }
        }
      });
      // A stored default of 2 matches teacher row 3 (3 − 1 = 2) and shows that label; any other
      // value is forced to -1 with the row-0 label, so text and code agree.
      visual = appContext.getEssayDefaultPerm();
      if(visual == 2){
        tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher) + getString(R.string.view_note_publish_visual));
      }else{
        visual = -1;
        tvVisual.setText(getString(R.string.view_note_publish_visual_for_allschool) + getString(R.string.view_note_publish_visual));
      }
    }
  }

  private void loadTweetItem(){
    appContext.getExecutor().execute(loadTweetItemTask);
  }
  
  
  /**
   * Posts TWEET_LOAD_SUCCESS twice: once as soon as the note is chosen, so it shows without
   * waiting on the network, and again after the detail request, so the row redraws with the detail
   * text.
   */
  private Runnable loadTweetItemTask = new Runnable(){
    @Override
    public void run() {
      // A missing extra gives index 0.
      tweetIndex = getIntent().getIntExtra("key_tweet_index", 0);
      // A view type outside these four branches leaves currentTweetItem as it was.
      if(fromViewType == ViewType.MAIN){
        currentTweetItem = appContext.getTweetItems().get(tweetIndex);
      }else if(fromViewType == ViewType.USER_CENTER){
        currentTweetItem = appContext.getTempTweetItem();
      }else if(fromViewType == ViewType.TWEET_COMMENT_AT_ME){
        currentTweetItem = (TweetItem) getIntent().getSerializableExtra(ViewType.TWEET_COMMENT_AT_ME.toString());
      }else if(fromViewType == ViewType.CLASS_PICTURE){
        currentTweetItem = (TweetItem) getIntent().getSerializableExtra(ViewType.CLASS_PICTURE.toString());
      }
      
      tweetRelayHandler.sendEmptyMessage(VIEW_STATE_TWEET_LOAD_SUCCESS);
      
      
      // On HttpException the error is toasted and the note stays on screen without detail; on
      // TweetException the screen also closes.
      try {
        tweetItemDetial = tweetService.loadTweetItemDetials(appContext.getHost().getId(), currentTweetItem.getId(), ShareView.this);
      } catch (HttpException e) {
        e.printStackTrace();
        sendErrorMessage(e.getMessage());
        return;
      }catch (TweetException e) {
        e.printStackTrace();
        sendErrorMessage(e.getMessage());
        finish();
        return;
      }
      
      // A detail that reports failure means the note is gone, so the user is told and the screen
      // closes; a null detail skips this check.
      if(tweetItemDetial != null){
        if(!tweetItemDetial.getSuccess()){
          sendErrorMessage(getString(R.string.view_comment_tweet_deleted));
          finish();
        }
      }
      
      tweetRelayHandler.sendEmptyMessage(VIEW_STATE_TWEET_LOAD_SUCCESS);
    }
  };
  
  /**
   * Synchronized so two quick load messages cannot both see a null adapter; the first call
   * installs it and later calls only refresh it.
   */
  private synchronized void showTweetView(){
    if(adtCommentAdapter == null){
      adtCommentAdapter = new RelayAdapter();
      lvContent.setAdapter(adtCommentAdapter);
    }else{
      adtCommentAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Runs on the UI thread from the RELAY_TWEET_SUCCESS message; RESULT_OK tells the caller a relay
   * was made.
   */
  private void onTweetRelayedSucceed() {
    FoxToast.showToast(this, R.string.view_tweet_relay_success, Toast.LENGTH_SHORT);
    hidePublishView();
    visual = -1;
    setResult(RESULT_OK);
    finish();
  }
  
  /**
   * Created during field initialisation, which for an activity happens on the UI thread, so its
   * messages are handled there.
   */
  private MyHandler tweetRelayHandler = new MyHandler(this);
  
  /**
   * Entered on each send; the title and spinner stay until hidePublishView runs on success or
   * error.
   */
  private void showPublishView() {
    headerView.setTitle(R.string.view_tweet_relay_sending);
    vLoading.setVisibility(View.VISIBLE);
    ivLoading.startAnimation(animCircle);
  }
  
  private void hidePublishView() {
    ivLoading.clearAnimation();
    vLoading.setVisibility(View.GONE);
  }
  
  /**
   * Holds the activity only weakly, so messages still queued do not keep a finished screen alive.
   */
  static class MyHandler extends Handler {
    
    WeakReference<ShareView> reference; 
    
    public MyHandler(ShareView activity) {
      reference = new WeakReference<ShareView>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      
      ShareView activity = reference.get();
      
      switch (msg.what) {
      case VIEW_STATE_TWEET_LOAD_SUCCESS: {
        activity.showTweetView();
        break;
      }
      case VIEW_STATE_RELAY_TWEET_SUCCESS: {
        activity.onTweetRelayedSucceed();
        break;
      }
      case VIEW_STATE_FILE_FLUSH_RATE: {
        activity.flushDownloadRate();
        break;
      }
      // Undoes showPublishView: it stops the spinner and puts back the title that onResume sets.
      case VIEW_STATE_ERROR: {
        String errorMsg = (String)msg.obj;
        activity.showErrorMessage(errorMsg);
        activity.hidePublishView();
        activity.headerView.setTitle(R.string.view_title_tweets_relay);
        break;
      }
      default:
        break;
      }
      super.handleMessage(msg);
    }
  }

  /**
   * Callable from any thread; the error text travels in obj and is read back by the ERROR branch.
   */
  private void sendErrorMessage(String errorMsg){
    Message msg = new Message();
    msg.what = VIEW_STATE_ERROR;
    msg.obj = errorMsg;
    tweetRelayHandler.sendMessage(msg);
  }
  
  private void showErrorMessage(String errorMsg) {
    FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
  }

  /**
   * showPublishView runs before the sharing check in share, so a repeated tap restarts the spinner
   * without sending a second request.
   */
  @Override
  public void onSendMessageClick(String words, int messageClassify) {
    showPublishView();
    share(words);
  }

  
  /**
   * 转发
   * @param words
   */
  private void share(String words) {
    // A new Runnable per send. A tap while a relay request is still running is ignored.
    if(sharing) return;
    // Set on the UI thread before the task is queued, so a second tap sees it at once.
    sharing = true;
    appContext.getExecutor().execute(new Share(words));
  }
  
  /**
   * Worker task for one relay. It sends the request, fills the local copy of the note with media
   * from the source, broadcasts it with HAS_NEW_TWEET, and signals success. Broadcast and success
   * run only if relay returned without throwing.
   */
  private class Share implements Runnable {
    
    String words;
    
    private Share(String words) {
      this.words = words;
    }

    @Override
    public void run() {
      // Built on the worker thread, so it uses the value of visual at the moment the task runs.
      TweetItem note = createTweet(words);
      try {
        // relay returns the server id of the new note, which the local copy takes so later updates
        // can match it.
        relayTweetId = tweetService.relay(appContext.getHost().getId(),
          currentTweetItem.getId(), note, visual);
        note.setId(relayTweetId);
      } catch (TweetException e) {
        e.printStackTrace();
        // Cleared only on failure so the user can try again; on success the screen closes and the
        // flag is never reset.
        sharing = false;
        sendErrorMessage(e.getMessage());
        return;
      } catch (HttpException e) {
        e.printStackTrace();
        sharing = false;
        sendErrorMessage(e.getMessage());
        return;
      }
      
      // Pictures and voice come from the note being relayed, so the broadcast copy shows the same
      // media.
      note.setPictures(currentTweetItem.getPictures());
      note.setVoice(currentTweetItem.getVoice());
      note.setTitle(getString(R.string.item_tweet_operation_republish_tweet));
      note.setType("share");
      note.setModule("feed");
      
      // Listeners on HAS_NEW_TWEET receive the filled local copy only after the server accepted
      // the relay.
      MsgObservable.getInstance().sendMessage(MsgObservable.HAS_NEW_TWEET, note);
      
      tweetRelayHandler.sendEmptyMessage(VIEW_STATE_RELAY_TWEET_SUCCESS);
    }
  }
  
  
  /**
   * Builds the local note for a relay from the host's name, id and role, the typed words, the
   * current visual and the media fields of the note being relayed.
   */
  private TweetItem createTweet(String words){
    TweetItem tweet = new TweetItem();
    tweet.setTitle(words);
    // java.sql.Date is a java.util.Date subclass, so the adapter's getCreateDate().getTime() works
    // on it.
    tweet.setCreateDate(new Date(System.currentTimeMillis()));
    tweet.setOwenerName(appContext.getHost().getName());
    tweet.setWords(words);
    // Only the host id is set on the photo; the adapter builds the avatar URL from
    // getPhoto().getId().
    FoxBitmap fb = new FoxBitmap();
    fb.setId(appContext.getHost().getId());
    tweet.setPhoto(fb);
    tweet.setRelation(appContext.getHostRole());
    tweet.setVisual(visual);
    // Relaying a note that is itself a relay points at its original, so relaying B, which refers
    // to A, yields a note that refers to A, not to B.
    if(currentTweetItem.getReferedTweet() != null){
      tweet.setReferedTweet(currentTweetItem.getReferedTweet());
    }else{
      tweet.setReferedTweet(currentTweetItem);
    }
    tweet.setCache(currentTweetItem.isCache());
    // An emotion id is copied only when positive.
    if(currentTweetItem.getEmotionId() > 0){
      tweet.setEmotionId(currentTweetItem.getEmotionId());
    }
    
    List<Attachment> attachments = currentTweetItem.getAttachments();
    tweet.setAttachments(attachments);
    
    return tweet;
  }
  
  
  /**
   * Vote choices as comma-separated ids: a radio pick stores one id such as "7", checkboxes build
   * a list such as "7,9,".
   */
  private String selectedVoteIds = null;
  
  @Override
  public void onMessageInputBoxSelected() {
    
  }
  
  @Override
  protected void onResume() {
    // Resets the title on each resume; the ERROR branch sets the same title again after a failed
    // send.
    headerView.setTitle(R.string.view_title_tweets_relay);
    super.onResume();
  }
  
  /**
   * Feeds lvContent a single row that draws currentTweetItem, with the detail text, media,
   * attachments and vote.
   */
  class RelayAdapter extends BaseAdapter {
    
    /**
     * Three row types, matching getViewTypeCount, so the ListView only recycles a row into a row
     * of the same layout.
     */
    private static final int VIEW_TYPE_TWEET = 0x0000;
    private static final int VIEW_TYPE_TWEET_TRANSMIT = 0x0001;
    private static final int VIEW_TYPE_COMMRNT = 0x0002;
    
    public RelayAdapter() {
    }

    @Override
    public int getCount() {
      // The count is always 1, so only position 0 is ever drawn.
      int count = 0;
      count = 1;
      return count;
    }

    @Override
    public Object getItem(int position) {
      // The same note is returned for any position.
      return currentTweetItem;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
    
    @Override
    public int getItemViewType(int position) {
      if(position == 0){
        // Picks the plain layout or the relay layout by whether the note refers to another one.
        return currentTweetItem.getReferedTweet()==null ? VIEW_TYPE_TWEET : VIEW_TYPE_TWEET_TRANSMIT;
      }else{
        return VIEW_TYPE_COMMRNT;
      }
    }
    
    @Override
    public int getViewTypeCount() {
      return 3;
    }
    
    /**
     * Loaded once per adapter; setCompoundDrawables draws nothing without bounds, so bounds are
     * set before each use.
     */
    private Drawable teacherRoleImage = getResources().getDrawable(R.drawable.icon_role_teacher);
    private Drawable paiseLikedImage = getResources().getDrawable(R.drawable.icon_praise_gray_small_love);
    private Drawable paiseImage = getResources().getDrawable(R.drawable.icon_praise_gray_small);
    private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      switch(position) {
      case 0: {
        TweetHolder tweetHolder = null;
        
        // A recycled view keeps its holder in its tag, so the lookups below run once per inflated
        // row.
        if(convertView == null){
          tweetHolder = new TweetHolder();
          if(getItemViewType(position) == VIEW_TYPE_TWEET) {
            convertView = getLayoutInflater().inflate(R.layout.item_tweet, null);
          }else if(getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT){
            convertView = getLayoutInflater().inflate(R.layout.item_tweet_transmit, null);
          }
          tweetHolder.praiseContainer = convertView.findViewById(R.id.item_tweet_praise_comment_box);
          tweetHolder.btnComment =  (Button) convertView.findViewById(R.id.item_tweet_write_comment);
          tweetHolder.btnCommentCount =  (Button) convertView.findViewById(R.id.item_tweet_comment_count);
          tweetHolder.btnPraise =  (Button) convertView.findViewById(R.id.item_tweet_praise);
          tweetHolder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
          tweetHolder.ivMetal = (ImageView) convertView.findViewById(R.id.item_tweet_metal);
          tweetHolder.llAttachments = (LinearLayout) convertView.findViewById(R.id.item_tweet_attachments);
          tweetHolder.llCommentBrief = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brief);
          tweetHolder.llCommentsPreview = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brife);
          tweetHolder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
          tweetHolder.rivOwenerPhoto =  (ImageView) convertView.findViewById(R.id.item_tweet_photo);
          tweetHolder.rivVoicePlay =  (ImageView) convertView.findViewById(R.id.item_tweet_voice_play);
          tweetHolder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);
          tweetHolder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.item_tweet_voice);
          tweetHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_tweet_comment_brief_content);
          tweetHolder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
          tweetHolder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
          tweetHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
          tweetHolder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_voice_length);
          tweetHolder.tvVoicePlayCount = (TextView) convertView.findViewById(R.id.item_tweet_voice_play_count);
          tweetHolder.tvWords =  (TextView) convertView.findViewById(R.id.item_tweet_words);
          tweetHolder.ugCommentsBrief = (FleafGallery) convertView.findViewById(R.id.item_tweet_comments);
          // These two fields exist only in the relay layout; they stay null in a plain row and are
          // read only when referedTweet is non-null.
          if(getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT){
            tweetHolder.tvReferedName = (TextView) convertView.findViewById(R.id.item_tweet_transmit_username);
            tweetHolder.tvReferedWords = (TextView) convertView.findViewById(R.id.item_tweet_transmit_words);
          }
          tweetHolder.vVote = convertView.findViewById(R.id.item_tweet_vote);
          tweetHolder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
          tweetHolder.rgVoteItems = (RadioGroup) convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
          tweetHolder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
          tweetHolder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
          tweetHolder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
          tweetHolder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
          convertView.setTag(tweetHolder);
        }else{
          tweetHolder = (TweetHolder) convertView.getTag();
        }
        
        // Praise and comment controls are hidden or fixed on this screen because it is for
        // relaying, not reacting.
        tweetHolder.praiseContainer.setVisibility(View.GONE);
        // Name with a trailing space; a student with a class name shows as "Name (Class) ".
        tweetHolder.tvOwenerName.setText(currentTweetItem.getOwenerName() + " ");
        if("student".equals(currentTweetItem.getRole())){
          if(!StringUtils.isEmpty(currentTweetItem.getClassName())){
              tweetHolder.tvOwenerName.setText(currentTweetItem.getOwenerName() + " (" + currentTweetItem.getClassName() + ") ");
          }
        }
        // tvFunction is set in three steps and the later ones win: the relay label, then the vote
        // or title text, then it is hidden if a medal is shown.
        if(currentTweetItem.getReferedTweet() != null){
          tweetHolder.tvFunction.setVisibility(View.VISIBLE);
          tweetHolder.tvFunction.setText(getString(R.string.item_tweet_transmit_name_noparam));
        }else{
          tweetHolder.tvFunction.setVisibility(View.GONE);
        }
        Vote vote = currentTweetItem.getVote();
        if(vote != null || !StringUtils.isEmpty(currentTweetItem.getTweetTitle())){
          tweetHolder.tvFunction.setVisibility(View.VISIBLE);
          tweetHolder.tvFunction.setText(currentTweetItem.getTweetTitle());
        }
        // Cleared first because a recycled row may still carry the teacher icon.
        tweetHolder.tvOwenerName.setCompoundDrawables(null, null, null, null);
        if("teacher".equals(currentTweetItem.getRole())){
          teacherRoleImage.setBounds(0, 0, teacherRoleImage.getMinimumWidth(), teacherRoleImage.getMinimumHeight());
          tweetHolder.tvOwenerName.setCompoundDrawables(null, null, teacherRoleImage, null);
        }
        tweetHolder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A note without photo shows the default avatar; otherwise the URL is built from the host
        // address and the photo id.
        if(currentTweetItem.getPhoto() == null ){
          tweetHolder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
        }else{
          bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), currentTweetItem.getPhoto().getId()), tweetHolder.rivOwenerPhoto);
        }
        if(StringUtils.isEmpty(currentTweetItem.getWords())) {
          tweetHolder.tvWords.setVisibility(View.GONE);
        }else{
          
          // Until the detail loads, or when it reports failure, tvWords shows only the tweet's own
          // words.
          if(tweetItemDetial!= null && tweetItemDetial.getSuccess() && tweetItemDetial.getContent() != null){
            imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords() + tweetItemDetial.getContent().toString());
          }else{
            imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords());
          }
          
          
          tweetHolder.tvWords.setVisibility(View.VISIBLE);
        }
        String dateStr =  DateUtils.getDateToStr(currentTweetItem.getCreateDate().getTime());
        FoxBitmap metal = currentTweetItem.getMetal();
        // All three branches set the same date; they differ only in showing the medal, which also
        // hides tvFunction.
        if(metal != null && !StringUtils.isEmpty(metal.getUrl())){
          tweetHolder.tvFunction.setVisibility(View.GONE);
          tweetHolder.ivMetal.setVisibility(View.VISIBLE);
          bitmapManager.loadBitmapFromAssets(metal.getUrl(), tweetHolder.ivMetal);
          tweetHolder.tvPublishDate.setText(dateStr);
        }else if(currentTweetItem.getReferedTweet() != null) {
            tweetHolder.ivMetal.setVisibility(View.GONE);
            tweetHolder.tvPublishDate.setText(dateStr);
        } else {
            tweetHolder.ivMetal.setVisibility(View.GONE);
            tweetHolder.tvPublishDate.setText(dateStr);
        }
        // With no pictures the gallery is hidden unless the note carries an emotion id in 51..59.
        if(CollectionUtils.isEmpty(currentTweetItem.getPictures()))
        {
          tweetHolder.rlPictureGallery.setVisibility(View.GONE);
          // emotion ids 51..59 map onto EmotionUtils.EMOTIONS_NORMAL
          if(currentTweetItem.getEmotionId()>=51 && currentTweetItem.getEmotionId()<=59)
          {
            tweetHolder.rlPictureGallery.setVisibility(View.VISIBLE);
            // Only the first child shows the emotion, e.g. id 53 selects EMOTIONS_NORMAL[2]; the
            // other children are hidden.
            for(int i=0; i<tweetHolder.ggPictures.getChildCount(); i++){
              ImageView view = (ImageView)tweetHolder.ggPictures.getChildAt(i);
              view.setScaleType(ImageView.ScaleType.FIT_CENTER);
              if(i == 0){
                view.setVisibility(View.VISIBLE);
                view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[currentTweetItem.getEmotionId()-51]);
                
              }else{
                view.setVisibility(View.GONE);
              }
            }
          }
        }else {
            // Each gallery child gets a click listener for its index, and is shown or hidden by
            // how many pictures exist.
            tweetHolder.rlPictureGallery.setVisibility(View.VISIBLE);
            for(int i=0; i<tweetHolder.ggPictures.getChildCount(); i++){
              
              final ImageView view = (ImageView)tweetHolder.ggPictures.getChildAt(i);
              view.setScaleType(ImageView.ScaleType.CENTER_CROP);
              
              // Copied to a final local so the listener opens the gallery at the tapped picture.
              final int pictureIndex = i;
              view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // A cached note has local files, so their URIs go to GalleryViewActivity as chat
                  // images; otherwise UIhelper opens the server pictures.
                  if(currentTweetItem.isCache()){
                    ArrayList<GalleryParam> params = new ArrayList<GalleryParam>();
                    for(FoxBitmap pic : currentTweetItem.getPictures()){
                      GalleryParam param = new GalleryParam();
                      param.setFilePath(pic.getUri());
                      params.add(param);
                    }
                    Intent intent = new Intent(ShareView.this, GalleryViewActivity.class);
                    intent.putExtra("galleryParams", params);
                    intent.putExtra("defIndex", pictureIndex);
                    intent.putExtra("type", GalleryType.chatImages.getType());
                    startActivity(intent);
                  }else{
                    UIhelper.showPicInGallery(ShareView.this, GalleryType.tweetImages.getType(), pictureIndex, currentTweetItem.getPictures());
                  }
                }
              });
              
              // A single picture loads the full-size URL into child 0; several load thumbnails
              // into the first children, e.g. three pictures fill children 0 to 2 and hide the
              // rest.
              if(currentTweetItem.getPictures().size() == 1){
                if(i == 0){
                  view.setVisibility(View.VISIBLE);
                  if(currentTweetItem.isCache()){
                    bitmapManager.displayImageFile(currentTweetItem.getPictures().get(0).getUri(), view);
                  }else{
                    bitmapManager.displayImage(Constants.buildPictureUrl(httpUtils.getHost(), currentTweetItem.getPictures().get(0)), view);
                  }
                }else{
                  view.setVisibility(View.GONE);
                }
              }else{
                if(i < currentTweetItem.getPictures().size()){
                  view.setVisibility(View.VISIBLE);
                  
                  if(currentTweetItem.isCache()){
                    bitmapManager.displayImageFile(currentTweetItem.getPictures().get(i).getUri(), view);
                  }else{
                    bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), currentTweetItem.getPictures().get(i)), view);
                  }
                }else{
                  view.setVisibility(View.GONE);
                }
              }
            }
            // Redraws the gallery after its children changed.
            tweetHolder.ggPictures.postInvalidate();
          }
        tweetHolder.btnPraise.setText(currentTweetItem.getPraiseCount()+"");
        if(currentTweetItem.isLove()){
          paiseLikedImage.setBounds(0, 0, paiseLikedImage.getMinimumWidth(), paiseLikedImage.getMinimumHeight());
          tweetHolder.btnPraise.setCompoundDrawables(paiseLikedImage, null, null, null);
        }else{
          paiseImage.setBounds(0, 0, paiseImage.getMinimumWidth(), paiseImage.getMinimumHeight());
          tweetHolder.btnPraise.setCompoundDrawables(paiseImage, null, null, null);
        }
        tweetHolder.btnComment.setVisibility(View.GONE);
        tweetHolder.llCommentsPreview.setVisibility(View.VISIBLE);
        tweetHolder.llCommentBrief.setVisibility(View.GONE);
        tweetHolder.ugCommentsBrief.setVisibility(View.GONE);
        tweetHolder.btnCommentCount.setVisibility(View.VISIBLE);
        tweetHolder.btnCommentCount.setText(currentTweetItem.getCommentsCount()+"");
        // A voice note shows its play count and formatted length; its play button is disabled on
        // this screen.
        if(currentTweetItem.getVoice() != null){
          tweetHolder.rlVoice.setVisibility(View.VISIBLE);
          tweetHolder.tvVoicePlayCount.setText(getString(R.string.item_tweet_voice_play_count, currentTweetItem.getVoicePlayCount()));
          String voiceLengthStr = DateUtils.formatTimeLong(currentTweetItem.getVoice().getLength(), 12);
          tweetHolder.tvVoiceLength.setText(voiceLengthStr);
          tweetHolder.rivVoicePlay.setEnabled(false);
        }else{
          tweetHolder.rlVoice.setVisibility(View.GONE);
        }
 
        tweetHolder.llCard.setClickable(false);
        
        // Rebuilt on every bind so a recycled row shows no stale attachments; only the final row
        // gets isLast and so no bottom margin.
        final List<Attachment> attachments = currentTweetItem.getAttachments();
        if(!CollectionUtils.isEmpty(attachments)){
          tweetHolder.llAttachments.setVisibility(View.VISIBLE);
          tweetHolder.llAttachments.removeAllViews();
          for(int i = 0; i<attachments.size(); i++){
            boolean isLast = i==(attachments.size()-1);
            tweetHolder.llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
          }
        }else{
          tweetHolder.llAttachments.setVisibility(View.GONE);
        }
        //Has the refered tweet
        if(currentTweetItem.getReferedTweet() != null){
          // A non-empty getNone text replaces both the original's owner name and words.
          if(!StringUtils.isEmpty(currentTweetItem.getReferedTweet().getNone())){
            tweetHolder.tvReferedWords.setVisibility(View.VISIBLE);
            tweetHolder.tvReferedWords.setText(currentTweetItem.getReferedTweet().getNone());
            tweetHolder.tvReferedName.setVisibility(View.GONE);
          }else{
            tweetHolder.tvReferedName.setVisibility(View.VISIBLE);
            tweetHolder.tvReferedName.setText(currentTweetItem.getReferedTweet().getOwenerName());
            if(StringUtils.isEmpty(currentTweetItem.getReferedTweet().getWords())){
              tweetHolder.tvReferedWords.setVisibility(View.GONE);
            }else{
              tweetHolder.tvReferedWords.setVisibility(View.VISIBLE);

              // When the detail reports success, its share content is appended to the original's
              // words, the same way getContent is appended to the note's own words.
              if(tweetItemDetial!= null && tweetItemDetial.getSuccess() && tweetItemDetial.getShareContent() != null){
                imageSpanUtils.setImgTextView(tweetHolder.tvReferedWords, currentTweetItem.getReferedTweet().getWords() + tweetItemDetial.getShareContent().toString());
              }else{
                imageSpanUtils.setImgTextView(tweetHolder.tvReferedWords, currentTweetItem.getReferedTweet().getWords());
              }
              
            }
          }
        }
        //vote
        if(vote == null || CollectionUtils.isEmpty(vote.getAnswerList())){
          // Without a vote or answers the block is hidden and the break leaves the switch here.
          tweetHolder.vVote.setVisibility(View.GONE);
          break;
        }
        
        tweetHolder.vVote.setVisibility(View.VISIBLE);
        View voteItemView = null;
        // Results mode lists each answer with its count and percentage and shows the total count;
        // the vote button box is hidden and its listener removed.
        if(true == vote.isShowResult()){//show the result
          //invisible the box
          tweetHolder.vVoteButtonBox.setVisibility(View.GONE);
          tweetHolder.tvVoteTotalCount.setVisibility(View.VISIBLE);
          tweetHolder.rgVoteItems.setVisibility(View.GONE);
          tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
          tweetHolder.btnVote.setOnClickListener(null);
          //fill the vote items
          tweetHolder.llVoteItems.removeAllViews();
          for(Vote.VoteItem voteItem : vote.getAnswerList()){
            voteItemView = createVoteItemView(
              vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), 
              vote.getCount(), vote.isShowResult(), false
            );
            
            if(voteItemView != null){
              tweetHolder.llVoteItems.addView(voteItemView);
            }
          }
          tweetHolder.tvVoteTotalCount.setText(getString(R.string.item_tweet_vote_total_count, vote.getCount()));
        }else{
          // Type 0 takes one answer: radio buttons in rgVoteItems, with the limit text showing 1.
          if(vote.getType() == 0) {//一问一答
            
            tweetHolder.vVoteButtonBox.setVisibility(View.VISIBLE);
            tweetHolder.tvVoteTotalCount.setVisibility(View.GONE);
            tweetHolder.llVoteItems.setVisibility(View.GONE);
            tweetHolder.rgVoteItems.setVisibility(View.VISIBLE);
            tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, 1));
            //fill the vote items
            tweetHolder.rgVoteItems.removeAllViews();
            for(Vote.VoteItem voteItem : vote.getAnswerList()){
              voteItemView = createVoteItemView(
                vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), 
                vote.getCount(), vote.isShowResult(), false
              );
              if(voteItemView != null){
                tweetHolder.rgVoteItems.addView(voteItemView);
              }
            }
            // While a vote is in progress the button is disabled and shows the voting text;
            // otherwise it is enabled.
            if(true == currentTweetItem.isVoting()){
              tweetHolder.btnVote.setEnabled(false);
              tweetHolder.btnVote.setText(R.string.item_tweet_voting);
              tweetHolder.btnVote.setOnClickListener(null);
            }else{
              tweetHolder.btnVote.setEnabled(true);
              tweetHolder.btnVote.setText(R.string.item_tweet_vote);
            }
          }else if(vote.getType() == 1) {//多选
            
            tweetHolder.vVoteButtonBox.setVisibility(View.VISIBLE);
            tweetHolder.tvVoteTotalCount.setVisibility(View.GONE);
            tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
            tweetHolder.rgVoteItems.setVisibility(View.GONE);
            if(vote.getAnswerLimit() == -1)
              tweetHolder.tvVoteLimit.setText("");
            else
              tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
            //fill the vote items
            tweetHolder.llVoteItems.removeAllViews();
            for(Vote.VoteItem voteItem : vote.getAnswerList()){
              voteItemView = createVoteItemView(
                vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), 
                vote.getCount(), vote.isShowResult(), true
              );
              
              if(voteItemView != null){
                tweetHolder.llVoteItems.addView(voteItemView);
              }
            }
            if(true == currentTweetItem.isVoting()){
              tweetHolder.btnVote.setEnabled(false);
              tweetHolder.btnVote.setText(R.string.item_tweet_voting);
              tweetHolder.btnVote.setOnClickListener(null);
            }else{
              tweetHolder.btnVote.setEnabled(true);
              tweetHolder.btnVote.setText(R.string.item_tweet_vote);
            }
          }
        }
      }
      // Case 0 reaches here by fall-through, and the break ends the switch.
      default: break;
      }
      return convertView;
    }
    
    /**
     * Inflates one attachment row with the attachment's text and a type icon; types outside the
     * six listed keep the layout's own icon.
     */
    private View createAttachmentView(Attachment attachment, boolean isLast){
      View convertView = getLayoutInflater().inflate(R.layout.item_attachment, null);
      
      ImageView icon = (ImageView)convertView.findViewById(R.id.item_tweet_attachment_icon);
      TextView  tvTitle = (TextView)convertView.findViewById(R.id.item_tweet_attachment_title);
      
      tvTitle.setText(attachment.getText());
      
      if(attachment.getType() == Attachment.Type.LINK){
        icon.setBackgroundResource(R.drawable.icon_link_green);
      }else if(attachment.getType() == Attachment.Type.DOC){
        icon.setBackgroundResource(R.drawable.icon_file_doc);
      }else if(attachment.getType() == Attachment.Type.PPT){
        icon.setBackgroundResource(R.drawable.icon_file_ppt);
      }else if(attachment.getType() == Attachment.Type.XLS){
        icon.setBackgroundResource(R.drawable.icon_file_xls);
      }else if(attachment.getType() == Attachment.Type.TXT){
        icon.setBackgroundResource(R.drawable.icon_file_txt);
      }else if(attachment.getType() == Attachment.Type.ZIP){
        icon.setBackgroundResource(R.drawable.icon_file_rar);
      }
      
      // Inflating with a null parent leaves the view without layout params, so a full-width,
      // wrap-height set is made when none exist.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)convertView.getLayoutParams();
      if(params == null)
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // Every row except the last gets a small bottom margin, so rows are spaced with no gap after
      // the final one.
      if(!isLast)
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
      else
        params.bottomMargin = 0;
      convertView.setLayoutParams(params);
      
      return convertView;
    }
    
    /**
     * Builds one answer row: a result row with percentage in results mode, else a radio button or
     * a checkbox wired to selectedVoteIds.
     */
    private View createVoteItemView(String voteId, String voteItemId, String voteItemTitle, int voteItemCount, int voteTotalCount, boolean showResult, boolean isMultiple){
      View convertView = null;
      if(true == showResult){
        convertView = LayoutInflater.from(ShareView.this).inflate(R.layout.item_vote, null);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.item_vote_title);
        ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.item_vote_pb);
        TextView tvPersent = (TextView)convertView.findViewById(R.id.item_vote_persent);
        tvTitle.setText(getString(R.string.item_tweet_vote_item_title, voteItemTitle, voteItemCount));
        // Percentage is rounded, e.g. 3 of 8 votes gives 37.5 and shows 38%; with a total of 0 the
        // row shows 0% and no division runs.
        if(voteTotalCount > 0){
          int persent = Math.round(voteItemCount*100.00f / (float)voteTotalCount);
          pb.setProgress(persent);
          tvPersent.setText(persent + "%");
        }else{
          pb.setProgress(0);
          tvPersent.setText("0%");
        }
      }else{
        if(isMultiple != true) {
          RadioButton rb = (RadioButton)LayoutInflater.from(ShareView.this).inflate(R.layout.item_horizontal_radiobutton, null);
          rb.setText(voteItemTitle);
          rb.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
          ));
          // Both sides are wrapped in commas so id "1" does not match inside "12": ",12," does not
          // contain ",1,".
          if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
            rb.setChecked(true);
          }
          rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(true == isChecked){
                // A radio pick replaces the whole string with the one id; unchecking a radio
                // button changes nothing.
                selectedVoteIds = voteItemId;
              }
            }
          });
          convertView = rb;
        } else if(isMultiple == true){
          CheckBox cb = (CheckBox)LayoutInflater.from(ShareView.this).inflate(R.layout.item_horizontal_checkbox, null);
          cb.setText(voteItemTitle);
          cb.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
          ));
          if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
            cb.setChecked(true);
          }
          cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Checking adds "id,", e.g. empty then 7 then 9 gives "7,9,". Unchecking 7 turns
              // ",7,9," into ",9," and then "9,".
              if(true == isChecked){
                if(StringUtils.isEmpty(selectedVoteIds)){
                  selectedVoteIds = (voteItemId + ",");
                }else if(!("," + selectedVoteIds).contains("," + voteItemId + ",")){
                  selectedVoteIds += (voteItemId + ",");
                }
              }else{
                // Unchecking removes its "id," entry.
                selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
              }
            }
          });
          convertView = cb;
        }
      }
      return convertView;
    }

    /**
     * Holds a row's views so a recycled row is filled without searching the tree again.
     */
    class TweetHolder {
      public RelativeLayout rlPictureGallery;
      public TextView tvOwenerName;
      public TextView tvFunction;
      public ImageView rivOwenerPhoto;
      public TextView tvWords;
      public TextView tvPublishDate;
      public Button btnComment;
      public Button btnCommentCount;
      public Button btnPraise;
      public LinearLayout llCommentsPreview;
      public LinearLayout llCommentBrief;
      public TextView tvCommentContent;
      public GoogleGallery ggPictures;
      public TextView  tvReferedName;
      public TextView  tvReferedWords;
      public FleafGallery  ugCommentsBrief;
      public ImageView ivMetal;
      public RelativeLayout  rlVoice;
      public ImageView      rivVoicePlay;
      public TextView          tvVoicePlayCount;
      public TextView           tvVoiceLength;
      public LinearLayout llAttachments;
      public LinearLayout llCard;
      public View vVote;
      public LinearLayout llVoteItems;
      public RadioGroup            rgVoteItems;
      public TextView              tvVoteTotalCount;
      public View                vVoteButtonBox;
      public TextView              tvVoteLimit;
      public Button                btnVote;
      
      private View praiseContainer;
      
    }
  }
  
  
  /**
   * Dismisses any dialog still open so no window stays attached to the destroyed activity.
   */
  @Override
  protected void onDestroy() {
    if(dialogCancelDownload != null){
      dialogCancelDownload.dismiss();
      dialogCancelDownload = null;
    }
    if(dialogExitWarning != null){
      dialogExitWarning.dismiss();
      dialogExitWarning = null;
    }
    if(dialogTweetDeleteConfirm != null){
      dialogTweetDeleteConfirm.dismiss();
      dialogTweetDeleteConfirm = null;
    }
    super.onDestroy();
  }
  
  /**
   * MsgEditView gets the key first; then an open download row asks to cancel, and back with typed
   * text asks before leaving.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean isHandled = msgEditView.onKeyDown(keyCode, event);

    if(true == isHandled) {
      return true;
    }
    
    // While the download row is visible any key not taken by the edit view opens the cancel dialog
    // instead of acting.
    if(vFileDownload.getVisibility() == View.VISIBLE){
      dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
      dialogCancelDownload.show();
      return true;
    }
    
    if (keyCode == KeyEvent.KEYCODE_BACK && !StringUtils.isEmpty(msgEditView.getEtContent().getText().toString())) {
      dialogExitWarning.show();
      return true;
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * These MsgEditView callbacks take no action on this screen.
   */
  @Override
  public void onVoiceRecordingStart() {
    
  }
  @Override
  public void onVoiceRecordingCancle() {
    
  }
  @Override
  public void onVoiceRecordingComplete() {
  }
  @Override
  public void onPictureAttachmentClick() {
    
  }
  @Override
  public void onCameraAttachmentClick() {
    
  }
  @Override
  public void onVideoAttachmentClick() {
    
  }
  @Override
  public void onCameraShootingAttachmentClick() {
    
  }
  @Override
  public void onLocationAttachmentClick() {
    
  }
  @Override
  public void onBusinessCardAttachmentClick() {
    
  }
  @Override
  public void onFacetimeAttachmentClick() {
    
  }
  @Override
  public void onMessageChanged(CharSequence s, int start, int before, int count) {
  }
  @Override
  public void onCommentsClick() {
  }
  
  /**
   * Runs on the UI thread from FILE_FLUSH_RATE; e.g. 512 of 2048 bytes sets progress 25, and a
   * total of 0 leaves it at 0.
   */
  private void flushDownloadRate(){
    String strTotal = FileUtils.formatFileSize(currFileTotalLength);
    String strCurr = FileUtils.formatFileSize(currFileLength);
    tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
    int progress = 0;
    if(currFileTotalLength > 0){
      progress = (int)(100 * currFileLength / currFileTotalLength);
    }
    pbFileDownload.setProgress(progress);
  }
}
