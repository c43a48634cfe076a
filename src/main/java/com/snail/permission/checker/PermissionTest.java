package com.snail.permission.checker;

/**
 * <p>A test that tries the real operation behind one permission.</p>
 */
interface PermissionTest {

    /**
     * Try the operation.
     *
     * @return true if the operation is allowed, otherwise false.
     * @throws Throwable any failure of the operation, which the caller reads as not allowed.
     */
    boolean test() throws Throwable;

}
