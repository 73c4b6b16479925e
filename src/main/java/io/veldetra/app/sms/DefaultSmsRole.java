/*
 * Asks the platform RoleManager, statelessly, whether the SMS role is held.
 */
package io.veldetra.app.sms;

import android.app.role.RoleManager;
import android.content.Context;

/**
 * Tells whether this app holds the default SMS role, which writing to the
 * SMS provider needs.
 */
public final class DefaultSmsRole {

    private DefaultSmsRole() {}

    public static boolean isDefault(Context ctx) {
        RoleManager rm = ctx.getSystemService(RoleManager.class);
        // No RoleManager service means false, not a null dereference.
        return rm != null && rm.isRoleHeld(RoleManager.ROLE_SMS);
    }
}
