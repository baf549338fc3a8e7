/*
 * Callback interface that reports whether a permission request succeeded.
 */
package com.belvilio.wrapper.permissions;

public interface IRequestPermissionListener
{
    void result(boolean success);
}
