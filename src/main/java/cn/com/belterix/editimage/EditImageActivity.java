package cn.com.belterix.editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.editimage.adapter.ColorListAdapter;
import cn.com.belterix.editimage.view.PaintCanvasView;
import cn.com.belterix.editimage.view.TextStickerView;
import cn.com.belterix.util.LogUtils;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 批改图片: a teacher marks the pictures of a student's answer (Intent.EXTRA_STREAM, a list of
 * EditImageBean; "def_index" the one to start with). A picture is marked with the pen (its color
 * picked below) and with texts; undo takes back the last line. Done saves each marked picture
 * as <file folder><id>.png and answers, under Intent.EXTRA_STREAM, the ids of the marked ones.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    /** The pen's width, in px of the screen. */
    float defaultPainSize = 12;
    /** The colors of the pen and of texts. */
    int[] mPaintColors = {Color.RED, Color.parseColor("#fb3008"), Color.parseColor("#ffba4a"),
            Color.parseColor("#fde718"), Color.parseColor("#04b109"), Color.parseColor("#0f7fff"),
            Color.parseColor("#9759fc"), Color.BLACK, Color.WHITE};

    private final List<EditImageBean> images = new ArrayList<EditImageBean>();
    private final ArrayList<String> editedIds = new ArrayList<String>();
    private int index;
    private PaintCanvasView canvasView;
    private TextStickerView stickerView;
    private TextView tvIndex;
    private TextView tvPaint;
    private TextStickerWindow textWindow;
    private int penColor = Color.RED;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        Object extra = getIntent().getSerializableExtra(Intent.EXTRA_STREAM);
        if (extra instanceof List) {
            for (Object o : (List<Object>) extra) {
                if (o instanceof EditImageBean) {
                    images.add((EditImageBean) o);
                    if (((EditImageBean) o).isEdited()) {
                        editedIds.add(((EditImageBean) o).getId());
                    }
                }
            }
        }
        if (images.isEmpty()) {
            finish();
            return;
        }
        index = Math.max(0, Math.min(getIntent().getIntExtra("def_index", 0), images.size() - 1));

        ((TextView) findViewById(R.id.header_title)).setText(R.string.edit_image_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.header_operate).setOnClickListener(this);
        canvasView = (PaintCanvasView) findViewById(R.id.paint_canvas);
        stickerView = (TextStickerView) findViewById(R.id.text_sticker);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        tvPaint = (TextView) findViewById(R.id.tv_paint);
        tvPaint.setOnClickListener(this);
        findViewById(R.id.tv_text).setOnClickListener(this);
        findViewById(R.id.tv_undo).setOnClickListener(this);
        findViewById(R.id.tv_prev).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        canvasView.setStrokeWidth(defaultPainSize);
        canvasView.setColor(penColor);
        stickerView.setOnAreaClickListener(new TextStickerView.OnAreaClickListener() {
            @Override
            public void onAreaClick(TextStickerView.Area area) {
                showTextWindow(area);
            }
        });
        RecyclerView colors = (RecyclerView) findViewById(R.id.paint_color_list);
        colors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colors.setAdapter(new ColorListAdapter(this, mPaintColors, new ColorListAdapter.IColorListAction() {
            @Override
            public void onColorSelected(int position, int color) {
                penColor = color;
                canvasView.setColor(color);
            }
        }));
        setPaintMode(true);
        loadImage();
    }

    /** The picture shown and its marks. */
    public PaintCanvasView getCanvasView() {
        return canvasView;
    }

    public TextStickerView getStickerView() {
        return stickerView;
    }

    private void setPaintMode(boolean on) {
        canvasView.setPaintMode(on);
        tvPaint.setSelected(on);
    }

    /** Where the marked picture of that id is saved. */
    public static String editedPath(String id) {
        return Constants.buildFilePath() + id + ".png";
    }

    private void loadImage() {
        final EditImageBean bean = images.get(index);
        tvIndex.setText((index + 1) + "/" + images.size());
        canvasView.setBitmap(null);
        stickerView.clear();
        BaseTask<Void, Bitmap> task = new BaseTask<Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    File edited = new File(editedPath(bean.getId()));
                    if (edited.exists()) {
                        byte[] data = java.nio.file.Files.readAllBytes(edited.toPath());
                        return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
                    return httpUtils.getNetBitmap(Constants.buildFileUrl(httpUtils.getHost(), bean.getId()));
                } catch (Exception e) {
                    LogUtils.e("edit image: the picture " + bean.getId() + " not loaded", e);
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap == null) {
                    FoxToast.showWarning(EditImageActivity.this, R.string.edit_image_load_failed, Toast.LENGTH_SHORT);
                    return;
                }
                canvasView.setBitmap(bitmap);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(EditImageActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    private void showTextWindow(TextStickerView.Area area) {
        if (textWindow == null) {
            textWindow = new TextStickerWindow(this);
            textWindow.setOnTextEnterListener(new TextStickerWindow.OnTextEnterListener() {
                @Override
                public void onTextSubmit(String text, int color) {
                    addText(text, color);
                    textWindow.dismiss();
                }
            });
        }
        textWindow.setEditText(area);
        textWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /** Writes a text on the picture (or changes the one being edited). */
    public void addText(String text, int color) {
        stickerView.submit(text, color);
    }

    /** Saves the picture shown when it was marked; answers whether it was. */
    public boolean saveCurrent() {
        if (canvasView.getBitmap() == null || !canvasView.hasStrokes() && stickerView.getAreas().isEmpty()) {
            return false;
        }
        Bitmap out = canvasView.render(stickerView);
        String id = images.get(index).getId();
        File file = new File(editedPath(id));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            FoxToast.showWarning(this, R.string.edit_image_save_failed, Toast.LENGTH_SHORT);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        images.get(index).setEdited(true);
        if (!editedIds.contains(id)) {
            editedIds.add(id);
        }
        return true;
    }

    private void show(int newIndex) {
        if (newIndex < 0 || newIndex >= images.size() || newIndex == index) {
            return;
        }
        saveCurrent();
        index = newIndex;
        loadImage();
    }

    /** Saves the marks and answers the ids of the marked pictures. */
    public void finishEditing() {
        saveCurrent();
        Intent data = new Intent();
        data.putStringArrayListExtra(Intent.EXTRA_STREAM, editedIds);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.header_operate) {
            finishEditing();
        } else if (id == R.id.tv_paint) {
            setPaintMode(!canvasView.isPaintMode());
        } else if (id == R.id.tv_text) {
            stickerView.clearActive();
            showTextWindow(null);
        } else if (id == R.id.tv_undo) {
            canvasView.undo();
        } else if (id == R.id.tv_prev) {
            show(index - 1);
        } else if (id == R.id.tv_next) {
            show(index + 1);
        }
    }
}
