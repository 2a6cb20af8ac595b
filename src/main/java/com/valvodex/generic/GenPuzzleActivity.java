/*
 * Screen for one puzzle, found from the volume id and puzzle index extras. It parses the puzzle's
 * save to learn whether the puzzle is solved, and shows the large thumbnail where the engine draws
 * the board. The static currentPuzzleActivity is set only while the screen is resumed, so engine
 * callbacks reach only the screen in front. Engine work is queued on one daemon thread shared by
 * all instances. Subclasses extend the screen through onNativePuzzleChangedExt and
 * onShowHintClickListener.
 */
package com.valvodex.generic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valvodex.generic.format.GenFormatSave;

import java.io.StringReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Puzzle screen of the puzzle that the intent names (volume id and puzzle index). The native game
 * engine draws and plays the board; its calls are made on the GL thread.
 */
public class GenPuzzleActivity extends AppCompatActivity {

    public static final String PUZZLE_INDEX = "puzzleIndex";

    static {
        // Loads the native library the first time the class is used, before any native method
        // below can be called.
        System.loadLibrary("engine");
    }

    /** The puzzle screen that is shown, null when none is. */
    public static GenPuzzleActivity currentPuzzleActivity;

    /** The engine's GL thread. */
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        // One thread for all instances runs engine tasks in the order they are submitted. Because
        // it is a daemon, it does not keep the process alive.
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Set from the parsed save in onCreate; nothing in this class changes it afterwards.
     */
    protected boolean isPuzzleSolved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing index extra gives 0. getPuzzleAtIndex returns null for an index past the end,
        // and getVolumeWithId returns null for an unknown id.
        int puzzleIndex = getIntent().getIntExtra(PUZZLE_INDEX, 0);
        GenVolumesManager.Puzzle puzzle = GenVolumesManager.getSharedManager().getFamily()
                .getVolumeWithId(getIntent().getStringExtra(GenPuzzlesListFragment.VOLUME_ID))
                .getPuzzleAtIndex(puzzleIndex);
        // Titles count from 1, so index 0 is shown as puzzle 1.
        setTitle(getString(R.string.GenPuzzleTitle, puzzleIndex + 1));

        GenFormatSave save = new GenFormatSave();
        try {
            // GenFormatSave is the SAX handler and is filled in as the save string is parsed.
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new InputSource(new StringReader(puzzle.getSave())), save);
        } catch (Exception e) {
            // A parse failure is only logged, and the screen still opens with whatever the handler
            // holds.
            e.printStackTrace();
        }
        isPuzzleSolved = save.isSolved();

        // The engine draws the board here; its place shows the puzzle's large thumbnail.
        ImageView boardView = new ImageView(this);
        // Index 1 of the generated thumbnails is the same entry the puzzle list shows in its large
        // display.
        boardView.setImageBitmap(((GenericApplication) getApplication())
                .generatePuzzleThumbnails(puzzle.getPuzzle(), puzzle.getSave())[1]);
        setContentView(boardView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume rather than on create, so engine callbacks go only to the screen in front.
        currentPuzzleActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The identity check stops a screen that pauses after a newer one has resumed from
        // clearing the newer one's reference.
        if (currentPuzzleActivity == this)
            currentPuzzleActivity = null;
    }

    public Context getContext() {
        return this;
    }

    public void runOnGLThread(Runnable runnable) {
        // Returns at once; the task runs later on the GL thread.
        glThread.execute(runnable);
    }

    public void runOnGLThreadAndWait(Runnable runnable) {
        try {
            // Blocks the caller until the task ends. An interruption, or an exception thrown by
            // the task, comes back as a RuntimeException. Calling it from a task already on the GL
            // thread would block forever, because the single thread would wait on itself.
            glThread.submit(runnable).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gen_puzzle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the hint item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.barbutton_hint) {
            // The hint menu: its entry asks the assistant for the next move.
            Button nextMoveButton = new Button(this);
            nextMoveButton.setText(R.string.GenHintNextMove);
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.GenHintTitle)
                    .setView(nextMoveButton).create();
            // The dialog is passed in so that the button can close it.
            nextMoveButton.setOnClickListener(onShowHintClickListener(dialog, item.getItemId()));
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected View.OnClickListener onShowHintClickListener(final AlertDialog dialog, int menuId) {
        return v -> {
            // false asks for the assistant without auto mode. The engine call is only queued, so
            // the dialog closes without waiting for it.
            runOnGLThread(() -> nativeShowAssistant(false));
            dialog.dismiss();
        };
    }

    /**
     * Called by the engine when the puzzle changes.
     */
    public static void onNativePuzzleChanged(int action) {
        // The field is read once into a local, so a pause that clears it between the check and the
        // call cannot cause a null dereference.
        GenPuzzleActivity activity = currentPuzzleActivity;
        if (activity != null)
            activity.onNativePuzzleChangedExt(action);
    }

    /**
     * Does nothing here; subclasses override it to react to engine changes. It runs on whichever
     * thread made the engine's callback.
     */
    protected void onNativePuzzleChangedExt(int action) {
    }

    // ---------------------------------------------------------------------------------------------
    // NDK

    public static native boolean nativeGetIsAutoFillOn();
    public static native boolean nativeGetIsAssistantHintDisplayed();
    /**
     * An engine call, so it belongs on the GL thread, which is how onShowHintClickListener reaches
     * it through runOnGLThread.
     */
    public static native void nativeShowAssistant(boolean withAutoMode);
}
