/*
 * Checks the library and settings screens end to end. The library lists the volumes, opens a
 * volume's puzzle list in a fragment, and starts the puzzle or settings activity. The settings
 * list shows its rows in a fixed order, saves toggles to shared preferences, and runs backup and
 * restore of the volumes database. Rows are identified by the id of the SettingsObject items in
 * the list adapter.
 */
package com.valvodex.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.generic.GenLibraryActivity;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KakScreensTest {

    private static ListView settingsList() {
        KakSettingsActivity settings = Robolectric.buildActivity(KakSettingsActivity.class).setup().get();
        // The settings screen's list is the first child of the content view.
        return (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> settingsIds(ListView list) {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((GenSettingsActivity.SettingsObject) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void libraryOpensAVolumeAndItsPuzzles() {
        GenLibraryActivity library = Robolectric.buildActivity(GenLibraryActivity.class).setup().get();
        ListView volumes = library.findViewById(R.id.volumesList);
        // Five volumes are listed. Clicking the first swaps in its puzzles list, and idling the
        // main looper lets that fragment transaction run.
        assertEquals(5, volumes.getAdapter().getCount());

        shadowOf(volumes).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = library.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof KakPuzzlesListFragment);
        ListView puzzles = fragment.getView().findViewById(R.id.puzzlesList);
        assertEquals(3, puzzles.getAdapter().getCount());
        // Each row shows the puzzle kind, the size with the difficulty, and a thumbnail. Here the
        // first puzzle is 4x4 Easy.
        View row = puzzles.getAdapter().getView(0, null, puzzles);
        assertEquals("Classic Kakuro", label(row, R.id.sizeLabel));
        assertEquals("4x4 Easy", label(row, R.id.difficultyLabel));
        assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());

        shadowOf(puzzles).performItemClick(1);
        // Clicking a puzzle starts the puzzle activity with the row's position as PUZZLE_INDEX,
        // and the first menu item starts the settings activity.
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(KakPuzzleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(GenPuzzleActivity.PUZZLE_INDEX, -1));

        shadowOf(library).clickMenuItem(0);
        assertEquals(KakSettingsActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsListRowsAndKeepToggledValues() {
        ListView list = settingsList();
        assertEquals(Arrays.asList("Settings-ShowErrors", "Settings-ShowTime", "Settings-DarkMode",
                "Settings-Backup", "Settings-Restore"), settingsIds(list));

        shadowOf(list).performItemClick(0);
        // The toggle is written to the Cocos2dxPrefsFile preferences, and a freshly built list
        // reads it back as on.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0)
                .getBoolean("Settings-ShowErrors", false));
        assertTrue(((GenSettingsActivity.SettingsObject) settingsList().getAdapter().getItem(0)).value);

        // On a phone, row 2 is dark mode, and clicking it switches the default night mode to yes.
        shadowOf(list).performItemClick(2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsAlsoGetTheLeftHandedRow() {
        // On a screen at least 600dp wide, a left-handed row is inserted at index 2, ahead of dark
        // mode.
        assertEquals("Settings-LeftHanded", settingsIds(settingsList()).get(2));
    }

    @Test
    public void restoreBringsBackTheDatabaseOfTheBackup() {
        ListView list = settingsList();
        // Restoring with no backup only shows a toast. After a backup, a renamed volume gets its
        // old name back on restore.
        shadowOf(list).performItemClick(4);
        assertEquals("There is no backup to restore", ShadowToast.getTextOfLatestToast());

        String volumeId = "com.valvodex.kakuro.vol.1";
        String name = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId).getName();
        shadowOf(list).performItemClick(3);
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId);
        volume.setName("Changed");
        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);

        shadowOf(list).performItemClick(4);
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        assertEquals(name, GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId).getName());
    }
}
