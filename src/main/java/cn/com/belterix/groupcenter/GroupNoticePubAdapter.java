/*
 * Backs a grid of attachments for a notice, in this order: online media from OnlineFile, then
 * picked images whose bitmaps sit in Bimp.bmp and paths in Bimp.drr, then the entries of
 * filesList, and last an add cell. update() shows the loading window for album picks and starts
 * loading(). loading() decodes each path in Bimp.drr from index Bimp.max onward on a pool thread.
 * It reads and changes the shared Bimp state only on the handler's thread, and reports failure or
 * completion to the handler. Tapping an online item downloads it, and the listener then opens the
 * file.
 */
package cn.com.belterix.groupcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.FoxToast;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxMedia;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.OnlineFile;
import com.tools.BitmapUtils;
import com.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class GroupNoticePubAdapter extends BaseAdapter {

	/**
	 * The action flag decides whether update() and the completed message show and dismiss the
	 * loading window; only the album flag does.
	 */
	public static final int CAMERA_ACTION_FLAG = 0;
	public static final int ALBUM_ACTION_FLAG = 1;
	
	/**
	 * -1 means no selection; the value is only stored and returned here.
	 */
	private int selectedPosition = -1;
	
	private int action = ALBUM_ACTION_FLAG;
	
	private Context context;
	

	/**
	 * Message codes for the handler; a failed message carries the failing path in obj.
	 */
	private final int failed = -1;
	private final int completed = 2;
	
	private  Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
	
	private List<ClassFilePathDTO> filesList;
	
	private MediaDownloadManager mediaDownloadManager;
	/**
	 * A fresh download and an existing file both end in openAttachFile, which dismisses the window
	 * shown when the item was tapped.
	 */
	private MediaDownloadManager.OnMediaDownloadListener listener = new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
		public void onMediaDownloaded(final FoxMedia media) {
			openAttachFile(media);
		}
		public void onMediaAlreadyExist(FoxMedia media) {
			openAttachFile(media);				
		}			
	};
	
	private LoadingWindow mLoading;

	public GroupNoticePubAdapter(Activity activity, List<ClassFilePathDTO> filesList) {
		context= activity;
		this.filesList = filesList;
		LayoutInflater.from( activity);
		mLoading = new LoadingWindow( activity, activity.getWindow().getDecorView());
		mediaDownloadManager = MediaDownloadManager.getInstance();
	}
	
	public boolean isShape() {
		return shape;
	}
	
	private boolean shape;
	public void setShape(boolean b) {
		shape = b;
	}

	public void update() {
		if (action == ALBUM_ACTION_FLAG) {
			mLoading.show();
		}
		loading();
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * The extra 1 is the add cell. With 2 online items, 3 bitmaps and 1 file the count is 7:
	 * positions 0-1 are online, 2-4 bitmaps, 5 the file and 6 the add cell.
	 */
	public int getCount() {
		return (Bimp.bmp.size() + filesList.size() + OnlineFile.getSize() + 1);
	}

	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	/**
	 * A new view is inflated on every call, and convertView is never reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageView icon = null;
		TextView name = null;
		ImageView delete = null;
		// The add cell sits at the position equal to the sum of the three sources.
		if(position == filesList.size() + Bimp.bmp.size() + OnlineFile.getSize()){
			view = View.inflate(context, R.layout.item_published_grida,  null);
			ImageView add = (ImageView) view.findViewById(R.id.item_grida_image);
			add.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused));
			// From nine items on, the add cell is hidden, so no more can be added.
			if (position >= 9) {
				add.setVisibility(View.GONE);
			}
		}else{
			view = View.inflate(context, R.layout.item_class_file_files,null);
			delete = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
			icon = (ImageView) view.findViewById(R.id.item_grida_image);
			name = (TextView) view.findViewById(R.id.item_grida_tv_name);
			icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused));
			
			if(position < OnlineFile.getSize()){
				
				final FoxMedia item = OnlineFile.get(position);
				boolean isImage = false;
				String suffix = item.getSuffix();
				// The suffix test ignores case, so "JPG" also counts as an image.
				if("png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix) ||
					"jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)){
					isImage = true;
				}
				if(isImage){
					AppContext.getInstance().getBitmapManager().displayImage(item.getUrl(), icon);
				}else{
					icon.setImageBitmap(UIhelper.getFileBm(context, item.getSuffix()));
				}
				
				icon.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						mLoading.show();
						mediaDownloadManager.setOnMediaDownloadListener(listener);
						mediaDownloadManager.download(item);
					}
				});
				name.setVisibility(View.VISIBLE);
				name.setText(item.getFileName());
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position was captured when the view was bound; notifyDataSetChanged
						// rebinds every cell, so later deletes use the new positions.
						OnlineFile.remove(position);
						notifyDataSetChanged();
					}
				});
				
			}else if(position < (Bimp.bmp.size() + OnlineFile.getSize())){
				
				name.setVisibility(View.GONE);
				
				// Bitmaps follow the online items. With 2 online items, position 3 gives pos 1.
				final int pos = position - OnlineFile.getSize();
				icon.setImageBitmap(Bimp.bmp.get(pos));
				// The name is shown only when a path exists at pos and contains a "/".
				if (pos < Bimp.drr.size() && Bimp.drr.get(pos).lastIndexOf("/") != -1) {
					name.setText(Bimp.drr.get(pos).substring(Bimp.drr.get(pos).lastIndexOf("/") + 1));
					name.setVisibility(View.VISIBLE);
				}
				
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A file name with no "." is taken whole. The cached copy is removed
						// under its base name with ".JPEG" appended.
						String newStr = FileUtils.getFileName(new File(Bimp.drr.get(pos)));
						Bimp.bmp.remove(pos);
						Bimp.drr.remove(pos);
						Bimp.pubPicPaths.remove(pos);
						AlbumFileUtils.delFile(newStr + ".JPEG");
						// bmp, drr and pubPicPaths lose the same index, which keeps them aligned.
						// Bimp.max drops by one, so it still counts the decoded bitmaps and points
						// loading() at the next undecoded path.
						Bimp.max --;
						notifyDataSetChanged();
					}
				});
			}else{
				// Files follow the bitmaps. With 2 online items and 3 bitmaps, position 5 gives
				// realPos 0.
				final int realPos = position - Bimp.bmp.size() - OnlineFile.getSize();
				final ClassFilePathDTO item = filesList.get(realPos);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						filesList.remove(realPos);
						notifyDataSetChanged();
					}
				});
				
				icon.setImageBitmap(UIhelper.getFileBm(context,
						item.getSuffix()));
				if (!StringUtils.isEmpty(item.getName())) {
					name.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(item.getSuffix())) {
						name.setText(item.getName() + "." + item.getSuffix());
					} else {
						name.setText(item.getName());
					}
				} else {
					name.setVisibility(View.GONE);
				}
				
			}
		}
		return view;
	}
	
	/**
	 * Only the dismissal is posted to the handler; the file is opened on the calling thread right
	 * away.
	 */
	private void openAttachFile(FoxMedia fms) {
		handler.post(new Runnable() {
			@Override
			public void run() {
					mLoading.dismiss();
			}
		});
	    try {
	        FileUtils.openFile(fms.getUri(), context);
	    } catch (FileNotFoundException e) {
	    	FoxToast.showWarning(context, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
	    } catch(ActivityNotFoundException e) {
	    	FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
	    }
	}
	
	// Decodes the picked images not yet loaded in the background, one by one
	public void loading() {
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// Each pass reads drr[max] on the handler's thread. A null result means every path
				// has been decoded, so the loop sends completed and ends.
				while (true) {
					final String[] next = new String[1];
					runOnHandlerAndWait(new Runnable() {
						@Override
						public void run() {
							if (Bimp.max < Bimp.drr.size()) {
								next[0] = Bimp.drr.get(Bimp.max);
							}
						}
					});
					if (next[0] == null) {
						Message message = new Message();
						message.what = completed;
						handler.sendMessage(message);
						break;
					} else {
						final String path = next[0];
						try {
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							
							// A null bitmap is treated like an IOException: a failure message is
							// sent and the path is dropped.
							if(bm == null) {
								Message message = handler.obtainMessage(failed, path);
								message.sendToTarget();
								// Dropping the path from drr shifts the next path into index max;
								// without this the loop would retry the same path forever.
								removePathOnHandler(path);
								continue;
							}
							
							// The decoded bitmap is turned by the rotation the picture file
							// reports, so a rotated photo shows upright.
							int degree = PhoneUtils.readPictureDegree(path);
				        	if(degree != 0){
				        		bm = BitmapUtils.rotateBitmap(bm, degree);
				        	}
							
							final Bitmap loaded = bm;
							// A file name with no "." is taken whole.
							final String name = FileUtils.getFileName(new File(path));
							// The copy is saved as name_millis, and Bimp.records maps the plain
							// name to that saved name.
							final String newStr = name +"_"+System.currentTimeMillis();
							AlbumFileUtils.saveBitmap(bm, newStr);

							// Appending the bitmap and raising max together on the handler's
							// thread keeps getCount and getView consistent. Raising max also moves
							// the loop to the next path.
							runOnHandlerAndWait(new Runnable() {
								@Override
								public void run() {
									Bimp.bmp.add(loaded);
									Bimp.records.put(name, newStr);
									Bimp.max += 1;
									notifyDataSetChanged();
								}
							});
							 
						} catch (IOException e) {
							Message message = handler.obtainMessage(failed, path);
							message.sendToTarget();
							removePathOnHandler(path);
						}
					}
					
				}
			}
		});
	}
	
	
	/**
	 * Built with no Looper argument, the handler runs on the thread that constructed the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case failed:
				// The failure toast is formatted with the path carried in obj.
				String format = String.format(context.getString(R.string.class_picture_unexist), msg.obj.toString());
				FoxToast.showException(context, format, 1000);
				break;
			case completed:
				notifyDataSetChanged();
				if (action == ALBUM_ACTION_FLAG) {
					mLoading.dismiss();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Posts the task and blocks the caller until the task has run. Calling it from the handler's
	 * own thread would block forever, because the posted task could never run. If the wait is
	 * interrupted, the interrupt flag is restored and the call returns without waiting; the task
	 * may still run later.
	 */
	private void runOnHandlerAndWait(final Runnable task) {
		final CountDownLatch done = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Removes by value, so only the first entry equal to path is dropped.
	 */
	private void removePathOnHandler(final String path) {
		runOnHandlerAndWait(new Runnable() {
			@Override
			public void run() {
				Bimp.drr.remove(path);
			}
		});
	}
	
}
