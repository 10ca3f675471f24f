/*
 * Runs the game's main menu: it seeds the saved progress on first launch, builds every menu button
 * as a bitmap sized from the screen height, and wires each button to a slide animation whose end
 * starts the next screen and closes this one. The shared "LOCKBLOCK" preferences file carries all
 * state between launches: progress, which social shares were done, rate-me and analytics flags,
 * and the present's star counts. Shares to Facebook, Google+ and Twitter finish in callbacks or in
 * onActivityResult, and presentShareMode tells those handlers whether the share came from the
 * present dialog or from the plain menu buttons. The active flag blocks further taps while a
 * transition or dialog is pending, and the sign-in, error and dialog handlers set it back.
 */
package soldador.com.lockblock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldador.com.lockblock.basegame.GameHelper;
import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Activity que implementa el menu principal.
 * 
 */
public class MenuActivity
	extends TrackedActivity 
	implements GameHelper.GameHelperListener
{
	/* Variables de clase. */
	private CallbackManager callbackManager;
	/**
	 * Facebook share dialog. It is created only on API 15 and up, so the share handlers check the
	 * same API level before they use it.
	 */
	private ShareDialog shareDialog;
	/**
	 * Play Games helper owned by this activity. It is built lazily by getGameHelper and handed to
	 * the application only after a sign-in succeeds.
	 */
	private GameHelper gameHelper;
	/**
	 * True while a share started from the present dialog is in flight. Every share result handler
	 * reads it to choose between the "phasesshared" keys, which also save the present's stars, and
	 * the "generalshared" keys, which only grey out the menu button.
	 */
	private boolean presentShareMode = false;
	/**
	 * Today's date as a yyyyMMdd integer, set in onStart. The challenge level code is
	 * challengeIndex * 10 + 1; an eight-digit value times ten still fits in an int.
	 */
	private int challengeIndex;
	/**
	 * Phase the user is on, read from preferences. It picks the present's target phase
	 * (currentPhase + 1) and the per-phase share texts, and -1 means nothing has been stored yet.
	 */
	private int currentPhase;
	/**
	 * Mirrors whether the Play Games client looks connected. The achievements and leaderboards
	 * buttons act only while it is true.
	 */
	private boolean signedIn;
	/**
	 * Rate-me period in counted runs. With 7, onResume shows the rate-me dialog when the saved run
	 * count is 7, 14, 21 and so on.
	 */
	private static int rateMeInterval = 7; // Cada cuantas ejecuciones se muestra el mensaje de "RateMe".
	/**
	 * Log tag set to this class's full name.
	 */
	private final String tag = getClass().getName();
	
	/** Elementos del menu. */
	private ImageView titleImage = null;
	private ImageView levelsButton = null;
	private ImageView playButton = null;
	private RelativeLayout playLayout = null;
	private ImageView challengeButton = null;
	private RelativeLayout challengeLayout = null;
	private ImageView configButton = null;
	private ImageView languagesButton = null;
	private ImageView helpButton = null;
	private ImageView exitButton = null;
	private ImageView signInButton = null;
	private ImageView achievementsButton = null;
	private ImageView leaderboardsButton = null;
	private ImageView facebookButton = null;
	private ImageView googlePlusButton = null;
	private ImageView twitterButton = null;
	private ImageView presentButton = null;
	private ImageView rateMeButton = null;
	
	/** Animaciones. */
	private Animation levelsAnimation;
	private Animation playAnimation;
	private Animation challengeAnimation;
	private Animation configAnimation;
	private Animation languagesAnimation;
	private Animation helpAnimation;
	private Animation exitAnimation;
		
	/**
	 * Implementa las operaciones de inicializacion basicas
	 * del juego.
	 */
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
 		
		// The layout must be set before onStart looks up the menu views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// Iniciamos el SDK de Facebook. -------------------------------------------------------------	
		if (Build.VERSION.SDK_INT >= 15) {
			// The SDK has to be initialised before the callback manager and the ShareDialog are
			// created.
			FacebookSdk.sdkInitialize(getApplicationContext());
			callbackManager = CallbackManager.Factory.create();
			
			shareDialog = new ShareDialog(this);
			
			// onActivityResult passes the Facebook result on to callbackManager, and only then
			// does this callback fire. Success writes a different preference depending on
			// presentShareMode, which the onStart button logic and PresentDialog read later.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(tag, "Facebook conseguido!!!");
					if (presentShareMode) {
				    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
				        
						// Marcamos que se ha compartido en Facebook el regalo.
				        SharedPreferences.Editor editor = sharedPref.edit();
				        // Once this key and the two other "phasesshared" keys are all true,
				        // onStart stops offering the present.
				        editor.putBoolean("soldador.com.lockblock.facebookphasesshared", true);
				        editor.apply();
				        
				        // Ahora guardamos las estrellas de nivel al usuario.
				        savePhaseStars();
				        
				        // An analytics event is sent only on success, not on cancel or error.
				        trackFacebookShare();
				        
				        // Una vez compartido desaparece el boton mientras se visita el menu.
				        presentButton.setImageResource(android.R.color.transparent);
						// With the listener removed, a second present share cannot be started from
						// this menu visit.
						presentButton.setOnClickListener(null);
					}
					else {
						// Marcamos el boton como gris a traves de una preferencia.
				    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);        
				        SharedPreferences.Editor editor = sharedPref.edit();
				        // onStart reads this key to draw the greyed button with the "already
				        // shared" listener on later visits.
				        editor.putBoolean("soldador.com.lockblock.facebookgeneralshared", true);
				        editor.apply();
				        
				        // Cambiamos el bitmap del boton, mostramos un mensaje por pantalla y cambiamos el funcionamiento.
				        facebookButton.setImageBitmap(createButtonBitmap(R.drawable.facebook_share_off));
				        // The new listener replaces the share action, so a second tap only shows a
				        // toast.
				        facebookButton.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								showToast(getResources().getString(R.string.facebook_general_already_shared));
							}
				        });
				        
						// In the general share path no stars are counted, and the message tells
						// the user so.
						showNoStarsMessage();
						trackFacebookShare();
					}
				}

				@Override
				public void onCancel() {
					// Cancelling changes no state, so the share can be tried again.
					Log.d(tag, "Facebook cancelado :(");
				}

				@Override
				public void onError(FacebookException e) {
					showToast(getString(R.string.menu_facebook_error));
				}
			});
		}
		// ---------------------------------------------------------------------------------------------
		
		// Recuperamos los datos del usuario sobre el estado del juego.
		final SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
		// Stays -1 on the very first run even though the default is written below; onStart reads
		// it again after apply and gets 1 then.
		currentPhase = sharedPref.getInt("soldador.com.lockblock.usercurrentphase", -1);
		int currentLevel = sharedPref.getInt("soldador.com.lockblock.usercurrentlevel", -1);
		// apply updates the in-memory preferences at once, so the defaults written here are
		// already visible to onStart's reads later in the same start-up.
		SharedPreferences.Editor editor = sharedPref.edit();
		// Each default is written only when the key is missing, so saved progress is never reset.
		if (currentPhase == -1) editor.putInt("soldador.com.lockblock.usercurrentphase", 1);
		if (currentLevel == -1) editor.putInt("soldador.com.lockblock.usercurrentlevel", 1);
		boolean firstPhaseUnlocked = sharedPref.getBoolean("soldador.com.lockblock.userunlockphase_" + "1", false);
		// Phase 1 is always unlocked, so a new player can open the first phase.
		if (!firstPhaseUnlocked) editor.putBoolean("soldador.com.lockblock.userunlockphase_" + "1", true); 
		editor.apply();
		
		/* Creamos el responsable del juego. */
		if (gameHelper == null) getGameHelper();
		// Registers this activity as the listener, so onSignInSucceeded and onSignInFailed come
		// back here.
		gameHelper.setup(this);
		
		// Preguntamos si se quiere descargar la musica o la iniciamos si ya esta descargada.
		if (!sharedPref.getBoolean("soldador.com.lockblock.musicdownloaded", false)) {
			if (sharedPref.getBoolean("soldador.com.lockblock.userwantsmusicdownloaded", true)) {
				// The size comes from the application and fills the placeholder of the
				// menu_downloadmusic text.
				int musicSize = ((LockBlockApplication)getApplication()).getDownloadMusicWeight();
				String message = String.format(getString(R.string.menu_downloadmusic), musicSize);
				// The dialog is built only while the activity is not finishing, since a dialog
				// shown on a closing window can fail.
				if (!isFinishing()) {
					/* Mostramos el mensaje. */
					AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ApplicationDialogsStyle)
						.setTitle(R.string.confirm)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								downloadMusic();
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Saving userwantsmusicdownloaded = false stops this question from
								// being asked on later launches.
								SharedPreferences.Editor editor = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE).edit();
								editor.putBoolean("soldador.com.lockblock.userwantsmusicdownloaded", false);
								editor.putBoolean("soldador.com.lockblock.musicdownloaded", false);
								editor.apply();
								dialog.cancel();
							}
						}).create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			}
		}
		else {
			((LockBlockApplication)getApplication()).startMusic();
		}
		
		// Aviso sobre el uso de Google Analytics.
		if (!sharedPref.getBoolean("soldador.com.lockblock.analyticswarnshowed", false) && !isFinishing()) {
			// The notice shows on each launch until OK is pressed. shouldShowPresent also needs
			// this flag, so no present is offered before the user has accepted it.
			AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ApplicationDialogsStyle)
				.setTitle(R.string.info)
				.setIcon(R.drawable.warning_dialogs)
				.setMessage(R.string.menu_analyticswarning)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// sharedPref is final so this listener can capture it.
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("soldador.com.lockblock.analyticswarnshowed", true);
						editor.apply();
					}
				}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}
	
	/**
	 * Indica si debe mostrarse el boton de regalo al usuario.
	 * 
	 * @return Si debe mostrarse el boton o no.
	 */
	
	private boolean shouldShowPresent() {
		// Every check below must pass for the present to show: a phase is set, the analytics
		// notice was accepted, no stars are stored yet for the next phase, the next phase is
		// locked, a level of this phase is done, the stars still fall short, and a 1-in-4 draw
		// succeeds.
		boolean shouldShow = false;
		
		if (currentPhase > 0) {
			SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
			if (sharedPref.getBoolean("soldador.com.lockblock.analyticswarnshowed", false)) {
				// A non-zero value means a present for the next phase was already granted, and
				// that blocks any new offer.
				int substractStars = sharedPref.getInt("soldador.com.lockblock.phasesubstractstars_" + (currentPhase + 1), 0);
				int stars = sharedPref.getInt("soldador.com.lockblock.userphasestars_" + currentPhase, 0);
				if (substractStars == 0) {
					// If the next phase is already open, a present would not help, so it is not
					// offered.
					boolean nextPhaseUnlocked = sharedPref.getBoolean("soldador.com.lockblock.userunlockphase_" + (currentPhase + 1), false);
					if (!nextPhaseUnlocked) {
						// Debe haber al menos un nivel completado de la fase actual.
						boolean levelsFinished = false;
						
						// Finished levels are stored as keys "userfinishedlevel_<phase>_<level>",
						// so all keys are scanned for the current phase's prefix. A key whose
						// value is true counts; one finished level is enough.
						Map<String,?> keys = sharedPref.getAll();  
						for(Map.Entry<String,?> entry : keys.entrySet())
						{  
							// The trailing underscore keeps phase 1 from matching phase 10's keys,
							// since "…_1_" is not a prefix of "…_10_3".
							if (entry.getKey().startsWith("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_"))
							{
								boolean finished = sharedPref.getBoolean(entry.getKey(), false);
								if (finished) levelsFinished = true;
							}
						}
						
						if (levelsFinished) {
							// nextInt(3) gives 0 to 2, so 2 to 4 stars.
							int starsToSubstract = random.nextInt(3) + 2; // 2, 3 o 4
							int neededStars;
							
							// The last phase has no next-phase properties file, so its target
							// comes from the application instead.
							if (currentPhase == ((LockBlockApplication)getApplication()).getPhaseCount()) {
								neededStars = ((LockBlockApplication)getApplication()).getLastPhaseStars();
							}
							else {
								// Cargamos el fichero properties de la fase y obtenemos las estrellas necesarias para desbloquearla.
								PropertiesLoader pl = new PropertiesLoader(this);
								Properties props;
								try {
									// The next phase's file gives the star count needed to unlock
									// it.
									props = pl.loadProperties("phase_" + (currentPhase + 1) + ".properties");
								}
								catch (Exception e) {
									Log.e(tag, "Error al cargar el properties phase_" + (currentPhase + 1) + ".properties " + e, e);
									// The error is rethrown unchecked, so a missing or unreadable
									// file ends onStart with an exception instead of hiding the
									// present.
									throw new IllegalArgumentException("Error a lcargar el properties phase_" + (currentPhase + 1) + ".properties");
								}
								
								// A missing "neededstars" property makes parseInt throw
								// NumberFormatException.
								neededStars = Integer.parseInt(props.getProperty("neededstars"));
							}
							
							// The present is offered only while the drawn stars would not close
							// the gap by themselves. For example, needed 10, owned 3 and 4 drawn
							// gives 10 > 7, so it qualifies; owned 7 gives 10 > 11, false.
							if (neededStars > stars + starsToSubstract) {
								// Con un 25% de probabilidad mostraremos el boton.
								int randomValue = random.nextInt(4);
								if (randomValue == 1) {
									shouldShow = true;
									
									// Guardamos las estrellas a restar de forma temporal. En caso de que se realice el regalo
									// serán almacenadas como tal.
									SharedPreferences.Editor editor = sharedPref.edit();
									// The stars are parked in a temporary key: PresentDialog shows
									// this number, and savePhaseStars copies it to the next
									// phase's key once a present share succeeds.
									editor.putInt("soldador.com.lockblock.phasesubstractstarstemp", starsToSubstract);
									editor.apply();
								}
							}
						}
					}
				}
			}
		}
		
		return shouldShow;
	}
	
	/**
	 * Crea un bitmap que indica el boton que hay que apretar para valorar la aplicacion.
	 * 
	 * @return Bitmap con el boton de valoracion.
	 */
	
	private Bitmap createRateMeBitmap() {
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		
    	// The height is four elevenths of the screen, and half of that is used. A 1100 px tall
    	// screen gives 400, so the image is scaled to 200 px high.
    	int altoImage = (int)(((float)screenHeight / 11) * 4);
		return ImageUtils.decodeResourceScaledToHeight(getResources(), R.drawable.rateme, altoImage / 2);
	}
	
	/**
	 * Crea una imagen bitmap con estos colores y el icono de la imagen de entrada.
	 * @param iconResource Icono ya cargado.
	 * @param text Cadena de texto que contiene el menu.
	 * @return Imagen bitmap con el icono y texto dibujado.
	 */
	
	private Bitmap createIconBitmap(int iconResource, String text) {
		// The output is a full-width strip one eleventh of the screen high, filled with
		// primaryColor, holding the icon, the label and a ">" arrow in accentColor.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(accentColor);
		
		int anchoImage = getScreenWidth();
		int altoImage = getScreenHeight() / 11;
		Bitmap bitmap = createColorBitmap(anchoImage, altoImage, primaryColor);
		// The icon is fitted into a square half the strip's height; with a 100 px strip that is 50
		// by 50.
		Bitmap iconBitmap = ImageUtils.decodeResourceFit(getResources(), iconResource, altoImage / 2, altoImage / 2);
		Canvas canvas = new Canvas(bitmap);
		// The icon sits one eleventh of the width in from the left and is centred up and down:
		// with a 100 px strip and a 50 px icon its top is 50 − 25 = 25.
		canvas.drawBitmap(iconBitmap, bitmap.getWidth() / 11, bitmap.getHeight() / 2 - iconBitmap.getHeight() / 2, null);
		
		// Dibujamos la flecha (>).
		ImageUtils.setTextSizeToHeight(paint, iconBitmap.getHeight() / 4, ">");
		
		Rect textRect = new Rect();
		paint.getTextBounds(">", 0, ">".length(), textRect);
		@SuppressWarnings("unused")
		int textWidth = textRect.width();
		// The baseline for both texts is the strip's centre plus half this height, so glyphs as
		// tall as ">" look centred.
		int textHeight = textRect.height();
		
		// The arrow starts at ten elevenths of the width, close to the right edge.
		canvas.drawText(">", bitmap.getWidth() / 11 * 10,
						bitmap.getHeight() / 2 + textHeight / 2, paint);
		
		// Dibujamos el nombre del submenu.
		canvas.drawText(text, bitmap.getWidth() / 11 * 3,
					    bitmap.getHeight() / 2 + textHeight / 2, paint);
		
		return bitmap;
	}
	
	/**
	 * Crea una imagen bitmap con esos colores y la imagen de entrada.
	 * @param buttonResource Identificador del recurso.
	 * @return Imagen bitmap con el icono y texto dibujado.
	 */
	
	private Bitmap createButtonBitmap(int buttonResource) {
		int anchoImage = getScreenWidth();
		int altoImage = getScreenHeight() / 11;
		// The drawable is fitted into a square one eleventh of the screen high; on a 1100 px tall
		// screen that is 100 by 100.
		return ImageUtils.decodeResourceFit(getResources(), buttonResource, altoImage, altoImage);
	}
	
	/**
	 * Crea un nuevo bitmap con el logotipo de carga.
	 * @param text Texto de carga.
	 * @return Bitmap de carga.
	 */
	
	private Bitmap createLoadingBitmap(String text) {
		// The loading strip is the same size as the menu strips but uses primaryDarkColor and
		// black text. onStart puts it behind the play and challenge rows.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(MenuActivity.BLACK);
		int anchoImage = getScreenWidth();
		int altoImage = getScreenHeight() / 11;
		Bitmap bitmap = createColorBitmap(anchoImage, altoImage, primaryDarkColor);
		Canvas canvas = new Canvas(bitmap);

		// Text size is set from the ">" glyph so its height is one eighth of the strip, the same
		// size for any loading text.
		ImageUtils.setTextSizeToHeight(paint, altoImage / 8, ">");
		
		Rect textRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), textRect);
		int textWidth = textRect.width();
		int textHeight = textRect.height();
		
		// Dibujamos el texto en el centro de la imagen.
		canvas.drawText(text, bitmap.getWidth() / 2 - textWidth / 2,
						bitmap.getHeight() / 2 + textHeight / 2, paint);
		
		return bitmap;
	}
	
    @Override
	public void onResume() {
		super.onResume();
		
		/* Iniciamos la musica. */
		((LockBlockApplication)getApplication()).resumeMusic();
		
		// Comprobamos si hay que mostrar el RateMe.
		SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        // The default here is 1, so a missing counter is never a multiple of 7 and no dialog
        // shows. Only the play button raises the counter, so the dialog comes back on every resume
        // while the count stays at the same multiple.
        int appExecutions = sharedPref.getInt("soldador.com.lockblock.appexecutions", 1);
        if (appExecutions % rateMeInterval == 0) {
        	SharedPreferences.Editor editor = sharedPref.edit();
    		// Writing false here is what makes onStart show the permanent rate-me button on later
    		// starts, once the count is at least rateMeInterval.
    		editor.putBoolean("soldador.com.lockblock.canshowrateme", false);
    		editor.apply();
        	
        	if (!isFinishing()) {
				/* Mostramos el mensaje. */
				AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this, R.style.ApplicationDialogsStyle)
					.setTitle(R.string.confirm)
					.setMessage(R.string.menu_rateme)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rateApp();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
        	}
        }
	}

 	@TargetApi(16) @Override
	public void onStart() {
		super.onStart();
		
		/* Buscamos si hay una version nueva publicada, la cual notificaremos al usuario. */
		AsyncTask<Void, Void, Void> newVersionTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String url = ((LockBlockApplication)getApplication()).getPropertiesUrl();
				byte[] propertiesBytes;
				try {
					propertiesBytes = ImageUtils.downloadBytes(url);
				}
				catch(Exception e) {
                    Log.e(tag, "Error descargando " + url + " " + e, e);
					return null;
				}
			
				try {
                    Properties props = new Properties();
                    props.load(new ByteArrayInputStream(propertiesBytes));
                    
					// A missing or non-numeric app_version_code throws, and the catch below only
					// logs it.
					int versionCode = Integer.parseInt(props.getProperty("app_version_code"));
					// Only version codes above 23 can trigger the notification.
					if (versionCode > 23) {
						SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
						// The flag is keyed by the version code, so each newer version is
						// announced once, and a later, higher code is announced again.
						boolean versionNotified = sharedPref.getBoolean("soldador.com.lockblock.newversionnotified_" + versionCode, false);
						if (!versionNotified) {
							showNewVersionNotification();
							
							SharedPreferences.Editor spe = sharedPref.edit();
				            spe.putBoolean("soldador.com.lockblock.newversionnotified_" + versionCode, true);
				            spe.apply();
						}
					}
				}
				catch(Exception e) {
                    Log.e(tag, "Error al tratar el fichero de propiedades de la aplicacion " + e, e);
				}
				
				return null;
			}			
		};
		
		// The task runs in the background while the rest of onStart goes on; only the notification
		// can come from it.
		newVersionTask.execute();
		
		/* Calculamos el indice del desafio diario. */
		challengeIndex = getTodayAsInt();
		// Re-enables taps on each start; clicks set it to false until the screen is left, a dialog
		// is closed or a sign-in result arrives.
		active = true;
		
		/* Recuperamos la fase actual del usuario. */
		SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        // Read again here because onCreate may have just written the default phase, and
        // shouldShowPresent and the present dialog depend on it.
        currentPhase = sharedPref.getInt("soldador.com.lockblock.usercurrentphase", -1);
        
        // Obtenemos los elementos del menu.
  		titleImage = (ImageView)findViewById(R.id.menu_title);
  		levelsButton = (ImageView)findViewById(R.id.menu_levels);
  		playButton = (ImageView)findViewById(R.id.menu_play);
  		playLayout = (RelativeLayout)findViewById(R.id.menu_layout_play);
  		challengeButton = (ImageView)findViewById(R.id.menu_challenge);
  		challengeLayout = (RelativeLayout)findViewById(R.id.menu_layout_challenge);
  		configButton = (ImageView)findViewById(R.id.menu_config);
  		languagesButton = (ImageView)findViewById(R.id.menu_languages);
  		helpButton = (ImageView)findViewById(R.id.menu_help);
  		exitButton = (ImageView)findViewById(R.id.menu_exit);
  		signInButton = (ImageView)findViewById(R.id.menu_signin);
  		achievementsButton = (ImageView)findViewById(R.id.menu_achievements);
  		leaderboardsButton = (ImageView)findViewById(R.id.menu_leaderboards);
  		facebookButton = (ImageView)findViewById(R.id.menu_facebook);
  		googlePlusButton = (ImageView)findViewById(R.id.menu_googleplus);
  		twitterButton = (ImageView)findViewById(R.id.menu_twitter);
  		presentButton = (ImageView)findViewById(R.id.menu_present);
  		rateMeButton = (ImageView)findViewById(R.id.menu_rateme);

  		// Inicializamos valores del menu.
  		levelsButton.clearAnimation();
  		playButton.clearAnimation();
  		challengeButton.clearAnimation();
  		configButton.clearAnimation();
  		languagesButton.clearAnimation();
  		helpButton.clearAnimation();
  		exitButton.clearAnimation();
  		
  		titleImage.setImageBitmap(buildTitleImage(R.drawable.menu_logo));
  		
  		levelsButton.setImageBitmap(createIconBitmap(R.drawable.levels_icon, getString(R.string.menu_levels)));
  		playButton.setImageBitmap(createIconBitmap(R.drawable.play_icon, getString(R.string.menu_play)));
  		// One loading bitmap is shared as the background of the play and challenge rows, so it
  		// shows through while their buttons slide away.
  		Bitmap backgroundLoadingBitmap = createLoadingBitmap(getString(R.string.menu_loading));
  		// setBackground exists only from API 16; older devices use the older
  		// setBackgroundDrawable.
  		if (Build.VERSION.SDK_INT < 16) {
  			playLayout.setBackgroundDrawable(new BitmapDrawable(backgroundLoadingBitmap));
  		}
  		else {				
  			playLayout.setBackground(new BitmapDrawable(backgroundLoadingBitmap));
  		}
  		
  		challengeButton.setImageBitmap(createIconBitmap(R.drawable.challenge_icon, getString(R.string.menu_challenge)));
  		if (Build.VERSION.SDK_INT < 16) {
			challengeLayout.setBackgroundDrawable(new BitmapDrawable(backgroundLoadingBitmap));
		}
		else {				
			challengeLayout.setBackground(new BitmapDrawable(backgroundLoadingBitmap));
		}
  		
  		configButton.setImageBitmap(createIconBitmap(R.drawable.config_icon, getString(R.string.menu_configure)));
  		languagesButton.setImageBitmap(createIconBitmap(R.drawable.world_icon, getString(R.string.menu_languages)));
  		helpButton.setImageBitmap(createIconBitmap(R.drawable.help_icon, getString(R.string.menu_help)));
  		exitButton.setImageBitmap(createIconBitmap(R.drawable.exit_icon, getString(R.string.menu_exit)));
  		
  		// The default is true; only onResume writes false, after it has shown the rate-me dialog
  		// once.
  		boolean notShowRateMe = sharedPref.getBoolean("soldador.com.lockblock.canshowrateme", true);
		if (!notShowRateMe) {
			int appExecutions = sharedPref.getInt("soldador.com.lockblock.appexecutions", 0);
		
			// The default here is 0, unlike onResume's 1, so with no counter saved the button
			// stays hidden.
			if (appExecutions >= rateMeInterval) {
				rateMeButton.setImageBitmap(createRateMeBitmap());
				rateMeButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						rateApp();
					}
            	});
			}
		}
  		
  		boolean facebookGeneralShared = sharedPref.getBoolean("soldador.com.lockblock.facebookgeneralshared", false);
		boolean googlePlusGeneralShared = sharedPref.getBoolean("soldador.com.lockblock.googleplusgeneralshared", false);
        boolean twitterGeneralShared = sharedPref.getBoolean("soldador.com.lockblock.twittergeneralshared", false);
		boolean facebookPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.facebookphasesshared", false);
		boolean googlePlusPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.googleplusphasesshared", false);
		boolean twitterPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.twitterphasesshared", false);

  		// Comprobamos si hay conexion con Google Play.
	    GoogleApiClient client = null;
	    // The application's helper is set only by onSignInSucceeded and cleared by onSignInFailed,
	    // so it is null until a sign-in has worked in this process.
	    if (((LockBlockApplication)getApplication()).getGameHelper() != null) client = ((LockBlockApplication)getApplication()).getGameHelper().getApiClient();
	    Log.d(tag, "Comprobamos la conexion a GooglePlay en onStart()");
	    // The buttons show "on" only when that stored client is connected right now; otherwise
	    // they are drawn off and signedIn is cleared.
	    if ((client != null) && (client.isConnected())) {
			signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_on));
			achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_on));
			leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_on));
			signedIn = true;
		}
		else {
			signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_off));
			achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_off));
			leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_off));
			signedIn = false;
		}
	    
	    // A general Facebook share that already succeeded leaves a greyed button that only shows a
	    // toast.
	    if (facebookGeneralShared) {
			facebookButton.setImageBitmap(createButtonBitmap(R.drawable.facebook_share_off));
			
			facebookButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(getResources().getString(R.string.facebook_general_already_shared));
				}
	        });
	    }
	    else {
	    	facebookButton.setImageBitmap(createButtonBitmap(R.drawable.facebook_share));
			
	    	facebookButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks this as a general share, so the Facebook callback writes
					// facebookgeneralshared and not the present key.
					presentShareMode = false;
					if (!isNetworkAvailable()) {
						showErrorDialog(null, R.string.menu_noconnection);
					}
					else if (Build.VERSION.SDK_INT >= 15) {
						ShareLinkContent content = createFacebookContent(getString(R.string.facebooktitle), getString(R.string.facebookmessage),
						                                                 getString(R.string.facebookurlresource), getString(R.string.facebookurlimage));
					    shareDialog.show(content, ShareDialog.Mode.FEED);
					}
					else {
						showToast(getResources().getString(R.string.menu_facebook_oldversion));
					}
				}
	        });
	    }
		
		if (googlePlusGeneralShared) {
			googlePlusButton.setImageBitmap(createButtonBitmap(R.drawable.googleplus_share_off));
			
			googlePlusButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(getResources().getString(R.string.googleplus_general_already_shared));
				}
	        });
		}
		else {
			googlePlusButton.setImageBitmap(createButtonBitmap(R.drawable.googleplus_share));
			
			googlePlusButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks this as a general share for the request 4444 branch in
					// onActivityResult.
					presentShareMode = false;
					if (!isNetworkAvailable()) {
						showErrorDialog(null, R.string.menu_noconnection);
					}
					else if (Build.VERSION.SDK_INT >= 15) {
						Intent shareIntent = createGooglePlusIntent(getString(R.string.googleplusmessage), 
                                									getString(R.string.googleplusurlresource));
						// 4444 is the request code onActivityResult uses to finish a Google+
						// share.
						startActivityForResult(shareIntent, 4444);
					}
					else {
						showToast(getResources().getString(R.string.menu_googleplus_oldversion));
					}
				}
	        });
		}
		
		if (twitterGeneralShared) {
			twitterButton.setImageBitmap(createButtonBitmap(R.drawable.twitter_share_off));
			
			twitterButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(getResources().getString(R.string.twitter_general_already_shared));
				}
	        });
	    }
	    else {
	    	twitterButton.setImageBitmap(createButtonBitmap(R.drawable.twitter_share));
			
	    	twitterButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks this as a general share for the callback in postToTwitter.
					presentShareMode = false;
					if (!isNetworkAvailable()) {
						showErrorDialog(null, R.string.menu_noconnection);
					}
					else if (Build.VERSION.SDK_INT >= 15) {
						// postToTwitter either posts at once or first opens the login screen and
						// retries from onActivityResult.
						postToTwitter(getString(R.string.twittermessage), getString(R.string.twitterurlimage));
					}
					else {
						showToast(getResources().getString(R.string.menu_twitter_oldversion));
					}
				}
	        });
	    }
		
		/* Cargamos las animaciones. */		
		// Boton de niveles.
    	levelsAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	// The five slide animations below follow one pattern: the next screen starts only when the
    	// animation ends, and then the menu closes. Exit only closes.
    	levelsAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				Intent levelsIntent = new Intent(MenuActivity.this, PhaseListActivity.class);
		        startActivity(levelsIntent);
		        // finish removes the menu from the back stack, so going back from the next screen
		        // does not return here.
		        finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
    	configAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	configAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				Intent configIntent = new Intent(MenuActivity.this, ConfigActivity.class);
		        startActivity(configIntent);
		        finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
    	languagesAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	languagesAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				Intent languagesIntent = new Intent(MenuActivity.this, LanguagesActivity.class);
		        startActivity(languagesIntent);
		        finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
    	helpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	helpAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				Intent helpIntent = new Intent(MenuActivity.this, HelpActivity.class);
		        startActivity(helpIntent);
		        finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
    	exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	exitAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
		
		// Creamos las escuchas principales.
    	levelsButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// active is cleared before the animation starts, so a second tap during the slide
				// cannot start another one.
				if (active) {
					active = false;
					levelsButton.startAnimation(levelsAnimation);
				}
			}
		});
		challengeButton.setOnClickListener(new ImageView.OnClickListener()
		{	
    		@Override
    		public void onClick(View v) {
    			// Unlike the other rows, active is cleared only once the download is really going
    			// to start; while the replay question is open it stays true.
    			if (active) { 
					if (!isNetworkAvailable()) {
						// Passing the button lets the error dialog clear its animation when
						// dismissed.
						showErrorDialog(challengeButton, R.string.menu_noconnection);
					}
    				else {
    					SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
		    			// Challenge level codes are the date index times ten plus one, stored
		    			// under phase 0: the key is "userfinishedlevel_0_" followed by that code.
		    			int levelCode = challengeIndex * 10 + 1;
		    			boolean levelFinished = sharedPref.getBoolean(
		            			"soldador.com.lockblock.userfinishedlevel_" + "0_" + levelCode, false);
		            
		    			// A finished challenge asks before replaying: yes starts the slide, and no
		    			// only sets active back.
		    			if (levelFinished) {
		    				if (!isFinishing()) {
		    					/* Mostramos el mensaje. */
								AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this, R.style.ApplicationDialogsStyle)
									.setTitle(R.string.confirm)
									.setIcon(R.drawable.warning_dialogs)
									.setMessage(R.string.repeat_level_warning)
									.setCancelable(false)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Recarga el nivel.
											active = false;
											challengeButton.startAnimation(challengeAnimation);
										}
									})
									.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											active = true;
										}
									}).create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
		    				}
		    				else {
		    					active = true;
		    				}
		    			}
		    			else {
		    				active = false;
		    				challengeButton.startAnimation(challengeAnimation);
		    			}
		    		}
    			}
    		}
		});
		playButton.setOnClickListener(new ImageView.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
                if (active)
                {
                    // Each tap on play counts as one run of the app; this counter drives the
                    // rate-me dialog and button.
                    active = false;
                    
                    // Actualizamos el numero de ejecuciones de la aplicacion.
                    SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
                    int appExecutions = sharedPref.getInt("soldador.com.lockblock.appexecutions", 0);
        	        SharedPreferences.Editor editor = sharedPref.edit();
            		editor.putInt("soldador.com.lockblock.appexecutions", appExecutions + 1);
            		editor.apply();
            		
                    playButton.startAnimation(playAnimation);
                }
            }
        });
		configButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (active) {
					active = false;
					configButton.startAnimation(configAnimation);
				}
			}
		});
		languagesButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (active) {
					active = false;
					languagesButton.startAnimation(languagesAnimation);
				}
			}
		});
		helpButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (active) {
					active = false;
					helpButton.startAnimation(helpAnimation);
				}
			}
		});
		exitButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (active) {
					active = false;
					exitButton.startAnimation(exitAnimation);
				}
			}
		});
		
		/* Creamos las escuchas de Google Play Games. */
		signInButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Sign-in and sign-out both need a network; without one the error dialog sets
				// active back when closed.
				if (active) {
					if (!isNetworkAvailable()) {
						showErrorDialog(null, R.string.menu_noconnection);
					}
					else {
						active = false;
						// Signing out redraws the buttons at once and calls signOut on the
						// application's helper, then sets active back with no callback to wait
						// for.
						if (signedIn) {
							signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_off));
							achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_off));
							leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_off));
							signedIn = false;
							((LockBlockApplication)getApplication()).getGameHelper().signOut();
							active = true;
						}
						else {
							// signedIn is set before the result arrives. active stays
							// false until onSignInSucceeded or onSignInFailed resets both.
							gameHelper.beginUserInitiatedSignIn();
							signedIn = true;
						}
					}
				}
			}
		});
		
		achievementsButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// This does nothing while signed out, so the greyed button is inert.
				if (signedIn) {
					// A missing application helper means the sign-in was lost, so the buttons fall
					// back to the signed-out look.
					if (((LockBlockApplication)getApplication()).getGameHelper() == null) {
						signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_off));
						achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_off));
						leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_off));
						signedIn = false;
						active = true;
					}
					else {
						// Request code 1 makes onActivityResult send the achievements-viewed
						// analytics event.
						startActivityForResult(Games.Achievements.getAchievementsIntent(((LockBlockApplication)getApplication()).getGameHelper().getApiClient()),
												1);
					}
				}
			}
		});
		
		leaderboardsButton.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (signedIn) {
					if (((LockBlockApplication)getApplication()).getGameHelper() == null) {
						signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_off));
						achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_off));
						leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_off));
						signedIn = false;
						active = true;
					}
					else {
						// Request code 2 makes onActivityResult send the leaderboards-viewed
						// analytics event.
						startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(((LockBlockApplication)getApplication()).getGameHelper().getApiClient()),
															2);
					}
				}
			}
		});
		
		// Boton de jugar.
    	playAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
    	playAnimation.setAnimationListener(new Animation.AnimationListener()
    	{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Realizamos la accion.
				Intent levelIntent = new Intent(MenuActivity.this, LevelActivity.class);
		        startActivity(levelIntent);
		        finish();
		    }
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
		
		// Carga de nivel de desafio.
    	challengeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
		challengeAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override public void onAnimationEnd(Animation animation)
			{
				// Mostramos el mensaje de carga.
				((LockBlockApplication)getApplication()).showLoadingToast(MenuActivity.this);
				
				// Lanzamos una tarea asincrona que descarga el nivel del desafio.
				new ChallengeDownloadTask(MenuActivity.this).execute();
			}

			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationStart(Animation animation) {}
		});
		
		// Regalo en fases superadas.
    	if (Build.VERSION.SDK_INT >= 15) {
	    	// Once the present has been shared on all three networks it is never offered again.
	    	if (facebookPhasesShared && googlePlusPhasesShared && twitterPhasesShared) {
	    		presentButton.setImageResource(android.R.color.transparent);
	    		presentButton.setOnClickListener(null);
	    	}
	    	else {
	    		// shouldShowPresent may save a new temporary star count as a side effect, so it is
	    		// called only when the present is not already used up.
	    		if (shouldShowPresent()) {
		    		Bitmap presentTempBitmap = createButtonBitmap(R.drawable.present);
		    		// The present icon is drawn at two thirds of the standard button size; a 90 px
		    		// bitmap becomes 60 px.
		    		Bitmap presentBitmap = Bitmap.createScaledBitmap(presentTempBitmap, 
		    				presentTempBitmap.getWidth() / 3 * 2,
		    				presentTempBitmap.getHeight() / 3 * 2, false);
		    		presentButton.setImageBitmap(presentBitmap);
		    		presentButton.setOnClickListener(new Button.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				if (!isFinishing()) {
		    					PresentDialog dialog = new PresentDialog();
		    					dialog.show();
		    				}
		    			}
		    		});
		    		
		    		// This toast shows every time the random check offers the present.
		    		showToast(getString(R.string.menu_showedpresent_now));
		    	}
		    	else {
		    		presentButton.setImageResource(android.R.color.transparent);
		    		presentButton.setOnClickListener(null);
		    	}
	    	}
    	}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Creates the helper only once per activity; the 1 passed to its constructor comes in
	 * unchanged.
	 */
	public GameHelper getGameHelper() {
	    if (gameHelper == null) {
	        gameHelper = new GameHelper(this, 1);
	        gameHelper.enableDebugLog(true);
	    }
	    return gameHelper;
	}

	@Override
	public void onSignInFailed() {
		// Cuando el usuario no se ha podido conectar recargaremos los botones.
		signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_off));
		achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_off));
		leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_off));
		signedIn = false;
		// active is set back here to end the wait started by a sign-in tap.
		active = true;
		
		((LockBlockApplication)getApplication()).setGameHelper(null);
	}

	@Override
	public void onSignInSucceeded() {
		// Cuando se indique que el usuario se ha podido conectar mostraremos al usuario
		// que ha conseguido estar conectado.
		showToast(getResources().getString(R.string.menu_signok));
		signInButton.setImageBitmap(createButtonBitmap(R.drawable.menu_sign_button_on));
		achievementsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_achievements_button_on));
		leaderboardsButton.setImageBitmap(createButtonBitmap(R.drawable.menu_leaderboards_button_on));
		signedIn = true;
		active = true;
		
		((LockBlockApplication)getApplication()).setGameHelper(gameHelper);
		
		/* Recuperamos los datos de Achievements y Leaderboards pendientes. */
		Set<String> pendingAchievements = ((LockBlockApplication)getApplication()).getPendingAchievements();
		// Achievements earned while offline are unlocked now, and each is removed from the pending
		// set once it is sent.
		if (pendingAchievements != null) {
	    	for (String name : pendingAchievements) {
	    		Games.Achievements.unlock(((LockBlockApplication)getApplication()).getGameHelper().getApiClient(), name);
	    		((LockBlockApplication)getApplication()).removePendingAchievement(name);
	    	}
		}
    	
		// Leaderboard times saved while offline are submitted by name and then removed from the
		// pending set, the same way.
		Set<NamedTime> pendingLeaderboards = ((LockBlockApplication)getApplication()).getPendingLeaderboards();
		if (pendingLeaderboards != null) {
	    	for (NamedTime n : pendingLeaderboards) {
	    		String name = n.getName();
	    		long time = n.getTime();
	    		
	    		Games.Leaderboards.submitScore(((LockBlockApplication)getApplication()).getGameHelper().getApiClient(), name, time);
	    		
	    		((LockBlockApplication)getApplication()).removePendingLeaderboard(name);
	    	}
		}
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
	    super.onActivityResult(request, response, data);
	    
	    Log.d(tag, "Facebook request: " + request);
	    Log.d(tag, "Facebook response: " + response);
	    
	    // The result is routed by request code: 1 and 2 send analytics only, 64207 goes to the
	    // Facebook callback manager, 4444 ends a Google+ share, 5555 returns from Twitter login,
	    // and anything else goes to the Play Games helper.
	    if (request == 2) {
	    	trackLeaderboardsView();
	    }
	    else if (request == 1) {
	    	trackAchievementsView();
	    }
		else if (request == 64207) {
			// This fires the FacebookCallback registered in onCreate; the share result is handled
			// there, not here.
			callbackManager.onActivityResult(request, response, data);
		}
		else if (request == 4444) {
			// Only RESULT_OK counts as a share; a cancel is silent, and any other code shows an
			// error toast.
			if (response == Activity.RESULT_OK) {
				trackGooglePlusShare();
				// Like the Facebook path, a present share saves the next phase's stars and hides
				// the present, while a general share greys the button.
				if (presentShareMode) {
			    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
			        
					// Marcamos que se ha compartido en Google+ el regalo.
			        SharedPreferences.Editor editor = sharedPref.edit();
			        editor.putBoolean("soldador.com.lockblock.googleplusphasesshared", true);
			        editor.apply();
			        
			        // Ahora guardamos las estrellas de nivel al usuario.
			        savePhaseStars();
			        
			        // Una vez compartido desaparece el boton mientras se visita el menu.
			        presentButton.setImageResource(android.R.color.transparent);
					presentButton.setOnClickListener(null);
				}
				else {
					// Marcamos el boton como gris a traves de una preferencia.
			    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);        
			        SharedPreferences.Editor editor = sharedPref.edit();
			        editor.putBoolean("soldador.com.lockblock.googleplusgeneralshared", true);
			        editor.apply();
			        
			        // Quitamos el boton.
			        googlePlusButton.setImageBitmap(createButtonBitmap(R.drawable.googleplus_share_off));
			        googlePlusButton.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToast(getResources().getString(R.string.googleplus_general_already_shared));
						}
			        });
			        
					showNoStarsMessage();
				}
			}
			else if (response != Activity.RESULT_CANCELED) {
				showToast(getString(R.string.menu_googleplus_error));
			}
		}
		else if (request == 5555) {
			Log.d(tag, "Ha entrado en Twitter, respuesta: " + response);
			// After the login screen, 1111, or RESULT_CANCELED once logged in, retries the saved
			// post. Backing out of the login leaves the user logged out, and the post is dropped.
			if ((response == 1111) ||
				(response == Activity.RESULT_CANCELED && TwitterLoginActivity.isLoggedIn(this))) {// A la actividad le da igual ser cancelada "por defecto" sin mensaje.
				postToTwitter(pendingTwitterMessage, pendingTwitterUrl);
			}
			else {
				Log.d(tag, "Twitter result code: " + response);
			}
		}
		else {
			// Sign-in resolution results go to the helper, which then calls onSignInSucceeded or
			// onSignInFailed.
			gameHelper.onActivityResult(request, response, data);
		}
	}
	
	/**
	 * Crea el contenido para compartir en Facebook.
	 * 
	 * @param title Titulo del mensaje compartido en Facebook.
	 * @param text Texto del mensaje compartido en Facebook.
	 * @param url URL a la cual apunta el mensaje.
	 * @param image URL a la imagen que acompaña al mensaje.
	 * @return Objeto para enviar el mensaje a Facebook.
	 */
	
	private ShareLinkContent createFacebookContent(String title, String text, String url, String image) {
		// The page URL and image URL strings are parsed into Uris; the title and description are
		// set as text.
		return new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(url))
            .setContentTitle(title)
            .setContentDescription(text)
            .setImageUrl(Uri.parse(image))
            .build();
	}
	
	/**
	 * Crea el mensaje que sera llevado a Google+.
	 * 
	 * @param text Mensaje compartido en Google+.
	 * @param url URL que acompaña al mensaje.
	 * @return Intent para capturar actividad.
	 */
	
	private Intent createGooglePlusIntent(String text, String url) {
		// The PlusShare intent is started with request code 4444, so its result reaches
		// onActivityResult.
		return new PlusShare.Builder(this).setType("text/plain").setText(text)
															.setContentUrl(Uri.parse(url)).getIntent();
	}
	/**
	 * Guarda el numero de estrellas del usuario.
	 */
	
	private void savePhaseStars() {
		// Recuperamos el numero de estrellas temporales que se almacenaron al mostrar el boton de regalo.
		SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
		// The value comes from the temporary key that shouldShowPresent wrote when it offered the
		// present, or 0 if none is saved.
		int tempStars = sharedPref.getInt("soldador.com.lockblock.phasesubstractstarstemp", 0);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		// It is stored under the next phase's key; shouldShowPresent reads that key and stops
		// offering a present once it is non-zero.
		editor.putInt("soldador.com.lockblock.phasesubstractstars_" + (currentPhase + 1), tempStars);
		editor.apply();
		
		// On the last phase there is no next phase to name, so the end-game message shows only the
		// star count.
		if (currentPhase == ((LockBlockApplication)getApplication()).getPhaseCount()) {
			showToast(String.format(getString(R.string.present_registersubstractstars_endgame), tempStars));
		}
		else {
			showToast(String.format(getString(R.string.present_registersubstractstars), 
					(currentPhase + 1), tempStars));
		}
	}
	
	/**
	 * Muestra un mensaje indicando que el regalo no contaba estrellas de la fase.
	 */
	
	private void showNoStarsMessage() {
		showToast(getString(R.string.present_registernosubstractstars));
	}
	
	/**
	 * The message and image URL saved while the Twitter login screen is open; onActivityResult
	 * posts them once login returns.
	 */
	private String pendingTwitterMessage;
	private String pendingTwitterUrl;
	/**
	 * The "please wait" dialog shown during a Twitter post; the share callback dismisses it.
	 */
	private AlertDialog currentDialog;
	
	/**
	 * Funcion para publicar en Twitter.
	 * 
	 * @param message Mensaje a publicar.
	 * @param imageUrl URL a la imagen que va a acompañar al mensaje.
	 */
	
	private void postToTwitter(String message, String imageUrl) {
		// Logged in: post at once behind a modal wait dialog. Not logged in: save the post and
		// open the login screen, and onActivityResult retries.
		if (TwitterLoginActivity.isLoggedIn(this)) {
			try {
				// The dialog cannot be cancelled by back or by an outside tap, so it stays until
				// the share callback closes it.
				currentDialog = new AlertDialog.Builder(this).create();
			    currentDialog.setCancelable(false);
			    currentDialog.setCanceledOnTouchOutside(false);
			    currentDialog.setTitle(R.string.please_wait_title);
			    View messageContent = getLayoutInflater().inflate(R.layout.view_loading, null);
			    ((TextView)messageContent.findViewById(R.id.messageTextViewFromLoading)).setText(
			                                                                   getString(R.string.posting_image_message));
			    currentDialog.setView(messageContent);
			    currentDialog.show();
			    
			    // The path is only logged; the post uses imageUrl.
			    String posterPath = new File(getFilesDir(), "screenshot_level_1_1.png").getAbsolutePath();
		        Log.d("BITMAP", posterPath);
		        
		        TwitterShare.shareStatus(MenuActivity.this, MenuActivity.this, imageUrl, message, new TwitterShare.ShareCallback() {
					@Override
					public void onResult(Boolean response) {
			        	try {
			        		// Dismissing can throw if the activity's window is already gone, so
			        		// the error is ignored.
			        		currentDialog.dismiss();
			        	}catch (Exception ex) {}
			        	
						if (response) {
					        Log.d(tag, "Twitter conseguido!!!");
					        trackTwitterShare();
					        // Same split as the Facebook callback: a present share saves the stars
					        // and hides the present, a general share greys the Twitter button.
					        if (presentShareMode) {
						    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
						        
								// Marcamos que se ha compartido en Twitter el regalo.
						        SharedPreferences.Editor editor = sharedPref.edit();
						        editor.putBoolean("soldador.com.lockblock.twitterphasesshared", true);
						        editor.apply();
						        
						        // Ahora guardamos las estrellas de nivel al usuario.
						        savePhaseStars();
						        
						        // Una vez compartido desaparece el boton mientras se visita el menu.
						        presentButton.setImageResource(android.R.color.transparent);
								presentButton.setOnClickListener(null);
							}
							else {
								// Marcamos el boton como gris a traves de una preferencia.
						    	SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);        
						        SharedPreferences.Editor editor = sharedPref.edit();
						        editor.putBoolean("soldador.com.lockblock.twittergeneralshared", true);
						        editor.apply();
						        
						        // Cambiamos el bitmap del boton, mostramos un mensaje por pantalla y cambiamos el funcionamiento.
						        twitterButton.setImageBitmap(createButtonBitmap(R.drawable.twitter_share_off));
						        twitterButton.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										showToast(getResources().getString(R.string.twitter_general_already_shared));
									}
						        });
						        
								showNoStarsMessage();
							}
						}
						else {
							Log.d(tag, "----------------response----------------" + response);
							// A failed post clears the stored credentials, so the next attempt
							// goes through the login screen again.
							TwitterLoginActivity.clearCredentials(MenuActivity.this);
							showToast(getString(R.string.menu_twitter_error));
						}
					}
				});
			}
			catch(Exception e) {
				// An exception while starting the post shows the same error toast as a failed
				// post.
				Log.w(tag, "No ha podido publicarse en Twitter");
				showToast(getString(R.string.menu_twitter_error));
			}
		}
		else {
			// Saved here so the 5555 result branch can repeat this exact post after login.
			pendingTwitterMessage = message;
			pendingTwitterUrl = imageUrl;
			Intent intent = new Intent(this, TwitterLoginActivity.class);
			startActivityForResult(intent, 5555);
		}
	}
	
	/**
	 * Lleva al usuario al market de Google Play para votar la aplicacion.
	 */
	
	private void rateApp() {
		// The package name identifies this app's store page.
		String link = getPackageName();
		
		trackRateMe();
		
		// The market: scheme opens the store app; if no activity handles it, the web store page is
		// opened instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
		}
		catch(ActivityNotFoundException ex) {
			Log.w(tag, "No encontrada la activity market://... recurrimos a la URL de playStore");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
		}
	}
	
	/**
     * Muestra un mensaje al usuario.
     * 
     * @param button Neesario limpiar la animacion de un boton.
     * @param message Mensaje a mostrar por pantalla al usuario.
     */
    
    private void showErrorDialog(final View button, int message) {
		// Both paths, OK pressed or activity finishing, end the same way: the button's animation
		// is cleared and taps are enabled again.
		if (!isFinishing()) {
			/* Mostramos el mensaje. */
			AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this, R.style.ApplicationDialogsStyle)
				.setTitle(R.string.confirm)
				.setIcon(R.drawable.warning_dialogs)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A slid-out button stays off screen unless its animation is cleared, so
						// callers pass the button that was animating.
						if (button != null) button.clearAnimation();
						active = true;
					}
				}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
		else {
			if (button != null) button.clearAnimation();
			active = true;
		}
	}
    
    /**
     * Envia a Google Analytics el evento de publicacion en una red social.
     * 
     * @param network Red social en la que se ha publicado.
     */
    
    private void trackShare(String network) {
    	((LockBlockApplication)getApplication()).getAnalytics().send(new HitBuilders.EventBuilder().setCategory("POST").setAction(network).build());
    }
    
    private void trackTwitterShare() {
    	trackShare("TWITTER");
    }
    
    private void trackFacebookShare() {
    	trackShare("FACEBOOK");
    }
    
    private void trackGooglePlusShare() {
    	trackShare("GOOGLE");
    }
    
    private void trackRateMe() {
    	((LockBlockApplication)getApplication()).getAnalytics().send(new HitBuilders.EventBuilder().setCategory("RATE_ME").setAction("START").build());
    }
    
    private void trackLeaderboardsView() {
    	((LockBlockApplication)getApplication()).getAnalytics().send(new HitBuilders.EventBuilder().setCategory("VIEW_LEADERBOARDS").build());
    }
    
    private void trackAchievementsView() {
    	((LockBlockApplication)getApplication()).getAnalytics().send(new HitBuilders.EventBuilder().setCategory("VIEW_ACHIEVEMENTS").build());
    }
    
    /**
     * Calcula la fecha de hoy como un entero con formato yyyyMMdd.
     * 
     * @return Fecha de hoy como entero.
     */
    
    private int getTodayAsInt() {
    	Date today = new Date();
    	// Each part is parsed to an int and zero-padded back to two digits, so month 3 and day 5
    	// are appended as "03" and "05" and the result is the eight-digit yyyyMMdd number.
    	int year = Integer.parseInt(DateFormat.format("yyyy", today).toString());
    	int month = Integer.parseInt(DateFormat.format("MM", today).toString());
    	int day = Integer.parseInt(DateFormat.format("dd", today).toString());
    	String yearText = "" + year;
    	String yearMonthText;
    	if (month < 10) {
    		yearMonthText = yearText + "0" + month;
    	}
    	else {
    		yearMonthText = yearText + month;
    	}
    	return Integer.parseInt(day < 10 ? yearMonthText + "0" + day : yearMonthText + day);
    }
    
    /**
     * Muestra una notificacion que lleva al market para descargar la nueva version.
     */
    
    public void showNewVersionNotification() {
    	String packageName = getPackageName();
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
    	// Tapping the notification opens the store page through a PendingIntent with request code
    	// 0 and no flags.
    	builder.setContentIntent(PendingIntent.getActivity(this, 0,
    			new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 0));
    	builder.setSmallIcon(R.drawable.notification_icon);
    	builder.setContentTitle(getString(R.string.newversion_title));
    	builder.setContentText(getString(R.string.newversion_text));
    	((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

	/**
	 * Ventana de dialogo que se mostrara al usuario al usuario finalizar las fases.
	 */
	
	class PresentDialog extends Dialog {
		
		/**
		 * Builds the present dialog from the current preferences: one share button per network,
		 * either live or greyed, the congratulation text and a close button. The dialog can only
		 * be closed by sharing or by the close button.
		 */
		public PresentDialog() {
			super(MenuActivity.this);
			
			int screenWidth = getScreenWidth();
			@SuppressWarnings("unused")
			int screenHeight = getScreenHeight();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent background lets the dialog layout draw its own frame.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        
			// Cargamos el contenido.
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        getWindow().setGravity(Gravity.CENTER);
	        
	        setContentView(R.layout.dialog_present);
	        
	        // Cargamos los botones.
	        getWindow().setLayout((int)(screenWidth * 0.85), (int)(screenWidth * 0.85));
	        
	        // Comprobamos cuales ya se han compartido.
	        SharedPreferences sharedPref = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
	        // The same three keys onStart checks; a network already used for a present share shows
	        // greyed and only gives a toast.
	        boolean facebookPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.facebookphasesshared", false);
			boolean googlePlusPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.googleplusphasesshared", false);
			boolean twitterPhasesShared = sharedPref.getBoolean("soldador.com.lockblock.twitterphasesshared", false);
	        
			// Preparamos los botones de las redes.
			ImageView facebookShareButton = (ImageView)findViewById(R.id.present_facebook);
			ImageView googlePlusShareButton = (ImageView)findViewById(R.id.present_googleplus);
			ImageView twitterShareButton = (ImageView)findViewById(R.id.present_twitter);
			if (facebookPhasesShared) {
				facebookShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.facebook_share_off));
				facebookShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast(getResources().getString(R.string.facebook_general_already_shared));
					}
		        });
			}
			else {
				facebookShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.facebook_share));
				facebookShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before the network check, so whichever share result comes next is
						// treated as a present share.
						presentShareMode = true;
						if (!isNetworkAvailable()) {
							showToast(getResources().getString(R.string.menu_noconnection));
						}
						else {
							try {
		    					// The dialog is closed before the share screen opens; errors from
		    					// dismiss are ignored.
		    					MenuActivity.PresentDialog.this.dismiss();
							}
							catch(Exception e) {}
							
							// The image and URL are chosen by phase modulo count, plus one. For
							// example, phase 5 with 3 images uses image 5 % 3 + 1 = 3. At least
							// one image and one URL must be defined, since a count of 0 makes %
							// throw ArithmeticException.
							int images = countFacebookImages();
							int usedImage = (currentPhase % images) + 1;
							
							int urls = countFacebookUrls();
							int usedUrl = (currentPhase % urls) + 1;
							
							// The title and message use the phase number itself as the suffix, so
							// each phase needs its own "facebooktitle.N" and "facebookmessage.N"
							// strings.
							String facebookTitle = ImageUtils.getStringResource(getContext(),
																		"facebooktitle." + currentPhase);
			            	String facebookMessage = ImageUtils.getStringResource(getContext(),
							                                                          "facebookmessage." + currentPhase);
			                String facebookResource = ImageUtils.getStringResource(getContext(),
			                	          										"facebookurlresource." + usedUrl);
			                String facebookImage = ImageUtils.getStringResource(getContext(),
			                								  						"facebookurlimage." + usedImage);
							
							ShareLinkContent content = createFacebookContent(facebookTitle, facebookMessage, 
							                                                    facebookResource, facebookImage);
							shareDialog.show(content, ShareDialog.Mode.FEED);
						}
					}
		        });
			}
			
			if (googlePlusPhasesShared) {
				googlePlusShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.googleplus_share_off));
		        googlePlusShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast(getResources().getString(R.string.googleplus_general_already_shared));
					}
		        });
			}
			else {
				googlePlusShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.googleplus_share));
				googlePlusShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						presentShareMode = true;
						if (!isNetworkAvailable()) {
							showToast(getResources().getString(R.string.menu_noconnection));
						}
						else {
							try {
		    					MenuActivity.PresentDialog.this.dismiss();
							}
							catch(Exception e) {}
							
							// The URL is picked by phase modulo count, as for Facebook, while the
							// message is keyed by the phase itself.
							int urls = countGooglePlusUrls();
							int usedUrl = (currentPhase % urls) + 1;
							
							String googlePlusMessage = ImageUtils.getStringResource(getContext(),
			            	        									"googleplusmessage." + currentPhase);
			                String googlePlusResource = ImageUtils.getStringResource(getContext(),
			                										"googleplusurlresource." + usedUrl);
							
							Intent shareIntent = createGooglePlusIntent(googlePlusMessage, googlePlusResource);
							// The result comes back to onActivityResult as request 4444, where
							// presentShareMode is still true.
							startActivityForResult(shareIntent, 4444);
						}
					}
		        });
			}
			
			if (twitterPhasesShared) {
				twitterShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.twitter_share_off));
				twitterShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast(getResources().getString(R.string.twitter_general_already_shared));
					}
		        });
			}
			else {
				twitterShareButton.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.twitter_share));
				twitterShareButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						presentShareMode = true;
						if (!isNetworkAvailable()) {
							showToast(getResources().getString(R.string.menu_noconnection));
						}
						else {
							try {
		    					MenuActivity.PresentDialog.this.dismiss();
							}
							catch(Exception e) {}
							
							// The Twitter image is picked by phase modulo count, plus one; a count
							// of 0 would throw.
							int imagen = countTwitterImages();
		    				
		    				int usedImage = (currentPhase % imagen) + 1;
		    				
		    				String twitterMessage = ImageUtils.getStringResource(getContext(),
							                                                     "twittermessage." + currentPhase);
			                String twitterImage = ImageUtils.getStringResource(getContext(),
			                		                                               "twitterurlimage." + usedImage);
							
							// postToTwitter handles login if needed; its callback reads
							// presentShareMode to save the stars.
							postToTwitter(twitterMessage, twitterImage);
						}
					}
		        });
			}
			
			// Preparamos el texto de felicitacion.
			TextView starsText = (TextView)findViewById(R.id.present_text1);
			
			// Preparamos el boton de cerrar.
			Button closeButton = (Button)findViewById(R.id.present_close);
			
			// The dialog shows the stars drawn by shouldShowPresent; they are saved for real only
			// after a share succeeds.
			int substractStars = sharedPref.getInt("soldador.com.lockblock.phasesubstractstarstemp", 0);
			
			// Ponemos el texto que felicita acorde a la fase.
			if (currentPhase == ((LockBlockApplication)getApplication()).getPhaseCount()) {
				// Estamos en el final del juego.
				starsText.setText(String.format(getString(R.string.present_text_endgame), substractStars));
			}
			else {
				starsText.setText(String.format(getString(R.string.present_text), (currentPhase + 1), substractStars));
			}
			
			closeButton.setOnClickListener(new Button.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				  try {
					  MenuActivity.PresentDialog.this.dismiss();
				  }
				  catch(Exception e)
				  {}
				 }
				});
		}
		
		/**
		 * Back is ignored, so the dialog closes only through the close button or a share.
		 */
		@Override
		public void onBackPressed() {
			// La ventana no se cierra con el boton atras.
		}
		
		/**
		 * Cuenta el número de URLs que hay definidas para Facebook.
		 * @return Número de URLs definidas.
		 */

		private int countFacebookUrls() {
			// Probes "facebookurlresource.1", ".2" and so on until a lookup is null or blank, or
			// throws, and returns how many were found. For example, with entries 1 to 3 the loop
			// stops at i = 4 and returns 3.
			int i = 1;
			try {
				while (true) {	
					String url = ImageUtils.getStringResource(this.getContext(),
						"facebookurlresource." + i);
					if ((url == null) || (url.trim().equals(""))) break;
					else i++;
				}
			}
			catch (Exception ex) {
				return i - 1;
			}
			return i - 1;
		}
		
		/**
		 * Cuenta el número de imagenes que hay definidas para Facebook.
		 * @return Número de imagenes definidas.
		 */

		private int countFacebookImages() {
			// Same probe as countFacebookUrls over "facebookurlimage.N"; the count is the last
			// number that resolved, so the entries must be numbered with no gaps.
			int i = 1;
			try {
				while (true) {	
					String url = ImageUtils.getStringResource(this.getContext(),
						"facebookurlimage." + i);
					if ((url == null) || (url.trim().equals(""))) break;
					else i++;
				}
			}
			catch (Exception ex) {
				return i - 1;
			}
			return i - 1;
		}
		
		/**
		 * Cuenta el número de URLs que hay definidas para Google+.
		 * @return Número de URLs definidas.
		 */

		private int countGooglePlusUrls() {
			// Same probe over "googleplusurlresource.N"; a missing first entry gives 0.
			int i = 1;
			try {
				while (true) {	
					String url = ImageUtils.getStringResource(this.getContext(),
						"googleplusurlresource." + i);
					if ((url == null) || (url.trim().equals(""))) break;
					else i++;
				}
			}
			catch (Exception ex) {
				return i - 1;
			}
			return i - 1;
		}
		
		/**
		 * Cuenta el número de imagenes que hay definidas para Twitter.
		 * @return Número de imagenes definidas.
		 */

		private int countTwitterImages() {
			// Same probe over "twitterurlimage.N"; a missing first entry gives 0.
			int i = 1;
			try {
				while (true) {	
					String url = ImageUtils.getStringResource(this.getContext(),
						"twitterurlimage." + i);
					if ((url == null) || (url.trim().equals(""))) break;
					else i++;
				}
			}
			catch (Exception ex) {
				return i - 1;
			}
			return i - 1;
		}
	}
	
	/**
	 * Tarea asincrona que descarga el nivel del desafio diario.
	 */
	 
	class ChallengeDownloadTask extends LevelDownloadTask {	
	    /**
	     * onPostExecute goes through finishDownload, so the override below runs on the main thread
	     * after the download.
	     */
	    @Override
	    protected void onPostExecute(Void result) {
	        finishDownload(result);
	    }
	    
		/**
		 * The download is keyed by challengeIndex, which is read when the task is built in the
		 * challenge animation's end handler.
		 */
		public ChallengeDownloadTask(BaseActivity activity) {
			// Iniciamos la carga del nivel correspondiente al indice del desafio.
			super(challengeIndex, activity);
		}
		
		@Override
		protected void finishDownload(Void result) {
	        // The parent's finishDownload runs first; the succeeded flag is read after it.
	        super.finishDownload(result);
	        
			// Quitamos la ventana de espera.
			((LockBlockApplication)getApplication()).hideLoadingToast();
			
			if (succeeded) { // Todo ha ido bien.
				// Iniciamos el nivel del desafio.
				Intent levelsIntent = new Intent(MenuActivity.this, LevelActivity.class);
				// The extra carries the same challengeIndex * 10 + 1 code the challenge button
				// used to check whether the level was finished.
				levelsIntent.putExtra("soldador.com.lockblock.challengecode", (challengeIndex * 10 + 1));
		        startActivity(levelsIntent);
		        finish();
			}
			else { // Algo no ha funcionado bien.
				// On failure the error dialog clears the challenge button's slide animation and
				// sets active back, so the menu can be used again.
				showErrorDialog(challengeButton, R.string.menu_download_fail);
			}
		}
	}
}
