// Stand-in for XXPermissions' OnPermission: the answer to XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all permissions are granted; isAll is true when none was refused. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions were refused; quick is true when the system will no longer ask for one. */
    void noPermission(List<String> denied, boolean quick);
}
