/*
 * Wraps a list of Permission entries, which stays null until setPermissions is called.
 */
package com.torsano.core2.network.bean;

import java.util.List;

public class PermissionList {
    private List<Permission> permissions;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }
}
