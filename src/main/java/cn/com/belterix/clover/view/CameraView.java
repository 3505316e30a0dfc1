/*
 * A full-screen capture screen built on JCameraView that hands its result back to the caller
 * through the launching intent. A photo is saved as a JPEG named after the current time in
 * milliseconds, under Constants.buildFilePath(). The intent then gets the photo's width, height
 * and full path. A recorded video returns only its URL, and quitting finishes with no result set.
 * The camera view follows the activity's resume and pause. onDestroy clears the camera singleton's
 * switch view and, by reflection, its private mHolder field.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.cjt2325.cameralibrary.CameraInterface;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;
import com.torrevio.view.BaseActivity;
import com.tools.BitmapUtils;

import java.lang.reflect.Field;

public class CameraView extends BaseActivity {

    JCameraView jCameraView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar = false;
        setContentView(R.layout.camera_view);

        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(Constants.buildFilePath());
        //拍照、录像结果监听
        jCameraView.setJCameraLisenter(new JCameraLisenter() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // 设置图片路径
                if(bitmap != null){

                    Intent intent = getIntent();
                    intent.putExtra("w", bitmap.getWidth());
                    intent.putExtra("h", bitmap.getHeight());

                    // A clock value of 1234 gives the name 1234.jpg; the directory and name are
                    // joined below with no separator added between them.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    String filePatch = Constants.buildFilePath();
                    BitmapUtils.persistImageToSdCard(filePatch, fileName, bitmap);
                    intent.putExtra("filePath", filePatch + fileName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }

            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {//获取视频路径
                Intent intent = getIntent();
                intent.putExtra("videoUrl", url);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void quit() {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CameraInterface is reached through getInstance, so it outlives this activity; its switch
        // view and holder are set to null here.
        CameraInterface.getInstance().setSwitchView(null);

        Class cls = CameraInterface.getInstance().getClass();
        try {
            Field filed = cls.getDeclaredField("mHolder");
            filed.setAccessible(true);
            // Any reflection failure, such as the field not existing, is swallowed, so this step
            // cannot make onDestroy throw.
            filed.set(CameraInterface.getInstance(), null);
        } catch (Exception e) {}
    }

}
