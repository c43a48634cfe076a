/*
 * Holds app-wide constants and shared static state. This covers the list paging defaults, response
 * codes that handlers compare against, emergency category codes, and the main-thread Handler the
 * base classes post navigation onto. It also holds the item that is currently being edited. Only
 * sLoginPhone is volatile; the other mutable fields are plain statics.
 */
package com.ky.manage.constant;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import com.ky.manage.model.response.IndoorCheckItemListResp;
import com.ky.manage.utils.MainHandler;

/**
 * 功能描述: 
 * app配置类
 *
 */
public class OverallData {

    /**
     * HomeFragment starts each list at page 1 and asks for 15 rows per page.
     */
    public static final int DEFAULT_REQ_PAGE_NUM = 1;
    public static final int REQ_PAGE_CNT = 15;
    public static final String CUSTOMER_SERVICE_PHONE = "400-000-0000";

    public static volatile String sLoginPhone = "";

    /**
     * A response with this code makes HomeFragment start an automatic password login.
     */
    public static final int CODE_LOGIN_INVALID = 401;
    public static final int CODE_LOGIN_ON_OTHER_DEVICE = 502;

    public static final boolean sEnableSmsCodeLogin = false;

    public static final int Emergency_Pei_Xun = 1; //应急 - 培训
    public static final int Emergency_Yan_Lian = 2; //应急 - 演练
    public static final int Emergency_Xuan_Chuan = 3; //应急 - 宣传
    public static final int Emergency_Shi_Gu_Deal = 4; //应急 - 业主家事故处理


    /**
     * Created when this class is first loaded; posting to it runs code on the main thread.
     */
    public static Handler hd = MainHandler.getInstance().getMainHandler();

    public static Application app;
    public final static String THREAD_START_TAG = "zy_";

    public final static String apkName = "ky.apk";

    public static final String sdkPath      = Environment.getExternalStorageDirectory().getPath() + "/";

    public static int sMsgCnt = 0;

    public static String sTestImgUrl = "http://ww4.sinaimg.cn/large/610dc034gw1f96kp6faayj20u00jywg9.jpg";

    /** 当前正修改的公共区设备巡检项 **/
    public static IndoorCheckItemListResp.CheckItemInfo sCurModifyCheckItem = null;


}
