/*
 * Routes runtime permission results to a callback stored per PermissionType, using the type's
 * ordinal as the request code; each type pairs a manifest permission with a rationale string.
 */
package app.ui2;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    /**
     * Holds at most one callback per type; the map is wrapped for synchronized access.
     */
    private static Map<PermissionType, PermissionCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    // requestCode is the ordinal of the requested PermissionType
    public static void onRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissionsArray, int[] grantResults) {
        // A request code outside the enum's ordinal range throws ArrayIndexOutOfBoundsException
        // here.
        PermissionType perm = PermissionType.values()[requestCode];
        // A result for a type with no stored callback is ignored.
        if (!callbacks.containsKey(perm)) {
            return;
        }
        // A null or empty permissions array reports the permission as unavailable instead of
        // denied.
        if (permissionsArray == null || permissionsArray.length == 0) {
            callbacks.get(perm).onPermissionUnavailable(activity);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callbacks.get(perm).onGranted(activity);
        } else {
            callbacks.get(perm).onDenied(activity);
        }
    }

    public enum PermissionType {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "To enable sounds the app needs permission to write to external storage. It is used to store extracted sound samples."),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO,
                "Access to microphone is needed to start tuning engine. The tuner detects the pitch based on the input from microphone.");

        public final String permission;
        private final String rationale;

        PermissionType(String permission, String rationale) {
            this.permission = permission;
            this.rationale = rationale;
        }
    }

    public interface PermissionCallback {
        void onDenied(FragmentActivity activity);

        void onPermissionUnavailable(FragmentActivity activity);

        void onGranted(FragmentActivity activity);
    }
}
