/*
 * Lazily created singleton that holds the app-wide hooks for moving between background and
 * foreground. Both hook methods have empty bodies here.
 */
package com.ky.manage.activityLifecycle;

public class AppBack2ForgroundUtils {

    private static volatile AppBack2ForgroundUtils instance ;

    private AppBack2ForgroundUtils() {
    }

    public static AppBack2ForgroundUtils  getInstance(){
        if(instance == null){
            synchronized (AppBack2ForgroundUtils.class){
                if(instance == null){
                    instance = new AppBack2ForgroundUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The lifecycle callbacks call this once the count of started activities drops to zero.
     */
    public void onApp2Background() {

    }

    public void onApp2Foreground() {

    }
}
