/*
 * Adapts the generic puzzle application to Kakuro: it registers the Kakuro activity, settings and
 * list classes, computes a puzzle's progress and thumbnails from its XML text and save XML, and
 * seeds the built-in volumes from bundled assets. Progress and thumbnails follow the same path:
 * both XML strings are parsed by one SAX parser into KakFormatData and KakFormatSave, a
 * KakModelBoard is built from them, and the board is then either counted or drawn. drawThumbnail
 * renders a board onto any canvas at a given cell size, and generatePuzzleThumbnails calls it
 * twice, once per bitmap size. builtinVolumes repeats one load-if-needed sequence for each of five
 * volume ids and uses decodeAsset for the images.
 */
package com.valvodex.kakuro;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenPuzzlesListFragment;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.generic.GenericApplication;
import com.valvodex.generic.Log;
import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.generic.model.GenModelPosition;
import com.valvodex.kakuro.format.KakFormatData;
import com.valvodex.kakuro.format.KakFormatSave;
import com.valvodex.kakuro.model.KakModelBoard;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fills the base class's concreteClasses map and builtinVolumesCount field, and supplies the
 * Kakuro-specific progress, thumbnail and volume logic.
 */
public class KakuroApplication extends GenericApplication
{

	/**
	 * Maps each generic class name to its Kakuro subclass in concreteClasses before running the
	 * base initialization, so the mappings are already present while super.appInitialize() runs.
	 */
	@Override
	protected void appInitialize()
	{
		// Register concrete classes

		concreteClasses.put(GenPuzzleActivity.class.getName(),
				KakPuzzleActivity.class);
		concreteClasses.put(GenSettingsActivity.class.getName(),
				KakSettingsActivity.class);
		concreteClasses.put(GenPuzzlesListFragment.class.getName(),
				KakPuzzlesListFragment.class);

		super.appInitialize();

		// Remove the tablet-only volumes setting
		SharedPreferences appSettings = GenericApplication.getAppContext()
				.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		// Only the one key is removed from the "Cocos2dxPrefsFile" store and every other setting
		// there is kept; apply() writes to disk asynchronously, so the removal may not be on disk
		// yet when this method returns.
		SharedPreferences.Editor editor = appSettings.edit();
		editor.remove("Settings-ShowTabletOnlyVolumes");
		editor.apply();

		GenInAppPurchaseManager.getSharedManager().synchronizeCatalog();
	}

	/**
	 * Returns a fraction from 0 to 1. It is 1 when the board reports itself solved, otherwise
	 * solved cells over all cells, and 0 if the parser can't be created or either XML string fails
	 * to parse.
	 */
	@Override
	public float calculatePuzzleProgress(String puzzleStr, String saveStr)
	{
		// parse xml puzzle
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		KakFormatData kdata;
		KakFormatSave ksave;

		// The same parser instance is reused for the save string, but each parse gets its own
		// handler, so the puzzle data and the save state end up in separate objects.
		try
		{
			saxParser = saxPF.newSAXParser();
			InputSource inputSource = new InputSource(new StringReader(
					puzzleStr));

			kdata = new KakFormatData();
			saxParser.parse(inputSource, kdata);

			inputSource = new InputSource(new StringReader(saveStr));
			ksave = new KakFormatSave();
			saxParser.parse(inputSource, ksave);
		}
		catch (Exception e)
		{
			// Any failure yields 0 rather than an exception, including a malformed save string
			// after a valid puzzle.
			return 0;
		}

		KakModelBoard board = new KakModelBoard();
		// The board combines the puzzle layout with the saved entries, so the cell states checked
		// below come from the save.
		board.init(kdata, ksave);

		// Held as a float so the final division is floating-point: 12 solved cells out of 30 gives
		// 0.4 rather than the integer 0.
		float cellsCount = board.getCellsCount();
		// A solved board returns exactly 1 without counting cells.
		if (board.getIsSolved())
			return 1;
		float resultCount = 0;
		for (int i = 0; i < cellsCount; ++i)
		{
			if (board.getIsCellSolved(i))
				resultCount += 1;
		}

		return resultCount / cellsCount;
	}

