// Stand-in for HiPermission's PermissionItem (me.weyye.hipermission), which no registry here serves.
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String permissionName;
    public final int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
