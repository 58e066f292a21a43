/*
 * Provides a base activity that wraps each screen's content view in a shared root layout with an
 * optional navigation bar and status-bar styling. It also manages one loading dialog, toasts,
 * delayed main-thread work and a photo-picking pipeline. The pipeline starts in pickImageFromAlbum
 * or pickImageFromCamera, which create a temporary save file, and comes back through
 * onActivityResult. It may then launch a system crop activity and ends in the onPhotoPicked hook.
 * The picking state lives in static fields shared by every instance;
 * onRetainCustomNonConfigurationInstance and onCreate carry the two file references across a
 * configuration change. Image URIs registered through setImageAutoRelease* are collected and
 * processed in onDestroy, and lifecycle hooks report to MobclickAgent and post foreground strings
 * on the default EventBus.
 */
package com.talsaro.sport.health.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.drawee.c.q;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.e.g;
import com.umeng.analytics.MobclickAgent;
import com.talsaro.sport.R;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.common.utils.InputMethodUtil;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.view.NavigationBar;
import com.talsaro.sport.health.view.dialog.ButtonCallback;
import com.talsaro.sport.health.view.dialog.ActionDialog;
import com.talsaro.sport.health.view.dialog.CommonDialog;
import com.talsaro.sport.health.view.dialog.DialogContainer;
import com.talsaro.sport.health.view.dialog.LoadingDialog;
import com.talsaro.sport.health.view.dialog.CommonDialogs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own navigation bar listener and as the dismiss listener of its loading dialog, which
 * lets onDismiss forget the dialog once it closes.
 */
public class ActivitySportBase extends ActivityBase implements NavigationBar.NavigationBarListener, DialogContainer.DismissListener{
    /**
     * Static main-looper handler shared by all instances; runOnUiThreadDelay tags messages with
     * the posting activity so onDestroy can remove just that activity's messages.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The one tracked loading dialog, or null when none is tracked; showProgress creates it
     * lazily, and dismissProgress and onDismiss reset it so the next showProgress builds a fresh
     * one.
     */
    protected LoadingDialog mProgressDialog;
    private NavigationBar navigationBar;
    /**
     * Background colour of the navigation bar, also used as the status bar colour by
     * setUseStatusBarColor when a bar exists; setContentView sets it to transparent or to white.
     */
    private int navigationBarColor = 0x00000000;
    /**
     * Third argument to StatusBarUtils.setLightStatusBar; setContentView sets it false for a
     * transparent bar and true otherwise.
     */
    private boolean blackStatusBar = true;

    /**
     * Shown when the storage permission result comes back granted, but only if it is non-null.
     */
    private ActionDialog helper;

    protected NavigationBar navigationBar(){
        return navigationBar;
    }

    /**
     * When a navigation bar exists, the two arguments are ignored and the status bar takes
     * navigationBarColor with white; otherwise the caller's darkColor and lightColor are used.
     */
    protected void setUseStatusBarColor(int darkColor, int lightColor) {
        if (hasNavigationBar()) {
            StatusBarUtils.setStatusColor(this, navigationBarColor, Color.WHITE);
        } else {
            StatusBarUtils.setStatusColor(this, darkColor, lightColor);
        }
    }