	/**
	 * Paints the board in layers, each over the previous one: white cell squares, black borders
	 * where a cell meets a non-cell position, gray grid lines between neighbouring cells, then
	 * black blocks and entered digits. Positions map to column and row times cellSize from the
	 * canvas's top left. The scale argument only affects the grid line color.
	 */
	private void drawThumbnail(Canvas canvas, KakModelBoard board,
			float cellSize, float scale)
	{

		// Clear background
		canvas.drawColor(Color.TRANSPARENT);

		// Draw cells
		Paint cellPaint = new Paint();
		cellPaint.setColor(Color.WHITE);
		cellPaint.setStyle(android.graphics.Paint.Style.FILL);
		// Each cell is filled by its index, and each square reaches one pixel past its far edge so
		// truncation to int leaves no gap. With cellSize 8.6, column 2 spans from (int)17.2 = 17
		// to (int)26.8 = 26.
		for (int i = 0; i < board.getCellsCount(); i++)
		{

			GenModelPosition mp = board.getCellPosition(i);
			Rect destRect = new Rect((int) (mp.getCol() * cellSize),
					(int) (mp.getRow() * cellSize),
					(int) ((mp.getCol() + 1) * cellSize + 1),
					(int) ((mp.getRow() + 1) * cellSize + 1));

			canvas.drawRect(destRect, cellPaint);
		}

		// Draw borders
		int NULL_INDEX = GenModelBoard.NULL_INDEX;
		// A border is drawn for each pair of neighbours where exactly one side is NULL_INDEX. The
		// two branches for each direction cover the two orders and draw the same segment.
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);

		// Starting at -1 means the position before the first row and the first column is also
		// compared, so the top and left edges of row 0 and column 0 are reached.
		for (int r = -1; r < board.getRowsCount(); r++)
		{
			for (int c = -1; c < board.getColsCount(); c++)
			{

				// Compare each position with its bottom and right neighbours
				GenModelPosition mp = new GenModelPosition(r, c);
				int startIndex = board.getCellIndex(mp);
				GenModelPosition bottomMp = new GenModelPosition(r + 1, c);
				int bottomIndex = board.getCellIndex(bottomMp);
				// mp is replaced by the right neighbour, so the vertical line below uses column c
				// + 1, the edge the two positions share. bottomMp likewise gives row r + 1 for the
				// horizontal line.
				mp = new GenModelPosition(r, c + 1);
				int endIndex = board.getCellIndex(mp);

				// draw vertical lines
				if (startIndex == NULL_INDEX && endIndex != NULL_INDEX)
				{ // block-cell
					// Vertical segment at x = (c + 1) * cellSize, running one cell down from y = r
					// * cellSize. With cellSize 10, r = 2 and c = 3, it runs from (40, 20) to (40,
					// 30).
					float startX = mp.getCol() * cellSize;
					float startY = mp.getRow() * cellSize;
					float finishX = startX;
					float finishY = startY + cellSize;
					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, borderPaint);
				}
				else if (startIndex != NULL_INDEX && endIndex == NULL_INDEX)
				{ // cell-block
					float startX = mp.getCol() * cellSize;
					float startY = mp.getRow() * cellSize;
					float finishX = startX;
					float finishY = startY + cellSize;

					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, borderPaint);
				}

