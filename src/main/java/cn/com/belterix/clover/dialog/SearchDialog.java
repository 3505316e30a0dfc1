/*
 * Wraps one full-screen-width search Dialog that filters contacts through a SearchFilterAdapter as
 * the user types, then acts on the result the user taps. The text watcher picks a filter call from
 * viewFlag and isFromContactsView. The item-click handler routes the picked ContactItem to the
 * first match of these: a DialogItemClickListener, an activity result, an
 * onCheckedContactListener, a forward confirmation, or a chat or course screen. Every dismissal
 * posts message 0 to the caller's Handler. Callers should set listeners and the activity before
 * show(), because item clicks and the forward confirmation use activity.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.classcenter.ClassCourseChooseActivity;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.SearchFilterAdapter;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a Dialog subclass: it builds and keeps a single Dialog in the constructor and exposes only
 * show, dismiss and clearData on it.
 */
public class SearchDialog
{
    /**
     * Set only by setResultActivity or setActivity; no constructor stores it, so it stays null
     * until one of those is called, although result, chat and forward paths call methods on it.
     */
    private Activity activity;
    private Dialog searchdialog;
    private EditText et_search;
    private Button btn_cancel;
    private ImageButton ib_clear;
    private Context context;
    /**
     * When true, tapping a result returns its id to activity as RESULT_OK and finishes it,
     * skipping every other routing branch.
     */
    private boolean isPubNot = false;
    /**
     * When true, typing no longer triggers loadContactsListener and filtering uses the overload
     * that also takes isPubNot and cacheHasMembers.
     */
    private boolean isFromContactsView = false;
    private SearchFilterAdapter adapter;
    private DialogItemClickListener listener;
    private LoadContactsListener loadContactsListener;
    private AppContext appc;
    private TextView no_result;
    private RelativeLayout result_layout;
    private ListView searchList;
    private Handler handler;
    /**
     * Chooses both the filter mode in the text watcher and the callback fields in the item click;
     * null for the two-argument constructor, so that one falls through to the default filter and
     * status-based routing.
     */
    private String viewFlag;
    private BitmapManager bitmapManager;
    public String host;
    
    /**
     * Non-null only through the six-argument constructor; it turns a contact tap into the forward
     * confirmation instead of opening a chat.
     */
    private XmppMsg forwardContent;
    private FoxConfirmDialog forwardDialog;
    
    /**
     * Compared with ContactItem.getStatus() to decide which screen a tapped result opens and which
     * avatar URL the forward confirmation builds.
     */
    private static final String TYPE_FORUM = "forum";
    private static final String TYPE_NOTICE = "notice";
    private static final String TYPE_PERSON = "person";
    
    /**
     * Returning true consumes the click: the dialog is already dismissed and then only clears its
     * text and results.
     */
    public interface DialogItemClickListener
    {
        boolean onItemClickListener( AdapterView<?> parent,ContactItem item );
        
    }
    
    /**
     * Leaves viewFlag and cacheHasMembers null, so searches use the plain keyword filter;
     * bitmapManager is assigned after initdialog, which is fine because only the later forward
     * confirmation reads it.
     */
    public SearchDialog( Activity context, Handler handler )
    {
        super();
        this.context = context;
        this.handler = handler;
        this.appc = AppContext.getInstance();
        initdialog();
        bitmapManager = appc.getBitmapManager();
    }
    
    /**
     * Passed to the adapter only when isFromContactsView is true.
     */
    private ArrayList<Long> cacheHasMembers;
    
    public SearchDialog( Context context, Handler handler, AppContext appc, String viewFlag, ArrayList<Long> cacheHasMembers )
    {
        super();
        this.context = context;
        this.handler = handler;
        this.appc = appc;
        this.viewFlag = viewFlag;
        this.cacheHasMembers = cacheHasMembers;
        initdialog();
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }
    
    /**
     * As the five-argument constructor, for the forward picker: a contact picked in the dialog is
     * offered as the receiver of forwardContent (see showForwardDialog).
     */
    public SearchDialog( Context context, Handler handler, AppContext appc, String viewFlag, ArrayList<Long> cacheHasMembers, XmppMsg forwardContent )
    {
        this( context, handler, appc, viewFlag, cacheHasMembers );
        this.forwardContent = forwardContent;
    }
    
