/*
 * Backs the grid on the notice-compose screen. Cells run in order: picked pictures held in the
 * static Bimp lists, then the file entries in filesList, then one trailing add cell. loading()
 * runs on a shared thread pool and takes paths from Bimp.drr starting at index Bimp.max. It
 * decodes, rotates and saves each picture, then appends the bitmap. Each read and write of Bimp
 * state goes through the Handler thread, using runOnHandlerAndWait. Failures send a toast message
 * and drop the path; the end of the loop sends a completed message that refreshes the grid and
 * closes the loading window.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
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

import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;

import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.tools.PhoneUtils;
import com.tools.FileUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class GroupNoticePubAdapter extends BaseAdapter {
	private Context context;
	private List<ClassFilePathDTO> filesList;
	/**
	 * Defaults to -1, which means no cell is selected; this class only stores and returns it.
	 */
	private int selectedPosition = -1;
	private boolean shape;
	public static final int CAMERA_ACTION_FLAG = 0;//使用相机拍照
	public static final int ALBUM_ACTION_FLAG = 1;//使用选择相册
	/**
	 * Defaults to ALBUM_ACTION_FLAG; only that mode shows and dismisses the loading window.
	 */
	private int action = 1;
	
	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	private LoadingWindow mLoading;
	
	/**
	 * Shows the loading window only in album mode, then starts the background load; Bimp.drr must
	 * already hold the new paths.
	 */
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
	 * Takes an Activity because the loading window is anchored to its window's decor view.
	 */
	public GroupNoticePubAdapter(Activity context, List<ClassFilePathDTO> filesList) {
		this.context = context;
		this.filesList = filesList;
		inflater = LayoutInflater.from(context);
		mLoading = new LoadingWindow(context,context.getWindow().getDecorView());
	}

	public int getCount() {
		// One cell per picture and per file, plus the add cell. For example, 2 pictures and 1 file
		// give 4 cells, and position 3 is the add cell.
		return (Bimp.bmp.size() + filesList.size() + 1);
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call inflates a fresh view from one of two layouts.
		View convertView1 = null;
		if (position == filesList.size()+Bimp.bmp.size()) {
			convertView1 = View.inflate(context, R.layout.item_published_grida, null);
			ImageView image = (ImageView) convertView1.findViewById(R.id.item_grida_image);
			image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused));
			// With 9 items already present, the add cell falls at position 9 and its image is
			// hidden.
			if (position == 9) {
				image.setVisibility(View.GONE);
			}
		}else {
			convertView1 = View.inflate(context, R.layout.item_class_file_files, null);
			ImageView delete = (ImageView) convertView1.findViewById(R.id.item_grida_bt_delete);
			ImageView icon = (ImageView) convertView1.findViewById(R.id.item_grida_image);
			TextView tvName = (TextView) convertView1.findViewById(R.id.item_grida_tv_name);
			TextView tvSize = (TextView) convertView1.findViewById(R.id.item_grida_tv_size);
			icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused));
			// A picture cell shows its bitmap and, when a matching path has a slash, the text
			// after the last slash. For example, "/sd/a/b.jpg" shows "b.jpg".
			if (position < Bimp.bmp.size()) {
				tvName.setVisibility(View.GONE);
				icon.setImageBitmap(Bimp.bmp.get(position));
				if(position < Bimp.drr.size() && Bimp.drr.get(position).lastIndexOf("/") != -1){
					tvName.setText(Bimp.drr.get(position).substring(
							Bimp.drr.get(position).lastIndexOf("/")+1));
					tvName.setVisibility(View.VISIBLE);
				}
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Takes the file name between the last slash and the last dot; a name with
						// no dot is taken whole.
						String newStr = FileUtils.getFileName(new File(Bimp.drr.get(position)));
						// bmp, drr and pubPicPaths are cleared at the same index, so they must
						// stay index-aligned. The saved copy named after the file with ".JPEG" is
						// deleted, and Bimp.max drops by one so the loader's next index still
						// points past the loaded pictures.
						Bimp.bmp.remove(position);
						Bimp.drr.remove(position);
						Bimp.pubPicPaths.remove(position);
						AlbumFileUtils.delFile(newStr + ".JPEG");
						Bimp.max--;
						notifyDataSetChanged();
					}
				});
			}
			else {
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// File cells follow the pictures, so the file index is the position minus
						// the picture count.
						filesList.remove(position-Bimp.bmp.size());
						notifyDataSetChanged();
					}
				});
				// Picks the icon from the entry's type; any type with no branch here, including
				// null, gets the unknown-file icon.
				if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.DOC) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_doc));
				}else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.PPT) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_ppt));
				}else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.TXT) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_txt));
				}
				else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.XLS) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_excel));
				}
				else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.ZIP) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_rar));
				}
				else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.PNG) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_image));
				}
				else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.VIDEO) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_files_vedio));
				}
				else if (filesList.get(position-Bimp.bmp.size()).getType() == Attachment.Type.PDF) {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_pdf));
				}
				else {
					icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.file_icon_unknow));
				}
				
				if (!StringUtils.isEmpty(filesList.get(position-Bimp.bmp.size()).getName())) {
					tvName.setVisibility(View.VISIBLE);
					// The suffix is added after a dot when present, so name "report" and suffix
					// "pdf" show "report.pdf".
					if (!StringUtils.isEmpty(filesList.get(position-Bimp.bmp.size()).getSuffix())) {
						tvName.setText(filesList.get(position-Bimp.bmp.size()).getName()+"."
								+filesList.get(position-Bimp.bmp.size()).getSuffix());
					}else {
						tvName.setText(filesList.get(position-Bimp.bmp.size()).getName());
					}
				}else {
					tvName.setVisibility(View.GONE);
				}
			}
		}
		return convertView1;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the adapter, which
	 * must have a Looper. Both messages and the tasks from runOnHandlerAndWait run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case failed:
				String text = String.format(context.getString(R.string.class_picture_unexist), msg.obj.toString());
				FoxToast.showException(context, text,1000);
				break;
			case completed:
				notifyDataSetChanged();
				// Matches update(): the loading window is dismissed only in the mode where it was
				// shown.
				if (action == ALBUM_ACTION_FLAG) {
					mLoading.dismiss();
				}
				break;
			}

		}
	};
	
	private LayoutInflater inflater;
	/**
	 * Constant-valued final fields, so they can serve as switch case labels above.
	 */
	private final int failed = -1;
	private final int completed = 2;
	private Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;

	public void loading() {
		exec.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final String[] next = new String[1];
					runOnHandlerAndWait(new Runnable() {
						@Override
						public void run() {
							// Bimp.max counts the pictures already loaded, so it is also the index
							// of the next path. The read happens on the handler thread, so it does
							// not race with deletions made by the UI.
							if (Bimp.max < Bimp.drr.size()) {
								next[0] = Bimp.drr.get(Bimp.max);
							}
						}
					});
					// A null result means every path up to the end of drr has been tried, so the
					// completed message is sent.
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
							if(bm==null){
								Message message = handler.obtainMessage(GroupNoticePubAdapter.this.failed, path);
								message.sendToTarget();
								removePathOnHandler(path);
								// The failed path is removed without advancing Bimp.max, so the
								// next path moves into the same index. With drr [a,b,c] and max 1,
								// a failing b leaves [a,c], and c is read next.
								continue;
							}
							// The bitmap is turned by the angle read from the picture so it
							// displays upright.
							int degree = PhoneUtils.readPictureDegree(path);
	                        if(degree!=0){
	                        	bm = BitmapUtils.rotateBitmap(bm, degree);
	                        }
							final Bitmap loaded = bm;
							final String newStr = FileUtils.getFileName(new File(path));
							long timesamp = System.currentTimeMillis();
							final String time = new StringBuilder().append(timesamp).toString();
							// The copy is saved under the current time in milliseconds. records
							// maps the file's base name to that time.
							AlbumFileUtils.saveBitmap(bm,time);
							runOnHandlerAndWait(new Runnable() {
								@Override
								public void run() {
									Bimp.bmp.add(loaded);
									Bimp.records.put(newStr, time);
									Bimp.max += 1;
									notifyDataSetChanged();
								}
							});
						} catch (IOException e) {
							Message message = handler.obtainMessage(GroupNoticePubAdapter.this.failed, path);
							message.sendToTarget();
							removePathOnHandler(path);
						}
					}
				}
			}
		});
	}

	/**
	 * Posts the task to the handler and blocks the calling worker until it has run. It must not be
	 * called on the handler's own thread, because it would then wait on a task queued behind
	 * itself.
	 */
	private void runOnHandlerAndWait(final Runnable task) {
		final CountDownLatch done = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// The latch is released in finally, so a task that throws does not leave the
					// worker blocked forever.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// On interrupt, the flag is restored and the method returns without waiting; the
			// posted task may still run later.
			Thread.currentThread().interrupt();
		}
	}

	private void removePathOnHandler(final String path) {
		runOnHandlerAndWait(new Runnable() {
			@Override
			public void run() {
				// Removes the first entry equal to the path, not an index, so the paths after it
				// shift down by one.
				Bimp.drr.remove(path);
			}
		});
	}

}
