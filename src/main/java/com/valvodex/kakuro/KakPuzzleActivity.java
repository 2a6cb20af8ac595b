/*
 * Kakuro puzzle screen built on the generic puzzle activity, adding an auto-pencilmarks toolbar
 * toggle, a wrong-number alert and an assistant-hint warning. Native engine calls are posted to
 * the GL thread, and every dialog or menu change is posted back to the UI thread. The
 * autoPencilmarksMode flag is set locally when the user toggles the button and is read again from
 * the engine each time the menu is prepared. Invalidating the options menu, as the change
 * callbacks do, therefore keeps the icon and the engine in step. Static callbacks reach the screen
 * through GenPuzzleActivity.currentPuzzleActivity and do nothing while it is null.
 */
package com.valvodex.kakuro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenPuzzleActivity;

public class KakPuzzleActivity extends GenPuzzleActivity
{
    // ---------------------------------------------------------------------------------------------
    // Properties

    protected boolean autoPencilmarksMode = false;

    // ---------------------------------------------------------------------------------------------
    // Life Cycle & Menu

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Update modes
        this.runOnGLThreadAndWait(new Runnable() {
            @Override
            public void run() {
                // Refreshes the cached flag from the engine on the GL thread, so a mode switched
                // on or off inside the engine shows up on the next menu rebuild.
                autoPencilmarksMode = GenPuzzleActivity.nativeGetIsAutoFillOn();
            }
        });

        // Check auto-pencilmarks item
        boolean enable = true;
        MenuItem item = menu.findItem(R.id.barbutton_auto_pencilmarks);
        // A solved puzzle always shows the plain icon even if the mode is still on: solved with
        // the mode on gives barbutton_auto_pencilmarks, while unsolved with the mode on gives the
        // _on variant.
        item.setIcon(isPuzzleSolved || !autoPencilmarksMode ? R.drawable.barbutton_auto_pencilmarks : R.drawable.barbutton_auto_pencilmarks_on);
        enable = enable && !isPuzzleSolved;
        // The button is also locked while an assistant hint is on screen.
        if (nativeGetIsAssistantHintDisplayed()) enable = false;
        item.setEnabled(enable);
        // A disabled button is shown by dimming its icon to 130 of 255 alpha, about half opacity,
        // and enabling it restores the full 255.
        item.getIcon().setAlpha(enable ? 255 : 130);

