/*
 * Names the targets a sound can be assigned as, each holding a title string, a success message
 * string, the MediaStore audio flag column to mark, and the RingtoneManager type constant.
 */
package eu.syrario.sound.cutter;

import android.media.RingtoneManager;

public enum RingtoneTarget {
    /**
     * MUSIC has resource 0 as its success message and -1 as its type, which is none of the
     * RingtoneManager type constants.
     */
    MUSIC(R.string.type_music, 0, "is_music", -1),
    ALARM(R.string.type_alarm, R.string.successfully_set_alarm, "is_alarm", RingtoneManager.TYPE_ALARM),
    NOTIFICATION(R.string.type_notification, R.string.successfully_set_notification, "is_notification", RingtoneManager.TYPE_NOTIFICATION),
    RINGTONE(R.string.type_ringtone, R.string.successfully_set_ringtone, "is_ringtone", RingtoneManager.TYPE_RINGTONE);

    public final int titleRes;
    public final int successMessageRes;
    public final String mediaStoreColumn;
    public final int ringtoneManagerType;

    RingtoneTarget(int titleRes, int successMessageRes, String mediaStoreColumn, int ringtoneManagerType) {
        this.titleRes = titleRes;
        this.successMessageRes = successMessageRes;
        this.mediaStoreColumn = mediaStoreColumn;
        this.ringtoneManagerType = ringtoneManagerType;
    }
}
