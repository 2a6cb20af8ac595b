/*
 * Kakuro variant of the generic puzzle list: it swaps in an adapter whose rows are built by the
 * base adapter and then have their two labels rewritten with Kakuro-specific text.
 */
package com.valvodex.kakuro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenPuzzlesListFragment;
import com.valvodex.generic.GenVolumesManager;

public class KakPuzzlesListFragment extends GenPuzzlesListFragment
{
    // ---------------------------------------------------------------------------------------------
    // Life Cycle

    @Override
    protected GenPuzzlesListFragment.PuzzlesArrayAdapter createAdapter(Context context, DisplayType displayType) {
        return new PuzzlesArrayAdapter(context, displayType);
    }

    private class PuzzlesArrayAdapter extends GenPuzzlesListFragment.PuzzlesArrayAdapter
    {
        public PuzzlesArrayAdapter(Context context, DisplayType display) {
            super(context,display);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter creates or recycles the row, and only the label text is changed
            // here.
            View rowView = super.getView(position, convertView, parent);

            // Update content
            GenVolumesManager.Puzzle puzzle = getItem(position);
            TextView sizeLabel = rowView.findViewById(R.id.sizeLabel);
            // Despite its id, sizeLabel shows the localized variant name.
            sizeLabel.setText(GenAppUtils.getLocalizedVariantName(puzzle.getVariant()));
            TextView difficultyLabel = rowView.findViewById(R.id.difficultyLabel);
            // Size and difficulty are joined with one space, so a size of 10 and a difficulty of
            // Hard give the label "10 Hard".
            difficultyLabel.setText(String.format("%s %s", puzzle.getSize(), puzzle.getDifficulty()));
            return rowView;
        }
    }
}
