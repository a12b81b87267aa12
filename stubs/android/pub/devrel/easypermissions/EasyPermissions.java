// Stand-in for EasyPermissions (the served 3.0.0 needs androidx and has no android.app.Fragment
// overload): asks the platform for the permissions not yet granted and, once all are granted,
// runs the receivers' methods annotated with @AfterPermissionGranted for that request code.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        return notGranted(context, perms).length == 0;
    }

    /**
     * The rationale is ignored here; the real library shows it in a dialog when the platform asks
     * for a rationale.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, notGranted(activity, perms), requestCode);
    }

    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(notGranted(fragment.getActivity(), perms), requestCode);
        }
    }

    /**
     * Runs only annotated methods; the real library also tells receivers implementing its
     * PermissionCallbacks which permissions were granted or denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        for (Object receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private static String[] notGranted(Context context, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) missing.add(perm);
        }
        return missing.toArray(new String[0]);
    }
}
