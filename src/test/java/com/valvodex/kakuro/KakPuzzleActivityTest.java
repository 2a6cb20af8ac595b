/*
 * Drives the Kakuro puzzle screen under Robolectric. Each test opens a puzzle by volume id, works
 * the options menu and dialogs, then waits for the GL thread and the main looper before checking
 * the engine's auto-pencilmark state and the toolbar. Dialog choices are made by clicking buttons
 * in the latest dialog. Engine callbacks are called directly from the test or from another thread.
 */
package com.valvodex.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenPuzzlesListFragment;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.kakuro.model.KakModelBoardTest;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KakPuzzleActivityTest {

    private KakPuzzleActivity activity;
    private Menu menu;

    /** The engine keeps its state between tests: each starts with auto-pencilmarks off. */
    @Before
    public void turnAutoPencilmarksOff() throws Exception {
        // The method is private and static, so it is made accessible and then invoked with a null
        // receiver.
        Method clearMarks = KakPuzzleActivity.class.getDeclaredMethod("nativeClearMarks");
        clearMarks.setAccessible(true);
        clearMarks.invoke(null);
    }

    private void open(String volumeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KakPuzzleActivity.class)
                .putExtra(GenPuzzlesListFragment.VOLUME_ID, volumeId).putExtra(GenPuzzleActivity.PUZZLE_INDEX, 0);
        activity = Robolectric.buildActivity(KakPuzzleActivity.class, intent).setup().get();
        // The activity's menu resource is inflated into a RoboMenu. onPrepareOptionsMenu then sets
        // the enabled state and icons of its items, which the tests read.
        menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.gen_puzzle, menu);
        activity.onPrepareOptionsMenu(menu);
    }

    /** Waits for the GL thread, then runs what it posted to the UI thread. */
    private void settle() {
        // An empty task queued on the GL thread returns only after the earlier GL work has run.
        // Idling the main looper then runs whatever that work posted.
        activity.runOnGLThreadAndWait(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int itemId) {
        activity.onOptionsItemSelected(menu.findItem(itemId));
        settle();
    }

    private void clickInLatestDialog(int buttonId) {
        ((Button) ShadowDialog.getLatestDialog().findViewById(buttonId)).performClick();
        settle();
    }

    private AlertDialog askHint() {
        select(R.id.barbutton_hint);
        AlertDialog hintMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the hint menu dialog's view to pick the hint, then settles so any follow-up
        // dialog is shown.
        shadowOf(hintMenu).getView().performClick();
        settle();
        return hintMenu;
    }

    @Test
    public void autoPencilmarksToggle() {
        open("com.valvodex.kakuro.vol.1");
        assertEquals("Puzzle 1", activity.getTitle().toString());
        MenuItem toggle = menu.findItem(R.id.barbutton_auto_pencilmarks);
        assertTrue(toggle.isEnabled());

        // Turning the mode on needs no dialog. Turning it off opens a dialog in which
        // verticalButton3 keeps the mode on and verticalButton2 turns it off and restores the
        // plain icon.
        select(R.id.barbutton_auto_pencilmarks);
        assertTrue(GenPuzzleActivity.nativeGetIsAutoFillOn());
        assertEquals(R.drawable.barbutton_auto_pencilmarks_on, shadowOf(toggle.getIcon()).getCreatedFromResId());

        select(R.id.barbutton_auto_pencilmarks);
        clickInLatestDialog(R.id.verticalButton3);
        assertTrue(GenPuzzleActivity.nativeGetIsAutoFillOn());

        select(R.id.barbutton_auto_pencilmarks);
        clickInLatestDialog(R.id.verticalButton2);
        assertFalse(GenPuzzleActivity.nativeGetIsAutoFillOn());
        assertEquals(R.drawable.barbutton_auto_pencilmarks, shadowOf(toggle.getIcon()).getCreatedFromResId());
    }

    @Test
    public void solvedPuzzleDisablesTheToggle() {
        // A volume holding one puzzle whose save is marked solved. Opening it leaves the
        // auto-pencilmarks toggle disabled.
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume("solved");
        volume.getPuzzles().add(new GenVolumesManager.Puzzle("classic", "4x3", "Easy", KakModelBoardTest.PUZZLE,
                "<save solved=\"true\"/>"));
        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
        open("solved");

        assertFalse(menu.findItem(R.id.barbutton_auto_pencilmarks).isEnabled());
    }

    @Test
    public void hintWarnsWhileAutoPencilmarksAreOff() {
        open("com.valvodex.kakuro.vol.1");

        // The first ask shows a warning that auto-pencilmarks are off, and its negative button
        // leaves them off. On the second ask the positive button turns them on.
        askHint();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SudAssistantAlertAutopencilmarksWarningMessage),
                shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(GenPuzzleActivity.nativeGetIsAutoFillOn());

        askHint();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(GenPuzzleActivity.nativeGetIsAutoFillOn());

        // With auto-pencilmarks on, the hint is asked at once, with no warning.
        AlertDialog hintMenu = askHint();
        assertSame(hintMenu, ShadowDialog.getLatestDialog());
        assertFalse(hintMenu.isShowing());
    }

    @Test
    public void engineCallbacksShowTheAlertAndRefreshTheToolbar() throws InterruptedException {
        open("com.valvodex.kakuro.vol.1");

        // The engine posts the alert, then the screen stops being current before it runs.
        Thread engine = new Thread(KakPuzzleActivity::onNativePuzzleShowZeroCombination);
        // The callback runs on a thread other than the main one and is joined before
        // currentPuzzleActivity is cleared. The field is set back right after settling, so the
        // later steps run with it set.
        engine.start();
        engine.join();
        GenPuzzleActivity.currentPuzzleActivity = null;
        settle();
        GenPuzzleActivity.currentPuzzleActivity = activity;
        assertEquals(activity.getString(R.string.KakWrongNumberInBlockErrorAlertMessage),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // With the assistant shown, a toolbar refresh sets autoPencilmarksMode. After the
        // verticalButton1 choice, a puzzle change sets it again.
        GenPuzzleActivity.nativeShowAssistant(true);
        KakPuzzleActivity.onNativeRefreshToolbar();
        settle();
        assertTrue(activity.autoPencilmarksMode);

        select(R.id.barbutton_auto_pencilmarks);
        clickInLatestDialog(R.id.verticalButton1);
        GenPuzzleActivity.nativeShowAssistant(true);
        GenPuzzleActivity.onNativePuzzleChanged(0);
        settle();
        assertTrue(activity.autoPencilmarksMode);
    }
}
