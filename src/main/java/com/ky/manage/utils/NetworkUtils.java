/*
 * Reads connectivity from the system ConnectivityManager, obtained through OverallData.app. It
 * offers either a one-off check of the active network or changes of the default network forwarded
 * to a caller's interface.
 */
package com.ky.manage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.ky.manage.constant.OverallData;

/**
 * 网络状态工具：当前是否联网，以及默认网络断开/恢复的监听
 */
public class NetworkUtils {

    /**
     * 网络连接状态回调（回调可能在非主线程）
     */
    public interface NetworkConnectInterface {
        void onLost(Network network);

        void onAvailable(Network network);
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) OverallData.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 当前活动网络是否已连接
     */
    public boolean isConnected() {
        ConnectivityManager cm = getConnectivityManager();
        // A missing service counts as offline instead of throwing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the info is null, which also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 注册默认网络的变化监听
     */
    public void registerNetworkCallback(final NetworkConnectInterface connectInterface) {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null || connectInterface == null) {
            return;
        }
        // Each call registers a separate callback, so registering the same listener twice delivers
        // every change twice; only onAvailable and onLost are forwarded.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectInterface.onAvailable(network);
            }

            @Override
            public void onLost(Network network) {
                connectInterface.onLost(network);
            }
        });
    }
}
