/*
 * Runs a full-screen camera screen that captures photos either one at a time or as a batch of up
 * to MAX_PICTURE_COUNT. A shutter tap goes through takePicture, which checks the mode limit and
 * the isTakingPicture flag. The picture callback then restarts preview and hands the JPEG bytes to
 * ImageSaveTask, which decodes, rotates, saves and compresses them off the UI thread before
 * calling addImage back on it. In single mode the saved path goes straight to an edit flow; in
 * multiple mode paths collect in imageList, shown through ImageAdapter, and each can be edited or
 * deleted, with edit results coming back through onActivityResult under REQ_EDITE. The camera view
 * reports rotation, touch points, exposure range, drag offsets and focus completion through the
 * rotate, point, initExposure, move and focus callbacks, which lock orientation, place the focus
 * indicator and drive the exposure slider.
 */
package com.xh.lib.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.utils.FileUtils;
import com.xh.imaging.ImageProcessingActivity;
import com.xh.lib.camera.camera.CameraProxy;
import com.xh.lib.camera.camera.CameraSurfaceView;
import com.xh.lib.camera.dao.IPoint;
import com.xh.lib.camera.dao.IRotateChange;
import com.xh.lib.camera.dialog.ExposureView;
import com.xh.lib.camera.helper.CameraPageHelper;
import com.xh.lib.camera.util.ImageUtils;
import com.xh.lib.camera.util.OnClickHelper;
import com.xh.lib.camera.util.VirtualKeyUtil;
import com.xh.lib.camera.widget.DragImageView;
import com.xh.view.TipDialogHelper;
import com.xh.view.XHAlertDialog;
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.statistic.BuryEvent;
import com.xh.xhcore.common.statistic.DataCollectionUtil;
import com.xh.xhcore.common.util.DensityUtil;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class GLSurfaceCameraActivity extends Activity implements View.OnClickListener, IRotateChange, IPoint {
    /**
     * Caps imageList in multiple mode; takePictureEnable refuses a new shot once five paths are
     * held.
     */
    private static final int MAX_PICTURE_COUNT = 5;
    private static final String TAG = "GLSurfaceLog";
    /**
     * Intent extra keys read back in initView; open only writes them when a non-empty cache path
     * is given.
     */
    public static final String CAMERA_CACHE_PATH = "cache_path";
    public static final String CAMERA_INFO = "camera_info";
    public static final String CAMERA_FROM = "camera_from";

    private static final String BURY_EVENT_TYPE = "10293";
    private CameraProxy mCameraProxy;
    private CameraSurfaceView mCameraView;
    private ImageView mTakePictureIv;
    private ExposureView exposureView;
    private ImageView back;
    private RadioGroup groupSwitchMode;
    /**
     * Set just before the camera is asked for a picture and cleared in onPostExecute on both
     * success and failure, so a second shutter press during a save is refused with a toast instead
     * of starting a parallel capture.
     */
    private boolean isTakingPicture = false;
    /**
     * isRun and time drive the hint blinking in change(): time counts toggles and stops at 4,
     * while isRun is cleared in onPause so a pending toggle does nothing, and onStart restarts the
     * chain only if fewer than 4 toggles have run.
     */
    private boolean isRun = true;
    private int time = 0;
    /**
     * Default output folder; replaced in initView by the CAMERA_CACHE_PATH extra when one is
     * passed.
     */
    private String saveDir = FileUtils.getCameraPicturePath();
    private String info;
    /**
     * Built once on first window focus with only density copied in; every other field keeps its
     * default. It is handed to ImageAdapter when the first multiple-mode image arrives.
     */
    private DisplayMetrics portraitMetrics;

    /**
     * Non-null means a single-mode photo is pending, which makes takePictureEnable refuse further
     * shots until it is cleared.
     */
    private String singleImagePath;
    private ArrayList<String> imageList;
    private RecyclerView recyclerImageList;
    private TextView tvUserPictures;
    private ImageAdapter imageAdapter;
    /**
     * Adapter positions arrive boxed; a null position is ignored rather than unboxed.
     */
    private ImageAdapter.OnItemClickCallback callback = new ImageAdapter.OnItemClickCallback() {
        @Override
        public void onDelete(Integer positionObj) {
            if (positionObj == null) {
                return;
            }
            showDeleteConfirmDialog(positionObj);
        }

        @Override
        public void onImageClick(Integer positionObj) {
            // An empty or missing list also stops the click, since there is no path to open for
            // editing.
            if (positionObj == null || Utils.isListEmpty(imageList)) {
                return;
            }
            int position = positionObj;
            String filePath = imageList.get(position);
            startEditActivity(filePath, position);
        }
    };

    /**
     * Only the positive button deletes; the negative and report actions just close the dialog and
     * keep the image.
     */
    private void showDeleteConfirmDialog(int position) {
        TipDialogHelper.showNoTitleDialog(this, "是否要删除图片？", "取消", "确定",
            new XHAlertDialog.DialogActionListener() {
                @Override
                public void onNegativeAction(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onReportAction(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveAction(Dialog dialog) {
                    dialog.dismiss();
                    onImageDeleted(position);
                }
            });
    }

    /**
     * After removal, the range notify makes every later item rebind with its shifted index. For
     * example, with 4 images and position 1 deleted, the range (1, 2) covers the items now at 1
     * and 2. The user-pictures button is then rechecked so it hides once the list is empty.
     */
    private void onImageDeleted(int position) {
        if (imageList != null) {
            imageList.remove(position);
            imageAdapter.notifyItemRemoved(position);
            imageAdapter.notifyItemRangeChanged(position, imageList.size() - position);
        }
        setUserPictureButtonVisible();
    }

    /**
     * From API 21 the content is laid out under the status and navigation bars, both hidden with
     * sticky immersive mode and made transparent; older versions only hide the status bar.
     */
    private void initWindow() {
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags on every focus change, so they come back after a dialog or another
        // window has held focus.
        initWindow();
        if (portraitMetrics == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            portraitMetrics = new DisplayMetrics();
            portraitMetrics.density = metrics.density;
        }
        LogUtils.d("imageadapter_log", "" + portraitMetrics);
    }

    /**
     * info and from are only attached when cachePath is non-empty; without a path the camera
     * starts with its default folder and no extras. The screen is started without expecting a
     * result.
     */
    public static void open(Activity activity, String cachePath, String info, String from) {
        Intent intent = new Intent(activity, GLSurfaceCameraActivity.class);
        if (!TextUtils.isEmpty(cachePath)) {
            intent.putExtra(CAMERA_CACHE_PATH, cachePath);
            if (info != null) {
                intent.putExtra(CAMERA_INFO, info);
            }
            if (from != null) {
                intent.putExtra(CAMERA_FROM, from);
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Reads the "path" extra; data must be non-null.
     */
    public static String parserPath(Intent data) {
        return data.getStringExtra("path");
    }


    /**
     * Runs in onCreate before the layout is inflated and again from changeOrientation, so density
     * settings follow the new configuration.
     */
    private void initDensityAdaptation() {
        if (XHAppConfigProxy.getInstance().isDensityModeEnable()) {
            DensityUtil.setDefault(this);
        }
        if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) {
            TextViewAdaptationUtil.onActivityCreate(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDensityAdaptation();
        setContentView(R.layout.activity_glsurface_camera);
        initView();
        // 清除文件缓存
        if (!TextUtils.isEmpty(saveDir) && saveDir.endsWith(File.separator)) {
            String cacheDir = saveDir;
            if (cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir.substring(0, cacheDir.length() - 1);
            }
            FileUtils.asyncDeleteFile(cacheDir);
        }

        // The analytics event is wrapped so any failure in recording it cannot stop the screen
        // from opening.
        try {
            BuryEvent event = new BuryEvent();
            event.setType(1);
            event.setName(BURY_EVENT_TYPE);
            DataCollectionUtil.setBury(event);
            DataCollectionUtil.dumpBury();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * height adds the navigation bar to the screen height because the window is laid out under
     * that bar; point clamps against both height and width.
     */
    private int height;
    private int width;
    private ImageView ivFloat;
    private DragImageView dragview;
    private String from;
    private FrameLayout.LayoutParams params;
    /**
     * Pixel offset used by point to center the focus indicator on a touch; the indicator is
     * treated as 2 * compensate wide and tall.
     */
    private int compensate;

    /**
     * Exposure is limited to the intersection of the device range and [-5, 20], with 5 as the
     * preferred starting value.
     */
    private static final int EXPOSURE_MAX = 20;
    private static final int EXPOSURE_DEF = 5;
    private static final int EXPOSURE_MIN = -5;

    private void initView() {
        compensate = getResources().getDimensionPixelOffset(R.dimen.dp_26);
        groupSwitchMode = ((RadioGroup) findViewById(R.id.rg_mode_switch));
        mTakePictureIv = (ImageView) findViewById(R.id.take_picture_iv);
        exposureView = findViewById(R.id.exposureView);
        back = (ImageView) findViewById(R.id.back);
        tvUserPictures = (TextView) findViewById(R.id.tv_user_pics);

        mTakePictureIv.setOnClickListener(this);
        back.setOnClickListener(this);
        mCameraView = (CameraSurfaceView) findViewById(R.id.camera_view);
        dragview = findViewById(R.id.dragview);
        ivFloat = findViewById(R.id.iv_float);
        // The same LayoutParams object is mutated and reapplied by point on each tap.
        params = (FrameLayout.LayoutParams) ivFloat.getLayoutParams();
        mCameraProxy = mCameraView.getCameraProxy();
        height = XHScreenUtil.getScreenHeight() + VirtualKeyUtil.getNavigationBarHeight(this);
        width = XHScreenUtil.getScreenWidth();
        recyclerImageList = findViewById(R.id.recycler_image_list);
        recyclerImageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        tvUserPictures.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String imagePath = intent.getStringExtra(CAMERA_CACHE_PATH);
            info = intent.getStringExtra(CAMERA_INFO);

            from = intent.getStringExtra(CAMERA_FROM);
            // Callers marked "AdditionActivity" lose the multiple-shot button.
            if (TextUtils.equals(from, "AdditionActivity")) {
                findViewById(R.id.rb_multiple).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                saveDir = imagePath;
            }
        }

        // On every mode change the views are updated first, then the selected button is shown at
        // full alpha and the others faded to 0.6.
        groupSwitchMode.setOnCheckedChangeListener((group, checkedId) -> {
            onModeSwith();
            //处理渐变
            for (int i = 0; i < group.getChildCount(); i++) {
                View childAt = group.getChildAt(i);
                if (childAt.getId() == checkedId) {
                    childAt.setAlpha(1.0f);
                } else {
                    childAt.setAlpha(0.6f);
                }
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });
    }


    private void onModeSwith() {
        setUserPictureButtonVisible();
        if (isSingleShotMode()) {
            // INVISIBLE rather than GONE keeps the list's layout space, so switching modes does
            // not shift the other controls.
            recyclerImageList.setVisibility(View.INVISIBLE);
        } else {
            recyclerImageList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only in multiple mode when at least one image has been taken.
     */
    private void setUserPictureButtonVisible() {
        if (!isSingleShotMode() && !Utils.isListEmpty(imageList)) {
            tvUserPictures.setVisibility(View.VISIBLE);
        }else {
            tvUserPictures.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isSingleShotMode() {
        return groupSwitchMode.getCheckedRadioButtonId() == R.id.rb_single;
    }

    /**
     * Single mode allows a shot only with no pending path; multiple mode allows it while the list
     * is missing or holds fewer than five entries.
     */
    private boolean takePictureEnable() {
        if (isSingleShotMode()) {
            return TextUtils.isEmpty(singleImagePath);
        }
        return imageList == null || imageList.size() < MAX_PICTURE_COUNT;
    }


    public void initExposureDialog(int maxValue, int mixValue, int defValue) {
        // ExposureView.init takes the minimum first, unlike this method's own parameter order.
        exposureView.init(mixValue, maxValue, defValue);
        ExposureView.CallBack callBack = value -> {
            if (mCameraProxy != null) {
                mCameraProxy.setExposureCompensation(value);
            }
        };
        exposureView.setMCallBack(callBack);
        // A default of 0 means no offset, so the camera is only told when the start value is
        // non-zero.
        if (defValue != 0) {
            //首次没有偏移
            callBack.onChange(defValue);
        }
    }

    public void showExposureDialog(int value) {
        // Applies a relative step to the slider, not an absolute value.
        exposureView.addMove(value);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the blinking only if fewer than 4 toggles have run.
        if (time < 4) {
            isRun = true;
            change();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRun = false;
    }

    /**
     * Toggles the hint's selected state every 500 ms. After 4 toggles, an even number, it ends in
     * its starting state. If the screen pauses after 2 toggles, the next onStart runs the
     * remaining 2.
     */
    private void change() {
        dragview.postDelayed(() -> {
            if (isRun && dragview != null) {
                dragview.setSelected(!dragview.isSelected());
                ++time;
                if (time < 4) {
                    change();
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        // Fast repeat clicks are dropped but still reported to the click tracker, as is every
        // other path through this method.
        if (OnClickHelper.isFastDoubleClickShowTips()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (null == view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == mTakePictureIv) {
            takePicture();
        } else if (view == back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == tvUserPictures) {
            startConcatPictureActivity();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The order matters: limit check, busy check, discarding the other mode's results, setting the
     * busy flag, and only then the capture request.
     */
    private void takePicture() {
        if (!takePictureEnable()) {
            Toast.makeText(this, isSingleShotMode() ? "最多拍一张照片" :
                    String.format(Locale.getDefault(), "最多支持连拍%d张照片", MAX_PICTURE_COUNT), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isTakingPicture) {
            Toast.makeText(this, "正在拍照请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        clearAnotherModeData();
        isTakingPicture = true;

        mCameraProxy.takePicture(mPictureCallback);
    }

    /**
     * Shooting in one mode discards what the other mode produced: single mode empties the multiple
     * list and multiple mode drops the pending single path.
     */
    private void clearAnotherModeData() {
        if (isSingleShotMode()) {
            if (imageList != null) {
                imageList.clear();
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else {
            singleImagePath = null;
        }
    }

    /**
     * Preview is restarted at once because the camera stops preview after taking a picture; saving
     * then runs in the background with the info and from values current at capture time.
     */
    private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            Log.d(TAG, "onPictureTaken: callback");
            mCameraProxy.startPreview(mCameraView.getHolder());
            new ImageSaveTask(GLSurfaceCameraActivity.this, info, from)
                .execute(bytes);
        }
    };

    @Override
    public void rotate(int rotateDegree) {
        // Maps the reported angle to a screen orientation. For example, 90 gives (450 - 90) % 360
        // = 0, portrait, and 0 gives 450 % 360 = 90, landscape. 0 and 180 both pick plain
        // portrait, 90 and 270 plain landscape, and any other value matches no case and is
        // ignored.
        int rotation = (450 - rotateDegree) % 360;
        Log.d(TAG, rotation + "-----" + rotateDegree);
        switch (rotation) {
            case 0:
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 90:
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 180:
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 270:
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    public void changeOrientation(int screenOrientation) {
        // Returning early keeps repeated sensor reports from resetting the drag view and density
        // each time.
        if (getRequestedOrientation() == screenOrientation) {
            return;
        }

        setRequestedOrientation(screenOrientation);
        dragview.resetDimension();
        initDensityAdaptation();
    }

    @Override
    public void point(int x, int y) {
        if (ivFloat == null) {
            return;
        }
        // While the indicator is visible, further taps are ignored until focus() hides it.
        if (ivFloat.getVisibility() == View.VISIBLE) {
            return;
        }
        // Offsets the indicator by compensate pixels so it centers on the touch. It is clamped to
        // 0 at the left and top edges, to width - 2 * compensate at the right edge and to
        // height - 2 * compensate at the bottom edge.
        if (x < compensate) {
            params.leftMargin = 0;
        } else if (x + compensate > width) {
            // Example with compensate 78 and width 1080: x = 1050 gives 1128 > 1080, so leftMargin
            // = 1080 - 156 = 924, placing the indicator against the right edge.
            params.leftMargin = width - compensate * 2;
        } else {
            params.leftMargin = x - compensate;
        }
        if (y < compensate) {
            params.topMargin = 0;
        } else if (y + compensate > height) {
            params.topMargin = height - compensate * 2;
        } else {
            params.topMargin = y - compensate;
        }
        ivFloat.setLayoutParams(params);
        ivFloat.setVisibility(View.VISIBLE);
        animate();
    }

    @Override
    public void initExposure(int min, int max) {
        // Posted to the UI thread because it touches exposureView. For a device range of -12 to
        // 12, the slider gets min -5, max 12 and default 5. A range of -2 to 3 excludes 5, so the
        // default becomes 0. A range that collapses to zero width leaves the slider uninitialised.
        runOnUiThread(() -> {
            int maxValue = Math.min(max, EXPOSURE_MAX);
            int mixValue = Math.max(min, EXPOSURE_MIN);
            int deltaValue = maxValue - mixValue;
            if (deltaValue <= 0) {
                return;
            }
            int defValue = EXPOSURE_DEF < mixValue || EXPOSURE_DEF > maxValue ? 0 : EXPOSURE_DEF;
            initExposureDialog(maxValue, mixValue, defValue);
        });
    }

    @Override
    public void move(int offset) {
        // Scales the drag by 0.2 and truncates toward zero, so offsets from -4 to 4 are ignored;
        // an offset of 13 moves the slider by 2.
        int moveDistance = (int) (0.2f * offset);
        if (moveDistance == 0) {
            return;
        }
        showExposureDialog(moveDistance);
    }

    @Override
    public void focus() {
        if (ivFloat != null) {
            ivFloat.setVisibility(View.GONE);
        }
    }

    private void animate() {
        // Grows the indicator by 30% around its center over 300 ms, then plays once in reverse
        // back to normal size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        ivFloat.startAnimation(scaleAnimation);
    }

    private String getSaveDir() {
        return saveDir;
    }

    private void addImage(String path) {
        // Single mode only records the path for the edit flow; multiple mode appends it and
        // creates the adapter on the first image, wiring in the click callback.
        if (isSingleShotMode()) {
            singleImagePath = path;
            return;
        }
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        imageList.add(path);
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(portraitMetrics);
            imageAdapter.setOnItemClickCallback(callback);
            imageAdapter.setImageList(imageList);
            recyclerImageList.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    // 跳转编辑会回调onActivityResult(requestCode=291)
    private void startEditActivity(String filePath, int position) {
        startActivityForResult(ImageProcessingActivity.newIntent(this, Uri.fromFile(new File(filePath)),
            saveDir, isSingleShotMode(), position, info), REQ_EDITE);
    }

    /**
     * Opens a screen in another package by explicit class name with the collected paths and the
     * info value; no result is expected back.
     */
    private void startConcatPictureActivity() {
        if (Utils.isListEmpty(imageList)) {
            ToastUtils.showShort("当前未拍摄图片");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.xh.study_helper", "com.xh.gqstu.offline.MultiPictureActivity");
        intent.putStringArrayListExtra("images", imageList);
        intent.putExtra("CAMERA_INFO", info);
        startActivity(intent);
    }

    /**
     * Expects imageList and imageAdapter to already exist, which holds only after a multiple-mode
     * image was added.
     */
    public void setImage(String imagePath, int multiplePosition) {
        imageList.set(multiplePosition, imagePath);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In single mode, a successful edit closes the camera. In multiple mode, the returned
        // MULTIPLE_POSITION picks the entry: RESULT_OK replaces it with IMAGE_OUT_PATH, result
        // code 100 removes it, and a missing position or missing data changes nothing.
        if (requestCode == REQ_EDITE) {
            if (isSingleShotMode()) {
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                } else {
                    // 当single模式从编辑页返回, 需要清空path
                    // 否则拍照时无法拍摄图片
                    singleImagePath = null;
                }
                return;
            }
            if (data == null) {
                return;
            }

            int multiplePosition = data.getIntExtra("MULTIPLE_POSITION", -1);

            if (multiplePosition == -1) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                setImage(data.getStringExtra("IMAGE_OUT_PATH"), multiplePosition);
            } else if (resultCode == 100) {
                onImageDeleted(multiplePosition);
            }
        }
    }

    /**
     * Holds the activity only weakly so a save in progress does not keep a destroyed screen alive;
     * info and from are copied in at launch.
     */
    private static class ImageSaveTask extends AsyncTask<byte[], Void, String> {
        private WeakReference<GLSurfaceCameraActivity> activityReference;
        private String info;
        private String from;

        public ImageSaveTask(GLSurfaceCameraActivity context, String info, String from) {
            activityReference = new WeakReference<>(context);
            this.info = info;
            this.from = from;
        }

        @Override
        protected String doInBackground(byte[]... params) {
            GLSurfaceCameraActivity activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            long time = System.currentTimeMillis();
            // Decodes the full JPEG, then reads the camera's latest rotation and whether it is the
            // front camera when the save runs, not when the shutter fired.
            Bitmap decodeBitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            Log.d(TAG, "BitmapFactory.decodeByteArray time: " + (System.currentTimeMillis() - time));
            int rotation = activity.mCameraProxy.getLatestRotation();
            Log.d(TAG, "LatestRotation: " + rotation);
            time = System.currentTimeMillis();
            Bitmap bitmap = ImageUtils.rotateBitmap(decodeBitmap, rotation,
                    activity.mCameraProxy.isFrontCamera(), true);
            Log.d(TAG, "rotateBitmap time: " + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();
            String filePath = ImageUtils.saveBitmap(activity, bitmap, activity.getSaveDir());
            Log.d(TAG, "saveBitmap path: " + filePath + ", time: " + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();
            // If compression returns null, the uncompressed saved path is returned instead.
            File compressFile = ImageUtils.compressImage(activity, filePath);
            boolean success = compressFile != null;
            Log.d(TAG, "compress: success: " + success + ", time: " + (System.currentTimeMillis() - time));
            if (success) {
                filePath = compressFile.getPath();
                Log.d(TAG, "compressFilePath: " + filePath);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String path) {
            GLSurfaceCameraActivity activity = activityReference.get();
            // The failure toast shows even when the activity is gone; if it still exists, the busy
            // flag is cleared first.
            if (activity == null || TextUtils.isEmpty(path)) {
                if (activity != null) {
                    // 保存失败也要允许再次拍照
                    activity.isTakingPicture = false;
                }
                ToastUtils.showShort("图片保存失败");
                return;
            }
            activity.isTakingPicture = false;
            activity.addImage(path);
            activity.setUserPictureButtonVisible();
            // Single mode hands the path to the edit flow, then clears singleImagePath so another
            // shot is allowed after returning.
            if (activity.isSingleShotMode()) {
                CameraPageHelper.startOfflineQuestionEdit(activity, path, info, from);
                activity.singleImagePath = null;
            }
        }
    }

    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    private static final int REQ_EDITE = 291;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera when the screen is destroyed.
        if (mCameraProxy != null) {
            mCameraProxy.releaseCamera();
        }
    }
}
