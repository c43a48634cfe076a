package com.snail.permission;

/**
 * <p>Action.</p>
 */
public interface Action<T> {

    /**
     * Called action.
     *
     * @param data the data.
     */
    void onAction(T data);

}
