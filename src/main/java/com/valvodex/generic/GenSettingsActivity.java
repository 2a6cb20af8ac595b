/*
 * Settings screen whose rows a subclass supplies in loadSettings; the helpers here add the dark
 * mode toggle and the backup and restore actions. A row with a Boolean value is a toggle stored in
 * PREFERENCES_FILE under its id. A row with a null value is an action chosen by its id. Backup
 * copies the volumes database file into the app's external files directory, and restore copies it
 * back. Both close the shared GenVolumesManager before copying and open a new one afterwards.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Settings screen: lists the rows that loadSettings gives. Tapping a toggle flips it and stores it
 * in the preferences file under its id; the other rows run an action.
 */
public abstract class GenSettingsActivity extends AppCompatActivity {

    /**
     * Every setting here is stored in this file. applyDarkmode reads it with only a context, so
     * the name must stay the same for stored values to be found.
     */
    public static final String PREFERENCES_FILE = "Cocos2dxPrefsFile";
    private static final String SHOW_TIME = "Settings-ShowTime";
    private static final String DARK_MODE = "Settings-DarkMode";
    private static final String BACKUP = "Settings-Backup";
    private static final String RESTORE = "Settings-Restore";
    /**
     * Name of the database copy kept in the app's external files directory.
     */
    private static final String BACKUP_FILE = "volumes-backup.db";

    public static class SettingsObject {
        /**
         * Also serves as the preferences key of a toggle and as the way onSettingClicked tells the
         * actions apart.
         */
        public String id;
        public String name;
        public String description;
        /** The toggle's value; null for a row that runs an action. */
        public Boolean value;
    }

    /**
     * Filled once by loadSettings in onCreate. Clicks change its entries in place, and the adapter
     * redraws from it.
     */
    private final ArrayList<SettingsObject> dataSource = new ArrayList<SettingsObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is built, because the adapter is handed this same list.
        loadSettings(dataSource);

        final ArrayAdapter<SettingsObject> adapter = new ArrayAdapter<SettingsObject>(this,
                R.layout.gen_list_row, R.id.sizeLabel, dataSource) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = super.getView(position, convertView, parent);
                SettingsObject object = getItem(position);
                ((TextView) rowView.findViewById(R.id.sizeLabel)).setText(object.name);
                ((TextView) rowView.findViewById(R.id.difficultyLabel)).setText(object.description);
                CheckBox checkBox = rowView.findViewById(R.id.checkBox);
                // A row with no value is an action, not a toggle, so its checkbox is hidden.
                checkBox.setVisibility(object.value == null ? View.GONE : View.VISIBLE);
                checkBox.setChecked(object.value != null && object.value);
                return rowView;
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // notifyDataSetChanged after the click redraws the row, so the checkbox shows the
            // flipped value.
            onSettingClicked(dataSource.get(position));
            adapter.notifyDataSetChanged();
        });
        setContentView(listView);
    }

    protected abstract void loadSettings(ArrayList<SettingsObject> dataSource);

    public boolean getShowTime() {
        // true until the user has stored a value.
        return getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getBoolean(SHOW_TIME, true);
    }

    /**
     * A dark mode toggle, where the system has a dark mode.
     */
    protected void addSupportedDarkmodeItem(ArrayList<SettingsObject> dataSource) {
        // Only on API level Q and later; older systems get no dark mode row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The toggle starts unchecked when no value has been stored.
            dataSource.add(newItem(DARK_MODE, R.string.AllSettingsNameDarkMode, R.string.AllSettingsDescriptionDarkMode,
                    getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getBoolean(DARK_MODE, false)));
        }
    }

    protected void addSupportedBackupAndRestoreItems(ArrayList<SettingsObject> dataSource) {
        dataSource.add(newItem(BACKUP, R.string.AllSettingsNameBackup, R.string.AllSettingsDescriptionBackup, null));
        dataSource.add(newItem(RESTORE, R.string.AllSettingsNameRestore, R.string.AllSettingsDescriptionRestore, null));
    }

    /**
     * Applies the stored dark mode setting, if one was ever stored.
     */
    public static void applyDarkmode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        // Nothing changes until a value has been stored, so the app keeps its default night mode
        // until the user flips the toggle.
        if (pref.contains(DARK_MODE)) {
            AppCompatDelegate.setDefaultNightMode(pref.getBoolean(DARK_MODE, false)
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * name and description are string resource ids, turned into text here.
     */
    private SettingsObject newItem(String id, int name, int description, Boolean value) {
        SettingsObject object = new SettingsObject();
        object.id = id;
        object.name = getString(name);
        object.description = getString(description);
        object.value = value;
        return object;
    }

    private void onSettingClicked(SettingsObject object) {
        File database = getDatabasePath(GenVolumesManager.DATABASE_NAME);
        File backup = new File(getExternalFilesDir(null), BACKUP_FILE);
        if (object.value != null) {
            // The in-memory value is flipped first and then stored; apply writes the preferences
            // in the background.
            object.value = !object.value;
            getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).edit().putBoolean(object.id, object.value).apply();
            if (DARK_MODE.equals(object.id)) {
                applyDarkmode(this);
                // applyDarkmode sets the default mode, and applyDayNight applies it to this screen
                // at once.
                getDelegate().applyDayNight();
            }
        } else if (BACKUP.equals(object.id)) {
            copyDatabase(database, backup, R.string.GenBackupDoneMessage);
        } else if (!backup.exists()) {
            Toast.makeText(this, R.string.GenRestoreNoBackupMessage, Toast.LENGTH_LONG).show();
        } else {
            copyDatabase(backup, database, R.string.GenRestoreDoneMessage);
        }
    }

    /**
     * Copies one database file over another while the database is closed, then reopens it.
     */
    private void copyDatabase(File from, File to, int doneMessage) {
        // The database is closed first so that the file is not open while it is overwritten.
        GenVolumesManager.close();
        int message = doneMessage;
        try (FileChannel input = new FileInputStream(from).getChannel();
                FileChannel output = new FileOutputStream(to).getChannel()) {
            // Copies the whole source file, from position 0 to its size. Opening a
            // FileOutputStream empties the destination before the copy starts.
            input.transferTo(0, input.size(), output);
        } catch (IOException e) {
            // A failed copy still goes on to the reopen below; only the message changes to the
            // failure text.
            message = R.string.GenCopyFailedMessage;
        }
        // Reopened whether or not the copy worked, so the app has a shared manager again after
        // this method.
        GenVolumesManager.open(this);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
