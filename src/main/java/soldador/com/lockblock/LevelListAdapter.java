/*
 * Fills a two-column list of levels for one phase, where each row holds up to two LevelProgress
 * records under the FIRST_COLUMN and SECOND_COLUMN keys. getView draws each cell's screenshot with
 * a done or lock badge, the level's limits or the player's results, and zero to three stars,
 * caching bitmaps and limits by level number. Clicks go to LevelClickListener, which reads the
 * cell's tag and refuses locked levels unless all are allowed. It then asks for confirmation if
 * the level is being repeated, subtracting the earlier stars and points from the stored totals,
 * saves the phase and level in shared preferences and starts LevelActivity.
 */
package soldador.com.lockblock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

public class LevelListAdapter extends BaseAdapter {

	private final String logTag = getClass().getName();

	/**
	 * Each click writes this before the active check, and the repeat dialog's Yes handler reads it
	 * again later, using whatever value it holds at that moment.
	 */
	private int selectedLevel;
	/**
	 * Both icons are decoded once in the constructor and painted in the bottom-right corner of
	 * screenshots.
	 */
	private Bitmap lockIcon = null;
	private Bitmap doneIcon = null;
	/**
	 * Keyed by level number only, since one adapter serves a single phase; the badge is painted
	 * into the cached bitmap, so it keeps the state it had when first drawn.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * This cache and maxTimeCache are filled together from the level's properties file, so a level
	 * has either both limits cached or neither.
	 */
	private HashMap<Integer, Integer> maxMovementsCache = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> maxTimeCache = new HashMap<Integer, Integer>();

	private LevelListActivity activity;
	private int phase;
	private int screenWidth;
	private int screenHeight;
	/**
	 * One entry per list row; the click listener expects FIRST_COLUMN in every row, while
	 * SECOND_COLUMN may be absent from the last row.
	 */
	private ArrayList<HashMap<String, LevelProgress>> levels;
	private boolean allowAllLevels;
	
	public LevelListAdapter(LevelListActivity activity, ArrayList<HashMap<String, LevelProgress>> levels, int phase, boolean allowAllLevels) {
		this.phase = phase;
		this.activity = activity;
		this.allowAllLevels = allowAllLevels;
		this.levels = levels;
		this.screenWidth = activity.getScreenWidth();
		this.screenHeight = activity.getScreenHeight();
		// Icon side is three tenths of an eighth of the screen width: with a width of 1080, 1080/8
		// = 135, 135*3 = 405 and 405/10 = 40, so a 40 by 40 fit is requested.
		this.lockIcon = ImageUtils.decodeResourceFit(activity.getResources(), R.drawable.lockicon, 
				((screenWidth / 8) * 3 / 10), 
				((screenWidth / 8) * 3 / 10));
		this.doneIcon = ImageUtils.decodeResourceFit(activity.getResources(), R.drawable.level_done, 
				((screenWidth / 8) * 3 / 10), 
				((screenWidth / 8) * 3 / 10));
	}

	@Override
	public int getCount() {
		// Counts rows, not levels: a row can carry two levels.
		return levels.size() ;
	}

