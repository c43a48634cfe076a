/*
 * Wraps the AndPermission library in a lazily created singleton that checks, requests and explains
 * Android permissions: runtime permissions, notifications, write-settings, overlay and APK
 * install. Most public request methods go through requestPermission, which on API 23+ first
 * filters out permissions already held and then hands the request to doReqPermission. Both library
 * callbacks there re-check every requested permission; a denial that can no longer be prompted
 * goes to permissionGuide, which shows a dialog whose text comes from getPermissionGuideMsg and
 * which opens the app settings screen with REQUEST_CODE_SETTING. The instance caches system
 * managers, the target SDK and the package name, and holds at most one guide dialog and one
 * overlay dialog at a time. Results reach callers through PermissionRequestListener, or through
 * NormalPermissionListener, whose handleBusiness is called only on success.
 */
package com.ky.manage.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activityLifecycle.ActivityManagerUtil;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.Spanny;
import com.ky.manage.utils.StringUtil;
import com.ky.manage.utils.ToastUtils;
import com.snail.permission.AndPermission;
import com.snail.permission.fileProvider.SnailFileProviderUtils;
import com.snail.permission.runtime.Permission;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description  AndPermission 工具类
 */
public class AndPermissionUtils {

    private static final String TAG = AndPermissionUtils.class.getSimpleName();
    public static final int KEEP_APP_ALIVE_REQ_CODE = 10;
    /**
     * The one shared instance, built by the first getInstance call.
     */
    private static AndPermissionUtils andPermissionUtils;

    /**
     * Filled on first use by getAppOpsManager; the Context passed on that first call is the one
     * the service is fetched from, and later calls reuse it.
     */
    private AppOpsManager mAppOpsManager;
    private NotificationManager mNotificationManager;
    /**
     * Stays 0 until getTargetSdkVersion reads it; any value below 14 makes that method read it
     * again.
     */
    private int mTargetSdkVersion;
    private String mPackageName;
    /**
     * Guide dialog for denied runtime permissions. Its dismiss listener sets it back to null, so
     * the next permissionGuide call builds a fresh dialog.
     */
    private PermissionDialog mPermissionGuideDialog;
    /**
     * Overlay explanation dialog, cleared in its own dismiss listener in the same way as the guide
     * dialog.
     */
    private PermissionDialog mOverlayGuideDialog;

    /**
     * Method name looked up on AppOpsManager by reflection in reflectionOps.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Name of an AppOpsManager static field that reflectionOps reads to get the operation code.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String OP_WRITE_SETTINGS = "OP_WRITE_SETTINGS";
    /**
     * reflectionOps counts this mode as granted, together with MODE_ALLOWED.
     */
    private static final int MODE_ASK = 4;
    /**
     * Request code used when the guide dialog opens the app settings screen, so the Activity's
     * onActivityResult can tell that return apart.
     */
    public static final int REQUEST_CODE_SETTING = 0x1;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 0x2;

    /**
     * Set requested by requestAllPermissions; each entry has a label in getPermissionGuideMsg, and
     * the two storage and two location entries each collapse into one label.
     */
    private static String[] ALL_PERMISSIONS = new String[]{
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.CAMERA,
            Permission.ACCESS_COARSE_LOCATION,
            Permission.ACCESS_FINE_LOCATION,
            Permission.CALL_PHONE
    };

