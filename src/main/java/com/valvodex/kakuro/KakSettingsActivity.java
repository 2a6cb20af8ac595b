/*
 * Builds the Kakuro settings list that the generic settings screen displays. Rows are appended in
 * a fixed order: show errors, show time, left-handed on tablets only, then the base class's
 * dark-mode and backup/restore items. Each row's id is also the preference key its value is read
 * from.
 */
package com.valvodex.kakuro;

import android.content.SharedPreferences;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenericApplication;

import java.util.ArrayList;

public class KakSettingsActivity extends GenSettingsActivity
{
    // ---------------------------------------------------------------------------------------------
    // Consts

    private static final String LEFT_HANDED = "Settings-LeftHanded";

    // ---------------------------------------------------------------------------------------------
    // Life Cycle

    @Override
    protected void loadSettings(ArrayList<SettingsObject> dataSource) {
        // The show-errors and left-handed values are read from this private preferences file and
        // default to false when a key is absent.
        SharedPreferences pref = GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);

        // Show errors
        SettingsObject objectShowErrors = new SettingsObject();
        objectShowErrors.id = "Settings-ShowErrors";
        objectShowErrors.name = getString(R.string.AllSettingsNameShowErrors);
        objectShowErrors.description = getString(R.string.AllSettingsDescriptionShowErrors);
        objectShowErrors.value = pref.getBoolean(objectShowErrors.id, false);
        dataSource.add(objectShowErrors);

        // Show time
        SettingsObject objectShowTime = new SettingsObject();
        objectShowTime.id = "Settings-ShowTime";
        objectShowTime.name = getString(R.string.AllSettingsNameShowTime);
        objectShowTime.description = getString(R.string.AllSettingsDescriptionShowTime);
        // Unlike the other rows, show time takes its value from getShowTime() instead of reading
        // the preference directly.
        objectShowTime.value = getShowTime();
        dataSource.add(objectShowTime);

        // Left-handed (if applicable)
        if (GenAppUtils.isDeviceTablet()) {
            SettingsObject objectLeftHanded = new SettingsObject();
            objectLeftHanded.id = LEFT_HANDED;
            objectLeftHanded.name = getString(R.string.AllSettingsNameLeftHanded);
            objectLeftHanded.description = getString(R.string.AllSettingsDescriptionLeftHanded);
            objectLeftHanded.value = pref.getBoolean(objectLeftHanded.id, false);
            dataSource.add(objectLeftHanded);
        }

        // Supported darkmode and backup/restore
        addSupportedDarkmodeItem(dataSource);
        addSupportedBackupAndRestoreItems(dataSource);
    }
}
