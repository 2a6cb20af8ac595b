/*
 * Fragment that shows one volume's large thumbnail above a list of its puzzles, each row with a
 * thumbnail, size and difficulty. Tablets get the large puzzle thumbnails and phones get the small
 * ones. Subclasses can supply their own adapter through createAdapter. Tapping a row starts the
 * puzzle screen with the volume id and the row's position, which is the puzzle's index in the
 * volume.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The puzzles of the volume named by the VOLUME_ID argument, under the volume's large thumbnail.
 * Tapping a puzzle opens it.
 */
public class GenPuzzlesListFragment extends Fragment {

    /**
     * Key of the volume id both in this fragment's arguments and in the puzzle screen's intent.
     */
    public static final String VOLUME_ID = "volumeId";

    /** Which of the two puzzle thumbnails a row shows. */
    public enum DisplayType { SMALL, LARGE }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gen_puzzles_list, container, false);
        // The arguments must hold a volume id; the library screen always sets one when it creates
        // this fragment.
        final String volumeId = getArguments().getString(VOLUME_ID);
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId);

        ((ImageView) view.findViewById(R.id.volumeThumbnail)).setImageBitmap(volume.getLargeThumbnail());
        PuzzlesArrayAdapter adapter = createAdapter(getActivity(),
                GenAppUtils.isDeviceTablet() ? DisplayType.LARGE : DisplayType.SMALL);
        // The adapter keeps the puzzles as they were read here, in stored position order.
        adapter.addAll(volume.getPuzzles());
        ListView listView = view.findViewById(R.id.puzzlesList);
        listView.setAdapter(adapter);
        // The row position works as the puzzle index because every puzzle is added in the volume's
        // order and none is filtered out.
        listView.setOnItemClickListener((parent, rowView, position, id) -> startActivity(
                new Intent(getActivity(), GenericApplication.getConcreteClass(GenPuzzleActivity.class))
                        .putExtra(VOLUME_ID, volumeId)
                        .putExtra(GenPuzzleActivity.PUZZLE_INDEX, position)));
        return view;
    }

    protected PuzzlesArrayAdapter createAdapter(Context context, DisplayType displayType) {
        return new PuzzlesArrayAdapter(context, displayType);
    }

    public static class PuzzlesArrayAdapter extends ArrayAdapter<GenVolumesManager.Puzzle> {

        private final DisplayType displayType;

        public PuzzlesArrayAdapter(Context context, DisplayType displayType) {
            // Items are added later with addAll. sizeLabel is the view the base class fills, and
            // getView overwrites it.
            super(context, R.layout.gen_list_row, R.id.sizeLabel);
            this.displayType = displayType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            GenVolumesManager.Puzzle puzzle = getItem(position);
            // Thumbnails are generated again every time a row is drawn, including when scrolling
            // reuses a row. Index 0 is the small thumbnail and index 1 the large one.
            Bitmap[] thumbnails = ((GenericApplication) GenericApplication.getAppContext())
                    .generatePuzzleThumbnails(puzzle.getPuzzle(), puzzle.getSave());
            ((ImageView) rowView.findViewById(R.id.thumbnail))
                    .setImageBitmap(thumbnails[displayType == DisplayType.LARGE ? 1 : 0]);
            ((TextView) rowView.findViewById(R.id.sizeLabel)).setText(puzzle.getSize());
            ((TextView) rowView.findViewById(R.id.difficultyLabel)).setText(puzzle.getDifficulty());
            return rowView;
        }
    }
}
