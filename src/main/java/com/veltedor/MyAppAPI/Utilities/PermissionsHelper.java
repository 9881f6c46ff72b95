package com.veltedor.MyAppAPI.Utilities;

/**
 * Request codes for runtime permissions and the two roles in asking for them: the screen that
 * asks the system (PermissionRequestHandler) and the object that continues once it is granted
 * (PermissionRequestor).
 */
public class PermissionsHelper {

    // Distinct codes that fit the 16 bits an activity accepts and differ from the app's other request codes.
    public static final int REQUEST_CALENDAR_PERMISSION_CODE = 200;
    public static final int REQUEST_CAMERA_PERMISSION_CODE = 201;
    public static final int REQUEST_CALL_PHONE_PERMISSION_CODE = 202;
    public static final int REQUEST_SMS_PERMISSION_CODE = 203;

    /**
     * Continues the action that needed the permission; called only when it was granted.
     */
    public interface PermissionRequestor {
        void permissionGranted(int requestCode, Object data);
    }

    /**
     * Asks for the permissions and hands the outcome to the requestor together with data.
     */
    public interface PermissionRequestHandler {
        void requestPermissions(String[] permissions, int requestCode, PermissionRequestor requestor, Object data);
    }
}