    /**
     * Leaves appc null; nothing in the dialog's own handlers reads appc.
     */
    public SearchDialog( Context context, Handler handler, String viewFlag )
    {
        super();
        this.context = context;
        this.handler = handler;
        this.viewFlag = viewFlag;
        initdialog();
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }
    
    /**
     * Field initializers run before any constructor body, so this null is set before initdialog
     * wires the handlers that read it.
     */
    private onCheckedContactListener monCheckedContactListener = null;
    
    /**
     * Receives a display name and an id; which ContactItem getters supply them depends on
     * viewFlag, for example getGroupName and getUid for the group views.
     */
    public interface onCheckedContactListener
    {
        public void onChecked( String name, String id );
        
    }
    
    public void setOnCheckedContactListener( onCheckedContactListener monCheckedContactListener )
    {
        this.monCheckedContactListener = monCheckedContactListener;
    }
    
    /**
     * Needed before show when results should be returned to a picker screen rather than opening a
     * chat.
     */
    public void setResultActivity( Activity activity, boolean isPubNot )
    {
        this.activity = activity;
        this.isPubNot = isPubNot;
    }
    
    public void setActivity( Activity activity, boolean isFromContactsView )
    {
        this.activity = activity;
        this.isFromContactsView = isFromContactsView;
    }
    
    /**
     * Goes through the Dialog, so the dismiss listener still posts message 0 to the handler.
     */
    public void dismiss()
    {
        if ( searchdialog != null )
            searchdialog.dismiss();
    }
    
    /**
     * setText("") also runs the text watcher's empty branch, which hides the clear button, clears
     * the adapter and hides the list; the calls below repeat that.
     */
    public void clearData()
    {
        et_search.setText( "" );
        ib_clear.setVisibility( View.GONE );
        if ( adapter != null ) adapter.clearData();
        
    }
    
    public void show()
    {
        if ( searchdialog != null )
            searchdialog.show();
    }
    
    public void setLoadContactsListener( LoadContactsListener loadContactsListener )
    {
        this.loadContactsListener = loadContactsListener;
    }
    
    public SearchFilterAdapter getSearchAdapter()
    {
        return adapter;
    }
    
    /**
     * Returns null, so the text watcher never takes the source-list branch and always filters by
     * viewFlag.
     */
    public List<ContactItem> getSources()
    {
        return null;
    }
    
    public void setOnItemClickListener( DialogItemClickListener listener )
    {
        this.listener = listener;
    }
    
    public interface LoadContactsListener
    {
        public void onLoadContactsListener();
    }
    
    /**
     * Called once from each constructor, after context, handler and viewFlag are assigned, because
     * the adapter is built from them here.
     */
    private void initdialog()
    {
        View view = LayoutInflater.from( context ).inflate( R.layout.dialog_search, null );
        searchdialog = new Dialog( context, R.style.dialog );
        searchdialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        searchdialog.setContentView( view );
        searchdialog.setCanceledOnTouchOutside( true );
        Window win = searchdialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setWindowAnimations( R.style.seacherAnimation );
        // Keeps the soft keyboard up whenever the dialog has focus, so typing can start at once.
        win.setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        et_search = (EditText) view.findViewById( R.id.et_search_keyword );
        btn_cancel = (Button) view.findViewById( R.id.btn_cancel_search );
        ib_clear = (ImageButton) view.findViewById( R.id.ib_clear_text );
        searchList = (ListView) view.findViewById( R.id.searchList );
        
        no_result = (TextView) view.findViewById( R.id.no_result );
        result_layout = (RelativeLayout) view.findViewById( R.id.result_layout );
        
        searchdialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {
            
            @Override
            public void onDismiss( DialogInterface dialog )
            {
                // Runs on every dismissal, whether from back, cancel, a tap on a result or a tap
                // outside, so handler must not be null.
                handler.sendEmptyMessage( 0 );
                
            }
        } );
        
        searchdialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Clears first, so a reopened dialog starts with empty text and no results.
                    clearData();
                    dismiss();
                }
                
                // Returning false leaves the back event unconsumed, so the Dialog's default back
                // handling still runs.
                return false;
            }
        } );
        
        btn_cancel.setVisibility( View.VISIBLE );
        ib_clear.setOnClickListener( clickListener );
        btn_cancel.setOnClickListener( clickListener );
        result_layout.setOnClickListener( clickListener );
        adapter = new SearchFilterAdapter( context, viewFlag );
        searchList.setAdapter( adapter );
        
        et_search.addTextChangedListener( new TextWatcher()
        {
            
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                if ( s.length() > 0 )
                {
                    
                    // Asks the owner to load contacts on every text change, not just the first
                    // one, unless the dialog came from the contacts view.
                    if ( loadContactsListener != null && !isFromContactsView )
                    {
                        loadContactsListener.onLoadContactsListener();
                    }
                    searchList.setVisibility( View.VISIBLE );
                    ib_clear.setVisibility( View.VISIBLE );
                    if ( getSources() != null )
                    {
                        adapter.setFilterKeywords( s.toString(), getSources() );
                    }
                    else
                    {
                        // notice_contancts filters with mode 0 and group_member_contancts with
                        // mode 1; every other flag goes to the keyword-only or contacts-view
                        // overload.
                        if ( "notice_contancts".equals( viewFlag ) )
                        {
                            adapter.setFilterKeywords( s.toString(), 0 );
                        }
                        else if ( "group_member_contancts".equals( viewFlag ) )
                        {
                            adapter.setFilterKeywords( s.toString(), 1 );
                        }
                        else
                        {
                            if ( isFromContactsView )
                            {
                                adapter.setFilterKeywords( s.toString(), isPubNot, isFromContactsView,
                                        cacheHasMembers );
                            }
                            else
                            {
                                adapter.setFilterKeywords( s.toString() );
                            }
                        }
                    }
                }
                else
                {
                    // Emptying the field resets the results, so stale matches never stay visible
                    // under a blank box.
                    ib_clear.setVisibility( View.GONE );
                    if ( adapter != null ) adapter.clearData();
                    if ( searchList.isShown() ) searchList.setVisibility( View.GONE );
                }
            }
            
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
                
            }
            
            @Override
            public void afterTextChanged( Editable s )
            {
                // Runs after onTextChanged, so it reads the list as just filtered: with text "ab"
                // and zero matches, no_result shows; with empty text it is hidden again below.
                if ( adapter.getAdapterList().size() == 0 )
                {
                    no_result.setVisibility( View.VISIBLE );
                }
                else
                {
                    no_result.setVisibility( View.GONE );
                }
                if ( s.toString() != null && s.toString().length() == 0 )
                {
                    no_result.setVisibility( View.GONE );
                }
            }
        });

        searchList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                if ( adapter != null )
                {
                	// A tap that arrives while the list is empty is ignored, so get(position) is
                	// not reached.
                	if(adapter.getAdapterList().size() > 0){
	                    // Dismisses before routing, so the handler message is sent even when the
	                    // tap only clears or returns a result.
	                    dismiss();
	                    ContactItem contactItem = adapter.getAdapterList().get( position );
	                    // An external listener gets the first chance and, by returning true, skips
	                    // all built-in routing.
	                    if ( ( listener != null && listener.onItemClickListener( parent, contactItem ) ) )
	                    {
	                        clearData();
	                        return;
	                    }
	                    // Requires setResultActivity to have supplied a non-null activity; its id
	                    // goes back under key_contact_id.
	                    if ( isPubNot )
	                    {
	                        Intent intent = new Intent();
	                        intent.putExtra( "key_contact_id", contactItem.getId() );
	                        activity.setResult( Activity.RESULT_OK, intent );
	                        activity.finish();
	                    }
	                    else
	                    {
	                        if ( contactItem != null )
	                        {
	                            String type = contactItem.getStatus();
	                            // Branch order matters: group view flags pass getGroupName with
	                            // getUid, notice_contancts passes getGroupName with getId, and
	                            // group_member_contancts passes getName with getId.
	                            if ( viewFlag != null
	                                    && ( "group_view".equals( viewFlag )
	                                            || "group_members_view".equals( viewFlag ) || "group_info_view".equals( viewFlag ) ) )
	                            {
	                                if ( monCheckedContactListener != null )
	                                {
	                                    monCheckedContactListener.onChecked( contactItem.getGroupName(), contactItem.getUid() );
	                                }
	                            }
	                            else if ( viewFlag != null && "notice_contancts".equals( viewFlag ) )
	                            {
	                                if ( monCheckedContactListener != null )
	                                {
	                                    monCheckedContactListener.onChecked( contactItem.getGroupName(), contactItem.getId() );
	                                }
	                            }
	                            else if ( viewFlag != null && "group_member_contancts".equals( viewFlag ) )
	                            {
	                                if ( monCheckedContactListener != null )
	                                {
	                                    monCheckedContactListener.onChecked( contactItem.getName(), contactItem.getId() );
	                                }
	                            }
	                            else if ( forwardContent != null )
	                            {
	                                showForwardDialog( contactItem );
	                            }
	                            else if ( type != null )
	                            {
	                                if ( TYPE_PERSON.equals( type ) )
	                                {
	                                    UIUtils.toChatView( activity, contactItem.getUid(), contactItem.getName() );
	                                }
	                                // 点选通知组
	                                else if ( TYPE_NOTICE.equals( type ) )
	                                {
	                                    Intent intent = new Intent( activity, ClassCourseChooseActivity.class );
	                                    intent.putExtra( "key_view_type", "TWEET_NOTIFIFATION" );
	                                    activity.startActivity( intent );
	                                }
	                                else if ( TYPE_FORUM.equals( type ) )
	                                {
	                                    ForumDTO dto = new ForumDTO();
	                                    dto.setName( contactItem.getName() );
	                                    // Forum items must carry numeric forum and field id
	                                    // strings; Long.valueOf throws NumberFormatException
	                                    // otherwise.
	                                    dto.setId( Long.valueOf( contactItem.getForumId() ) );
	                                    dto.setFieldId( Long.valueOf( contactItem.getFieldId() ) );
	                                    dto.setTotal( contactItem.getTotal() );
	                                    UIUtils.toChatView( activity, contactItem.getForumId(), dto );
	                                }
	                            }
	                            else
	                            {
	                                // Items without a status open a chat through context with
	                                // getId, not getUid as for persons.
	                                UIUtils.toChatView( context, contactItem.getId(), contactItem.getName() );
	                            }
	                        }
	                    }
	                    // Runs after every routed tap, including when the forward confirmation is
	                    // left open, so the search box is empty if the dialog is shown again.
	                    clearData();
                	}
                }
            }
        } );
        
        // Applied after the content is set, so the window spans the full display width in pixels.
        lp.width = getWidth();
        win.setAttributes( lp );
    }
    
    private void showForwardDialog( final ContactItem contactItem )
    {
        // Builds a confirmation showing the chosen receiver's avatar and name; confirming forwards
        // forwardContent or reopens it in a chat, and then finishes activity.
        forwardDialog = new FoxConfirmDialog( context, context.getString( R.string.dialog_forward_title_info ), null );
        forwardDialog.hideContentTextView();
        forwardDialog.setHasIconLayoutVisbile();
        ImageView iconImageView = forwardDialog.getIconImageView();
        TextView iconDescription = forwardDialog.getIconDescription();
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean( "httpUtils" );
        // Forum receivers get a group avatar URL built from the forum id; all others get a user
        // avatar URL built from the uid.
        if ( TYPE_FORUM.equals( contactItem.getStatus() ) )
        {
            bitmapManager.displayForumAvatarImage( Constants.buildGroupAvatarUrl( httpUtils.getHost(),
                    contactItem.getForumId() ), iconImageView );
        }
        else
        {
            bitmapManager.displayAvatarImage(
                    Constants.buildAvatarUrl( httpUtils.getHost(), contactItem.getUid() ), iconImageView );
        }
        // String concatenation shows the text null rather than throwing when the name is missing.
        iconDescription.setText( "" + contactItem.getName() );
        
        final ChatUtils builder = new ChatUtils();
        String gId = null;
        // Only forum items get a group id: field id "3" uses the item id alone, while id "12" with
        // field id "5" gives "12:5".
        if ( TYPE_FORUM.equals( contactItem.getStatus() ) )
        {
            if ( "3".equals( contactItem.getFieldId() ) )
            {
                gId = contactItem.getId();
            }
            else
            {
                gId = contactItem.getId() + ":" + contactItem.getFieldId();
            }
        }
        
        // Always built from the uid, even for forums, and it is also the value sent to
        // MsgObservable after a send.
        final String friendId = builder.buildFriendAccount( contactItem.getUid() );
        final String groupId = gId;
        final String groupName = contactItem.getName();
        // A friend name is only set for one-to-one receivers; groups are named through groupName.
        final String friendName = groupId == null ? contactItem.getName() : null;
        forwardDialog.setOnPositiveButtonClickListener( new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // 不是发送未发送成功的消息
                if ( forwardContent.getId() > 0 )
                {
                    // A positive id sends the stored message straight away; otherwise the chat
                    // screen is opened with the message's local path so it can be sent from there.
                    new ChatModel( context ).sendForwardMsg( forwardContent, friendId, friendName, groupId, groupName );
                    MsgObservable.getInstance().sendObjectResult( friendId );
                }
                else
                { // 未发送成功
                    // The forum branch builds a ForumDTO from the item's id and field id, which
                    // must be numeric for Long.valueOf.
                    Intent intent = new Intent( activity, FleafChatView.class );
                    if ( groupId != null )
                    { // 群消息
                        ForumDTO forumDTO = new ForumDTO();
                        forumDTO.setId( Long.valueOf( contactItem.getId() ) );
                        forumDTO.setFieldId( Long.valueOf( contactItem.getFieldId() ) );
                        forumDTO.setName( contactItem.getName() );
                        forumDTO.setTotal( contactItem.getTotal() );
                        forumDTO.setMemberType( builder.getGroupMemberType( contactItem.getId() ) );
                        intent.putExtra( "key_forum_dto", forumDTO );
                        intent.putExtra( "key_url", forwardContent.getLocalPath() );
                        activity.startActivity( intent );
                    }
                    else
                    {
                        intent.putExtra( "key_contact_id", friendId );
                        intent.putExtra( "key_contact_name", friendName );
                        intent.putExtra( "key_url", forwardContent.getLocalPath() );
                        activity.startActivity( intent );
                    }
                }
                // Finishes the host activity after either forward path, so activity must have been
                // set.
                activity.finish();
            }
        } ).setOnNegativeButtonClickListener( new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Hides rather than dismisses, so the cancel listener is not triggered and
                // forwardDialog keeps its reference.
                forwardDialog.hide();
            }
        } ).setPositiveButtonText( R.string.sys_delete_now ).setNegativeButtonText( R.string.sys_delete_cancel );
        // Drops the reference when the confirmation is cancelled; the next tap builds a new one.
        forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(forwardDialog!=null){
					forwardDialog=null;
				}
			}
		});
        forwardDialog.show();
    }
    
    /**
     * Reads the default display's current metrics, so the value follows the orientation at the
     * time initdialog runs.
     */
    private int getWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService( Activity.WINDOW_SERVICE );
        manager.getDefaultDisplay().getMetrics( dm );
        return dm.widthPixels;
    }
    
    /**
     * A field initializer, so it is assigned before the constructor body calls initdialog, which
     * attaches it to three views.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                case R.id.btn_cancel_search:// 取消按钮
                    
                    clearData();
                    dismiss();
                    break;
                case R.id.ib_clear_text:// 清空输入
                    et_search.setText( "" );
                    break;
                case R.id.result_layout:// 点击空白区域
                    // Closes the dialog on a tap in the blank area only when nothing has been
                    // searched, meaning no results and no no-result message; a tap while empty
                    // results are shown is ignored.
                    if ( adapter != null && adapter.getAdapterList().size() == 0 && !no_result.isShown() )
                    {
                        clearData();
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
            
        }
    };
    
}