	@Override
	public Object getItem(int position) {
		return levels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = convertView;
		// A recycled convertView still shows its previous row, so each widget below must be set
		// again on both branches.
		if (view == null)
			view = inflater.inflate(R.layout.level_row, null);
		final TextView textView1 = (TextView) view.findViewById(R.id.leveltextview1);
		final TextView textView2 = (TextView) view.findViewById(R.id.leveltextview2);
		final ImageView star11 = (ImageView) view.findViewById(R.id.levelstar11);
		final ImageView star12 = (ImageView) view.findViewById(R.id.levelstar12);
		final ImageView star13 = (ImageView) view.findViewById(R.id.levelstar13);
		final ImageView star21 = (ImageView) view.findViewById(R.id.levelstar21);
		final ImageView star22 = (ImageView) view.findViewById(R.id.levelstar22);
		final ImageView star23 = (ImageView) view.findViewById(R.id.levelstar23);
		final ImageView imageView1 = (ImageView) view.findViewById(R.id.level1);
		final ImageView imageView2 = (ImageView) view.findViewById(R.id.level2);
		final LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.list_row_relativelayout1);
		final LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.list_row_relativelayout2);
		final TextView textViewTime1 = (TextView) view.findViewById(R.id.leveltime1);
		final TextView textViewTime2 = (TextView) view.findViewById(R.id.leveltime2);
		final TextView textViewMovements1 = (TextView) view.findViewById(R.id.levelmovements1);
		final TextView textViewMovements2 = (TextView) view.findViewById(R.id.levelmovements2);

		// A new listener per bind; which level it opens comes from the tag set further down.
		linearLayout1.setOnClickListener(new LevelClickListener());
		linearLayout2.setOnClickListener(new LevelClickListener());
		
		HashMap<String, LevelProgress> records = levels.get(position);
		LevelProgress data1 = records.get("FIRST_COLUMN");
		LevelProgress data2 = records.get("SECOND_COLUMN");
		// Groups thousands with the default locale's separator, e.g. 1234567 becomes 1,234,567 in
		// an English locale.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		if (data1 != null) {

			Bitmap screenshot1 = bitmapCache.get(data1.getLevel()); 
			
			if (screenshot1 == null) {
				// Width is two thirds of the height: with a screen width of 1080, the height is
				// (1080/8)*3 = 405 and the width is (405/3)*2 = 270.
				screenshot1 = loadLevelBitmap(phase, data1.getLevel(), 
						(((screenWidth / 8) * 3)/3)*2, 
						(screenWidth / 8) * 3);
	
				// Unlocked and done gets the done badge, unlocked but not done gets no badge, and
				// locked gets the lock badge, each set into the bottom-right corner.
				if (data1.isUnlocked()) {
					if (data1.isDone()) {
						// new Canvas(Bitmap) rejects an immutable bitmap, so the screenshot
						// returned by the activity must be mutable.
						Canvas canvas = new Canvas(screenshot1);
						canvas.drawBitmap(
								doneIcon, 
								(screenshot1.getWidth() - doneIcon.getWidth()), 
								(screenshot1.getHeight() - doneIcon.getHeight()), 
								null);
					}					
				} else {
					Canvas canvas = new Canvas(screenshot1);
					canvas.drawBitmap(
							lockIcon, 
							(screenshot1.getWidth() - lockIcon.getWidth()), 
							(screenshot1.getHeight() - lockIcon.getHeight()), 
							null);
				}
				// Cached after the badge is drawn, so later binds reuse the badged image without
				// drawing again.
				bitmapCache.put(data1.getLevel(), screenshot1);
			} 
			
			imageView1.setImageBitmap(screenshot1);

			Integer maxMovementsInt = maxMovementsCache.get(data1.getLevel());
			Integer maxTimeInSecondsInt = maxTimeCache.get(data1.getLevel());
			
			// If either limit is missing, both are read again from the file.
			if (maxMovementsInt == null || maxTimeInSecondsInt == null) {
				PropertiesLoader loader = new PropertiesLoader(activity);
				try {
					// Phase 2, level 5 reads "level_2_5.properties".
					Properties properties = 
							loader.loadProperties("level_" + phase + "_" + data1.getLevel() + ".properties");
					// A missing key makes parseInt fail on null; the catch logs it and throws
					// IllegalArgumentException, so getView does not return a row.
					maxMovementsInt = Integer.parseInt(properties.getProperty("maxmovements"));
					maxTimeInSecondsInt = Integer.parseInt(properties.getProperty("maxtimeinseconds"));
					maxMovementsCache.put(data1.getLevel(), maxMovementsInt);
					maxTimeCache.put(data1.getLevel(), maxTimeInSecondsInt);
				} catch(Exception e) {
					Log.e(logTag, "Error cargando el property level_" + phase + "_" + data1.getLevel() + ".properties " + e, e);
					throw new IllegalArgumentException("Error cargando el property level_" + phase + "_" + data1.getLevel() + ".properties");
				}
			}
			
			// Finished levels show the player's time, movements and points; other levels show the
			// level's time and movement limits.
			if (data1.isDone()) {
				textViewTime1.setText(activity.getString(R.string.yourtime) + ": " + formatTime(data1.getTime()));
				textViewMovements1.setText(activity.getString(R.string.yourmovements) + ": " + data1.getMovements());
				textView1.setText(activity.getString(R.string.level) + " " + data1.getLevel() + " - " + formatter.format(data1.getPoints()) + " " + activity.getString(R.string.points));
			} else {
				textViewTime1.setText(activity.getString(R.string.time) + ": " + formatTime(maxTimeInSecondsInt));
				textViewMovements1.setText(activity.getString(R.string.movements) + ": " + maxMovementsInt);
				textView1.setText(activity.getString(R.string.level) + " " + data1.getLevel());
			}
			
			// Only the values 0 to 3 set the star images; any other value leaves a recycled view's
			// previous stars in place.
			if (data1.getStars() == 0) {
				star11.setImageResource(R.drawable.star_off);
				star12.setImageResource(R.drawable.star_off);
				star13.setImageResource(R.drawable.star_off);
			} else if (data1.getStars() == 1) {
				star11.setImageResource(R.drawable.star);
				star12.setImageResource(R.drawable.star_off);
				star13.setImageResource(R.drawable.star_off);
			} else if (data1.getStars() == 2) {
				star11.setImageResource(R.drawable.star);
				star12.setImageResource(R.drawable.star);
				star13.setImageResource(R.drawable.star_off);
			} else if (data1.getStars() == 3) {
				star11.setImageResource(R.drawable.star);
				star12.setImageResource(R.drawable.star);
				star13.setImageResource(R.drawable.star);
			}
			// Row n gets tags 2n+1 and 2n+2, so row 0 holds tags 1 and 2 and row 3 holds 7 and 8;
			// the click listener treats the tag as the level number, so it matches getLevel() only
			// when levels run 1, 2, 3 in row order.
			linearLayout1.setTag((position * 2) + 1);

		}

		// The second cell goes through the same caching, limit loading, text and star steps as the
		// first.
		if (data2 != null) {

			Bitmap screenshot2 = bitmapCache.get(data2.getLevel()); 
			
			if (screenshot2 == null) {
				screenshot2 = loadLevelBitmap(phase, data2.getLevel(), 
						(((screenWidth / 8) * 3)/3)*2, 
						(screenWidth / 8) * 3);

				if (data2.isUnlocked()) {
					if (data2.isDone()) {
						Canvas canvas = new Canvas(screenshot2);
						canvas.drawBitmap(doneIcon, 
								(screenshot2.getWidth() - doneIcon.getWidth()), 
								(screenshot2.getHeight() - doneIcon.getHeight()), 
								null);
					}			
				} else {
					Canvas canvas = new Canvas(screenshot2);
					canvas.drawBitmap(lockIcon, 
							(screenshot2.getWidth() - lockIcon.getWidth()), 
							(screenshot2.getHeight() - lockIcon.getHeight()), 
							null);
				}
				bitmapCache.put(data2.getLevel(), screenshot2);
			} 
			
			imageView2.setImageBitmap(screenshot2);
			
			Integer maxMovementsInt = maxMovementsCache.get(data2.getLevel());
			Integer maxTimeInSecondsInt = maxTimeCache.get(data2.getLevel());
			
			if (maxMovementsInt == null || maxTimeInSecondsInt == null) {
				PropertiesLoader loader = new PropertiesLoader(activity);
				try {
					Properties properties = 
							loader.loadProperties("level_" + phase + "_" + data2.getLevel() + ".properties");
					maxMovementsInt = Integer.parseInt(properties.getProperty("maxmovements"));
					maxTimeInSecondsInt = Integer.parseInt(properties.getProperty("maxtimeinseconds"));
					maxMovementsCache.put(data2.getLevel(), maxMovementsInt);
					maxTimeCache.put(data2.getLevel(), maxTimeInSecondsInt);
				} catch(Exception e) {
					Log.e(logTag, "Error cargando el property level_" + phase + "_" + data2.getLevel() + ".properties " + e, e);
					throw new IllegalArgumentException("Error cargando el property level_" + phase + "_" + data2.getLevel() + ".properties");
				}
			}
			
			if (data2.isDone()) {
				textViewTime2.setText(activity.getString(R.string.yourtime) + ": " + formatTime(data2.getTime()));
				textViewMovements2.setText(activity.getString(R.string.yourmovements) + ": " + data2.getMovements());
				textView2.setText(activity.getString(R.string.level) + " " + data2.getLevel() + " - " + formatter.format(data2.getPoints()) + " " + activity.getString(R.string.points));
			} else {
				textViewTime2.setText(activity.getString(R.string.time) + ": " + formatTime(maxTimeInSecondsInt));
				textViewMovements2.setText(activity.getString(R.string.movements) + ": " + maxMovementsInt);
				textView2.setText(activity.getString(R.string.level) + " " + data2.getLevel());
			}
			
			if (data2.getStars() == 0) {
				star21.setImageResource(R.drawable.star_off);
				star22.setImageResource(R.drawable.star_off);
				star23.setImageResource(R.drawable.star_off);
			} else if (data2.getStars() == 1) {
				star21.setImageResource(R.drawable.star);
				star22.setImageResource(R.drawable.star_off);
				star23.setImageResource(R.drawable.star_off);
			} else if (data2.getStars() == 2) {
				star21.setImageResource(R.drawable.star);
				star22.setImageResource(R.drawable.star);
				star23.setImageResource(R.drawable.star_off);
			} else if (data2.getStars() == 3) {
				star21.setImageResource(R.drawable.star);
				star22.setImageResource(R.drawable.star);
				star23.setImageResource(R.drawable.star);
			}
			linearLayout2.setTag((position * 2) + 2);
			// Set on every bind because the empty-cell branch darkens this background and a
			// recycled view would otherwise keep it dark.
			linearLayout2.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		} else {
			// An empty second cell is cleared and tagged -1, which the click listener skips
			// through its selectedLevel >= 0 check.
			imageView2.setImageBitmap(null);
			linearLayout2.setTag(-1); 
			star21.setImageBitmap(null);
			star22.setImageBitmap(null);
			star23.setImageBitmap(null);
			textView2.setText(null);
			linearLayout2.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
			textViewTime2.setText(null);
			textViewMovements2.setText(null);
		}

		return view;
	}

	private Bitmap loadLevelBitmap(int phase, int level, int expectedWidth, int expectedHeight) {
		return activity.loadScreenshot(phase, level, expectedWidth, expectedHeight);
	}

	/**
	 * Seconds to m:ss: 125 gives 2:05, 59 gives 0:59 and 600 gives 10:00.
	 */
	private String formatTime(int time) {
		int minutes = time / 60;
		int seconds = time % 60;
		return minutes + ":" + ((seconds < 10) ? "0" + seconds : seconds);
	}

	class LevelClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View view) {
			// The editor is taken up front because both the direct start and the dialog's Yes
			// handler write through it.
			final SharedPreferences prefs = activity.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			
			// The tag is turned into a string and parsed back, giving the level number or -1 for
			// an empty cell.
			selectedLevel = Integer.parseInt(view.getTag() + "");
			if (selectedLevel >= 0) {

				// When allowAllLevels is false, a click on a level whose record is locked is
				// ignored. When it is true, every level may be played and no lock check happens.
				// Every row is assumed to have a FIRST_COLUMN record.
				if (!allowAllLevels) {
					// A linear scan of every row; a level found in no record passes the check.
					for (int i = 0; i < levels.size(); i++) {
						HashMap<String, LevelProgress> records = levels.get(i);
						LevelProgress record = records.get("FIRST_COLUMN");

						if (record.getLevel() == selectedLevel) {
							if (!record.isUnlocked()) {
								return;
							}
						}
						record = records.get("SECOND_COLUMN");
						if (record != null && record.getLevel() == selectedLevel) {
							if (!record.isUnlocked()) {
								return;
							}
						}
					}
				}

				// active blocks a second start while one is in progress. Only the "No"
				// button sets it back; the other paths finish the activity.
				if (activity.active == true) {
					activity.active = false;

					// The key looks like userfinishedlevel_2_5 for phase 2, level 5; a missing key
					// reads as false, so a never-played level goes straight to the else branch.
					Boolean userfinishedlevel = prefs.getBoolean(
							"soldador.com.lockblock.userfinishedlevel_" + phase + 
							"_" + selectedLevel, false);
					// Consultamos el boolean en preferences para saber si ya paso o no por el nivel
					if (userfinishedlevel) {
						final AlertDialog dialogRepeat = new AlertDialog.Builder(activity, R.style.ApplicationDialogsStyle)
								.setTitle(R.string.confirm)
								.setIcon(R.drawable.warning_dialogs)
								.setMessage(R.string.repeat_level_warning)
								.setCancelable(false)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {

										// Restamos las estrellas obtenidas del total de estrellas
										// Obtenemos el valor actual de estrellas y restamos las estrellas del nivel
										int stars = prefs.getInt("soldador.com.lockblock.userlevelstars_" + phase + "_" + selectedLevel, 0);
										// Missing keys read as 0, so the subtraction leaves totals
										// unchanged; with 20 phase stars and 3 earned on the
										// level, the phase total becomes 17, and the level's
										// points come off both the phase total and the overall
										// total.
										int points = prefs.getInt("soldador.com.lockblock.userlevelpoints_" + phase + "_" + selectedLevel, 0);
										int finalPhaseStars = prefs.getInt("soldador.com.lockblock.userphasestars_" + phase, 0) - stars;
										int finalPhasePoints = prefs.getInt("soldador.com.lockblock.userphasepoints_" + phase, 0) - points;
										int finalPoints = prefs.getInt("soldador.com.lockblock.userpoints", 0) - points;
										editor.putInt("soldador.com.lockblock.userphasestars_" + phase, finalPhaseStars);
										editor.putInt("soldador.com.lockblock.userphasepoints_" + phase, finalPhasePoints);
										editor.putInt("soldador.com.lockblock.userpoints", finalPoints);

										// Removing the level's own stars and points keeps a later
										// subtraction from taking them off the totals a second
										// time.
										editor.remove("soldador.com.lockblock.userlevelstars_" + phase + "_" + selectedLevel);
										editor.remove("soldador.com.lockblock.userlevelpoints_" + phase + "_" + selectedLevel);

										// Saves which level LevelActivity is started for and
										// clears its finished flag, as on the first-play path.
										editor.putInt("soldador.com.lockblock.usercurrentphase", phase);
										editor.putInt("soldador.com.lockblock.usercurrentlevel", selectedLevel);
										editor.putBoolean("soldador.com.lockblock.userfinishedlevel_" + phase + "_" + selectedLevel, false);
										// apply updates the in-memory preferences at once and
										// writes them to disk in the background.
										editor.apply();

										Intent intent = new Intent(activity, LevelActivity.class);
										activity.startActivity(intent);
										// Finishing closes the list behind LevelActivity, so the
										// active flag this click cleared is not needed again.
										activity.finish();
									}
								})
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Re-enables clicks on the list, since the player stays on
										// it.
										activity.active = true;
									}
								})
								.create();
						// With cancel and outside touch both off, the dialog closes only through
						// Yes or No, so active is always restored or the activity is left.
						dialogRepeat.setCanceledOnTouchOutside(false);
						dialogRepeat.show();
					} else {
						// First play of the level: no totals are touched, only the current phase
						// and level and the cleared finished flag.
						editor.putInt("soldador.com.lockblock.usercurrentphase", phase);
						editor.putInt("soldador.com.lockblock.usercurrentlevel", selectedLevel);
						editor.putBoolean("soldador.com.lockblock.userfinishedlevel_" + phase + "_" + selectedLevel, false);
						editor.apply();

						Intent intent = new Intent(activity, LevelActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				}

			}
		}

	}
}
