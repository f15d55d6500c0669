package eu.syrario.sound.cutter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import eu.syrario.sound.cutter.callback.Callback;
import eu.syrario.sound.cutter.entity.TaskResult;

/**
 * Permission checks and the error messages shown when a permission or an action is refused.
 */
public final class ErrorMessages {

    /**
     * The request code of every permission request made here; handlePermissionResult answers
     * only for it.
     */
    private static final int PERMISSION_REQUEST_CODE = 4711;

    public enum ErrorCode {
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.error_read_external_storage),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.error_write_external_storage),
        READ_CONTACTS(Manifest.permission.READ_CONTACTS, R.string.error_read_contacts),
        WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS, R.string.error_write_contacts),
        PERMISSION_DENIED(null, R.string.error_permission_denied);

        public final String permission;
        public final int messageRes;

        ErrorCode(String permission, int messageRes) {
            this.permission = permission;
            this.messageRes = messageRes;
        }
    }

    private ErrorMessages() {
    }

    /**
     * When the permission is missing, an error dialog tells why it is needed and its confirm
     * button asks for it.
     */
    public static boolean hasPermission(Activity activity, ErrorCode code) {
        if (isGranted(activity, code)) {
            return true;
        }
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(activity.getString(R.string.oops))
                .setContentText(activity.getString(code.messageRes))
                .setConfirmClickListener(AlertCallbackBridge.wrap(dialog -> {
                    dialog.dismiss();
                    ask(activity, code);
                }))
                .show();
        return false;
    }

    public static boolean requestPermission(Activity activity, ErrorCode code) {
        if (isGranted(activity, code)) {
            return true;
        }
        ask(activity, code);
        return false;
    }

    /**
     * Calls back with the ErrorCode of each permission that was denied. False for a request that
     * was not made here.
     */
    public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Callback<ErrorCode> callback) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            for (ErrorCode code : ErrorCode.values()) {
                if (permissions[i].equals(code.permission)) {
                    callback.accept(code);
                }
            }
        }
        return true;
    }

    /**
     * The text to show for a result that carries an error code or a message, else null.
     */
    public static String failureMessage(Context context, TaskResult<?> result) {
        if (result.hasErrorInfo()) {
            return context.getString(result.getErrorInfo().messageRes);
        }
        return result.getMessage();
    }

    private static boolean isGranted(Activity activity, ErrorCode code) {
        return ContextCompat.checkSelfPermission(activity, code.permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void ask(Activity activity, ErrorCode code) {
        ActivityCompat.requestPermissions(activity, new String[]{code.permission}, PERMISSION_REQUEST_CODE);
    }
}
