/*
 * Adapter for a grid of chosen pictures plus a trailing "add" tile. It also runs a background
 * loader that turns each new path in Bimp.drr into a downsized, rotated bitmap in Bimp.bmp and a
 * saved JPEG copy. update shows a loading window in album mode and starts the loader. The worker
 * thread posts messages to handler, which refreshes the grid, shows a warning for each failed path
 * and closes the window when loading completes. Bimp.max marks how far drr has been processed, so
 * a later update continues from there.
 */
package com.elrazo.multiselectalbum;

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

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import com.tools.PhoneUtils;

import com.tools.BitmapUtils;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class GridAdapter extends BaseAdapter
{
    private int selectedPosition = -1;
    private boolean shape;
    /**
     * The tile limit; once this many pictures are shown the add tile hides. setMax ignores values
     * of zero or less.
     */
    private int max = 9;

    public boolean isShape()
    {
        return shape;
    }

    public void setShape(boolean shape)
    {
        this.shape = shape;
    }

    public static final int VIEW_ADD_HIDE = 0;
    public static final int VIEW_ADD_SHOW = 1;
    private int viewFlag = VIEW_ADD_SHOW;
    public static final int CAMERA_ACTION_FLAG = 0;//标明拍照
    public static final int ALBUM_ACTION_FLAG = 1;//标明手机相册
    private int action = ALBUM_ACTION_FLAG;

    private LayoutInflater inflater;
    private Context context;
    private LoadingWindow mLoading;
    /**
     * Message codes sent from the worker thread to handler.
     */
    private final int sucessed = 1;
    private final int failed = -1;
    private final int completed = 2;

    private Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so grid
     * refreshes run there and not on the worker thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case sucessed:
                    notifyDataSetChanged();
                    break;
                case failed:
                    // msg.obj is the path that could not be loaded; it is inserted into the
                    // warning text.
                    String text = String.format(context.getString(R.string.class_picture_unexist), msg.obj.toString());
                    FoxToast.showException(context, text, 1000);
                    break;
                case completed:
                    notifyDataSetChanged();
                    // The window is dismissed only in album mode, matching the show call in
                    // update.
                    if (action == ALBUM_ACTION_FLAG)
                    {
                        mLoading.dismiss();
                    }
                    break;
            }
        }
    };

    public GridAdapter(Activity context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mLoading = new LoadingWindow(context, context.getWindow().getDecorView());
    }

    public GridAdapter(Activity cxt, int viewFlag)
    {
        this(cxt);
        this.viewFlag = viewFlag;
    }

    public void update()
    {
        if (action == ALBUM_ACTION_FLAG)
        {
            mLoading.show();
        }
        loading();
    }

    public int getAction()
    {
        return action;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    @Override
    public int getCount()
    {

        // One extra cell for the add tile, counted even when that tile is hidden.
        return (Bimp.bmp.size() + 1);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public void setMax(int max)
    {
        // After a valid change the grid is refreshed so the add tile's visibility is recalculated.
        if (max > 0)
        {
            this.max = max;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cell after the last bitmap is the add tile.
        if (position == Bimp.bmp.size())
        {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_addpic_unfocused));
            // Example: with max 9 and nine bitmaps the add tile sits at position 9 and is hidden.
            if (position == max)
            {
                holder.image.setVisibility(View.GONE);
            }
            else if (viewFlag == VIEW_ADD_HIDE && position == 0)
            {
                holder.image.setVisibility(View.GONE);
            }
            else
            {
                holder.image.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Cells are reused, so visibility is set back explicitly for picture cells.
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(Bimp.bmp.get(position));
        }
        return convertView;
    }

    public class ViewHolder
    {
        public ImageView image;
    }

    public void loading()
    {
        exec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs until every drr entry is processed. A failed path is removed instead of
                // advancing max, so the next path shifts into index max. Example: with three paths
                // and max 1, if index 1 fails, drr shrinks to two and the former third path is
                // tried at index 1.
                while (Bimp.max != Bimp.drr.size())
                {
                    String path = "";
                    try
                    {
                        path = Bimp.drr.get(Bimp.max);
                        System.out.println(path);
                        // Null when the file cannot be decoded.
                        Bitmap bm = Bimp.revitionImageSize(path);
                        if (bm == null)
                        {
                            Message message = handler.obtainMessage(failed, path);
                            message.sendToTarget();
                            Bimp.drr.remove(path);
                            continue;
                        }
                        // Applies the rotation stored in the photo's orientation data.
                        int degree = PhoneUtils.readPictureDegree(path);
                        if (degree != 0)
                        {
                            bm = BitmapUtils.rotateBitmap(bm, degree);
                        }
                        Bimp.bmp.add(bm);
                        // The base name between the last '/' and the last '.', so "/a/photo.jpg"
                        // gives "photo"; a file name with no '.' is taken whole.
                        String srcName = FileUtils.getFileName(new File(path));
                        // The timestamp string is both the value in Bimp.records and the JPEG file
                        // name, which fillListInDrr relies on to match GIF sources to their
                        // copies.
                        String newName = System.currentTimeMillis() + "";
                        Bimp.records.put(srcName, newName);

                        AlbumFileUtils.saveBitmap(bm, newName);
                        // max advances only after the bitmap is stored and its copy is written.
                        Bimp.max += 1;
                        Message message = new Message();
                        message.what = sucessed;
                        handler.sendMessage(message);
                    }
                    catch (IOException e)
                    {
                        Message message = handler.obtainMessage(failed, path);
                        message.sendToTarget();
                        Bimp.drr.remove(path);
                    }
                }
                // Completion is posted even when nothing was loaded, so the loading window always
                // closes.
                Message message = new Message();
                message.what = completed;
                handler.sendMessage(message);
            }
        });
    }
}