    /**
     * Location set that also asks for storage and phone state, so the guide text can list up to
     * three labels: location, storage and device info.
     */
    private static String[] GPS_LOCATION_PERMISSIONS = new String[]{
            Permission.ACCESS_COARSE_LOCATION,
            Permission.ACCESS_FINE_LOCATION,
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AndPermissionUtils() {

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, taken under
     * the class lock, stops two threads that race on the first call from building two instances.
     */
    public static AndPermissionUtils getInstance() {
        if (andPermissionUtils == null) {
            synchronized (AndPermissionUtils.class) {
                if (andPermissionUtils == null) {
                    andPermissionUtils = new AndPermissionUtils();
                }
            }
        }
        return andPermissionUtils;
    }

    /**
     * 权限申请对外抽象方法
     *
     * @param context
     * @param isGuide     申请权限被拒绝是否显示引导去打开相应权限
     * @param permissions 需要申请的权限数组
     */
    public void requestPermission(Context context, final PermissionRequestListener listener, boolean isGuide, String... permissions) {
        // No callback is made in these cases, so the listener never hears back for a null context
        // or an empty permission list.
        if (context == null || permissions == null || permissions.length == 0) {
            return;
        }

        // Below API 23 permissions are granted at install time, so success is reported without
        // asking the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Holds only the permissions not yet held; for example, if CAMERA is held and
            // WRITE_EXTERNAL_STORAGE is not, the list is [WRITE_EXTERNAL_STORAGE]. The full
            // original array, not this subset, is then passed to doReqPermission, whose callbacks
            // re-check every entry.
            List<String> deniedPermissions = getDeniedPermissions(context, permissions);
            // 权限已全部获得, 则回调离开
            if (deniedPermissions == null || deniedPermissions.isEmpty()) {
                if (listener != null) {
                    listener.onGranted();
                }
                return;
            }


            //  申请权限
            doReqPermission(context, listener, isGuide, permissions);
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    /**
     * 申请权限
     *
     * @param context
     * @param listener
     * @param isGuide
     * @param permissions
     */
    private void doReqPermission(final Context context, final PermissionRequestListener listener, final boolean isGuide, String... permissions) {

        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Both callbacks ignore the library's data argument and call getDeniedPermissions on the
        // original array, so the outcome rests on the current state of every requested permission.
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(data -> {
                    // If the library reports success but some permission is still not held, that
                    // remainder goes to the guide instead of being reported as a grant.
                    List<String> deniedList = getDeniedPermissions(context, permissions);
                    if (deniedList == null || deniedList.isEmpty()) {
                        if (listener != null) {
                            listener.onGranted();
                        }
                    } else {
                        permissionGuide(context, listener, isGuide, deniedList);
                    }
                })
                .onDenied(data -> {
                    // If the library reports a denial but the re-check finds nothing missing, the
                    // request is treated as a grant.
                    List<String> deniedList = getDeniedPermissions(context, permissions);
                    if (deniedList != null && !deniedList.isEmpty()) {
                        // When the system will no longer show its prompt for a denied permission,
                        // the user can only grant it from settings, so the guide path is taken.
                        // Otherwise the user only sees the toast, and the listener gets the denied
                        // list.
                        if (AndPermission.hasAlwaysDeniedPermission(context, deniedList)) {
                            permissionGuide(context, listener, isGuide, deniedList);
                        } else {
                            toastGrantPermissionFail();
                            if (listener != null) {
                                listener.onDenied(deniedList);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                })
                .start();
    }

    private void toastGrantPermissionFail() {
        ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.permission_grant_fail));
    }

    /**
     * 获取被拒绝的权限
     */
    private List<String> getDeniedPermissions(Context context, String[] permissions) {
        // Returns null for empty input and a list, possibly empty, otherwise; every caller treats
        // null and an empty list alike as "nothing denied".
        if (permissions == null || permissions.length == 0) {
            return null;
        }

        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Checked one at a time so the result keeps exactly the missing entries, in input
            // order, with duplicates kept.
            if (!AndPermission.hasPermissions(context, permission)) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }

    /**
     * 权限引导去开启
     *
     * @param context
     * @param listener
     * @param isGuide
     * @param permissions
     */
    private void permissionGuide(final Context context, final PermissionRequestListener listener, boolean isGuide, final List<String> permissions) {
        // An empty list returns without calling the listener.
        if (permissions == null || permissions.isEmpty()) {
            return;
        }

        // With guidance off, the caller gets the toast and onDenied with the denied list.
        if (!isGuide) {
            toastGrantPermissionFail();
            if (listener != null) {
                listener.onDenied(permissions);
            }
            return;
        }

        // The dialog needs a live Activity window; an application context or a finishing Activity
        // falls back to the same toast and onDenied.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            toastGrantPermissionFail();
            if (listener != null) {
                listener.onDenied(permissions);
            }
            return;
        }

        // An existing dialog is reused while it still holds a Dialog. When the guide is shown, the
        // listener is not called at all; the result has to be read in onActivityResult under
        // REQUEST_CODE_SETTING.
        if (mPermissionGuideDialog == null || mPermissionGuideDialog.getDialog() == null) {
            mPermissionGuideDialog = new PermissionDialog(context, -1)
                    .setDialogLayout(R.layout.dialog_permission_guide)
                    .setCancelable(false)
                    .setDismissListener(dialog -> {
                        if (mPermissionGuideDialog != null) {
                            mPermissionGuideDialog.resetDialogView();
                            mPermissionGuideDialog = null;
                        }
                    });
        }

        // The view listener is set again on each call, so a reused dialog shows the latest denied
        // list.
        mPermissionGuideDialog.setDialogViewListener((view, dialog) -> {
            TextView textView = view.findViewById(R.id.dialog_content);
            textView.setText(getPermissionGuideMsg(permissions));

            // Opens the app's permission settings screen through the library and then dismisses
            // the dialog, which fires the dismiss listener that clears mPermissionGuideDialog.
            view.findViewById(R.id.posButton).setOnClickListener(v -> {
                AndPermission.with(context)
                        .runtime()
                        .setting()
                        .start(REQUEST_CODE_SETTING);
                dialog.dismiss();
            });

        }).show();
    }

    /**
     * 获取被拒绝的权限对应的提示语
     *
     * @param permissions
     * @return
     */
    private Spannable getPermissionGuideMsg(List<String> permissions) {
        // Null for an empty list; permissionGuide returns early before it could pass one here.
        if (permissions == null || permissions.isEmpty()) {
            return null;
        }

        Spanny spanny = new Spanny("您需要在手机应用权限管理中，开启以下权限：");
        boolean hasSpecialWord = false;
        // Each known permission appends a highlighted label, colored at 17sp, followed by a
        // full-width comma. Storage and location check the text built so far, so
        // READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE add "存储" once. For example,
        // [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA] gives the intro, then "存储，相机，".
        for (String permission : permissions) {
            switch (permission) {
                case Permission.CAMERA:
                    spanny.append("相机", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                    hasSpecialWord = true;
                    break;
                case Permission.READ_EXTERNAL_STORAGE:
                case Permission.WRITE_EXTERNAL_STORAGE:
                    if (!spanny.toString().contains("存储")) {
                        spanny.append("存储", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                        hasSpecialWord = true;
                    }
                    break;
                case Permission.ACCESS_COARSE_LOCATION:
                case Permission.ACCESS_FINE_LOCATION:
                    if (!spanny.toString().contains("位置信息")) {
                        spanny.append("位置信息", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                        hasSpecialWord = true;
                    }
                    break;
                case Permission.CALL_PHONE:
                    spanny.append("打电话", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                    hasSpecialWord = true;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    spanny.append("设备信息", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                    hasSpecialWord = true;
                    break;
                case Permission.RECORD_AUDIO:
                    spanny.append("麦克风", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17))).append("，");
                    hasSpecialWord = true;
                // RECORD_AUDIO falls through into default, which only breaks; unlisted permissions
                // add nothing.
                default:
                    break;
            }
        }

        // If no permission matched, the whole text is replaced by a generic message; otherwise a
        // closing phrase is appended after the last comma.
        if (!hasSpecialWord) {
            spanny = new Spanny("为保证系统功能正常运行，您需要在手机应用权限管理中, 开启相关权限。");
        } else {
            spanny.append("为保证系统功能正常运行。");
        }

        return spanny;

    }

    /*****************************下面是抽象对外方法*********************************/

    /**
     * 对外的所有权限
     */
    public void requestAllPermissions(Context context, NormalPermissionListener listener) {

        // Guidance is on and denials are ignored, so the business listener runs only once every
        // entry in ALL_PERMISSIONS is held.
        requestPermission(context, new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.handleBusiness();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        }, true, ALL_PERMISSIONS);

    }

    /**
     * 录音申请
     */
    public void requestAudioRecordPermission(Context context, final PermissionRequestListener audioRequestResultListener) {
        // Requests storage along with RECORD_AUDIO; the caller's listener receives both the grant
        // and the denial results.
        requestPermission(context, audioRequestResultListener, true, Permission.WRITE_EXTERNAL_STORAGE,
                Permission.READ_EXTERNAL_STORAGE, Permission.RECORD_AUDIO);
    }

    /**
     * 是否有位置权限
     *
     * @return
     */
    public boolean checkLocationPermission() {
        // True only when both the coarse and the fine location permissions are held. It uses the
        // application context, so no Activity is needed.
        return AndPermission.hasPermissions(BaseApplication.getContext(), Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 获取GPS位置信息 请求
     *
     * @param context
     */
    public void requestGPSLocationPermission(Context context, final PermissionRequestListener listener) {

        // Forwards both results to the caller's listener, which may be null.
        requestPermission(context, new PermissionRequestListener() {

            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.onGranted();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (listener != null) {
                    listener.onDenied(permissions);
                }
            }
        }, true, GPS_LOCATION_PERMISSIONS);

    }

    /**
     * 申请相机权限并处理业务
     */
    public void requestCameraPermission(final Context context, final NormalPermissionListener listener) {
        // Asks for camera plus write storage; handleBusiness runs only when both are held.
        PermissionRequestListener requestListener = new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.handleBusiness();
                }

            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        };

        // 申请权限
        requestPermission(context, requestListener, true, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拍照选择照片
     */
    public void chooseImgFromCamera(Activity activity, File file, int request) {

        // Without a live Activity and a target file, nothing is requested.
        if (activity != null && !activity.isFinishing() && file !=null) {
            PermissionRequestListener listener = new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    // Checked again because the grant can arrive after the Activity has begun
                    // finishing.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // 将拍摄的照片保存
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, SnailFileProviderUtils.getUriForFileWithPermission(activity, intentFromCapture, file,true));
                        // If no app handles the capture intent, or launching it throws
                        // SecurityException, the exception is caught and nothing more happens; no
                        // callback reports it.
                        try {
                            activity.startActivityForResult(intentFromCapture,
                                    request);
                        } catch (SecurityException e) {
                        } catch (ActivityNotFoundException e) {
                        }


                    }

                }

                @Override
                public void onDenied(List<String> permissions) {

                }
            };

            // 申请权限验证
            requestPermission(activity, listener, true, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * 相册选择照片
     */
    public void chooseImgFromAlbum(Activity activity, int request) {
        if (activity != null && !activity.isFinishing()) {
            PermissionRequestListener listener = new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        activity.startActivityForResult(intent, request);
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {

                }
            };
            // Requests the whole STORAGE group with guidance on; a denial leaves the picker
            // unopened and reports nothing.
            requestPermission(activity, listener, true, Permission.Group.STORAGE);
        }
    }


    /**
     * 业务申请Permission.STORAGE组权限
     */
    public void requestStoragePermissionGroup(Context context,
                                              final NormalPermissionListener listener) {
        if (context == null) {
            return;
        }


        // Guidance is on; a denial is ignored, so handleBusiness is the only signal the caller
        // gets.
        requestPermission(context, new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.handleBusiness();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        }, true, Permission.Group.STORAGE);
    }

    /**
     * 业务申请单个存储权限
     */
    public void requestStorageSinglePermission(Context context, String permission,
                                               final NormalPermissionListener listener) {
        if (context == null) {
            return;
        }

        // Wraps a single permission string in the same grant-only flow as the storage-group
        // request.
        requestPermission(context, new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.handleBusiness();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        }, true, permission);
    }

    /**
     * 检查是存储权限并安装APK
     *
     * @param context 上下文
     * @param file    APK路径
     */
    public void installApp(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        // The same null and existence checks are repeated in each step down to realInstallApp.
        checkStoragePermission(context, file);
    }

    /**
     * 检查APK存储路径的权限并安装APK
     *
     * @param context 上下文
     * @param file    APK路径
     */
    private void checkStoragePermission(final Context context, final File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }

        // Guidance is off, so a storage denial shows only the toast, and the empty onDenied ends
        // the flow without installing.
        requestPermission(context, new PermissionRequestListener() {
            @Override
            public void onGranted() {
                realInstallApp(context, file);
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        }, false, Permission.Group.STORAGE);
    }

    /**
     * 安装APK
     *
     * @param context 上下文
     * @param file    APK路径
     */
    private void realInstallApp(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }

        // Hands the APK file to the library's install flow; both callbacks are empty, so the
        // outcome is not reported.
        AndPermission.with(context)
                .install()
                .file(file)
                .onGranted(data -> {
                })
                .onDenied(data -> {
                })
                .start();


    }

    public void requestNotification(Context context, final NormalPermissionListener listener){
        // Runs the library's notification permission flow; handleBusiness is called only on a
        // grant, and a denial does nothing.
        AndPermission.with(context)
                .notification()
                .permission()
                .onGranted(data -> {
                    if(listener!=null){
                        listener.handleBusiness();
                    }
                })
                .onDenied(data -> {

                })
                .start();
    }

    /**
     * 是否拥有通知权限
     *
     * @return true-有   false-没有
     */
    public boolean hasNotificationPermission(Context context) {
        // A null context is reported as enabled.
        if (context == null) {
            return true;
        }
        boolean enabled = true;
        // API 24+ asks NotificationManager directly; KitKat up to API 23 goes through
        // reflectionOps; anything older keeps the default of true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enabled = getNotificationManager(context).areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enabled = reflectionOps(context, OP_POST_NOTIFICATION);
        }

        return enabled;
    }