				// draw horizontal lines
				if (startIndex == NULL_INDEX && bottomIndex != NULL_INDEX)
				{
					// block-cell
					float startX = bottomMp.getCol() * cellSize;
					// Horizontal segment along the top of row r + 1, from x = c * cellSize one
					// cell to the right.
					float startY = bottomMp.getRow() * cellSize;
					float finishX = startX + cellSize;
					float finishY = startY;

					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, borderPaint);
				}
				else if (startIndex != NULL_INDEX && bottomIndex == NULL_INDEX)
				{
					// cell-block
					float startX = bottomMp.getCol() * cellSize;
					float startY = bottomMp.getRow() * cellSize;
					float finishX = startX + cellSize;
					float finishY = startY;

					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, borderPaint);
				}
			}
		}

		// Draw grid lines
		int gridColor = Color.rgb(153, 153, 153);
		Paint gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		// gridSize is capped at 1, so both branches end with a 1-pixel stroke. Below a scale of 3
		// the color is instead passed to makeGrayColorLighter with that fraction; a scale of 1.5
		// gives 0.5.
		float gridSize = Math.min(1f, scale / 3f);
		if (gridSize < 1f)
		{
			gridPaint.setStrokeWidth(1f);
			gridPaint.setColor(GenGraphicUtils.makeGrayColorLighter(gridColor,
					gridSize, 200));
		}
		else
		{
			gridPaint.setStrokeWidth(gridSize);
			gridPaint.setColor(gridColor);
		}

		// The same pairwise walk as the borders, but here a line needs both positions to have an
		// index above -1.
		for (int r = -1; r < board.getRowsCount(); r++)
		{
			for (int c = -1; c < board.getColsCount(); c++)
			{

				// Grid any cell with any neighboring cell
				GenModelPosition mp = new GenModelPosition(r, c);
				int startIndex = board.getCellIndex(mp);
				GenModelPosition bottomMp = new GenModelPosition(r + 1, c);
				int bottomIndex = board.getCellIndex(bottomMp);
				mp = new GenModelPosition(r, c + 1);
				int endIndex = board.getCellIndex(mp);

				// draw vertical lines
				if (startIndex > -1 && endIndex > -1)
				{
					float startX = mp.getCol() * cellSize;
					float startY = mp.getRow() * cellSize;
					float finishX = startX;
					float finishY = startY + cellSize;
					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, gridPaint);
				}

				// draw horizontal lines
				if (startIndex > -1 && bottomIndex > -1)
				{
					float startX = bottomMp.getCol() * cellSize;
					float startY = bottomMp.getRow() * cellSize;
					float finishX = startX + cellSize;
					float finishY = startY;

					canvas.drawLine((int) startX, (int) startY, (int) finishX,
							(int) finishY, gridPaint);
				}

			}
		}

		// Draw cells digits
		Typeface boardTypeface = Typeface.createFromAsset(
				GenericApplication.getAppContext().getAssets(),
				"fonts/Arial.ttf");

		// The text size is 90% of the cell, so cellSize 20 gives 18-pixel digits. The typeface is
		// created from the font asset on every call of this method.
		Paint digitPaint = new Paint();
		float fontSize = cellSize * .9f;
		digitPaint.setTextSize(fontSize);
		digitPaint.setTypeface(boardTypeface);
		digitPaint
				.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
						| Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG
						| Paint.LINEAR_TEXT_FLAG);
		digitPaint.setColor(Color.BLACK);
		digitPaint.setTextAlign(Paint.Align.LEFT);

		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(android.graphics.Paint.Style.FILL);

		// This pass starts at 0, because only real board positions are filled or labelled.
		for (int r = 0; r < board.getRowsCount(); r++)
		{
			for (int c = 0; c < board.getColsCount(); c++)
			{
				GenModelPosition mp = new GenModelPosition(r, c);
				int cellIndex = board.getCellIndex(mp);
				// The same one-pixel-overhang rectangle as the white fill, so a black block covers
				// its cell completely.
				Rect destRect = new Rect((int) (mp.getCol() * cellSize),
						(int) (mp.getRow() * cellSize),
						(int) ((mp.getCol() + 1) * cellSize + 1),
						(int) ((mp.getRow() + 1) * cellSize + 1));
				Rect textBounds = new Rect();
				// A terminator index marks a black block. It is filled last, over the lines along its edges.
				if (cellIndex == KakModelBoard.TERMINATOR_CELL_INDEX)
				{
					// black block
					canvas.drawRect(destRect, blackPaint);
				}
				else if (cellIndex >= 0)
				{
					// Draw digit
					int digit = board.getCellCurrent(cellIndex);
					// Only positive values are drawn; 0 or below leaves the cell blank.
					if (digit > 0)
					{
						String text = String.valueOf(digit);
						digitPaint.getTextBounds(text, 0, text.length(),
								textBounds);
						// textBounds is measured around the baseline, so the baseline is placed
						// half the text height below the middle to roughly center the digit. With
						// destRect 11 pixels wide and a glyph 5 pixels wide, textX is 5.5 - 2.5 =
						// 3.
						float textX = (float) destRect.width() / 2
								- (float) textBounds.width() / 2;
						float textY = (float) destRect.height() / 2
								+ (float) textBounds.height() / 2;

						canvas.drawText(text,
								(int) (destRect.left + textX),
								(int) (destRect.top + textY), digitPaint);
					}
				}
			}
		}
	}

	/**
	 * Returns a two-element array with the small thumbnail at index 0 and the large one at index
	 * 1. If parsing fails, both entries stay null.
	 */
	@Override
	public Bitmap[] generatePuzzleThumbnails(String puzzleStr, String saveStr)
	{
		Bitmap thumbnails[] = new Bitmap[2];

		// parse xml puzzle
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		SAXParser saxParser = null;

		KakFormatData kdata;
		KakFormatSave ksave;

		try
		{
			saxParser = saxPF.newSAXParser();
			InputSource inputSource = new InputSource(new StringReader(
					puzzleStr));

			kdata = new KakFormatData();
			saxParser.parse(inputSource, kdata);

			inputSource = new InputSource(new StringReader(saveStr));
			ksave = new KakFormatSave();
			saxParser.parse(inputSource, ksave);
		}
		catch (Exception e)
		{
			return thumbnails;
		}

		KakModelBoard board = new KakModelBoard();
		board.init(kdata, ksave);

		// Create small bitmap
		DisplayMetrics displayMetrics = GenAppUtils.getDisplayMetrics();
		Bitmap bitmap;
		float density = displayMetrics.density;
		// The small thumbnail is 44 density-independent pixels on its longer side, which is 88
		// pixels at density 2.
		int thumbnailSize = (int) (44 * density);
		int canvasHeight = thumbnailSize;
		int canvasWidth = thumbnailSize;
		// Two pixels are held back and the longer board side fills the rest. A board with 10
		// columns and 8 rows at 88 pixels gets cellSize 86 / 10 = 8.6; its height shrinks to
		// (int)(8 * 8.6 + 2) = 70 while its width stays 88.
		float cellSize = (thumbnailSize - 2f)
				/ Math.max(board.getColsCount(), board.getRowsCount());
		if (board.getColsCount() < board.getRowsCount())
			canvasWidth = (int) (board.getColsCount() * cellSize + 2f);
		if (board.getColsCount() > board.getRowsCount())
			canvasHeight = (int) (board.getRowsCount() * cellSize + 2f);

		// Adds one pixel when the gap to thumbnailSize is odd, so the gap is always even and
		// splits into two whole-pixel halves. A height of 71 in an 88 square becomes 72, while 70
		// stays 70.
		canvasWidth = canvasWidth + (thumbnailSize - canvasWidth) % 2;
		canvasHeight = canvasHeight + (thumbnailSize - canvasHeight) % 2;

		// Passing displayMetrics sets the bitmap's density to the display's density.
		bitmap = Bitmap.createBitmap(displayMetrics, canvasWidth, canvasHeight,
				Bitmap.Config.ARGB_8888);

		Canvas bmCanvas = new Canvas(bitmap);
		// draw thumbnail
		drawThumbnail(bmCanvas, board, cellSize, density);
		thumbnails[0] = bitmap;

		// Create large bitmap
		thumbnailSize = (int) (GenGraphicUtils.getPuzzleLargeThumbnailSize() * density);
		canvasHeight = thumbnailSize;
		canvasWidth = thumbnailSize;
		cellSize = (thumbnailSize - 2f)
				/ Math.max(board.getColsCount(), board.getRowsCount());
		if (board.getColsCount() < board.getRowsCount())
			canvasWidth = (int) (board.getColsCount() * cellSize + 2f);
		if (board.getColsCount() > board.getRowsCount())
			canvasHeight = (int) (board.getRowsCount() * cellSize + 2f);

		canvasWidth = canvasWidth + (thumbnailSize - canvasWidth) % 2;
		canvasHeight = canvasHeight + (thumbnailSize - canvasHeight) % 2;

		bitmap = Bitmap.createBitmap(displayMetrics, canvasWidth, canvasHeight,
				Bitmap.Config.ARGB_8888);

		bmCanvas = new Canvas(bitmap);
		// draw thumbnail
		drawThumbnail(bmCanvas, board, cellSize, density);
		thumbnails[1] = bitmap;

		return thumbnails;
	}

	/**
	 * Checks five bundled volumes in turn, with ids ending in 1020, 1040, 1, 2 and 3, and reloads
	 * any that needs it from its XML asset. Each volume is added to the list whether or not it was
	 * loaded, and that order is the order given to orderBuiltinVolumes.
	 */
	@Override
	protected void builtinVolumes() throws ParserConfigurationException,
			IOException, SAXException, XPathExpressionException
	{
		AssetManager assetManager = this.getAssets();
		boolean needsLoading;
		ArrayList<GenVolumesManager.Volume> volumes = new ArrayList<GenVolumesManager.Volume>();

		// Ids are lowercased with Locale.ROOT, so the lookup key does not depend on the device
		// language.
		final String vol1020Family = "com.valvodex.Kakuro.Vol.1020"
				.toLowerCase(Locale.ROOT);
		GenVolumesManager.Volume vol1020 = GenVolumesManager.getSharedManager()
				.getFamily().getVolumeWithId(vol1020Family);

		// For 1020 and 1040, a stored order equal to the volume number also forces a reload. The
		// next line only calls getPuzzleAtIndex when needsLoading is still false, which means the
		// volume exists, so it can't be called on null.
		needsLoading = vol1020 == null || vol1020.getPuzzlesCount() == 0
				|| vol1020.getOrder() == 1020;
		needsLoading = needsLoading || vol1020.getPuzzleAtIndex(0) == null;

		if (needsLoading)
		{
			// Volume not in DB yet
			if (vol1020 == null)
				vol1020 = GenVolumesManager.getSharedManager().newVolume(
						vol1020Family);

			// The " - " separator in the display name becomes a line break.
			vol1020.setName(getResources().getString(
					R.string.KakInternalVolumeName1020).replace(" - ", "\n"));
			vol1020.setInfoPuzzlesCount(25);
			vol1020.setSmallThumbnail(decodeAsset(assetManager,
					"volumes/images/Kakuro.Vol.1020 - library.png"));
			vol1020.setLargeThumbnail(decodeAsset(assetManager,
					"volumes/images/Kakuro.Vol.1020 - puzzles.png"));

			// An IOException from opening this asset or from decoding the images propagates out of
			// builtinVolumes and skips every volume after this one. Only failures inside the try
			// below are caught.
			InputStream input = assetManager
					.open("volumes/Kakuro.Vol.1020 - Intro Pack 1.xml");

			// Puzzles are parsed into the volume before it is marked purchased, and progress is
			// calculated before the volume is stored, so the stored record carries both. A failure
			// is printed and swallowed, and the volume is still added to the list.
			try
			{
				// Add all built in puzzles
				GenInAppPurchaseManager.volumeParser(input, vol1020);
				// Mark volume as purchased
				vol1020.setIsPurchased(true);

				// Update progress and store volume
				vol1020.calculateProgress();
				GenVolumesManager.getSharedManager().getFamily()
						.updateVolume(vol1020);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		volumes.add(vol1020);
		Log.i("volume %s with %d puzzles, total volumes = %d",
				vol1020.getVolumeId(), vol1020.getPuzzles().size(),
				GenVolumesManager.getSharedManager().getFamily().getVolumes()
						.size());

		// -------------------------------------------------------------------------------------------------------------------//

		final String vol1040Family = "com.valvodex.Kakuro.Vol.1040"
				.toLowerCase(Locale.ROOT);
		GenVolumesManager.Volume vol1040 = GenVolumesManager.getSharedManager()
				.getFamily().getVolumeWithId(vol1040Family);

		// The same rule as for 1020: a missing volume, no puzzles, an order of 1040 or a null
		// first puzzle triggers loading.
		needsLoading = vol1040 == null || vol1040.getPuzzlesCount() == 0
				|| vol1040.getOrder() == 1040;
		needsLoading = needsLoading || vol1040.getPuzzleAtIndex(0) == null;

		if (needsLoading)
		{
			// Volume not in DB yet
			if (vol1040 == null)
				vol1040 = GenVolumesManager.getSharedManager().newVolume(
						vol1040Family);

			vol1040.setName(getResources().getString(
					R.string.KakInternalVolumeName1040).replace(" - ", "\n"));
			vol1040.setInfoPuzzlesCount(25);
			vol1040.setSmallThumbnail(decodeAsset(assetManager,
					"volumes/images/Kakuro.Vol.1040 - library.png"));
			vol1040.setLargeThumbnail(decodeAsset(assetManager,
					"volumes/images/Kakuro.Vol.1040 - puzzles.png"));

			InputStream input = assetManager
					.open("volumes/Kakuro.Vol.1040 - Intro Pack 2.xml");

			try
			{
				// Add all built in puzzles
				GenInAppPurchaseManager.volumeParser(input, vol1040);
				// Mark volume as purchased
				vol1040.setIsPurchased(true);

				// Update progress and store volume
				vol1040.calculateProgress();
				GenVolumesManager.getSharedManager().getFamily()
						.updateVolume(vol1040);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		volumes.add(vol1040);
		Log.i("volume %s with %d puzzles, total volumes = %d",
				vol1040.getVolumeId(), vol1040.getPuzzles().size(),
				GenVolumesManager.getSharedManager().getFamily().getVolumes()
						.size());

		// -------------------------------------------------------------------------------------------------------------------//

		final String vol1Family = "com.valvodex.Kakuro.Vol.1"
				.toLowerCase(Locale.ROOT);
		GenVolumesManager.Volume vol1 = GenVolumesManager.getSharedManager()
				.getFamily().getVolumeWithId(vol1Family);

		// Volumes 1 to 3 have no order condition; they reload only when missing, empty or without
		// a first puzzle.
		needsLoading = vol1 == null || vol1.getPuzzlesCount() == 0;
		needsLoading = needsLoading || vol1.getPuzzleAtIndex(0) == null;

		if (needsLoading)
		{
			// Volume not in DB yet
			if (vol1 == null)
				vol1 = GenVolumesManager.getSharedManager().newVolume(
						vol1Family);

			vol1.setName(getResources()
					.getString(R.string.KakInternalVolumeName1).replace(" - ",
							"\n"));
			vol1.setInfoPuzzlesCount(40);
			vol1.setSmallThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_library_01.png"));
			vol1.setLargeThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_puzzles_01.png"));

			InputStream input = assetManager
					.open("volumes/Kakuro.Vol.1 - Easy Starters.xml");

			try
			{
				// Add all built in puzzles
				GenInAppPurchaseManager.volumeParser(input, vol1);
				// Mark volume as purchased
				vol1.setIsPurchased(true);

				// Update progress and store volume
				vol1.calculateProgress();
				GenVolumesManager.getSharedManager().getFamily()
						.updateVolume(vol1);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		volumes.add(vol1);
		Log.i("volume %s with %d puzzles, total volumes = %d",
				vol1.getVolumeId(), vol1.getPuzzles().size(),
				GenVolumesManager.getSharedManager().getFamily().getVolumes()
						.size());

		// -------------------------------------------------------------------------------------------------------------------//

		final String vol2Family = "com.valvodex.Kakuro.Vol.2"
				.toLowerCase(Locale.ROOT);
		GenVolumesManager.Volume vol2 = GenVolumesManager.getSharedManager()
				.getFamily().getVolumeWithId(vol2Family);

		// Loaded exactly like volume 1, with its own name string, thumbnails and XML asset.
		needsLoading = vol2 == null || vol2.getPuzzlesCount() == 0;
		needsLoading = needsLoading || vol2.getPuzzleAtIndex(0) == null;

		if (needsLoading)
		{
			// Volume not in DB yet
			if (vol2 == null)
				vol2 = GenVolumesManager.getSharedManager().newVolume(
						vol2Family);

			vol2.setName(getResources()
					.getString(R.string.KakInternalVolumeName2).replace(" - ",
							"\n"));
			vol2.setInfoPuzzlesCount(40);
			vol2.setSmallThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_library_02.png"));
			vol2.setLargeThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_puzzles_02.png"));

			InputStream input = assetManager
					.open("volumes/Kakuro.Vol.2 - Medium Starters.xml");

			try
			{
				// Add all built in puzzles
				GenInAppPurchaseManager.volumeParser(input, vol2);
				// Mark volume as purchased
				vol2.setIsPurchased(true);

				// Update progress and store volume
				vol2.calculateProgress();
				GenVolumesManager.getSharedManager().getFamily()
						.updateVolume(vol2);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		volumes.add(vol2);
		Log.i("volume %s with %d puzzles, total volumes = %d",
				vol2.getVolumeId(), vol2.getPuzzles().size(),
				GenVolumesManager.getSharedManager().getFamily().getVolumes()
						.size());

		// -------------------------------------------------------------------------------------------------------------------//

		final String vol3Family = "com.valvodex.Kakuro.Vol.3"
				.toLowerCase(Locale.ROOT);
		GenVolumesManager.Volume vol3 = GenVolumesManager.getSharedManager()
				.getFamily().getVolumeWithId(vol3Family);

		// The same sequence again for volume 3, the last one checked.
		needsLoading = vol3 == null || vol3.getPuzzlesCount() == 0;
		needsLoading = needsLoading || vol3.getPuzzleAtIndex(0) == null;

		if (needsLoading)
		{
			// Volume not in DB yet
			if (vol3 == null)
				vol3 = GenVolumesManager.getSharedManager().newVolume(
						vol3Family);

			vol3.setName(getResources()
					.getString(R.string.KakInternalVolumeName3).replace(" - ",
							"\n"));
			vol3.setInfoPuzzlesCount(40);
			vol3.setSmallThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_library_03.png"));
			vol3.setLargeThumbnail(decodeAsset(assetManager,
					"volumes/images/thumbnail_puzzles_03.png"));

			InputStream input = assetManager
					.open("volumes/Kakuro.Vol.3 - Hard Starters.xml");

			try
			{
				// Add all built in puzzles
				GenInAppPurchaseManager.volumeParser(input, vol3);
				// Mark volume as purchased
				vol3.setIsPurchased(true);

				// Update progress and store volume
				vol3.calculateProgress();
				GenVolumesManager.getSharedManager().getFamily()
						.updateVolume(vol3);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		volumes.add(vol3);
		Log.i("volume %s with %d puzzles, total volumes = %d",
				vol3.getVolumeId(), vol3.getPuzzles().size(),
				GenVolumesManager.getSharedManager().getFamily().getVolumes()
						.size());

		// -------------------------------------------------------------------------------------------------------------------//
		// Keep built in types count
		builtinVolumesCount = 3;
		// The list holds the five volumes in the order they were checked, 1020 first and volume 3
		// last.
		orderBuiltinVolumes(volumes);
	}

	/**
	 * Opens an asset and decodes it into a Bitmap, closing the stream in finally even when
	 * decoding throws. BitmapFactory returns null for data it cannot decode, and that null is
	 * passed on to the caller.
	 */
	private static Bitmap decodeAsset(AssetManager assetManager, String path)
			throws IOException
	{
		InputStream stream = assetManager.open(path);
		try
		{
			return BitmapFactory.decodeStream(stream);
		}
		finally
		{
			stream.close();
		}
	}

}
