// Stand-in for the runtime-permission library "arch.talent.permissions": the result callbacks of one request.
package arch.talent.permissions;

import java.util.List;

public interface PermissionCallbacks {

    /**
     * All permissions are granted. manually is true when the user granted them in the system
     * dialog of this request, false when they were already held.
     */
    void onPermissionsGranted(int requestCode, List<String> perms, boolean manually);

    /**
     * Some permissions are not granted: denied lists them all, undeclared those of them that the
     * manifest does not declare (they are never asked for).
     */
    void onPermissionsDenied(int requestCode, List<String> denied, List<String> undeclared);
}
