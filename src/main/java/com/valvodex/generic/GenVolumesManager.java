/*
 * Stores volumes and their puzzles in a SQLite database, one row per volume and one per puzzle,
 * and builds new Volume and Puzzle objects on every read. A single shared instance holds the open
 * database. open replaces it and close clears it, so getSharedManager returns null before open and
 * after close. Family is the access point: reads query fresh objects each time, and a change
 * reaches the database only when updateVolume writes the whole volume back. Puzzle order is kept
 * through the position column.
 */
package com.valvodex.generic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvodex.generic.model.GenModelUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The family of volumes and their puzzles, stored in the SQLite database DATABASE_NAME.
 */
public class GenVolumesManager {

    public static final String DATABASE_NAME = "volumes.db";

    /**
     * Null before open is called and after close.
     */
    private static GenVolumesManager sharedManager;

    /**
     * Writable handle opened in the constructor and held until close.
     */
    private final SQLiteDatabase database;
    /**
     * Holds no data of its own; every Family call queries this manager's database.
     */
    private final Family family = new Family();

    private GenVolumesManager(Context context) {
        // Version 1 with an empty onUpgrade, so the tables are created once in a new file and
        // never altered.
        database = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Reads order volumes by sort. info_puzzles_count is stored as it was set and is
                // not computed from the puzzle rows.
                db.execSQL("CREATE TABLE volumes (id TEXT PRIMARY KEY, name TEXT, sort INTEGER,"
                        + " info_puzzles_count INTEGER, purchased INTEGER, progress REAL,"
                        + " small_thumbnail BLOB, large_thumbnail BLOB)");
                // Puzzle rows have no key. A volume's rows are found by volume_id and ordered by
                // position, and updateVolume deletes and reinserts them all.
                db.execSQL("CREATE TABLE puzzles (volume_id TEXT, position INTEGER, variant TEXT,"
                        + " size TEXT, difficulty TEXT, puzzle TEXT, save TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Opens the volumes database, closing the one open before.
     */
    public static void open(Context context) {
        // Closing first leaves only one open handle. A Family taken from the old manager still
        // points at the closed database.
        close();
        sharedManager = new GenVolumesManager(context);
    }

    public static void close() {
        if (sharedManager != null) {
            // Also clears the shared manager, so getSharedManager returns null until open is
            // called again.
            sharedManager.database.close();
            sharedManager = null;
        }
    }

    public static GenVolumesManager getSharedManager() {
        return sharedManager;
    }

    public Family getFamily() {
        return family;
    }

    /**
     * A new volume, stored only once it is handed to Family.updateVolume.
     */
    public Volume newVolume(String volumeId) {
        // Its puzzle list starts empty and its other fields start at zero, false and null.
        return new Volume(volumeId);
    }

    /**
     * A null bitmap gives null bytes, so a volume without a thumbnail stores a NULL column.
     */
    private static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private static Bitmap toBitmap(byte[] bytes) {
        // A NULL column gives null, and bytes that cannot be decoded also give null.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * An inner class, so each Family is bound to the manager that created it and reads that
     * manager's database.
     */
    public class Family {

        public Volume getVolumeWithId(String volumeId) {
            // id is the primary key, so at most one row matches; the result is null when none
            // does.
            ArrayList<Volume> volumes = queryVolumes("id = ?", new String[] { volumeId });
            return volumes.isEmpty() ? null : volumes.get(0);
        }

        /**
         * Every stored volume, in their order.
         */
        public ArrayList<Volume> getVolumes() {
            // Each call builds new objects, so two calls never return the same Volume instance.
            return queryVolumes(null, null);
        }

        /**
         * Stores the volume and its puzzles, replacing what was stored under its id.
         */
        public void updateVolume(Volume volume) {
            // Every field is written. A Volume that is read, changed and written back keeps its
            // other values; one built with newVolume writes the defaults for any field that was
            // never set.
            ContentValues values = new ContentValues();
            values.put("id", volume.volumeId);
            values.put("name", volume.name);
            values.put("sort", volume.order);
            values.put("info_puzzles_count", volume.infoPuzzlesCount);
            // queryVolumes reads this back as true for any nonzero stored value.
            values.put("purchased", volume.isPurchased);
            values.put("progress", volume.progress);
            values.put("small_thumbnail", toBytes(volume.smallThumbnail));
            values.put("large_thumbnail", toBytes(volume.largeThumbnail));

            // The replace, the delete and the inserts share one transaction, so a failure part way
            // through leaves the old volume and its puzzles as they were.
            database.beginTransaction();
            try {
                // CONFLICT_REPLACE on the id key overwrites the stored row, or inserts a new row
                // for a new id.
                database.insertWithOnConflict("volumes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // The old puzzle rows are dropped and rewritten, so the stored puzzles match the
                // list exactly, even when the list got shorter.
                database.delete("puzzles", "volume_id = ?", new String[] { volume.volumeId });
                for (int i = 0; i < volume.puzzles.size(); i++) {
                    Puzzle puzzle = volume.puzzles.get(i);
                    ContentValues puzzleValues = new ContentValues();
                    puzzleValues.put("volume_id", volume.volumeId);
                    // The list index becomes the position that reads order by; for example, the
                    // third puzzle is stored with position 2.
                    puzzleValues.put("position", i);
                    puzzleValues.put("variant", puzzle.variant);
                    puzzleValues.put("size", puzzle.size);
                    puzzleValues.put("difficulty", puzzle.difficulty);
                    puzzleValues.put("puzzle", puzzle.puzzle);
                    puzzleValues.put("save", puzzle.save);
                    database.insert("puzzles", null, puzzleValues);
                }
                // Without this call, endTransaction rolls back every change made since
                // beginTransaction.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        private ArrayList<Volume> queryVolumes(String selection, String[] selectionArgs) {
            ArrayList<Volume> volumes = new ArrayList<Volume>();
            // Both the single-id lookup and the full list are ordered by sort.
            Cursor cursor = database.query("volumes", null, selection, selectionArgs, null, null, "sort");
            while (cursor.moveToNext()) {
                Volume volume = new Volume(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                volume.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                volume.order = cursor.getInt(cursor.getColumnIndexOrThrow("sort"));
                volume.infoPuzzlesCount = cursor.getInt(cursor.getColumnIndexOrThrow("info_puzzles_count"));
                volume.isPurchased = cursor.getInt(cursor.getColumnIndexOrThrow("purchased")) != 0;
                volume.progress = cursor.getFloat(cursor.getColumnIndexOrThrow("progress"));
                volume.smallThumbnail = toBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("small_thumbnail")));
                volume.largeThumbnail = toBitmap(cursor.getBlob(cursor.getColumnIndexOrThrow("large_thumbnail")));
                volumes.add(volume);
            }
            // The volume cursor is closed before the puzzle queries, so only one cursor is open at
            // a time.
            cursor.close();

            for (Volume volume : volumes) {
                // One query per volume, ordered by position so that each puzzle's list index
                // matches its stored position.
                cursor = database.query("puzzles", null, "volume_id = ?", new String[] { volume.volumeId },
                        null, null, "position");
                while (cursor.moveToNext()) {
                    volume.puzzles.add(new Puzzle(cursor.getString(cursor.getColumnIndexOrThrow("variant")),
                            cursor.getString(cursor.getColumnIndexOrThrow("size")),
                            cursor.getString(cursor.getColumnIndexOrThrow("difficulty")),
                            cursor.getString(cursor.getColumnIndexOrThrow("puzzle")),
                            cursor.getString(cursor.getColumnIndexOrThrow("save"))));
                }
                cursor.close();
            }
            // Changing a returned object does nothing to the database until it is passed to
            // updateVolume.
            return volumes;
        }
    }

    public static class Volume {

        /**
         * The key the volume is stored and looked up under; it is final, so it never changes after
         * creation.
         */
        private final String volumeId;
        private String name;
        /**
         * Stored in the sort column, which reads order by.
         */
        private int order;
        /**
         * Stored as given; nothing here sets it from the puzzle list.
         */
        private int infoPuzzlesCount;
        private boolean isPurchased;
        /**
         * A fraction from 0 to 1, set only by calculateProgress or by a read; the library screen
         * shows it as a percentage.
         */
        private float progress;
        private Bitmap smallThumbnail;
        private Bitmap largeThumbnail;
        /**
         * Filled in position order. getPuzzles returns this list itself, so adding to it, as
         * volumeParser does, changes the volume.
         */
        private final ArrayList<Puzzle> puzzles = new ArrayList<Puzzle>();

        private Volume(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getVolumeId() {
            return volumeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setInfoPuzzlesCount(int infoPuzzlesCount) {
            this.infoPuzzlesCount = infoPuzzlesCount;
        }

        public boolean getIsPurchased() {
            return isPurchased;
        }

        public void setIsPurchased(boolean isPurchased) {
            this.isPurchased = isPurchased;
        }

        public float getProgress() {
            return progress;
        }

        public Bitmap getSmallThumbnail() {
            return smallThumbnail;
        }

        public void setSmallThumbnail(Bitmap smallThumbnail) {
            this.smallThumbnail = smallThumbnail;
        }

        public Bitmap getLargeThumbnail() {
            return largeThumbnail;
        }

        public void setLargeThumbnail(Bitmap largeThumbnail) {
            this.largeThumbnail = largeThumbnail;
        }

        public ArrayList<Puzzle> getPuzzles() {
            return puzzles;
        }

        public int getPuzzlesCount() {
            return puzzles.size();
        }

        /**
         * Returns null for an index off the end.
         */
        public Puzzle getPuzzleAtIndex(int index) {
            return GenModelUtils.safeArrayListGet(puzzles, index);
        }

        /**
         * The volume's progress is the mean of its puzzles' progress, 0 for a volume with none.
         */
        public void calculateProgress() {
            // The application's calculatePuzzleProgress scores each puzzle from its puzzle text
            // and its save.
            GenericApplication application = (GenericApplication) GenericApplication.getAppContext();
            float sum = 0;
            for (Puzzle puzzle : puzzles) {
                sum += application.calculatePuzzleProgress(puzzle.puzzle, puzzle.save);
            }
            // Example: three puzzles scored 1, 0.5 and 0 give 1.5 / 3 = 0.5. The result stays in
            // memory until updateVolume stores it.
            progress = puzzles.isEmpty() ? 0 : sum / puzzles.size();
        }
    }

    /**
     * Every field is final, so a new save needs a new Puzzle put in this one's place in the
     * volume's list, followed by updateVolume.
     */
    public static class Puzzle {

        private final String variant;
        private final String size;
        private final String difficulty;
        /**
         * The puzzle's own XML text, as volumeParser cuts it out of the volume file.
         */
        private final String puzzle;
        /**
         * Save XML, set to NEW_SAVE for a puzzle that has not been played yet.
         */
        private final String save;

        public Puzzle(String variant, String size, String difficulty, String puzzle, String save) {
            this.variant = variant;
            this.size = size;
            this.difficulty = difficulty;
            this.puzzle = puzzle;
            this.save = save;
        }

        public String getVariant() {
            return variant;
        }

        public String getSize() {
            return size;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public String getPuzzle() {
            return puzzle;
        }

        public String getSave() {
            return save;
        }
    }
}
