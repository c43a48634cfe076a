package com.snail.permission;

import android.content.Context;

/**
 * <p>Rationale.</p>
 */
public interface Rationale<T> {

    /**
     * Called rationale.
     *
     * @param context  the context.
     * @param data     the data.
     * @param executor the executor.
     */
    void showRationale(Context context, T data, RequestExecutor executor);

}
