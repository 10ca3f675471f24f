package soldador.com.lockblock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;

/**
 * Actividad que muestra los detalles de un nivel y permite jugar en él
 *
 */
public class LevelActivity extends TrackedActivity {

	/**
	 * Referencia a la propia actividad
	 */
	private LevelActivity hostActivity;

	/**
	 * Anuncio intersticial del nivel
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Indica si se va al siguiente nivel o no
	 */
	private boolean goToNextLevel;

	/**
	 * Indica si se muestra la imagen intersticial
	 */
	private volatile boolean showInterstitial;

	/**
	 * Indica si todas las fases están desbloqueadas
	 */
	private boolean allPhasesUnlocked;

	/**
	 * Etiqueta para el log
	 */
	private final String TAG = getClass().getName();

	// Carga un anuncio intersticial
	private void loadInterstitial() {
	    // Carga un AdRequest para el intersticial.
		AdRequest adRequest;
		// Compilado en modo test o realese?
	    if (((LockBlockApplication)getApplication()).isProduction()){
	    	adRequest = new AdRequest.Builder().build();
	    }else{
	    	// Obtiene el identificador del dispositivo hasheado y lo pasa a mayúsculas
	    	String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	    	// In non-production builds, the device is registered as an AdMob test device by the
	    	// upper-cased MD5 of ANDROID_ID. Locale.ENGLISH keeps the upper-casing independent of
	    	// the device locale.
	    	String adMobId = ImageUtils.md5Hash(androidId).toUpperCase(Locale.ENGLISH);
	    	// Registra el dispositivo como dispositivo de pruebas
	    	adRequest = new AdRequest.Builder().addTestDevice(adMobId).build();
	    }
	    // Carga el AdRequest
	    interstitialAd.loadAd(adRequest);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Crea la actividad
		super.onCreate(savedInstanceState);
		// Establece el layout
		setContentView(R.layout.activity_level);
		// Inicializa el caché de imágenes de los bloques
		bitmapCache = new ShapeImageCache(this);
		// Carga el banner
		final AdView adView = (AdView)this.findViewById(R.id.LeveladView);
		// Inicializa los adds en función de si la aplicación está compilada o no para release
		AdRequest adRequest;
		// Compilado en modo test o realese?
	    if (((LockBlockApplication)getApplication()).isProduction()){
	    	adRequest = new AdRequest.Builder().build();
	    }else{
	    	// Obtiene el identificador del dispositivo hasheado y lo pasa a mayúsculas
	    	String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	    	// This matches loadInterstitial: in non-production builds the banner request also
	    	// registers this device for test ads.
	    	String adMobId = ImageUtils.md5Hash(androidId).toUpperCase(Locale.ENGLISH);
	    	// Registra el dispositivo como dispositivo de pruebas
	    	adRequest = new AdRequest.Builder().addTestDevice(adMobId).build();
	    }
	    // Obtiene el reto si se está solicitando o no
		final int challengeCode = getIntent().getIntExtra(
				"soldador.com.lockblock.challengecode", 0);
		// Carga el anuncio intersticial de la actividad de nivel
		interstitialAd = new InterstitialAd(this);
	    // The ad unit id is set before the listener and before any loadAd call in
	    // loadInterstitial.
	    interstitialAd.setAdUnitId(getString(R.string.levelinterstitial_ad_unit_id));
	    // Establece el listener de cierre del intersticial
	    interstitialAd.setAdListener(new AdListener(){
			/** {@inheritDoc} */
	    	@Override
	    	public void onAdClosed(){
	    		// Como ha aparecido el intersticial volvemos al valor 1 para el llamado
	    		SharedPreferences.Editor editor = getSharedPreferences("LOCKBLOCK",
						Context.MODE_PRIVATE).edit();
				// Closing the ad resets the counter to 1, so the next interstitial is due only
				// after the frequency is passed again.
				editor.putInt("soldador.com.lockblock.levelinterstitial", 1);
				editor.apply();
				// Hacemos que no se pueda hacer clic al botón de play/siguiente
				active = false;
				// Restablece a false el seguir al siguiente nivel (ya hemos mostrado el intersticial)
				goToNextLevel = false;
				// Muestra la súper notificación de cargando
				((LockBlockApplication)getApplication()).showLoadingToast(LevelActivity.this);
				// Va al nivel
				startLevel(challengeCode);
	    	}
	    }
	   );
		// Carga el anuncio del banner
		adView.loadAd(adRequest);
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {

		// Realiza la carga de la activity
		super.onStart();

		// Variable global local
		hostActivity = this;

		// Obtiene el contador del intersticial; si supera la frecuencia se muestra un intersticial
		SharedPreferences prefs = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
		// The counter starts at 1 when never stored.
		int interstitialCounter = prefs.getInt(
				"soldador.com.lockblock.levelinterstitial", 1);
		// Muestra un intersticial de admob
		if (interstitialCounter > ((LockBlockApplication) getApplication()).getInterstitialFrequency()) {
			// This flag tells startLevelWithAd to try the interstitial before launching the level.
			showInterstitial = true;
			// Carga el intersticial
			loadInterstitial();
		}
		// The counter is incremented and saved on every start, whether or not an ad was loaded,
		// and only onAdClosed puts it back to 1. With a frequency of 3, visits 1 to 3 show no ad
		// and visit 4 loads one. If that ad is never shown and closed, the counter stays above the
		// frequency, so every later start loads another.
		interstitialCounter++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("soldador.com.lockblock.levelinterstitial",
				interstitialCounter);
		editor.apply();

		// Se inicializa a false por si acaso estaba a true
		goToNextLevel = false;

		// Obtiene si se está solicitando un reto o se accedió desde el menú
		final int challengeCode = getIntent().getIntExtra(
				"soldador.com.lockblock.challengecode", 0);

		// Ponemos el layout en pantalla completa y hacemos que la pantalla no se pueda dormir
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Quita el forzado de no pantalla completa
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Obtiene el layout principal
		final RelativeLayout levelLayout = (RelativeLayout) findViewById(R.id.level_layout);
		// Quita la animación del layout
		levelLayout.clearAnimation();
		// Obtiene las vistas necesarias
		final TextView phaseText = (TextView) findViewById(R.id.activitylevel_phase);
		final TextView levelText = (TextView) findViewById(R.id.activitylevel_level);
		final TextView pendingStarsText = (TextView) findViewById(R.id.activitylevel_pendingstars);
		final TextView movementsTV = (TextView) findViewById(R.id.activitylevel_movements);
		final TextView secondsTV = (TextView) findViewById(R.id.activitylevel_seconds);
		final TextView eventsTV = (TextView) findViewById(R.id.activitylevel_events);
		final ImageView imageLevel = (ImageView) findViewById(R.id.activitylevel_imagelevel);
		final ImageView playImage = (ImageView) findViewById(R.id.generalmenu_playbutton);
		final ImageView forwardImage = (ImageView) findViewById(R.id.generalmenu_forwardbutton);
		final ImageView levelsImage = (ImageView) findViewById(R.id.generalmenu_levelsbutton);
		// Listeners
		final RelativeLayout levelLayout2 = (RelativeLayout) findViewById(R.id.level_layout2);
		levelLayout2.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View v) {
				// Tapping the second layout does the same as the play button.
				startLevelWithAd(challengeCode);
			}
		});
		// Establece los iconos
		playImage.setImageBitmap(getIconBitmap(R.drawable.generalmenu_playicon));
		// Si no es un reto carga el layout de cada nivel
		if (challengeCode == 0) {
			// Establece la imagen del icono de avanzar
			forwardImage.setImageBitmap(getIconBitmap(R.drawable.generalmenu_forwardicon));
			// Carga los datos del siguiente nivel
			int phaseCount = ((LockBlockApplication) getApplication())
					.getPhaseCount();
			int lastPhaseStars = ((LockBlockApplication) getApplication())
					.getLastPhaseStars();
			int currentPhase = prefs
					.getInt("soldador.com.lockblock.usercurrentphase", 1);
			// The stored level defaults to 0 and the stored phase defaults to 1.
			int currentLevel = prefs.getInt(
					"soldador.com.lockblock.usercurrentlevel", 0);
			int numberLevels;
			allPhasesUnlocked = ((LockBlockApplication) getApplication())
					.isAllowAllLevels();
			// Busca el siguiente nivel sin jugar desde la fase y el nivel actuales
			boolean lockedPhase = false;
			boolean finishedGame = false;
			Properties properties;
			// Coge el primer nivel sin jugar
			while (true) {
				// Si se pasa todo el juego salimos
				if (phaseCount < currentPhase) {
					finishedGame = true;
					break;
				}
				// Si el nivel actual pertenece a una fase bloqueada salimos (a no ser que
				// se tengan todas las desbloqueadas)
				if (!allPhasesUnlocked && !prefs.getBoolean(
						"soldador.com.lockblock.userunlockphase_" + currentPhase, false)) {
					lockedPhase = true;
					break;
				}
				// Carga el properties de la fase
				Properties phaseProperties;
				// A phase file that cannot be loaded ends onStart with an
				// IllegalArgumentException. A missing or non-numeric "levels" value throws
				// NumberFormatException from parseInt.
				try {
					phaseProperties = new PropertiesLoader(this).loadProperties("phase_"
							+ currentPhase + ".properties");
				} catch (Exception e) {
					// Si no ha podido cargarse el properties se indica
					Log.e(TAG, "Fichero de propiedades phase_" + currentPhase
							+ ".properties no encontrado " + e, e);
					throw new IllegalArgumentException("Fichero de propiedades phase_"
							+ currentPhase + ".properties no encontrado");
				}
				// Si se supera el número de niveles de la fase cambia de fase
				numberLevels = Integer.parseInt(phaseProperties.getProperty("levels"));
				// A level number above the phase's level count moves on to the next phase. This is
				// also how the stored level, raised by one in startLevel, rolls over after a
				// phase's last level.
				if (currentLevel > numberLevels) {
					// Pasa al primer nivel de la siguiente fase
					currentPhase++;
					currentLevel = 1;
					continue;
				}
				// Lo primero comprobar si el nivel del usuario ya se ha acabado
				if (!prefs.getBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase
						+ "_" + currentLevel, false)) {
					// Si no está acabado es el nivel a jugar
					break;
				}
				// Si está acabado pasa al siguiente nivel
				currentLevel++;
			}
			// Comprueba si el usuario ha ganado la aplicación
			if (currentPhase >= phaseCount
					&& prefs.getInt("soldador.com.lockblock.userphasestars_" + phaseCount, 0)
							>= lastPhaseStars
					- prefs.getInt(
							"soldador.com.lockblock.phasesubstractstars_" + (phaseCount + 1),
							0)
					&& !prefs.getBoolean("soldador.com.lockblock.endgameshowed", false)) {
				// Marcamos el endgame como pintado (encima se va a pintar)
				SharedPreferences.Editor endgameEditor = prefs.edit();
				// The shown flag is saved before the dialog opens, so the restart from the
				// dialog's menu button does not bring the dialog back.
				endgameEditor.putBoolean("soldador.com.lockblock.endgameshowed", true);
				endgameEditor.apply();
				// Pinta el cuadro de diálogo con el fin del juego y sale de aquí
				EndgameDialog dialog = new EndgameDialog();
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				dialog.show();
				// Returning here skips the rest of onStart, so the play button, the touch handler
				// and the logo are not set up behind the dialog.
				return;
			} else {
				// Si ha llegado al final del juego vuelve al menú
				if (finishedGame) {
					// Va al menú principal
					Intent intent = new Intent(this, MenuActivity.class);
					// Past the last phase, the user is sent to the menu and this screen is closed.
					hostActivity.startActivity(intent);
					// Cierra
					hostActivity.finish();
					return;
				}
				// Si el nivel es de una fase bloqueada muestra la pantalla
				// correspondiente
				else if (lockedPhase) {
					// Va a la pantalla de bloqueado
					Intent intent = new Intent(hostActivity,
							LockedPhaseActivity.class);
					// The phase sent to the locked screen is one less than the locked phase the
					// loop stopped on.
					intent.putExtra("soldador.com.lockblock.phase",
							currentPhase - 1);
					hostActivity.startActivity(intent);
					// Cierra
					hostActivity.finish();
					return;
				}
				// Si no hay errores puede pasar a la pantalla de nivel
				else {
					// Guarda eso como fase y nivel actual
					int cphase = currentPhase;
					// Establece los últimos datos (Los establecemos aquí porque ya se sabe
					// que tenemos un juego nuevo)
					SharedPreferences.Editor levelEditor = prefs.edit();
					// The chosen phase and level are saved as current before anything is drawn.
					// Their finished and unsuccessful flags are reset to false, so this level is
					// treated as not played.
					levelEditor.putInt(
							"soldador.com.lockblock.usercurrentphase",
							currentPhase);
					levelEditor.putInt(
							"soldador.com.lockblock.usercurrentlevel",
							currentLevel);
					levelEditor.putBoolean(
							"soldador.com.lockblock.userfinishedlevel_"
									+ currentPhase + "_" + currentLevel, false);
					levelEditor.putBoolean(
							"soldador.com.lockblock.userunsuccesslevel_"
									+ currentPhase + "_" + currentLevel, false);
					// Limpia los resultados de backdoorgame si es que los había
					levelEditor.remove("soldador.com.lockblock.backdoordata");
					levelEditor.apply();
					// Establece los valores en el panel
					imageLevel.setImageBitmap(createLevelPreview((cphase),
							currentLevel));
					phaseText.setText(getString(R.string.phase) + " "
							+ (cphase) + " - "
							+ ImageUtils.getStringResource(this, "phase." + (cphase) + ".name"));
					// The level label shows the level number.
					levelText.setText(getString(R.string.level) + " "
							+ currentLevel);
					// Estrellas ganadas
					int userStars = prefs.getInt(
							"soldador.com.lockblock.userphasestars_"
									+ (cphase), 0);
					// Estrellas para la siguiente fase
					int neededStarsNext;
					// There are three cases: a phase before the last shows the next phase's
					// target, the last phase shows the end-game target, and any phase beyond that
					// shows nothing.
					if (((LockBlockApplication) getApplication()).getPhaseCount() > cphase) {
						PropertiesLoader pl = new PropertiesLoader(this);
						Properties nextPhaseProperties;
						try {
							nextPhaseProperties = pl.loadProperties("phase_" + (cphase + 1)
									+ ".properties");
						} catch (Exception e) {
							Log.e(TAG, "No ha podido cargarse el properties: phase_"
									+ (cphase + 1) + ".properties " + e, e);
							throw new IllegalArgumentException(
									"No ha podido cargarse el properties: phase_" + (cphase + 1)
											+ ".properties");
						}
						// Stars still needed are the next phase's neededstars minus the stars
						// subtracted for it, shown as the gap to the user's stars. For example,
						// neededstars 20 with 4 subtracted is 16, and a user with 10 stars sees 6.
						neededStarsNext = Integer.parseInt(nextPhaseProperties
								.getProperty("neededstars"))
								- prefs.getInt(
										"soldador.com.lockblock.phasesubstractstars_"
												+ (cphase + 1), 0);
						if (prefs.getBoolean(
								"soldador.com.lockblock.userunlockphase_" + (cphase + 1),
								false)) {
							pendingStarsText.setText(String.format(
									getString(R.string.level_pendingphasestars_unlocked),
									(cphase + 1)));
						} else {
							pendingStarsText.setText(String.format(
									getString(R.string.level_pendingphasestars_locked),
									(neededStarsNext - userStars), (cphase + 1)));
						}
					} else if (((LockBlockApplication) getApplication()).getPhaseCount() == cphase) {
						// Si es la última fase
						neededStarsNext = ((LockBlockApplication) getApplication())
								.getLastPhaseStars()
								- prefs.getInt(
										"soldador.com.lockblock.phasesubstractstars_"
												+ (cphase + 1), 0);
						// Once the user's stars reach the target, the unlocked text is shown
						// instead of a count.
						if (neededStarsNext > userStars) {
							pendingStarsText.setText(String.format(
									getString(R.string.level_pendingphasestarsendgame_locked),
									(neededStarsNext - userStars)));
						} else {
							pendingStarsText.setText(getString(R.string.level_pendingphasestarsendgame_unlocked));
						}
					} else {
						// Si es el fin del juego
						pendingStarsText.setText("");
					}
					// Muestra aleatoriamente un recordatorio sobre pasar al siguiente nivel
					if (random.nextInt(5) == 0) {
						// There is a one-in-five chance of the next-level reminder.
						showToast(getString(R.string.level_next_level_remember));
					}
					// Carga las propiedades del nivel
					PropertiesLoader pl = new PropertiesLoader(this);
					int maxTimeInSeconds;
					String maxMovements;
					try {
						properties = pl.loadProperties("level_" + (cphase) + "_"
								+ currentLevel + ".properties");
						maxTimeInSeconds = Integer.parseInt(properties
								.getProperty("maxtimeinseconds"));
						maxMovements = properties.getProperty("maxmovements");
					} catch (Exception e) {
						Log.e(TAG, "Error cargando el property phase_level_" + (cphase) + "_"
								+ currentLevel + ".properties " + e, e);
						throw new IllegalArgumentException(
								"Error cargando el property phase_level_" + (cphase) + "_"
										+ currentLevel + ".properties");
					}

					// Coloca el valor de los movimientos
					movementsTV.setText(getString(R.string.movements) + ": " + maxMovements);
					// Tiempo máximo en minutos y segundos
					int minutes = (maxTimeInSeconds / 60);
					// The time is shown as minutes and zero-padded seconds. For example, 125
					// seconds is "2:05" and 60 seconds is "1:00".
					int seconds = maxTimeInSeconds % 60;
					secondsTV.setText(getString(R.string.time)
							+ ": "
							+ minutes
							+ ":"
							+ (seconds < 10 ? ("0" + seconds)
									: seconds));
					// Eventos especiales durante el nivel
					eventsTV.setText(describeEvents(properties));
					// Establece la imagen del icono de los niveles
					levelsImage.setImageBitmap(getIconBitmap(R.drawable.generalmenu_phasesicon));
					// Listeners
					levelsImage.setOnClickListener(new View.OnClickListener() {
						/** {@inheritDoc} */
						@Override
						public void onClick(View v) {
							// Abre un intent y va a la lista de niveles
							Intent intent = new Intent(LevelActivity.this,
									LevelListActivity.class);
							// The level list opens on the phase being shown.
							intent.putExtra(
									"soldador.com.lockblock.phase",
									cphase);
							hostActivity.startActivity(intent);
							// Cierra
							hostActivity.finish();
						}
					});
					forwardImage
							.setOnClickListener(new View.OnClickListener() {
								/** {@inheritDoc} */
								@Override
								public void onClick(View v) {
									// Si hay que hacer clic sobre el icono vamos al nivel
									// siguiente
									if (active) {
										// active is cleared before the dialog opens so repeated
										// taps cannot open more dialogs. "No" sets it back, and
										// "Yes" goes on with goToNextLevel set.
										active = false;
										AlertDialog alert = new AlertDialog.Builder(
												LevelActivity.this,
												R.style.ApplicationDialogsStyle)
												.setTitle(R.string.confirm)
												.setIcon(R.drawable.warning_dialogs)
												.setMessage(
														R.string.level_next_level_warning)
												.setCancelable(false)
												.setPositiveButton(
														R.string.yes,
														new android.content.DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																goToNextLevel = true;
																startLevel(challengeCode);
															}
														})
												.setNegativeButton(
														R.string.no,
														new android.content.DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																active = true;
															}
														}).create();
										// Impide que el cuadro de diálogo se cierre al
										// hacer clic fuera
										alert.setCanceledOnTouchOutside(false);
										// Muestra el cuadro de diálogo
										alert.show();
									}
								}
							});
				}
			}
		} else {
			// Porque se está jugando un reto
			// Obtiene la fecha del reto
			Calendar cal = new GregorianCalendar(Integer.parseInt(("" + challengeCode)
					.substring(0, 4)),
					Integer.parseInt(("" + challengeCode).substring(4, 6)) - 1,
					Integer.parseInt(("" + challengeCode).substring(6, 8)),
					12, 0);
			// Formato corto para la fecha del reto
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.getDefault());
			new PropertiesLoader(this);
			// Carga las propiedades del nivel del reto
			int maxTimeInSeconds = 0;
			String maxMovements = "";
			Properties properties = null;
			// If the challenge file fails to load, an error dialog opens but the panel is still
			// filled. It shows 0 seconds and empty movements.
			try {
				// properties is created before the load, so describeEvents never gets null here. A
				// failed load passes an empty or partly filled set.
				properties = new Properties();
				FileInputStream in = new FileInputStream(new File(getFilesDir(),
						"level_0_" + challengeCode + ".properties"));
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				maxTimeInSeconds = Integer.parseInt(properties.getProperty("maxtimeinseconds"));
				maxMovements = properties.getProperty("maxmovements");
			} catch (Exception e) {
				Log.e(TAG, "Error cargando el property phase_level_0_" + challengeCode + ".properties "
						+ e, e);
				showErrorDialog(R.string.menu_download_fail);
			}
			// Establece los valores en el panel
			// Genera la imagen del reto a tamaño de pantalla
			imageLevel.setImageBitmap(loadLevelScreenshot(0, challengeCode));
			phaseText.setText(getString(R.string.phase) + " - "
					+ ImageUtils.getStringResource(this, "phase." + (0) + ".name"));
			levelText.setText(df.format(cal.getTime()));
			// Nada de estrella según se está en modo desafío
			pendingStarsText.setText("");
			// Coloca el valor de los movimientos
			movementsTV.setText(getString(R.string.movements) + ": " + maxMovements);
			// Tiempo máximo en minutos y segundos
			int minutes = (maxTimeInSeconds / 60);
			int seconds = maxTimeInSeconds % 60;
			secondsTV.setText(getString(R.string.time)
					+ ": "
					+ minutes
					+ ":"
					+ (seconds < 10 ? ("0" + seconds)
							: seconds));
			// Eventos especiales durante el nivel
			eventsTV.setText(describeEvents(properties));
		}
		// Listeners
		playImage.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View v) {
				startLevelWithAd(challengeCode);
			}
		});
		// Consume los toques sobre el layout
		levelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!active) {
					}
				}
				// Every touch on the main layout is consumed so it does not reach the views behind
				// it.
				return true;
			}
		});
		// Establece las imágenes del logo del juego
		final ImageView titleImage = (ImageView) findViewById(R.id.level_title);
		titleImage.setImageBitmap(buildTitleImage(R.drawable.menu_logo));
	}

	// Pasa al siguiente nivel recargando la actividad o lanza el juego del nivel o del reto
	private void startLevel(int challengeCode) {
		// Va al siguiente nivel recargando la actual
		if (goToNextLevel) {
			// Avanza el nivel actual y recarga la actividad
			SharedPreferences prefs = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
			int newLevel = prefs.getInt("soldador.com.lockblock.usercurrentlevel", 1);
			// Moving to the next level only raises the stored level by one and restarts this
			// activity with the same intent. onStart then searches again from there, moving on to
			// the next phase or skipping finished levels as needed.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("soldador.com.lockblock.usercurrentlevel", (newLevel + 1));
			editor.apply();
			// Recarga
			finish();
			startActivity(getIntent());
		} else {
			// Lanza el juego del nivel o del reto
			Intent intent = new Intent(LevelActivity.this, GameActivity.class);
			// The challenge extra is passed only for challenges. A normal level is launched with
			// no extra, which GameActivity reads as challengeCode 0 the same way this activity
			// does.
			if (challengeCode != 0) {
				intent.putExtra("soldador.com.lockblock.challengecode", challengeCode);
			}
			startActivity(intent);
			// Cierra
			finish();
		}
	}

	// Crea la imagen del nivel actual
	private Bitmap createLevelPreview(int phase, int level) {
		// The level preview is generated at size 600 using this activity's block cache.
		return ((LockBlockApplication) getApplication()).generateScreenshotImageSized(phase, level,
				bitmapCache, 600);
	}

	// Crea la imagen del nivel indicado al tamaño de la pantalla
	private Bitmap loadLevelScreenshot(int phase, int level) {
		// Challenges use a full-screen render instead of the 600-size preview.
		return super.loadScreenshot(phase, level, getScreenWidth(), getScreenHeight());
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// Llama al padre
		super.onDestroy();
		// Quita la referencia al caché de bitmaps
		bitmapCache = null;
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// Reproduce la música
		((LockBlockApplication) getApplication()).resumeMusic();
	}

	// Indica los eventos que hay en un nivel formateado
	private String describeEvents(Properties properties) {
		// Comprueba qué eventos tiene el nivel
		boolean keysEvent = false;
		// Keys count as an event whenever "key.1" is present and not blank, whatever its value.
		String keys = properties.getProperty("key.1");
		if (keys != null && !keys.trim().equals("")) {
			keysEvent = true;
		}
		// Each flag below is true only when its property is present, not blank, and
		// Boolean.valueOf reads it as "true", ignoring case. Any other value leaves it false.
		boolean fixedPiecesInRandomInMovements = false;
		String fixedpiecesinrandomplaceinmovements = properties
				.getProperty("fixedpiecesinrandomplaceinmovements");
		if (fixedpiecesinrandomplaceinmovements != null
				&& !fixedpiecesinrandomplaceinmovements.trim().equals("")
				&& Boolean.valueOf(fixedpiecesinrandomplaceinmovements)) {
			fixedPiecesInRandomInMovements = true;
		}
		boolean fixedPiecesInRandomInFixedTime = false;
		String fixedpiecesinrandomplaceinfixedtime = properties
				.getProperty("fixedpiecesinrandomplaceinfixedtime");
		if (fixedpiecesinrandomplaceinfixedtime != null
				&& !fixedpiecesinrandomplaceinfixedtime.trim().equals("")
				&& Boolean.valueOf(fixedpiecesinrandomplaceinfixedtime)) {
			fixedPiecesInRandomInFixedTime = true;
		}
		boolean randomPiecesInRandomInMovements = false;
		String randompiecesinrandomplaceinmovements = properties
				.getProperty("randompiecesinrandomplaceinmovements");
		if (randompiecesinrandomplaceinmovements != null
				&& !randompiecesinrandomplaceinmovements.trim().equals("")
				&& Boolean.valueOf(randompiecesinrandomplaceinmovements)) {
			randomPiecesInRandomInMovements = true;
		}
		boolean randomPiecesInRandomInPeriodicTime = false;
		String randompiecesinrandomplaceinperiodictime = properties
				.getProperty("randompiecesinrandomplaceinperiodictime");
		if (randompiecesinrandomplaceinperiodictime != null
				&& !randompiecesinrandomplaceinperiodictime.trim().equals("")
				&& Boolean.valueOf(randompiecesinrandomplaceinperiodictime)) {
			randomPiecesInRandomInPeriodicTime = true;
		}
		boolean fixedPiecesInFixedInMovements = false;
		String fixedpiecesinfixedplaceinmovements = properties
				.getProperty("fixedpiecesinfixedplaceinmovements");
		if (fixedpiecesinfixedplaceinmovements != null
				&& !fixedpiecesinfixedplaceinmovements.trim().equals("")
				&& Boolean.valueOf(fixedpiecesinfixedplaceinmovements)) {
			fixedPiecesInFixedInMovements = true;
		}
		boolean removefixedPiecesINFixedInMovements = false;
		String removefixedpiecesinfixedplaceinmovements = properties
				.getProperty("removefixedpiecesinfixedplaceinmovements");
		if (removefixedpiecesinfixedplaceinmovements != null
				&& !removefixedpiecesinfixedplaceinmovements.trim().equals("")
				&& Boolean.valueOf(removefixedpiecesinfixedplaceinmovements)) {
			removefixedPiecesINFixedInMovements = true;
		}
		boolean fixedPiecesInFixedInFixedTime = false;
		String fixedpiecesinfixedplaceinfixedtime = properties
				.getProperty("fixedpiecesinfixedplaceinfixedtime");
		if (fixedpiecesinfixedplaceinfixedtime != null
				&& !fixedpiecesinfixedplaceinfixedtime.trim().equals("")
				&& Boolean.valueOf(fixedpiecesinfixedplaceinfixedtime)) {
			fixedPiecesInFixedInFixedTime = true;
		}
		boolean removefixedPiecesINFixedInFixedTime = false;
		String removefixedpiecesinfixedplaceinfixedtime = properties
				.getProperty("removefixedpiecesinfixedplaceinfixedtime");
		if (removefixedpiecesinfixedplaceinfixedtime != null
				&& !removefixedpiecesinfixedplaceinfixedtime.trim().equals("")
				&& Boolean.valueOf(removefixedpiecesinfixedplaceinfixedtime)) {
			removefixedPiecesINFixedInFixedTime = true;
		}
		boolean changePiecesProblemInMovements = false;
		String changepiecesprobleminmovements = properties
				.getProperty("changepiecesprobleminmovements");
		if (changepiecesprobleminmovements != null
				&& !changepiecesprobleminmovements.trim().equals("")
				&& Boolean.valueOf(changepiecesprobleminmovements)) {
			changePiecesProblemInMovements = true;
		}
		boolean changePiecesProblemInPeriodictime = false;
		String changepiecesprobleminperiodictime = properties
				.getProperty("changepiecesprobleminperiodictime");
		if (changepiecesprobleminperiodictime != null
				&& !changepiecesprobleminperiodictime.trim().equals("")
				&& Boolean.valueOf(changepiecesprobleminperiodictime)) {
			changePiecesProblemInPeriodictime = true;
		}
		boolean changePiecesProblemInFixedtime = false;
		String changepiecesprobleminfixedtime = properties
				.getProperty("changepiecesprobleminfixedtime");
		if (changepiecesprobleminfixedtime != null
				&& !changepiecesprobleminfixedtime.trim().equals("")
				&& Boolean.valueOf(changepiecesprobleminfixedtime)) {
			changePiecesProblemInFixedtime = true;
		}
		boolean convertnormalpiecetoblockpieceinmovements = false;
		String convertnormalpiecetoblockpieceinmovementsValue = properties
				.getProperty("convertnormalpiecetoblockpieceinmovements");
		if (convertnormalpiecetoblockpieceinmovementsValue != null
				&& !convertnormalpiecetoblockpieceinmovementsValue.trim().equals("")
				&& Boolean.valueOf(convertnormalpiecetoblockpieceinmovementsValue)) {
			convertnormalpiecetoblockpieceinmovements = true;
		}
		boolean convertnormalpiecetoblockpieceinfixedtime = false;
		String convertnormalpiecetoblockpieceinfixedtimeValue = properties
				.getProperty("convertnormalpiecetoblockpieceinfixedtime");
		if (convertnormalpiecetoblockpieceinfixedtimeValue != null
				&& !convertnormalpiecetoblockpieceinfixedtimeValue.trim().equals("")
				&& Boolean.valueOf(convertnormalpiecetoblockpieceinfixedtimeValue)) {
			convertnormalpiecetoblockpieceinfixedtime = true;
		}
		boolean convertnormalpiecetoblockpieceinperiodictime = false;
		String convertnormalpiecetoblockpieceinperiodictimeValue = properties
				.getProperty("convertnormalpiecetoblockpieceinperiodictime");
		if (convertnormalpiecetoblockpieceinperiodictimeValue != null
				&& !convertnormalpiecetoblockpieceinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(convertnormalpiecetoblockpieceinperiodictimeValue)) {
			convertnormalpiecetoblockpieceinperiodictime = true;
		}
		boolean slugblockinmovements = false;
		String slugblockinmovementsValue = properties.getProperty("slugblockinmovements");
		if (slugblockinmovementsValue != null
				&& !slugblockinmovementsValue.trim().equals("")
				&& Boolean.valueOf(slugblockinmovementsValue)) {
			slugblockinmovements = true;
		}
		boolean slugblockinperiodictime = false;
		String slugblockinperiodictimeValue = properties.getProperty("slugblockinperiodictime");
		if (slugblockinperiodictimeValue != null
				&& !slugblockinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(slugblockinperiodictimeValue)) {
			slugblockinperiodictime = true;
		}
		boolean slugblockeaterinmovements = false;
		String slugblockeaterinmovementsValue = properties.getProperty("slugblockeaterinmovements");
		if (slugblockeaterinmovementsValue != null
				&& !slugblockeaterinmovementsValue.trim().equals("")
				&& Boolean.valueOf(slugblockeaterinmovementsValue)) {
			slugblockeaterinmovements = true;
		}
		boolean slugblockeaterinperiodictime = false;
		String slugblockeaterinperiodictimeValue = properties
				.getProperty("slugblockeaterinperiodictime");
		if (slugblockeaterinperiodictimeValue != null
				&& !slugblockeaterinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(slugblockeaterinperiodictimeValue)) {
			slugblockeaterinperiodictime = true;
		}
		boolean roadblockinmovements = false;
		String roadblockinmovementsValue = properties.getProperty("roadblockinmovements");
		if (roadblockinmovementsValue != null
				&& !roadblockinmovementsValue.trim().equals("")
				&& Boolean.valueOf(roadblockinmovementsValue)) {
			roadblockinmovements = true;
		}
		boolean roadblockinperiodictime = false;
		String roadblockinperiodictimeValue = properties
				.getProperty("roadblockinperiodictime");
		if (roadblockinperiodictimeValue != null
				&& !roadblockinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(roadblockinperiodictimeValue)) {
			roadblockinperiodictime = true;
		}
		boolean roadblockeaterinmovements = false;
		String roadblockeaterinmovementsValue = properties
				.getProperty("roadblockeaterinmovements");
		if (roadblockeaterinmovementsValue != null
				&& !roadblockeaterinmovementsValue.trim().equals("")
				&& Boolean.valueOf(roadblockeaterinmovementsValue)) {
			roadblockeaterinmovements = true;
		}
		boolean roadblockeaterinperiodictime = false;
		String roadblockeaterinperiodictimeValue = properties
				.getProperty("roadblockeaterinperiodictime");
		if (roadblockeaterinperiodictimeValue != null
				&& !roadblockeaterinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(roadblockeaterinperiodictimeValue)) {
			roadblockeaterinperiodictime = true;
		}
		boolean changeBorderPiecesInPeriodictime = false;
		String changeborderpiecesinperiodictimeValue = properties
				.getProperty("changeborderpiecesinperiodictime");
		if (changeborderpiecesinperiodictimeValue != null
				&& !changeborderpiecesinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(changeborderpiecesinperiodictimeValue)) {
			changeBorderPiecesInPeriodictime = true;
		}
		boolean changeBorderPiecesInMovements = false;
		String changeborderpiecesinmovementsValue = properties
				.getProperty("changeborderpiecesinmovements");
		if (changeborderpiecesinmovementsValue != null
				&& !changeborderpiecesinmovementsValue.trim().equals("")
				&& Boolean.valueOf(changeborderpiecesinmovementsValue)) {
			changeBorderPiecesInMovements = true;
		}
		boolean changepiecesinperiodictime = false;
		String changepiecesinperiodictimeValue = properties
				.getProperty("changepiecesinperiodictime");
		if (changepiecesinperiodictimeValue != null
				&& !changepiecesinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(changepiecesinperiodictimeValue)) {
			changepiecesinperiodictime = true;
		}
		boolean changepiecesinmovements = false;
		String changepiecesinmovementsValue = properties.getProperty("changepiecesinmovements");
		if (changepiecesinmovementsValue != null
				&& !changepiecesinmovementsValue.trim().equals("")
				&& Boolean.valueOf(changepiecesinmovementsValue)) {
			changepiecesinmovements = true;
		}
		boolean makenightinperiodictime = false;
		String makenightinperiodictimeValue = properties.getProperty("makenightinperiodictime");
		if (makenightinperiodictimeValue != null
				&& !makenightinperiodictimeValue.trim().equals("")
				&& Boolean.valueOf(makenightinperiodictimeValue)) {
			makenightinperiodictime = true;
		}
		boolean makenightinmovements = false;
		String makenightinmovementsValue = properties.getProperty("makenightinmovements");
		if (makenightinmovementsValue != null
				&& !makenightinmovementsValue.trim().equals("")
				&& Boolean.valueOf(makenightinmovementsValue)) {
			makenightinmovements = true;
		}
		boolean hasEvents = false;
		String message = "";
		if (keysEvent) {
			hasEvents = true;
			message += getResources().getString(R.string.level_events_keys);
		}
		if (roadblockinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_road_m);
		}
		if (roadblockinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_road_t);
		}
		if (roadblockeaterinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_roadeater_m);
		}
		if (roadblockeaterinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_roadeater_t);
		}
		if (slugblockinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_slug_m);
		}
		if (slugblockinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_slug_t);
		}
		if (slugblockeaterinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_slugeater_m);
		}
		if (slugblockeaterinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_slugeater_t);
		}
		// Several properties can share one message. Any of the three falling-pieces keys of each
		// kind adds that text only once.
		if (fixedPiecesInRandomInMovements || randomPiecesInRandomInMovements
				|| fixedPiecesInFixedInMovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesfalling_m);
		}
		if (fixedPiecesInRandomInFixedTime || randomPiecesInRandomInPeriodicTime
				|| fixedPiecesInFixedInFixedTime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesfalling_t);
		}
		if (removefixedPiecesINFixedInMovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesdissapear_m);
		}
		if (removefixedPiecesINFixedInFixedTime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesdissapear_t);
		}
		if (convertnormalpiecetoblockpieceinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesconversion_m);
		}
		if (convertnormalpiecetoblockpieceinfixedtime
				|| convertnormalpiecetoblockpieceinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_piecesconversion_t);
		}
		if (changeBorderPiecesInMovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_borderevent_m);
		}
		if (changeBorderPiecesInPeriodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_borderevent_t);
		}
		if (changepiecesinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_changepiecesevent_m);
		}
		if (changepiecesinperiodictime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_changepiecesevent_t);
		}
		if (changePiecesProblemInMovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_converttopieceproblem_m);
		}
		if (changePiecesProblemInPeriodictime || changePiecesProblemInFixedtime) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_converttopieceproblem_t);
		}
		if (makenightinmovements) {
			if (hasEvents) {
				message += ". ";
			} else {
				hasEvents = true;
			}
			message += getResources().getString(R.string.level_events_makenight_m);
		}
		// This is the last event, so hasEvents is not updated after it.
		if (makenightinperiodictime) {
			if (hasEvents) {
				message += ". ";
			}
			message += getResources().getString(R.string.level_events_makenight_t);
		}
		// Si no hay eventos lo indica
		return (message.equals("") ? message
				+ getResources().getString(R.string.level_events_withoutevents) : message) + ".";
	}

	// Muestra un cuadro de diálogo de error y vuelve al menú al aceptarlo
	private void showErrorDialog(int messageId) {
		AlertDialog alert = new AlertDialog.Builder(this, R.style.ApplicationDialogsStyle)
				.setTitle(R.string.error).setIcon(R.drawable.warning_dialogs)
				.setMessage(messageId)
				.setCancelable(false).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Accepting the error always goes back to the main menu and closes
								// this screen.
								Intent intent = new Intent(LevelActivity.this, MenuActivity.class);
								startActivity(intent);
								finish();
							}
						}).create();
		// Impide que el cuadro de diálogo se cierre al hacer clic fuera
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	// Lanza el nivel mostrando antes el intersticial si procede
	private void startLevelWithAd(int challengeCode) {
		// Si se muestra el AD el ajuste se hará al cerrarse el interstitial
		if (active) {
			// When the interstitial is shown, this method returns and the level is started from
			// onAdClosed. If the ad is not loaded yet, the level starts right away and
			// showInterstitial stays true.
			if (showInterstitial) {
				// Muestra el intersticial si está creado y cargado
				Log.d(TAG, "Mostramos el intersticial");
				// The ad is loaded in onStart only when the counter passes the frequency. isLoaded
				// is false until that load finishes.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					// Se reinicia el flag
					showInterstitial = false;
					return;
				}
				Log.d(TAG, "El intersticial no está cargado!!");
			}
			// No hay anuncio de vuelta, entraría directamente
			active = false;
			goToNextLevel = false;
			// Muestra la súper notificación de cargando
			((LockBlockApplication) getApplication()).showLoadingToast(LevelActivity.this);
			startLevel(challengeCode);
		}
	}

	/**
	 * Dialogo se que muestra cuando ha completado todo el juego.
	 * 
	 */
	class EndgameDialog extends Dialog {

		/**
		 * Indica si se ha descartado
		 */
		private volatile boolean dismissed;

		/**
		 * Temporizador para el scroll
		 */
		private ScrollTimer timer;

		/**
		 * Crea el cuadro de diálogo de fin de juego con los créditos
		 */
		public EndgameDialog() {
			// hostActivity must already be set, which happens at the start of onStart, because the
			// dialog is built with it as its context.
			super(hostActivity);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Le pone el fondo gris
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
			// Establece el layout
			setContentView(R.layout.dialog_endgame);

			// Obtiene la web y el botón
			final WebView webView =
					(WebView) findViewById(R.id.dialog_endgame_aboutwebview);
			final ImageView menuButton =
					(ImageView) findViewById(R.id.generalmenu_menubutton);

			// Establece la imagen del icono del menú
			if(menuButton != null){
				menuButton.setImageBitmap(getIconBitmap(R.drawable.generalmenu_playicon));
				// Establece el listener
				menuButton.setOnClickListener(new View.OnClickListener() {
					/** {@inheritDoc} */
					@Override
					public void onClick(View v){
						close();
						// Cierra y recarga la actividad
						hostActivity.finish();
						// Inside this inner class, startActivity and finish belong to
						// LevelActivity, so this restarts the level screen with its original
						// intent.
						startActivity(hostActivity.getIntent());
					}
				});
			}

		    // Asigna un cliente a la web para que no se abra una ventana externa
			webView.setWebViewClient(new WebViewClient(){
				/** {@inheritDoc} */
				@Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Retorna true y con eso aseguramos que el link se abre dentro de la app
			        return true;
			    }

				/** Flag que indica si la página ya se ha cargado */
				private boolean pageLoaded;

				/** {@inheritDoc} */
				@Override
				public void onPageFinished(WebView webview, String url){
					// Realiza la carga
					super.onPageFinished(webview, url);
					// Solo se lanza el timer la primera vez que termina de cargar
					if(!pageLoaded){
						// Al acabarse de cargar establece el timer
						timer = new ScrollTimer(webView, 100L);
						// Lanza el scroll
						timer.start();
						// Indicamos que ya se ha cargado la página
						pageLoaded = true;
					}
				}
			});
		    // Carga los créditos
		    webView.loadUrl("file:///android_asset/credits/"+getString(R.string.language_prefix)+"/index.html");
		}

		/**
		 * Cancela el timer del scroll y cierra el diálogo
		 */
		private void close(){
			// Cancela el timer si ya se había creado
			if (timer != null) {
				// The timer is stopped and cleared before dismissing, so no scroll
				// keeps running on the closed dialog.
				timer.cancel();
				// Elimina la instancia
				timer = null;
			}
			// Cierra
			try{dismiss();}catch(Exception e){}
		}

		/** {@inheritDoc} */
		@Override
		public void onBackPressed(){
			// No se hace nada cuando se pulsa el botón de atrás
			return;
		}

		/** {@inheritDoc} */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			// Comprobamos que no se haya descartado ya
			if (!dismissed){
				// Establece el flag
				dismissed = true;
				// Llama al padre
				super.onTouchEvent(event);
				// Cancela el timer del scroll y cierra, como el botón del menú
				close();
				// Abre un intent y va al menú
				Intent intent = new Intent(hostActivity, MenuActivity.class);
				// Dialog has no finish, so the finish call below closes LevelActivity.
				hostActivity.startActivity(intent);
				// Cierra
				finish();
			}
			// Capturando el evento
			return true;
		}
	}

	/** Referencia al caché de bitmaps de los bloques que se van a usar para generar los niveles */
	private ShapeImageCache bitmapCache = null;

}
