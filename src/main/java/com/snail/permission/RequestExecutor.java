package com.snail.permission;

/**
 * <p>Request executor.</p>
 */
public interface RequestExecutor {

    /**
     * Execute request.
     */
    void execute();

    /**
     * Cancel request.
     */
    void cancel();

}