    /**
     * 获取通知权限管理类
     *
     * @param context
     * @return
     */
    private NotificationManager getNotificationManager(Context context) {
        // Cached after the first call, so later calls ignore their context argument.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * 反射具体方法
     */
    private boolean reflectionOps(Context context, String op) {
        // Starts as true. Any reflection failure (missing method or field, wrong type) is caught
        // and leaves it true, so an unknown state reads as granted.
        boolean result = true;
        int uid = context.getApplicationInfo().uid;
        try {
            // Looks up checkOpNoThrow(int, int, String) on AppOpsManager by its parameter types.
            Method method = AppOpsManager.class.getMethod(CHECK_OP_NO_THROW,
                    new Class<?>[]{Integer.TYPE, Integer.TYPE, String.class});

            Field fieldOps = AppOpsManager.class.getDeclaredField(op);

            // For a static field, Field.get ignores its argument, so the Integer.class passed here
            // has no effect.
            Integer opsValue = (Integer) fieldOps.get(Integer.class);
            if (opsValue == null) {
                return true;
            }

            Object ops = method.invoke(getAppOpsManager(context), opsValue,
                    uid, context.getPackageName());

            // Granted only for MODE_ALLOWED or MODE_ASK; any other mode returns false.
            result = (int) ops == AppOpsManager.MODE_ALLOWED || (int) ops == MODE_ASK;

        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 获取AppOps服务管理类
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private AppOpsManager getAppOpsManager(Context context) {
        // Cached after the first call, like the NotificationManager.
        if (mAppOpsManager == null) {
            mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        return mAppOpsManager;
    }

    /**
     * 业务处理接口
     */
    public interface NormalPermissionListener {
        /**
         * 業务处理接口
         */
        void handleBusiness();
    }

    /**
     * 权限执行回调接口
     */
    public interface PermissionRequestListener {

        /**
         * Also called with no request at all when everything is already held, or below API 23.
         */
        void onGranted();

        /**
         * Runtime request paths pass the permissions still missing; write-settings passes an empty
         * list, and the overlay request passes null.
         */
        void onDenied(List<String> permissions);

    }

    /**
     * 申请读取设备信息权限
     *
     * @param activity
     * @param listener
     */
    public void requestDeviceInfoPermission(Context activity, final NormalPermissionListener listener) {
        if (activity == null) {
            return;
        }

        // Guidance is off for phone state, so a denial shows only the toast and is otherwise
        // ignored.
        requestPermission(activity, new PermissionRequestListener() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.handleBusiness();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        }, false, Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * 获取应用的targetSdkVersion
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getTargetSdkVersion() {
        // The field starts at 0, so the first call always reads the application's targetSdkVersion
        // from the application context.
        if (mTargetSdkVersion < 14) {
            mTargetSdkVersion = BaseApplication.getContext().getApplicationInfo()
                    .targetSdkVersion;
        }
        return mTargetSdkVersion;
    }

    /**
     * 获取ApplicationContext的包名
     *
     * @return
     */
    private String getPackageName() {
        // Read once from the application context and cached.
        if (mPackageName == null) {
            mPackageName = BaseApplication.getContext().getApplicationContext().getPackageName();
        }
        return mPackageName;
    }

    /**
     * 是否有存储权限
     *
     * @return
     */
    public boolean hasStoragePermission() {
        // True only when both write and read external storage are held.
        return AndPermission.hasPermissions(BaseApplication.getContext(), Permission.WRITE_EXTERNAL_STORAGE, Permission
                .READ_EXTERNAL_STORAGE);
    }

    /**
     * 是否有修改系统设置权限
     *
     * @return true：有权限，  false：没有权限<br>
     */
    @SuppressWarnings("squid:S3776")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean hasWriteSettingPermission() {
        // Stays true below API 23.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = BaseApplication.getContext();
            // Apps targeting 23 or later use Settings.System.canWrite; older targets fall back to
            // the reflective OP_WRITE_SETTINGS check.
            if (getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                // targetSdkVersion 23及以上直接检测
                permission = Settings.System.canWrite(context);
            } else {
                // 23以下使用反射
                permission = reflectionOps(context, OP_WRITE_SETTINGS);
            }

        }

        return permission;
    }

    /**
     * 申请修改系统设置权限
     *
     * @param activity
     * @param listener
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestWriteSettingPermission(Activity activity, final PermissionRequestListener listener) {
        // Does nothing, with no callback, when ActivityManagerUtil reports the Activity as
        // destroyed.
        if (ActivityManagerUtil.getInstance().isActivityDestroy(activity)) {
            return;
        }

        // The rationale executes at once, so the system write-settings screen opens without any
        // explanation dialog; a denial sends an empty list rather than null.
        AndPermission.with(activity)
                .setting()
                .write()
                .rationale((context1, data, executor) -> executor.execute())
                .onGranted(data -> {
                    if (listener != null) {
                        listener.onGranted();
                    }
                })
                .onDenied(data -> {
                    if (listener != null) {
                        listener.onDenied(new ArrayList<String>());
                    }
                }).start();
    }

    /**
     * 申请悬浮窗权限
     *
     * @param context
     * @param isGuide  申请权限被拒绝是否显示引导去打开相应权限
     * @param listener 申请结果回调
     */
    public void requestAlertWindowPermission(final Context context, final boolean isGuide, final PermissionRequestListener listener) {
        // If overlay permission is already held, the library flow is skipped and success is
        // reported at once.
        if (checkFloatPermission(context)) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }

        AndPermission.with(context)
                .overlay()
                .rationale((context1, data, executor) -> {
                    // With guidance off, the flow goes straight on to the system overlay screen.
                    if (!isGuide) {
                        executor.execute();
                        return;
                    }

                    // Without a live Activity, it returns without calling execute, so the flow
                    // stops here and the listener gets no callback.
                    if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                        return;
                    }

                    // The dismiss listener calls executor.execute, so the system overlay screen
                    // opens only after the dialog closes; the positive button simply dismisses the
                    // dialog.
                    if (mOverlayGuideDialog == null || mOverlayGuideDialog.getDialog() == null) {
                        mOverlayGuideDialog = new PermissionDialog(context, -1)
                                .setDialogLayout(R.layout.dialog_permission_guide)
                                .setCancelable(false)
                                .setDismissListener(dialog -> {
                                    executor.execute();
                                    if (mOverlayGuideDialog != null) {
                                        mOverlayGuideDialog.resetDialogView();
                                        mOverlayGuideDialog = null;
                                    }
                                });
                    }

                    mOverlayGuideDialog.setDialogViewListener((view, dialog) -> {
                        Spanny spanny = new Spanny("您需要开启:");
                        spanny.append("浮窗", new ForegroundColorSpan(Color.parseColor("#3F51B5")), new AbsoluteSizeSpan(ScreenUtils.sp2px(BaseApplication.getContext(), 17)));
                        spanny.append("权限, 为保障系统功能正常运行");

                        TextView content = view.findViewById(R.id.dialog_content);
                        content.setText(spanny);

                        view.findViewById(R.id.posButton).setOnClickListener(view1 -> dialog.dismiss());

                    }).show();

                })
                .onGranted(data -> {
                    if (listener != null) {
                        listener.onGranted();
                    }
                })
                .onDenied(data -> {
                    if (listener != null) {
                        // Denial is reported with a null list.
                        listener.onDenied(null);
                    }
                })
                .start();
    }

    /**
     * 检测是否授予了浮窗权限
     *
     * @param context application/activity context
     * @return true: successful get, false : fail to get
     */
    public boolean checkFloatPermission(Context context) {

        //4.4 以下默认浮窗申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat, overlay permission is reported as held.
            return true;
        }
        //6.0 以下使用反射
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // KitKat to API 22 uses reflection: it reads Context.APP_OPS_SERVICE, gets that
            // service, and calls checkOp with a fixed operation code, the calling uid and the
            // package name. Only a result equal to MODE_ALLOWED returns true; any exception
            // returns false.
            try {
                final Class<?> spClazz = Class.forName("android.content.Context");
                final Field appOpsField = spClazz.getDeclaredField("APP_OPS_SERVICE");
                appOpsField.setAccessible(true);
                final Object appOpsServiceId = appOpsField.get(spClazz);
                if (appOpsServiceId instanceof String) {
                    final Method mGetSystemService = spClazz.getMethod("getSystemService", String.class);
                    final Object appOpsService = mGetSystemService.invoke(context, appOpsServiceId);
                    final Class<?> amClazz = Class.forName("android.app.AppOpsManager");
                    final Field modeAllowedField = amClazz.getDeclaredField("MODE_ALLOWED");
                    modeAllowedField.setAccessible(true);
                    final Method mCheckOp = amClazz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                    final Integer status = (Integer) mCheckOp.invoke(appOpsService, 24, Binder.getCallingUid(), context.getPackageName());
                    return status == modeAllowedField.getInt(amClazz);
                } else {
                    return false;
                }

            } catch (final Exception e) {
                return false;
            }
        }

        //6.0 以上官方接口检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // API 26 and up check the named app op directly; a missing AppOpsManager returns
            // false.
            final AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            if (appOpsMgr == null) {
                return false;
            }

            final int status = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());

            // Both MODE_ALLOWED and MODE_IGNORED count as granted here.
            return status == AppOpsManager.MODE_ALLOWED || status == AppOpsManager.MODE_IGNORED;

        }

        // Reached only on API 23 to 25, which use the public canDrawOverlays check.
        return Settings.canDrawOverlays(context);

    }

    public void dismissPermissionDialog() {
        // Only a dialog that is currently showing is closed; the field is then cleared, as the
        // dismiss listener also does.
        if (mPermissionGuideDialog != null && mPermissionGuideDialog.isShowing()) {
            mPermissionGuideDialog.dismiss();
            mPermissionGuideDialog = null;
        }
    }

    /**
     * 跳转指定Activity
     *
     * @param packageName
     * @param className
     */
    private void showActivity(Activity activity, String packageName, String className) {

        // Explicit component intent with FLAG_ACTIVITY_NEW_TASK added. There is no try block, so a
        // component that does not resolve throws ActivityNotFoundException to the caller.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }
}