    /**
     * Must run after setContentView has chosen blackStatusBar, which is why setContentView calls
     * it last.
     */
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, true, blackStatusBar);
    }

    protected void setRootViewColor(int color) {
        View parent = getRootView();
        if (parent != null) {
            parent.setBackgroundColor(color);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout params of the XML root; the View overload
        // then supplies MATCH_PARENT for both dimensions.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Funnels into the three-argument overload, where the wrapping into the root layout
        // happens.
        setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the view by the id that setContentView assigns, so it returns null before any
     * setContentView call.
     */
    protected View getContentView() {
        return findViewById(R.id.ydcontent_view);
    }


    /**
     * ydroot_view comes from activity_base, which onCreate installs; the cast requires that view
     * to be a LinearLayout.
     */
    public LinearLayout getRootView() {
        return (LinearLayout) findViewById(R.id.ydroot_view);
    }

    @Override
    public void setContentView(final View view, ViewGroup.LayoutParams params) {
        // Every screen built on this base is locked to portrait when its content is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.ydroot_view);
        // Overwrites any id the subclass's view had, so getContentView can always find the content
        // view by one fixed id.
        view.setId(R.id.ydcontent_view);
        // 只在5.0以上判断是否需要定义布局
        // 透明状态栏
        adaptImmersion(rootView, false);
        // With a bar, the root holds the bar at index 0 and the content at index 1;
        // addViewCoverContentView relies on that order when it inserts at index 1.
        if (hasNavigationBar()) {
            navigationBar = new NavigationBar(this);
            navigationBar.setNaviTitle(getTitle());
            navigationBar.setNavBnClickedListener(this);

            //是否显示 右侧的文字
            String txt = navRightContent();
            // The right-side text appears only for a non-empty string, so the default null from
            // navRightContent leaves it hidden.
            if(!TextUtils.isEmpty(txt)) {
                navigationBar.setNaviCompleteVisibility(View.VISIBLE);
                navigationBar.setNaviCompleteContent(txt);
            }


            // Colours are decided before initNavBar runs, so a subclass sees the final background
            // there and can still change it.
            if (isTransparentNavigation()) {
                navigationBarColor = 0x00000000;
                blackStatusBar = false;
            } else {
                navigationBarColor = getResources().getColor(R.color.white);
                blackStatusBar = true;
            }
            navigationBar.setBackgroundColor(navigationBarColor);
            initNavBar(navigationBar);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(navigationBar);
            rootView.addView(view, params);
        } else {
            // Without a bar, the content is the only child and the root's orientation is left as
            // the layout defines it.
            rootView.addView(view, params);
        }

        // With a navigation bar, these two colours are ignored in favour of navigationBarColor.
        setUseStatusBarColor(0x00000000, Color.WHITE);
        setSystemStatus();
    }

    /**
     * Subclass hook: a non-empty return value is shown as text in the bar's right slot.
     */
    protected String navRightContent() {
        return null;
    }

    /**
     * Returning false removes the bar, drops the top padding from adaptImmersion, and makes
     * setUseStatusBarColor use the caller's colours.
     */
    protected boolean hasNavigationBar() {
        return true;
    }

    /**
     * Called once from setContentView after the title, listener, right text and background are
     * set, and before the bar is added to the root.
     */
    protected void initNavBar(NavigationBar navigationBar2) {

    }

    /**
     * Returning true gives a transparent bar and sets blackStatusBar to false.
     */
    protected boolean isTransparentNavigation() {
        return false;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the bar title in step with later setTitle calls; before setContentView the bar is
        // null, and its title is taken from getTitle when it is created.
        if (navigationBar != null) {
            navigationBar.setNaviTitle(title);
        }
    }


    protected void adaptImmersion(View rootView, boolean forcePadding) {
        // Top padding equal to the status bar height keeps content out from under a transparent
        // status bar. It applies only on Lollipop and up, for devices not whitelisted, and when a
        // bar is shown or forcePadding is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StatusBarUtils.checkWhitelisted()) {
            if (forcePadding || hasNavigationBar()) {
                rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        InputMethodUtil.clearInputMethodViews(this);
        super.onDestroy();
        // Removes only messages whose obj is this activity, which runOnUiThreadDelay sets when its
        // cancelOnDestroy flag is true. Runnables posted with it false stay queued on the
        // shared static handler after this activity is destroyed.
        sHandler.removeCallbacksAndMessages(this);
        // The list is only walked when something was registered; each URI goes to a on the object
        // returned by c(), then the list is emptied.
        if (autoReleaseUris != null && !autoReleaseUris.isEmpty()) {
            g imagePipeline = com.facebook.drawee.backends.pipeline.a_2.c();
            Iterator<Uri> iterator = autoReleaseUris.iterator();
            while (iterator.hasNext()) {
                imagePipeline.a(iterator.next());
            }
            autoReleaseUris.clear();
        }
        // Closes any loading dialog still tracked so it is not left showing after this activity
        // ends.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics calls come in pairs; onPause reports before super.onPause, mirroring onResume,
        // which reports after super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onNavLeftBnClicked() {
        // The left button finishes the screen unless a subclass overrides this.
        finish();
    }

    @Override
    public void onNavTitleClicked() {

    }

    @Override
    public void onNavRightBnClicked() {
        ArgumentChecks.check(false);
    }

    /**
     * Resolves the string resource and passes the listener on unchanged.
     */
    public void showProgress(int tmpStringID, boolean cancelable, DialogContainer.OutsideClickListener listener) {
        showProgress(getResources().getString(tmpStringID), cancelable, listener);
    }

    public void showProgress(String msg) {
        showProgress(msg, true, null);
    }

    public void showProgress(boolean cancelable, DialogContainer.OutsideClickListener listener) {
        showProgress(null, cancelable, listener);
    }

    /**
     * Only msg and listener reach the LoadingDialog constructor, with this activity as dismiss
     * listener. When a dialog is already tracked, it is shown again unchanged and the new
     * arguments are ignored; use updateProgressMsg to change its text.
     */
    public void showProgress(String msg, boolean cancelable, DialogContainer.OutsideClickListener listener) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this, msg, listener, this);
        }
        mProgressDialog.show();
    }

    public void showProgress(int tmpStringID) {
        // Uses cancelable false and no outside-click listener.
        showProgress(tmpStringID, false, null);
    }

    public void showProgress() {
        showProgress(false, null);
    }

    /**
     * A click outside the dialog cancels the OkHttp call; a null call is tolerated and the click
     * then does nothing.
     */
    public void showProgress(final Call call) {
        showProgress(null, true, new DialogContainer.OutsideClickListener() {
            @Override
            public void onOutsideClick(DialogContainer container) {
                if (call != null) {
                    call.cancel();
                }
            }
        });
    }

    /**
     * Unlike the single-argument overload, call must be non-null, since the outside click calls
     * cancel on it directly.
     */
    public void showProgress(final String msg, final Call call) {
        showProgress(msg, true, new DialogContainer.OutsideClickListener() {
            @Override
            public void onOutsideClick(DialogContainer dialog) {
                call.cancel();
            }
        });
    }


    /**
     * The given CancelAble must be non-null; an outside click cancels it.
     */
    public void showProgress(final CancelAble cancelable) {
        showProgress(null, true, new DialogContainer.OutsideClickListener() {
            @Override
            public void onOutsideClick(DialogContainer container) {
                cancelable.cancel();
            }
        });
    }

    /**
     * Reports false when no dialog is tracked, even if an old dialog object is still on screen.
     */
    public boolean isShowingProgress() {
        if (mProgressDialog != null) {
            return mProgressDialog.isShowing();
        }
        return false;
    }

    /**
     * Does nothing when no dialog is tracked.
     */
    public void updateProgressMsg(int tmpID) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(getResources().getString(tmpID));
        }
    }

    public void updateProgressMsg(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    /**
     * Dismisses and forgets the dialog; a second call with nothing tracked does nothing.
     */
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
            mProgressDialog = null;
        }
    }

    /**
     * Does not close the dialog here; it installs listener as the dismiss callback and drops the
     * reference, so a following showProgress builds a new dialog.
     */
    public void dismissProgress(DialogContainer.DismissListener listener) {
        if (mProgressDialog != null) {
            mProgressDialog.setDismissCallback(listener);
            mProgressDialog = null;
        }
    }

    public void showToast(final String info) {
        // Posting through runOnUiThread lets background threads call any of the showToast
        // overloads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivitySportBase.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final int stringID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivitySportBase.this, stringID, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the custom public_toast layout, centred on screen; duration goes straight to
     * Toast.setDuration, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public void showToast(final int stringID, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(ActivitySportBase.this).inflate(R.layout.public_toast, null);
                TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
                tv_toast.setText(stringID);
                Toast toast = new Toast(ActivitySportBase.this);
                toast.setDuration(duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(view);
                toast.show();
            }
        });
    }

    @Override
    public void onDismiss(DialogContainer container) {
        mProgressDialog = null;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // If any DialogContainer is attached, releasing back only dismisses it when it is
            // cancelable, and the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                DialogContainer container = DialogContainer.from(this);
                if (container != null) {
                    container.dismissIfCancelable();
                    return true;
                }
            }
            // Hands the key to super only while running and not finishing; any Throwable is
            // swallowed and the key reported as unhandled.
            return isRunning() && !isFinishing() && super.onKeyUp(keyCode, event);
        } catch (Throwable e) {
        }
        return false;
    }


    /**
     * Receives the final photo: the save file when cropping is off, or the crop file after
     * cropping. The base implementation ignores it.
     */
    protected void onPhotoPicked(File photoFile) {

    }

    /**
     * Receives a string resource id when an album image could not be saved.
     */
    protected void onPhotoPickFail(int errorCode) {
    }

    /**
     * Stored in static fields, so the setting applies to every instance until changed; for
     * example, configImagePickCrop(true, 300) asks the crop activity for a 300 by 300 JPEG.
     */
    protected void configImagePickCrop(boolean needCrop, int cropSize) {
        imageCropSize = cropSize;
        ActivitySportBase.needCrop = needCrop;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes are matched through PermissionRequestCode.getCode. A camera grant starts
        // capture at once, a storage grant shows helper, and a denial of either opens the settings
        // dialog with its own message.
        if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeCamera)) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromCamera();
            } else {
                toAlertPermissionDialog(this.getString(R.string.string_20000057),this);
            }
        } else if(requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage)){
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(helper!=null) {
                    helper.show();
                }
            } else {
                toAlertPermissionDialog(this.getString(R.string.string_20000058),this);
            }
        }
    }

    /**
     * Static so it can serve any Context: the first button opens the permission settings, the
     * second has an empty callback, and the custom view provider returns the view unchanged.
     */
    public  static void toAlertPermissionDialog(String msg,final Context context) {
        CommonDialog.showTitleDialog(context, msg, new ButtonCallback() {
            @Override
            public void onCallBack(Dialog dialog, View clickView) {
                PermissionUtils.openPermissionSettings(context);
            }
        }, new ButtonCallback() {
            @Override
            public void onCallBack(Dialog dialog, View clickView) {

            }
        }, new CommonDialogs.CustomViewProvider() {
            @Override
            public View setDataByView(Dialog dialog, View view) {
                return view;
            }
        });
    }


    /**
     * Runs once the save file holds the picture. With cropping on, it creates a fresh crop target
     * and launches the crop activity on the save file, whose result returns as kReqCropImage.
     * Without cropping, it hands the save file to onPhotoPicked and clears the static reference.
     */
    private void onGotFile() {
        if (needCrop) {
            try {
                pickPhotoCropFile = StoragePaths.getTmpThumbnailFile();
                if (pickPhotoSaveFile != null && pickPhotoSaveFile.exists()) {
                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this, "com.talsaro.sporti.fileProvider",
                                pickPhotoSaveFile);
                    } else {
                        photoUri = Uri.fromFile(pickPhotoSaveFile);
                    }
                    if (photoUri != null) {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1); // 输出是X方向的比例
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", imageCropSize);
                        intent.putExtra("outputY", imageCropSize);
                        // The crop output target is a plain file URI to the thumbnail file, unlike
                        // the input URI.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pickPhotoCropFile));
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face detection
                        startActivityForResult(intent, kReqCropImage);
                    }
                }
            } catch (Throwable throwable) {
                // A failure while preparing or launching the crop is only logged, and no callback
                // follows.
                LogHelper.error("ActivitySportBase", throwable.getMessage() == null ? " null " : throwable.getMessage());
            }
        } else {
            onPhotoPicked(pickPhotoSaveFile);
            pickPhotoSaveFile = null;
        }
    }

    /**
     * Creates an empty temporary file and its parent directories, ignoring failures. A null from
     * getTmpPhotoFile leaves pickPhotoSaveFile null, and pickImageFromCamera's getPath then throws
     * inside its own try.
     */
    private void buildSaveFile() {
        File file = StoragePaths.getTmpPhotoFile();
        ActivitySportBase.pickPhotoSaveFile = file;
        if (file != null) {
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Resolves the picked URI to a file path through the DATA column and copies that file into the
     * save file. If the copy fails or throws, it decodes the path, then the file descriptor, and
     * re-encodes the image as JPEG at quality 80 before onGotFile. Any Throwable is swallowed, and
     * the finally block closes the cursor if reading it failed.
     */
    private void onGotPickFormAlbum(Intent data) {
        Cursor cursor = null;
        Uri selectedImageUri = data.getData();
        ContentResolver cr = getContentResolver();
        try {
            cursor = cr.query(selectedImageUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // Closed and nulled right after reading, so the finally block does not close it
                // twice.
                cursor.close();
                cursor = null;
                // Starts as true, so an exception thrown by copyFile also leads to the decode
                // fallback.
                boolean fallbackMethod = true;
                try {
                    fallbackMethod = !FileUtil.copyFile(new File(filePath), pickPhotoSaveFile);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                if (fallbackMethod) {
                    // copy 失败, 降级处理
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(filePath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (bitmap == null) {
                        try {
                            FileDescriptor descriptor = cr.openFileDescriptor(selectedImageUri, "r").getFileDescriptor();
                            bitmap = BitmapFactory.decodeFileDescriptor(descriptor, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    if (bitmap == null) {
                        // When neither decode produced a bitmap, the method returns without
                        // calling onPhotoPicked or onPhotoPickFail.
                        return;
                    }

                    if (!ImageUtil.saveBitmap(bitmap, pickPhotoSaveFile, Bitmap.CompressFormat.JPEG, 80)) {
                        onPhotoPickFail(R.string.string_20000098);
                        return;
                    }
                    bitmap.recycle();
                }
                // Applied to both the copied and the re-encoded file before the crop or delivery
                // step.
                ImageUtil.fixExifOrientation(pickPhotoSaveFile.getAbsolutePath());
                onGotFile();
            }
        } catch (Throwable throwable) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Three distinct request codes handled in onActivityResult; any other code goes to super.
     */
    private static final int kReqPickImageAlbum = 10001;
    private static final int kReqPickImageCamera = 10002;
    private static final int kReqCropImage = 10003;

    /**
     * Static, so the in-flight paths outlive the activity instance that started the pick; each is
     * set back to null when delivered or cancelled.
     */
    private static File pickPhotoSaveFile;
    private static File pickPhotoCropFile;
    private static int imageCropSize;
    private static boolean needCrop;

    /**
     * Carries the two static file paths across a configuration change.
     */
    private static class RetainedPhotoState {
        File saveFile;
        File cropFile;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned object comes back through getLastCustomNonConfigurationInstance in the next
        // instance's onCreate.
        final RetainedPhotoState retained = new RetainedPhotoState();
        retained.cropFile = ActivitySportBase.pickPhotoCropFile;
        retained.saveFile = ActivitySportBase.pickPhotoSaveFile;
        return retained;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly so the base layout is installed without this class's wrapping
        // override. Subclasses must call super.onCreate before their own setContentView, which
        // adds into ydroot_view.
        super.setContentView(R.layout.activity_base);

        // Restores the paths saved by onRetainCustomNonConfigurationInstance; it is null on a
        // normal first start.
        final RetainedPhotoState retained = (RetainedPhotoState) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            ActivitySportBase.pickPhotoCropFile = retained.cropFile;
            ActivitySportBase.pickPhotoSaveFile = retained.saveFile;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == kReqPickImageCamera) {
            if (resultCode == RESULT_OK) {
                try {
                    String photoPath = pickPhotoSaveFile.getPath();
                    // A save file under the cache directory was launched without EXTRA_OUTPUT, so
                    // the camera returns only the small "data" bitmap, which is written here as
                    // JPEG at quality 100. For other paths, the camera app already wrote the file
                    // through EXTRA_OUTPUT.
                    if (photoPath.startsWith(AppContext.getContext().getCacheDir().getPath())) {
                        // 如果是默认路径，自行读data数据
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
                                FileOutputStream outStream = new FileOutputStream(pickPhotoSaveFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);// 这里是将图片数据写到一个文件中，
                                outStream.flush();
                                outStream.close();
                                bitmap.recycle();
                            }
                        }
                    }
                    onGotFile();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled capture forgets the save file; the empty file itself stays on disk.
                pickPhotoSaveFile = null;
            }

        } else if (requestCode == kReqPickImageAlbum) {
            if (resultCode == Activity.RESULT_OK) {
                onGotPickFormAlbum(data);
            } else {
                pickPhotoSaveFile = null;
            }

        } else if (needCrop && requestCode == kReqCropImage) {
            if (resultCode == Activity.RESULT_OK) {
                onCorpPhoto();
            } else {
                pickPhotoSaveFile = null;
                pickPhotoCropFile = null;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Deletes the uncropped source, then re-encodes a crop larger than 100 KB with quality
     * 99*102400/length before delivery. For example, a 204800-byte file gives 10137600/204800 =
     * 49, while a 102401-byte file gives 98. Files of 102400 bytes or less are left as they are.
     */
    private void onCorpPhoto() {
        if (pickPhotoSaveFile != null) {
            pickPhotoSaveFile.delete();
            pickPhotoSaveFile = null;
        }

        if (pickPhotoCropFile == null) {
            return;
        }

        // The do/while(false) body runs exactly once.
        do {
            long length = pickPhotoCropFile.length();
            if (length > 100 * 1024) {
                Bitmap bitmap = BitmapFactory.decodeFile(pickPhotoCropFile.getAbsolutePath());
                int quality = (int) (99L * 100 * 1024 / length);
                ImageUtil.saveBitmap(bitmap, pickPhotoCropFile, Bitmap.CompressFormat.JPEG, quality);
                bitmap.recycle();
            }
        } while (false);

        onPhotoPicked(pickPhotoCropFile);
        pickPhotoCropFile = null;
    }

    /**
     * Creates the save file before launching, because onGotPickFormAlbum copies into it. Below
     * KitKat, GET_CONTENT with an image type is used; otherwise ACTION_PICK on external images is
     * used. A launch failure is only logged.
     */
    protected void pickImageFromAlbum() {
        buildSaveFile();

        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        try {
            startActivityForResult(intent, kReqPickImageAlbum);
        } catch (Throwable e) {
            LogHelper.error("ActivitySportBase", e.getMessage() == null ? " null " : e.getMessage());
        }
    }

    protected void pickImageFromCamera() {
        try {
            buildSaveFile();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String photoPath = pickPhotoSaveFile.getPath();
            // EXTRA_OUTPUT is set only for paths outside the cache directory; onActivityResult
            // handles the cache case from the returned thumbnail.
            if (!photoPath.startsWith(AppContext.getContext().getCacheDir().getPath())) {

                // in android nougat saving the file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoUri = FileProvider.getUriForFile(this, "com.talsaro.sporti.fileProvider",
                            pickPhotoSaveFile);
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,photoUri);
                } else {
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(pickPhotoSaveFile));
                }
            }
            startActivityForResult(intent, kReqPickImageCamera);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void setImageAutoReleaseRes(SimpleDraweeView view, int id,
                                          q.b_2 scaleType) {
        view.setHierarchy(new com.facebook.drawee.d.b_2(getResources()).a(id, scaleType).t());

        if (autoReleaseUris == null) {
            autoReleaseUris = new LinkedList<Uri>();
        }
        autoReleaseUris.add(Uri.parse("res:///" + id));
    }

    protected void setImageAutoReleaseRes(SimpleDraweeView view, int id) {
        // Uses q.b_2.g_3 as the scale type.
        setImageAutoReleaseRes(view, id, q.b_2.g_3);
    }

    /**
     * The view loads from the string, while the parsed Uri is what gets recorded for onDestroy.
     */
    protected void setImageAutoReleaseUrl(SimpleDraweeView view, String url) {
        view.setImageURI(url);

        if (autoReleaseUris == null) {
            autoReleaseUris = new LinkedList<Uri>();
        }
        autoReleaseUris.add(Uri.parse(url));
    }

    protected void setImageAutoReleaseUrl(SimpleDraweeView view, Uri url) {
        view.setImageURI(url);
        if (autoReleaseUris == null) {
            autoReleaseUris = new LinkedList<Uri>();
        }
        autoReleaseUris.add(url);
    }

    /**
     * Created lazily by the setImageAutoRelease methods; null means nothing was registered, which
     * onDestroy checks before walking it.
     */
    private LinkedList<Uri> autoReleaseUris = null;


    /**
     * 添加view到根布局中，布局参数取自内容view
     */
    protected void addViewCoverContentView(View view) {
        // Copies the width, height and top margin of the content view's params, which must be
        // LinearLayout.LayoutParams, as setContentView supplies by default.
        LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) getContentView().getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(oldParams.width, oldParams.height);
        params.topMargin = oldParams.topMargin;
        // Index 1 is between the bar and the content when a bar exists, and after the content when
        // it does not.
        getRootView().addView(view, 1, params);
    }

    /**
     * The handler runs r as the message callback; obj is set to this only when cancelOnDestroy is
     * true, so that onDestroy's removeCallbacksAndMessages(this) can match it.
     */
    public void runOnUiThreadDelay(long delayMillis, boolean cancelOnDestroy, Runnable r) {
        Message msg = Message.obtain(sHandler, r);

        if (cancelOnDestroy) {
            msg.obj = this;
        }
        sHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void runOnUiThreadDelay(long delayMillis, Runnable r) {
        // The short form always cancels on destroy.
        runOnUiThreadDelay(delayMillis,true,r);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Posts the plain string "inforeground" only when AndroidUtil.isAppOnTop reports true;
        // subscribers receive it as a String event.
        if (AndroidUtil.isAppOnTop(this)) {
            EventBus.getDefault().post("inforeground");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: "notforeground" is posted only when the app is no longer on top after
        // this activity stops.
        if (!AndroidUtil.isAppOnTop(this)) {
            EventBus.getDefault().post("notforeground");
        }
    }


}