        // continue
        return super.onPrepareOptionsMenu(menu);
    }

    // ---------------------------------------------------------------------------------------------
    // NDK

    public static void onNativePuzzleShowZeroCombination() {
        // Static entry point: the alert is raised on whichever puzzle screen is current and is
        // silently dropped when none is.
        final GenPuzzleActivity activity = GenPuzzleActivity.currentPuzzleActivity;
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alert cannot be cancelled and has only an OK button with no listener, so it
                // just informs and is closed by OK.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.GenErrorAlertTitle)
                        .setMessage(R.string.KakWrongNumberInBlockErrorAlertMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.GenButtonTitleOk, null)
                        .create()
                        .show();
            }
        });
    }
    /**
     * Ignores the action and only rebuilds the toolbar on the UI thread, which reruns
     * onPrepareOptionsMenu and so re-reads the auto-fill flag, the solved state and the hint
     * state.
     */
    @Override
    protected void onNativePuzzleChangedExt(int action)
    {
        // Need to update toolbar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDelegate().invalidateOptionsMenu();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Buttons

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.barbutton_auto_pencilmarks)
        {
            // Switching from off to on is applied at once. Switching from on to off first asks
            // whether to keep or delete the existing marks, since the two choices call different
            // engine clears.
            if (!this.autoPencilmarksMode) {
                // Enable auto-pencilmarks mode => just apply instantly
                this.autoPencilmarksMode = true;
                item.setIcon(R.drawable.barbutton_auto_pencilmarks_on);
                item.getIcon().setTint(GenGraphicUtils.colorRes(this, R.color.mode_white_blue_color));
                item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
                // The icon changes immediately on the UI thread, while the fill itself runs later
                // on the GL thread.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        KakPuzzleActivity.nativeAutofillMarks();
                    }
                });
            }
            else {
                // Show dialog for the user to choose what to do
                final LayoutInflater li = getLayoutInflater();
                final AlertDialog.Builder b = new AlertDialog.Builder(this);
                final View titleView = li.inflate(R.layout.gen_alertdialog_title, null);
                final View choiceView = li.inflate(R.layout.gen_alertdialog_three_buttons, null);
                b.setCustomTitle(titleView);
                b.setView(choiceView);
                b.setCancelable(false);
                final AlertDialog dialog = b.create();
                // show() comes before the lookups below: the title, message and three buttons are
                // found in the shown dialog's custom views and filled in afterwards.
                dialog.show();
                ((TextView)dialog.findViewById(R.id.title)).setText(R.string.GenKeepPencilmarksWarningAlertTitle);
                ((TextView)dialog.findViewById(R.id.message)).setText(R.string.GenKeepPencilmarksWarningAlertMessage);
                Button keepButton = dialog.findViewById(R.id.verticalButton1);
                keepButton.setText(R.string.GenButtonTitleKeep);
                // Keep leaves the current marks in place and turns the mode off through
                // nativeClearKeepMarks.
                keepButton.setOnClickListener(v -> {
                    autoPencilmarksMode = false;
                    item.setIcon(R.drawable.barbutton_auto_pencilmarks);
                    item.getIcon().setTint(GenGraphicUtils.colorRes(getContext(), R.color.mode_white_blue_color));
                    item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            KakPuzzleActivity.nativeClearKeepMarks();
                        }
                    });
                    dialog.dismiss();
                });
                Button deleteButton = dialog.findViewById(R.id.verticalButton2);
                deleteButton.setText(R.string.GenButtonTitleDelete);
                // Delete turns the mode off and wipes the marks through nativeClearMarks.
                deleteButton.setOnClickListener(v -> {
                    autoPencilmarksMode = false;
                    item.setIcon(R.drawable.barbutton_auto_pencilmarks);
                    item.getIcon().setTint(GenGraphicUtils.colorRes(getContext(), R.color.mode_white_blue_color));
                    item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            KakPuzzleActivity.nativeClearMarks();
                        }
                    });
                    dialog.dismiss();
                });
                Button cancelButton = dialog.findViewById(R.id.verticalButton3);
                cancelButton.setText(R.string.GenButtonTitleCancel);
                // Cancel only closes the dialog, so the flag, the icon and the marks stay as they
                // were.
                cancelButton.setOnClickListener(v -> dialog.dismiss());
            }
            // Returning true marks the item as handled, so the base class never sees the
            // auto-pencilmarks button.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void onNativeRefreshToolbar() {
        // Refresh action bar
        final GenPuzzleActivity activity = GenPuzzleActivity.currentPuzzleActivity;
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentPuzzleActivity is read again when the runnable runs, because it can
                // change or become null after the post; the menu invalidated is the one current at
                // that moment.
                if (GenPuzzleActivity.currentPuzzleActivity != null) {
                    GenPuzzleActivity.currentPuzzleActivity.invalidateOptionsMenu();
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Assistant

    @Override
    protected View.OnClickListener onShowHintClickListener(final AlertDialog dialog, int menuId) {
        // The returned listener checks on the GL thread whether the next hint needs
        // auto-pencilmarks while they are off. If so, it asks on the UI thread: Accept calls
        // nativeShowAssistant(true) back on the GL thread, and Cancel does nothing. Otherwise the
        // assistant is shown directly with false.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Warn if the next hint needs auto-pencilmarks while they are off
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (KakPuzzleActivity.nativeIsNextMoveHintRequiredAutoMode() &&
                                !KakPuzzleActivity.nativeGetIsAutoFillOn()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(KakPuzzleActivity.this);
                                    builder.setTitle(R.string.GenAssistantAlertTitle)
                                            .setMessage(R.string.SudAssistantAlertAutopencilmarksWarningMessage)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.GenButtonTitleCancel, null)
                                            .setPositiveButton(R.string.GenButtonTitleAccept, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    runOnGLThread(new Runnable() {public void run() {
                                                        KakPuzzleActivity.nativeShowAssistant(true);
                                                    }});
                                                }
                                            });
                                    builder.create().show();
                                }
                            });
                        }
                        else {
                            KakPuzzleActivity.nativeShowAssistant(false);
                        }
                    }
                });
                // The hint dialog is closed right away, without waiting for the GL check or the
                // follow-up warning.
                dialog.dismiss();
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // NDK

    private static native boolean nativeIsClearMarks();
    /**
     * Each of these is called in this class only from runnables handed to runOnGLThread, which
     * keeps engine access on that thread.
     */
    private static native boolean nativeIsNextMoveHintRequiredAutoMode();
    private static native void nativeAutofillMarks();
    private static native void nativeClearMarks();
    private static native void nativeClearKeepMarks();
}
