/*
 * Tests the Kakuro application object that Robolectric creates at test start. It covers the
 * built-in volumes stored in the database, puzzle progress and thumbnails computed from puzzle and
 * save XML, and purchase state after a catalog sync. Volumes are read through the shared manager's
 * family.
 */
package com.valvodex.kakuro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.valvodex.billing.AppStoreBilling;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.kakuro.model.KakModelBoardTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KakuroApplicationTest {

    private final KakuroApplication application = (KakuroApplication) RuntimeEnvironment.getApplication();

    private static GenVolumesManager.Family family() {
        return GenVolumesManager.getSharedManager().getFamily();
    }

    @Test
    public void startStoresTheBuiltinVolumesOnceInOrder() {
        ArrayList<GenVolumesManager.Volume> volumes = family().getVolumes();
        // The third volume's name is the resource string with its dash separator turned into a
        // line break.
        assertEquals(application.getString(R.string.KakInternalVolumeName1).replace(" - ", "\n"),
                volumes.get(2).getName());

        // A second start loads no volume again and removes the tablet-only volumes setting.
        SharedPreferences preferences = application.getSharedPreferences("Cocos2dxPrefsFile", 0);
        // Sets a preference and renames a stored volume, then initializes again to see what a
        // second start changes.
        preferences.edit().putBoolean("Settings-ShowTabletOnlyVolumes", true).commit();
        volumes.get(2).setName("Renamed");
        family().updateVolume(volumes.get(2));
        application.appInitialize();

        assertFalse(preferences.contains("Settings-ShowTabletOnlyVolumes"));
        volumes = family().getVolumes();
        String[] ids = new String[volumes.size()];
        for (int i = 0; i < ids.length; i++) {
            GenVolumesManager.Volume volume = volumes.get(i);
            ids[i] = volume.getVolumeId();
            assertTrue(volume.getIsPurchased());
            assertEquals(3, volume.getPuzzlesCount());
            assertNotNull(volume.getSmallThumbnail());
            assertNotNull(volume.getLargeThumbnail());
        }
        // All five volumes appear in this order, each purchased and holding three puzzles and both
        // thumbnails. The rename survives, so volumes that are already stored are not overwritten.
        assertArrayEquals(new String[] { "com.valvodex.kakuro.vol.1020", "com.valvodex.kakuro.vol.1040",
                "com.valvodex.kakuro.vol.1", "com.valvodex.kakuro.vol.2", "com.valvodex.kakuro.vol.3" }, ids);
        assertEquals("Renamed", volumes.get(2).getName());
    }

    @Test
    public void puzzleProgressCountsSolvedCells() {
        String puzzle = family().getVolumes().get(0).getPuzzleAtIndex(0).getPuzzle();

        // Unparseable puzzle XML gives 0, a solved save gives 1 and NEW_SAVE gives 0. For PUZZLE,
        // whose solution is 1 3 2 1, the values 1 3 0 0 match two of four cells: 2 / 4 = 0.5.
        assertEquals(0f, application.calculatePuzzleProgress("<puzzle", "<save/>"), 0f);
        assertEquals(1f, application.calculatePuzzleProgress(puzzle, "<save solved=\"true\"/>"), 0f);
        assertEquals(0f, application.calculatePuzzleProgress(puzzle, GenInAppPurchaseManager.NEW_SAVE), 0f);
        assertEquals(0.5f, application.calculatePuzzleProgress(KakModelBoardTest.PUZZLE,
                "<save solved=\"false\"><source>1 3 0 0</source></save>"), 0f);
    }

    @Test
    public void thumbnailsHaveTheirSizesOrAreNullForBadXml() {
        GenVolumesManager.Puzzle puzzle = family().getVolumes().get(0).getPuzzleAtIndex(0);
        Bitmap[] thumbnails = application.generatePuzzleThumbnails(puzzle.getPuzzle(), puzzle.getSave());
        float density = application.getResources().getDisplayMetrics().density;

        // Sizes are in dp scaled by density: the first thumbnail is 44 dp wide and the second is
        // 200 dp high. Bad XML yields two nulls.
        assertEquals((int) (44 * density), thumbnails[0].getWidth());
        assertEquals((int) (200 * density), thumbnails[1].getHeight());
        assertArrayEquals(new Bitmap[2], application.generatePuzzleThumbnails("<bad", puzzle.getSave()));
    }

    @Test
    public void catalogMarksOnlyOwnedVolumesPurchased() {
        String volumeId = "com.valvodex.kakuro.vol.4";
        // Volume 4 is added unpurchased, and a catalog sync marks it purchased only after billing
        // reports it as owned.
        family().updateVolume(GenVolumesManager.getSharedManager().newVolume(volumeId));

        GenInAppPurchaseManager.getSharedManager().synchronizeCatalog();
        assertFalse(family().getVolumeWithId(volumeId).getIsPurchased());

        AppStoreBilling.setOwned(volumeId);
        GenInAppPurchaseManager.getSharedManager().synchronizeCatalog();
        assertTrue(family().getVolumeWithId(volumeId).getIsPurchased());
    }
}
