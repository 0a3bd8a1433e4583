/*
 * Main menu screen of a memory-matching game. The player picks a card category, a difficulty and
 * one to four players here, and the screen then launches the game activity with speech, ad and
 * sign-in settings passed as extras. Every menu view reports to one shared click listener, which
 * opens dialogs for level or resume choice, player count, language, the list menu, quitting and
 * sharing. Games-services sign-in is tracked in mSignInClicked and the GoogleApiClient, saved
 * under "gAutoSignIn", shown on the Google button, and reset whenever more than one player is
 * chosen. Unless ads are removed, a consent check runs at startup, and the ads SDK and remote
 * config start only from its callbacks. Bitmaps load in onStart and are released in onStop.
 */
package com.ixterio.matchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.ixterio.matchgame.util.Utilities;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the GoogleApiClient connection callbacks itself, so connection results arrive in
 * onConnected, onConnectionFailed and onConnectionSuspended further down.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Passed as the game type to GameTypeDialog and to the offline highscore dialog.
	 */
	public static final int GAME_TYPE_MEMORY = 0;
	/**
	 * The category values double as keys for saved game state, so each category keeps its own
	 * resumable game.
	 */
	public static final int CATEGORY_ANIMALS = 0;
	public static final int CATEGORY_FRUITS = 1;
	public static final int CATEGORY_VEHICLES = 2;

	/**
	 * Minimum run count before the quit dialog asks for a rating: with runCnt 1 the request is
	 * hidden, and with runCnt 2 it is shown unless the app is already rated.
	 */
	public static final int RATE_TRIGGER = 2;
			
	/**
	 * Request code for the game activity, matched in onActivityResult to read back the settings
	 * the game returns.
	 */
	public static final int MEMORY_ACTIVITY = 4;

    //----------------------------------------------------------------------------------------------------------------------

	boolean adsRemoved = false;
	/**
	 * Set by the three category buttons before the level dialog opens, then read by startGame and
	 * by the resume branch.
	 */
	private int mSelectedCategory = 0;
	/**
	 * True only when the level dialog was opened from the highscore button, so the chosen level
	 * opens a leaderboard instead of starting a game.
	 */
	private boolean mHighscoreMode = false;
	/**
	 * Ranges from 1 to 4 and is persisted under "numberOfPlayers". Any value other than 1 turns
	 * off games sign-in.
	 */
	private int mNumberOfPlayers = 1;
	/**
	 * Created lazily on first use and reused afterwards. Its click and dismiss listeners are
	 * attached again on every show.
	 */
	private Dialog mNumberOfPlayersDialog = null;	
	//----------------------------------------------------------------------------------------------------------------------	
	AnimatorSet mWaveAnimation = null;

	/**
	 * Assigned in initRemoteConfig and read again inside the fetch completion callback.
	 */
	FirebaseRemoteConfig mFirebaseRemoteConfig = null;
	/**
	 * getAndSet in initAds lets MobileAds.initialize run once per activity, even though both the
	 * consent success path and the consent failure path lead to initAds.
	 */
	private final AtomicBoolean mIsMobileAdsInitialized = new AtomicBoolean(false);

	/**
	 * Set once the consent SDK reports that privacy options are required. It is handed to the
	 * terms-of-use dialog.
	 */
	private boolean mPrivacyOptionsButtonIsRequired = false;

	//----------------------------------------------------------------------------------------------------------------------

	private void promptTalkDownloadIfNeeded() {
		// Offers the pronunciation download only when four things hold: the current language is in
		// the list, speech is on (mTalkSet non-zero), the language needs downloaded sounds, and
		// the stored version is missing or outdated.
		int position = mLanguages.checkLanguagePosition(mLang, mCountry);
		if (position != -1) {
			if (mTalkSet != 0) {
				if (mLanguages.langList.get(position).mustDownload) {
					// is online download mainted for this language?
					int pronunciationVersion = preferences.getInt(mLang, -1);
					// A stored version of -1 means the language was never downloaded. Otherwise an
					// older version also triggers the dialog: stored 2 against pronunVer 3 shows
					// it, and stored 3 does not.
					boolean showDlg = pronunciationVersion == -1;
					if (!showDlg) {
						showDlg = pronunciationVersion < mLanguages.langList.get(position).pronunVer;
					}
					if (showDlg) {
						showTalkOptionDialog();
					}
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
    private void resetSignIn() {
		// Signs out and disconnects only when sign-in was active, and persists the cleared flag so
		// onStart will not auto-connect again.
		if (mSignInClicked) {
			mSignInClicked = false;
			if (mGoogleApiClient.isConnected()) {
				Games.signOut(mGoogleApiClient);
			}
			mGoogleApiClient.disconnect();
			saveAutoSignIn(mSignInClicked);
		}

		// These steps run even when sign-in was inactive, so the button stops animating and
		// disappears whenever this method is called.
		stopWaveAnimation();

		ImageButton b;
		b = findViewById(R.id.button_google);
		b.setVisibility(View.GONE);
	}

	//------------------------------------------------------------------------------------------------------------------------

	private void initAds()
	{

		// wait until we have obtained the consent information before loading ads
		if (!mIsMobileAdsInitialized.getAndSet(true))
		{
			// Only the first call initializes the SDK. The steps below are not guarded by the flag
			// and run on each call.
			MobileAds.initialize(this);
		}

		// Remote config loading and ad creation start only here, so they wait for the consent
		// outcome.
		initRemoteConfig();
		promptTalkDownloadIfNeeded();
	}


	/**
	 * Runs after the consent form is dismissed or turns out not to be needed. A form error is only
	 * logged, and the status checks still follow.
	 */
	private void onConsentFormResult(ConsentInformation consentInformation, FormError formError)
	{
		if (formError != null)
		{
			Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
		}

		// Records whether the terms-of-use dialog must offer privacy options.
		if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
		{
			mPrivacyOptionsButtonIsRequired = true;
		}

		// When ads may not be requested, initAds is skipped. Remote config, ad creation and the
		// pronunciation prompt then do not start on this path.
		if (consentInformation.canRequestAds())
		{
			initAds();
		}
	}

	private void loadConsentForm(ConsentInformation consentInformation)
	{

		// The consent library shows the form only if consent is still required. The dismiss
		// listener fires either after the form closes or at once when no form is needed.
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new ConsentForm.OnConsentFormDismissedListener()
		{
			@Override
			public void onConsentFormDismissed(@Nullable FormError formError)
			{
				onConsentFormResult(consentInformation, formError);
			}
		});
	}

	//------------------------------------------------------------------------------------------------------------------------

	private void onConsentInfoFailed(FormError formError)
	{
		// A failed consent-info update is logged, but ads are still initialized so startup
		// continues.
		Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
		initAds();
	}

	//------------------------------------------------------------------------------------------------------------------------

	private void showGameTypeDialog(final int dialogType)
	{
		// dialogType drives a small flow through the dismiss listener: 0 is a new game and leads
		// to level choice, 1 is level choice, and 2 is the resume prompt. Each next step opens a
		// fresh dialog from inside the dismiss callback.
		final GameTypeDialog gameTypeDialog;
		gameTypeDialog = new GameTypeDialog(mContext, R.style.myDialogTheme, dialogType, GAME_TYPE_MEMORY);

		gameTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Refreshes the mute button after every dismissal, including a cancellation.
				setMuteButton();

				int selection = gameTypeDialog.selection;

				if (selection == 99)
				{
					return;   // cancelled by user
				}

				switch (gameTypeDialog.dialogType)
				{
					case 0: //new game
						showGameTypeDialog(1);
						break;

					case 1: //level was selected

						// In highscore mode the level choice picks a leaderboard rather than a
						// game.
						if (mHighscoreMode)
						{
							// Selections 0, 1 and 2 map to the easy, medium and hard leaderboards.
							// Any other value opens nothing.
							if (mGoogleApiClient.isConnected())
							{
								switch (selection)
								{
									case 0:
										// Request code 9002 sends a reconnect-required result back
										// to onActivityResult, which then resets sign-in.
										startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.EASY_LEADERBOARD_ID)), 9002);
										break;

									case 1:
										startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.MEDIUM_LEADERBOARD_ID)), 9002);
										break;

									case 2:
										startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.HARD_LEADERBOARD_ID)), 9002);
										break;
								}
							}
							else //We are offline. View the highscore dialog
							{
								// Without a games connection, the local highscore dialog is shown
								// for the chosen level instead.
								GameHelper.showGameHighscoreDialog( (BaseActivity) mContext, GAME_TYPE_MEMORY, selection);  // We show the highscore
							}
						}

						else
						{
							// The selected level index becomes the difficulty extra for the game.
							startGame(mSelectedCategory, selection); //... start the game
						}

						break;

					case 2: //resume

						// Selection 0 resumes the saved game of the current category. Any other
						// choice deletes that saved game and falls through to level selection.
						if (gameTypeDialog.selection == 0) //...resume was selected
						{
							startGame( mSelectedCategory, 0);
							return;
						}

						GameState.removeSavedGameState(mContext, mSelectedCategory);
						showGameTypeDialog(1); //now we show level selection
				}
			}
		});

		// Touching outside closes the dialog, which still runs the dismiss listener above.
		gameTypeDialog.setCanceledOnTouchOutside(true);
		gameTypeDialog.setOwnerActivity(MainActivity.this);
		gameTypeDialog.show();
	}

	//------------------------------------------------------------------------------------------------------------------------

	private void showGoogleButton()
	{
		// Makes the button visible first, so updateGoogleButton can colour it and start or stop
		// its wave.
		ImageButton b;
		b = findViewById(R.id.button_google);
		b.setVisibility(View.VISIBLE);
		updateGoogleButton();
	}

	//------------------------------------------------------------------------------------------------------------------------
	private void showMenuDialog()
	{		
		// Builds the list menu and drops entries that do not apply: remove-ads when ads are
		// already removed, and pronunciation when the selected language has no sounds.
		AlertDialog.Builder builder = Utilities.createThemedAlertDialog(mContext);

		final ListMenu listMenu = new ListMenu(mContext);
		final MenuListAdapter adapter = new MenuListAdapter(mContext, R.layout.menu_list_item, listMenu);

		if (adsRemoved) {
			listMenu.removeItem(R.drawable.menu_buttons_removeads);
		}
		if (!mLanguages.langList.get(mLanguages.selectedItem).langSound) {
			listMenu.removeItem(R.drawable.menu_buttons_pronunciation);
		}

		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {				
			    // Items are matched by their drawable resource rather than by position, so
			    // removing entries above does not shift which action a row triggers.
			    switch (listMenu.menuListArray.get(which).listItemImage)
				{
					case R.drawable.menu_buttons_flag:
					{
						Utilities.showLanguageDialog(mContext, mLanguages);
						break;
					}

					case R.drawable.menu_buttons_pronunciation:
					{
						showTalkOptionDialog();
						break;
					}

					case R.drawable.menu_buttons_share:
					{
						shareApp();
						break;
					}

					case R.drawable.menu_buttons_removeads:
					{
						// Opens the store page of a separate package, then finishes this activity.
						startMarketPage(MainActivity.this, "com.ixterio.matchgameremover");
						MainActivity.this.finish();
						break;
					}

					case R.drawable.menu_buttons_more:
					{
						showOtherAppDialog();
						break;
					}

					case R.drawable.menu_buttons_termofuse:
					{
						Utilities.showTermsOfUseDialog((Activity) mContext, mPrivacyOptionsButtonIsRequired);
						break;
					}

					case R.drawable.menu_buttons_message:
					{
						sendErrorReport(MainActivity.this, "");
						break;
					}

					case R.drawable.menu_buttons_hand:
					{
						// The rating is stored before the store page opens, so the quit dialog
						// stops asking for one.
						Utilities.storeRated(mContext);
						startMarketPage(MainActivity.this, getPackageName());
						break;
					}
				}					
                // Dismissing after any item also runs the dismiss listener below, which refreshes
                // the mute button.
                dialog.dismiss();
            }
        });
		
		Dialog mainMenuDialog = builder.create();
		mainMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{ 
				setMuteButton();
			}
		});

		mainMenuDialog.setOwnerActivity((Activity) mContext);
		mainMenuDialog.show();
	}	
	
	//------------------------------------------------------------------------------------------------------------------------

	public void shareApp()
	{
		// Shares plain text: the English app name, followed by the store URI with this package
		// name appended, offered through a chooser.
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, LocaleManager.getAppNameEN(mContext, R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, LocaleManager.getAppNameEN(mContext, R.string.app_name) + "\n\n" + getString(R.string.playAppUri) + getPackageName());
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, getString(R.string.shareUsing)));
	}

	//------------------------------------------------------------------------------------------------------------------------
	public void showNumberOfPlayersDialog()
	{
		// Keeps the player count from when the dialog opened, so the dismiss listener can tell
		// whether it changed.
		int players = mNumberOfPlayers;

		// The content view is inflated only once. Later calls reuse the same dialog and views.
		if (mNumberOfPlayersDialog == null) 
		{	
			mNumberOfPlayersDialog = new Dialog(mContext, R.style.myDialogTheme); 
			LayoutInflater layoutInflater = getLayoutInflater();
			mNumberOfPlayersDialog.setContentView(layoutInflater.inflate(R.layout.number_of_players_dlg, null)); 
		}

		// Each button saves the count, updates the label on the main screen, and dismisses the
		// dialog only after its click animation ends.
		mNumberOfPlayersDialog.findViewById(R.id.one_player).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				mNumberOfPlayers = 1;
				saveNumberOfPlayers();
				((TextView)findViewById(R.id.button_players)).setText("" + mNumberOfPlayers);
				new ClickAnimator(mContext, v, new AnimationEndListener() 
				{					
					@Override
					public void animationEnd() 
					{
						mNumberOfPlayersDialog.dismiss();
					}
				});		
				
				// Games sign-in is offered only for a single player, so only this choice brings
				// the Google button back.
				showGoogleButton();
			}		
		});	
		
		mNumberOfPlayersDialog.findViewById(R.id.two_players).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				mNumberOfPlayers = 2;
				saveNumberOfPlayers();
				((TextView)findViewById(R.id.button_players)).setText("" + mNumberOfPlayers);
				new ClickAnimator(mContext, v, new AnimationEndListener() 
				{					
					@Override
					public void animationEnd() 
					{
						mNumberOfPlayersDialog.dismiss();
					}
				});
				
				// For two or more players, sign-in is dropped and the Google button hidden. The
				// three- and four-player buttons below do the same.
				resetSignIn();
			}		
		});

		mNumberOfPlayersDialog.findViewById(R.id.three_players).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				mNumberOfPlayers = 3;
				saveNumberOfPlayers();
				((TextView)findViewById(R.id.button_players)).setText("" + mNumberOfPlayers);
				new ClickAnimator(mContext, v, new AnimationEndListener()
				{
					@Override
					public void animationEnd()
					{
						mNumberOfPlayersDialog.dismiss();
					}
				});

				resetSignIn();
			}
		});

		mNumberOfPlayersDialog.findViewById(R.id.four_players).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				mNumberOfPlayers = 4;
				saveNumberOfPlayers();
				((TextView)findViewById(R.id.button_players)).setText("" + mNumberOfPlayers);
				new ClickAnimator(mContext, v, new AnimationEndListener()
				{
					@Override
					public void animationEnd()
					{
						mNumberOfPlayersDialog.dismiss();
					}
				});

				resetSignIn();
			}
		});
		
		Button btnCancel = mNumberOfPlayersDialog.findViewById(R.id.promptDlgButtonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				mNumberOfPlayersDialog.dismiss();					
			}					
		
		});	

		// Re-attached on every show, so the comparison always uses the count from the latest
		// opening.
		mNumberOfPlayersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{ 
				// A changed count deletes the saved games of all three categories, so no category
				// offers to resume a game started with the old count. Example: 1 changed to 2
				// clears all three, while 2 changed to 2 keeps them.
				if (players != mNumberOfPlayers)
				{
					GameState.removeSavedGameState(mContext, CATEGORY_ANIMALS);
					GameState.removeSavedGameState(mContext, CATEGORY_FRUITS);
					GameState.removeSavedGameState(mContext, CATEGORY_VEHICLES);
				}
			}
		});

		// Only the buttons can close this dialog.
		mNumberOfPlayersDialog.setCanceledOnTouchOutside(false);
		mNumberOfPlayersDialog.setOwnerActivity(this);
		mNumberOfPlayersDialog.show();
	}

	//------------------------------------------------------------------------------------------------------------------------	
	public void showOtherAppDialog()
	{
		// Tries the store link first and falls back to the market URI. When neither resolves, it
		// shows a toast and starts nothing.
		Intent goToLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppStore)));

		try
		{
			if (goToLink.resolveActivity(getPackageManager()) == null)
			{
				// Google Play is not installed! Use market URI					
				goToLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppUri)));

				if (goToLink.resolveActivity(getPackageManager()) == null)
				{
					//Nothing worked
					toastBottom(getString(R.string.otherIntentException), (byte) Toast.LENGTH_LONG);
					return;
				}
			}

			startActivity(goToLink);
		}

		catch (Exception e)
		{
			// Any failure to launch is logged and reported to the user with the same toast.
			CatchException.logException(e);
			toastBottom(getString(R.string.otherIntentException), (byte) Toast.LENGTH_LONG);
		}		
	}

	//------------------------------------------------------------------------------------------------------------------------
	public void showQuitDialog()
	{
		final Dialog quitDialog = new Dialog(mContext, R.style.myDialogTheme);
		quitDialog.setContentView(((Activity) mContext).getLayoutInflater().inflate(R.layout.quit_dlg, null));

		// Holds whether the app was rated and how many runs were counted. Both decide the look of
		// the quit dialog.
		Utilities.ReviewHolder reviewData = Utilities.getAppReviewData(mContext);

		// the rating request is shown only if the app is not rated yet and was started often enough
		if (reviewData.rated || reviewData.runCnt < RATE_TRIGGER)
		{
			// Hides the rating text and image and pads the remaining text in their place.
			quitDialog.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
			quitDialog.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);
			quitDialog.findViewById(R.id.quit_dlg_text2).setPadding(20, 20, 20, 20);
		}

		quitDialog.findViewById(R.id.quitDlgButtonYes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quitDialog.dismiss();
				MainActivity.this.finish();
			}
		});

		quitDialog.findViewById(R.id.quitDlgButtonNo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// cancel still runs the dismiss listener, so the mute button is refreshed on this
				// path too.
				quitDialog.cancel();
			}
		});

		Button btnRate = quitDialog.findViewById(R.id.quitDlgButtonRate);

		// The inverse of the hiding condition above. When rating is due, both the button and the
		// image open the store page. Otherwise the button is relabelled to open the other-apps
		// link.
		if (!reviewData.rated && reviewData.runCnt >= RATE_TRIGGER)
		{
			btnRate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Utilities.storeRated(mContext);
					startMarketPage(MainActivity.this, getPackageName());
				}
			});

			quitDialog.findViewById(R.id.quit_dlg_image).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Utilities.storeRated(mContext);
					startMarketPage(MainActivity.this, getPackageName());
				}
			});
		}
		else
		{
			btnRate.setText(R.string.otherAppsTitle);
			btnRate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showOtherAppDialog();
				}
			});
		}

		quitDialog.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOtherAppDialog();
			}
		});

		quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				setMuteButton();
			}
		});

		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.setOwnerActivity((Activity) mContext);

		try
		{
			// Showing a dialog on a finishing activity can throw. The check and the catch keep the
			// back key from crashing while the activity closes.
			if (!((Activity) mContext).isFinishing())
			{
				quitDialog.show();
			}
		}

		catch (Exception e)
		{
			CatchException.logException(e);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------
	private void startWaveAnimation()
	{
		// The button can be absent, for example while the layout is being replaced, so the
		// animation is skipped then.
		ImageButton b;
		b = findViewById(R.id.button_google);

		if (b != null)
		{
			// A wave is created only when none exists, so repeated calls do not stack animations.
			// stopWaveAnimation clears the field so it can be restarted.
			if (mWaveAnimation == null) {
				mWaveAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_wave);
				mWaveAnimation.setTarget(b);
				mWaveAnimation.start();
			}
		}
	}
	//------------------------------------------------------------------------------------------------------------------------
	private void playClickAnimation( View v, final int dialogType)
	{
		// The game-type dialog opens from the animation's end callback, so it appears only after
		// the zoom on the tapped view finishes.
		AnimatorSet clickAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_click);

		clickAnimation.setTarget(v);

		clickAnimation.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation){}

			@Override
			public void onAnimationRepeat(Animator animation){}

			//-------------------------------------------------------------------------------
			@Override
			public void onAnimationEnd(Animator animation)
			{
				MainActivity.this.showGameTypeDialog(dialogType);
			}

			//-------------------------------------------------------------------------------
			@Override
			public void onAnimationCancel(Animator animation){}		
		});

		clickAnimation.start();
	}

	//------------------------------------------------------------------------------------------------------------------------
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.button_flag:
			
				Utilities.showLanguageDialog(mContext, mLanguages);
				break;

			case R.id.mute:          // go into my player control
				// Muting is handed to the shared volume control.
				mVolumeControl.controlSysVolume( 0, false,true);
				break;

			case R.id.players_bar:
			case R.id.text_players:
			case R.id.button_players:
				showNumberOfPlayersDialog();
				break;
					
			case R.id.button_play_animals:
				mHighscoreMode = false;
				mSelectedCategory = CATEGORY_ANIMALS;
				// Each category button reads its saved game to choose between level selection and
				// the resume prompt.
				GameState savedGameState = GameState.readFromFile(mContext, mSelectedCategory);

				// No saved game, or a finished one, is deleted and leads to level choice (type 1).
				// An unfinished saved game leads to the resume prompt (type 2).
				if (!(savedGameState != null && savedGameState.isGameOver == false))
				{
					GameState.removeSavedGameState(mContext, mSelectedCategory);
					playClickAnimation( v, 1);
				}

				else
				{
					playClickAnimation( v, 2);
				}

				break;
				//------------------------------------------------------------------------------------------------------------------------
			case R.id.button_play_fruits:
				mHighscoreMode = false;
				mSelectedCategory = CATEGORY_FRUITS;
				GameState savedFruitsGameState = GameState.readFromFile(mContext, mSelectedCategory);
				
				if (!(savedFruitsGameState != null && savedFruitsGameState.isGameOver == false))
				{
					GameState.removeSavedGameState(mContext, mSelectedCategory);
					playClickAnimation( v, 1);
				}
				else
				{
					playClickAnimation( v, 2);
				}
				
				break;
				//------------------------------------------------------------------------------------------------------------------------
			case R.id.button_play_vehicles:
				mHighscoreMode = false;
				mSelectedCategory = CATEGORY_VEHICLES;
				GameState savedVehiclesGameState = GameState.readFromFile(mContext, mSelectedCategory);
							
				if (!(savedVehiclesGameState != null && savedVehiclesGameState.isGameOver == false))
				{
					GameState.removeSavedGameState(mContext, mSelectedCategory);
					playClickAnimation( v, 1);
				}
				else
				{
					playClickAnimation( v, 2);
				}
				
				break;
			
			case R.id.button_say:
					
				showTalkOptionDialog();
				break;
					
			case R.id.button_highscore:
				// Reuses level selection in highscore mode. The category buttons set the flag back
				// to false.
				mHighscoreMode = true;
				showGameTypeDialog(1);
				break;
						
			case R.id.button_share:
				shareApp();
				break;
					
			case R.id.button_menu:
				showMenuDialog(); 	
				break;
						
			case R.id.button_google:
				// Toggles sign-in. When not connected it starts connecting and marks sign-in as
				// requested before the connection succeeds; onConnectionFailed clears the flag
				// again if it fails.
				mSignInClicked = !mGoogleApiClient.isConnected();
				
				if (mSignInClicked) {
					mGoogleApiClient.connect();
				} else {
					Games.signOut(mGoogleApiClient);				

					mGoogleApiClient.disconnect();
				}

				// The requested state is saved and shown right away, without waiting for a
				// connection result.
				saveAutoSignIn(mSignInClicked);
				updateGoogleButton();
				break;
			} 	
		}
	};
       


	//------------------------------------------------------------------------------------------------------------------------
	private void startGame(final int selectedCategory, final int gameDifficulty)
	{
		// Packs the category, difficulty, ad flags, speech setting, sign-in flag and player count
		// into extras for the game activity.
		Intent i = new Intent(getApplicationContext(), MemoryActivity.class);		
		i.putExtra("category", selectedCategory); // type of selected game 
		i.putExtra("gameDifficulty", gameDifficulty);
		i.putExtra("paid", mRemoveAds);
		// A transition interstitial is never requested for this launch, whatever remote config
		// returned.
		i.putExtra("showTransInterstitial", false);
		i.putExtra("showBannerAds", mShowBannerAds);

		i.putExtra("changeSmartBannerToBanner", mChangeSmartBannerToBanner);
		i.putExtra("changeSmartBannerToNativeBanner", mChangeSmartBannerToNativeBanner);
		i.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);

		i.putExtra("talkSet", mTalkSet);
		// The game activity receives the current sign-in flag and returns it in its result, which
		// onActivityResult reads back.
		i.putExtra("gAutoSignIn", mSignInClicked);
		i.putExtra("numberOfPlayers", mNumberOfPlayers);
		// Launches through the shared interstitial helper with the MEMORY_ACTIVITY request code.
		showInterstitialAndStartActivity(i, MEMORY_ACTIVITY);

	}
		
	//------------------------------------------------------------------------------------------------------------------------
	private void stopWaveAnimation()
	{
		// Cancels and ends the running wave, then clears the field so a later startWaveAnimation
		// builds a new one.
		if (mWaveAnimation != null) {
			mWaveAnimation.cancel();
			mWaveAnimation.end();
			mWaveAnimation = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------------
	private void updateGoogleButton()
	{
		// Looks follow the mSignInClicked flag rather than the live connection: green without a
		// wave when sign-in is on, plain with the wave when it is off.
		ImageButton b;
		b = findViewById(R.id.button_google);
		
		if (b != null) {
			if (mSignInClicked) {
				b.setBackgroundResource(R.drawable.round_window_green);			
				stopWaveAnimation();
			} else {
				b.setBackgroundResource(R.drawable.round_button);
				startWaveAnimation();
			}
		}		
	}

	//------------------------------------------------------------------------------------------------------------------------
	private void saveAutoSignIn(boolean mSignInClicked)
	{
		// The parameter shadows the field of the same name. apply writes the value in the
		// background, and onCreate reads it on the next launch.
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("gAutoSignIn", mSignInClicked);
		editor.apply();
	}

	//------------------------------------------------------------------------------------------------------------------------
	private void saveNumberOfPlayers()
	{
		// Persists the count that onCreate restores, defaulting to 1.
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("numberOfPlayers", mNumberOfPlayers);
		editor.apply();
	}

	//------------------------------------------------------------------------------------------------------------------------
	void initRemoteConfig()
	{
		try
		{
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance(); // getting singleton
			long cacheExpiration;
			// Debuggable builds fetch on every call (interval 0). Other builds wait at least 10800
			// seconds (3 × 60 × 60) between fetches.
			if (com.medio.myutilities.Utilities.isDebugable(mContext))
			{
				cacheExpiration = 0;  //expire now
			}
			else
			{
				cacheExpiration = 3 * 60 * 60; //3 hours
			}
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().
					setMinimumFetchIntervalInSeconds(cacheExpiration).build();

			// Settings and defaults are applied before the values are read, so the reads fall back
			// to the resource defaults.
			mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
			mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);  // default values from the xml resource
			// Ad flags are read right away from defaults or previously activated values, so
			// startGame has usable values even if the fetch never finishes.
			mShowTransitionInterstitial = mFirebaseRemoteConfig.getBoolean("transition_interstitial_enable");
			mShowBannerAds = mFirebaseRemoteConfig.getBoolean("lower_banner_enable");

			mChangeSmartBannerToBanner = mFirebaseRemoteConfig.getBoolean("change_smart_banner_to_banner");  // if we should change smart banner to banner
			mChangeSmartBannerToNativeBanner = mFirebaseRemoteConfig.getBoolean("change_smart_banner_to_native_banner");  // if we should change smart banner to native banner
			mShowAdaptiveBanner = mFirebaseRemoteConfig.getBoolean("show_adaptive_banner");

			// Completion and failure listeners are tied to this activity's lifecycle, so they are
			// not called after it is destroyed.
			mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener()
					{
						@Override
						public void onComplete(Task task)
						{
							// Only a successful fetch re-reads the flags and creates ads from the
							// new values.
							if (task.isSuccessful())
							{
								// The values are re-read whether or not activation changed
								// anything.
								// read the fetched and activated values
								mShowTransitionInterstitial = mFirebaseRemoteConfig.getBoolean("transition_interstitial_enable");
								mShowBannerAds = mFirebaseRemoteConfig.getBoolean("lower_banner_enable");
								mChangeSmartBannerToBanner = mFirebaseRemoteConfig.getBoolean("change_smart_banner_to_banner");  // if we should change smart banner to banner
								mChangeSmartBannerToNativeBanner = mFirebaseRemoteConfig.getBoolean("change_smart_banner_to_native_banner");  // if we should change smart banner to native banner
								mShowAdaptiveBanner = mFirebaseRemoteConfig.getBoolean("show_adaptive_banner");
								createAds(mShowTransitionInterstitial);
							}

							// The system UI is hidden again after the fetch, whether or not it
							// succeeded.
							hideSystemUI();
						}
					}).addOnFailureListener(this, new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{							
							// On a failed fetch, ads are still created using the flags read before
							// the fetch.
							createAds(mShowTransitionInterstitial);
							hideSystemUI();
						}

					});
		}

		catch (Exception e)
		{
			// A config setup error is logged, and ads are created with whatever flag values are
			// already set.
			CatchException.logException(e);
			createAds(mShowTransitionInterstitial);
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------------------------
	public static void sendErrorReport(BaseActivity activity, final String feedbackExceptionText)
	{
	    // These defaults remain in the report when the package info lookup fails.
	    String versionName = "";
	    int versionCode = 0;

		try 
		{			
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{			
			e.printStackTrace();
		}

		// Fills the subject template with the app name, version name and code, system country, OS
		// release, manufacturer and model.
		String subject = String.format(activity.getString(R.string.sendErrorTitle), activity.getString(R.string.app_name), versionName, versionCode, LocaleManager.getSystemCountry(activity), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);

        // Builds a mailto URI that carries the subject, the given body text and the report
        // address.
        Uri uri = Uri.parse("mailto:?subject=" + subject + "&body=" + feedbackExceptionText + "&to=" + activity.getString(R.string.sendErrorEmail));

        Intent sendError = new Intent(Intent.ACTION_VIEW, uri);
		
		try
		{
			activity.startActivity(sendError);
		}
					 
		catch (ActivityNotFoundException ex) 
		{		
			// Without an app to handle the mailto link, the user sees a toast instead.
			activity.toastBottom(R.string.emailClientNotInstalledTxt, (byte) Toast.LENGTH_LONG);			 
		}
	}

	//-----------------------------------------------------------------------------------------------------------	
	public static void startMarketPage(BaseActivity activity, String appPackageName)
	{
		// Same fallback as showOtherAppDialog: the store link first, then the market URI, each
		// with the package name appended; otherwise a toast.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playAppStore) + appPackageName));

		try
		{
			if (goToMarket.resolveActivity(activity.getPackageManager()) == null)
			{
				// Google Play is not installed! Use market URI					
				goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playAppUri) + appPackageName));

				if (goToMarket.resolveActivity(activity.getPackageManager()) == null)
				{
					//Nothing worked
					activity.toastBottom(activity.getString(R.string.otherIntentException), (byte) Toast.LENGTH_LONG);
					return;
				}
			}
			
			activity.startActivity(goToMarket);
		}

		catch (Exception e)
		{
			CatchException.logException(e);
			activity.toastBottom(activity.getString(R.string.otherIntentException), (byte) Toast.LENGTH_LONG);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void initUI()
	{
		// Fills metrics with the display size, which loadImages uses to size its bitmaps.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		TextView playerButton = findViewById(R.id.button_players);
		ImageButton b = findViewById(R.id.button_flag);
		// The flag button shows the picture for the selected language's locale.
		b.setImageResource(mLanguages.getLanguagePictureResId(mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getLanguage(), mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getCountry()));
		
		// All menu views share mClickListener. Re-running initUI after a new setContentView wires
		// the new views again.
		findViewById(R.id.players_bar).setOnClickListener(mClickListener);
		findViewById(R.id.mute).setOnClickListener(mClickListener);
		playerButton.setText("" + mNumberOfPlayers);
		findViewById(R.id.button_flag).setOnClickListener(mClickListener);
		findViewById(R.id.text_players).setOnClickListener(mClickListener);
		findViewById(R.id.button_menu).setOnClickListener(mClickListener);
		findViewById(R.id.button_share).setOnClickListener(mClickListener);
		findViewById(R.id.button_play_animals).setOnClickListener(mClickListener);
		findViewById(R.id.button_play_fruits).setOnClickListener(mClickListener);
		findViewById(R.id.button_play_vehicles).setOnClickListener(mClickListener);
		findViewById(R.id.button_highscore).setOnClickListener(mClickListener);		
		findViewById(R.id.button_say).setOnClickListener(mClickListener);
		findViewById(R.id.button_players).setOnClickListener(mClickListener);
		findViewById(R.id.button_google).setOnClickListener(mClickListener);
		
		// With more than one player, sign-in is dropped and the Google button hidden as the UI is
		// built.
		if (mNumberOfPlayers != 1) {
			resetSignIn();
		}

		// Brings the mute, say and Google buttons in line with the current state.
		setMuteButton();
		updateSayButton();		
		updateGoogleButton();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void loadImages()
	{
		// --------------------------------------------------------------------------------------------------------------------------------------------
		//...animals
		int resID = getResources().getIdentifier("button_play_animals", "drawable", getPackageName());
		// Category buttons are decoded against half the screen size: on a 1080×1920 display that
		// is a 540×960 target. The background and title below use the full screen size.
		RecyclingBitmapDrawable recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), resID, metrics.widthPixels/2, metrics.heightPixels/2, Bitmap.Config.ARGB_8888));
		((RecyclingImageView)findViewById(R.id.button_play_animals)).setImageDrawable(recyclingBitmapDrawable);
		
		//...fruits
		resID = getResources().getIdentifier("button_play_fruits", "drawable", getPackageName());
		recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), resID, metrics.widthPixels/2, metrics.heightPixels/2, Bitmap.Config.ARGB_8888));
		((RecyclingImageView)findViewById(R.id.button_play_fruits)).setImageDrawable(recyclingBitmapDrawable);
		
		//...vehicles
		resID = getResources().getIdentifier("button_play_vehicles", "drawable", getPackageName());
		recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), resID, metrics.widthPixels/2, metrics.heightPixels/2, Bitmap.Config.ARGB_8888));
		((RecyclingImageView)findViewById(R.id.button_play_vehicles)).setImageDrawable(recyclingBitmapDrawable);

		//...background
		resID = getResources().getIdentifier("animal_sounds", "drawable", getPackageName());
		recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), resID, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
		((CustomImageView)findViewById(R.id.bkg)).setImageDrawable(recyclingBitmapDrawable);

		//...title
		resID = getResources().getIdentifier("title", "drawable", getPackageName());
		recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), resID, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
		((RecyclingImageView)findViewById(R.id.title)).setImageDrawable(recyclingBitmapDrawable);
	}

    //------------------------------------------------------------------------------------------------------------------------
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
        // Request codes: MEMORY_ACTIVITY is the game, 9001 the sign-in resolution started in
        // onConnectionFailed, and 9002 the leaderboard screens.
        super.onActivityResult(requestCode, resultCode, intent);
        
		switch (requestCode) 
		{
			case MEMORY_ACTIVITY:
			{
				// Only a normal return from the game carries extras back. Speech setting, sign-in
				// flag and volume are restored, with volume defaulting to 100.
				if (resultCode == Activity.RESULT_OK)
				{
					Bundle extras = intent.getExtras();
					mTalkSet = extras.getInt("talkSet", 0);
					mSignInClicked = extras.getBoolean("gAutoSignIn", false);
					mVolumeControl.setPlayerVolume(extras.getInt("playerVolume", 100));

					updateSayButton();
					updateGoogleButton();
				}

				// The rating dialog is checked after every return from the game, whatever the
				// result code.
				MyRatingDialog.showRatingDialogIfNeeded(this, false);
				break;
			}

			case 9001: 
			{
				// Clears both flags so a later connection failure can start a new resolution.
				mSignInClicked = false; 
				mResolvingConnectionFailure = false; 
				
				if (resultCode == RESULT_OK)
				{
					if (mGoogleApiClient != null)
					{	
						// A successful resolution triggers a new connect, whose result arrives in
						// onConnected or onConnectionFailed.
						mGoogleApiClient.connect(); // try to connect
					}
					else
					{
						BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
					}	
				} 
				else
				{                    
					BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
				}
				break;
			}

	        case 9002: 
	        {
	            // When the leaderboard screen reports that a reconnect is needed, sign-in is
	            // reset, persisted as off and shown as off.
	            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) 
	            {
	            	mSignInClicked = false;
	            	mResolvingConnectionFailure = false;
	            	mGoogleApiClient.disconnect();
	            	
	            	saveAutoSignIn(mSignInClicked);
	            	updateGoogleButton();
	            }
	            
	            break;
	        }
	    }
    }

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{		
		// Releases the old bitmaps and stops the wave that targets the old button before the
		// layout is replaced. Then it rewires the new views and reloads the images.
		super.onConfigurationChanged(newConfig);
		
		releaseImages();
		stopWaveAnimation();	
		setContentView(R.layout.activity_main);
		initUI();
		loadImages();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConnected(@Nullable Bundle connectionHint)
	{
		// A successful connection marks sign-in as on and saves it for auto sign-in.
		mSignInClicked = true;
		saveAutoSignIn(mSignInClicked);	
		
		updateGoogleButton();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		// Ignores further failures while a resolution screen is already showing.
		if (mResolvingConnectionFailure) return;
		
		  // A resolution is tried only when the user requested sign-in. It uses request code 9001,
		  // handled in onActivityResult.
		  if (mSignInClicked) 
		  {
		      mSignInClicked = false;
		      mResolvingConnectionFailure = true;
		      saveAutoSignIn(false);
		      	      
		      // When no resolution can be started, the in-progress flag is cleared so later
		      // failures are handled again.
		      if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result, 9001, getString(R.string.signin_other_error))) 
		      {
		    	  mResolvingConnectionFailure = false;
		      }
		  }
		  
		  // Runs on every failure, so the button turns plain when sign-in is cleared above.
		  updateGoogleButton();		  
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspended connection is re-established at once.
		mGoogleApiClient.connect();
	}

	//------------------------------------------------------------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// Restores the saved settings: speech defaults to 1, auto sign-in to off, and players to
		// 1.
		mTalkSet = preferences.getInt("talkSet", 1);	
		mSignInClicked = preferences.getBoolean("gAutoSignIn", false);
		mNumberOfPlayers = preferences.getInt("numberOfPlayers", 1);
		// Resolves the language and country to use, and stores them back in mLang and mCountry.
		com.medio.myutilities.Utilities.LocaleHolder localeHolder = com.medio.myutilities.Utilities.checkAndPrepareLanguage(mContext, mLanguages, mLang, mCountry);
		mLang = localeHolder.lang;
		mCountry = localeHolder.country;

		setContentView(R.layout.activity_main);

		// prevent screen sleep
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SetPreScores.checkAndSetPreScores(mContext);
		LocaleManager.getSystemCountry(mContext);

		// adsRemoved mirrors mRemoveAds for the menu, which hides the remove-ads entry when it is
		// set.
		if (mRemoveAds)
		{
			adsRemoved = true;
		}
		
		// The client is built before initUI, because initUI can call resetSignIn, which uses the
		// client when sign-in is on.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();
		
		// Updates the run counter that the quit dialog compares with RATE_TRIGGER.
		Utilities.storeAppVersionCodeAndRunCounter(mContext);
		initUI();
		
		if (!mRemoveAds)
		{
			// Set tag for under age of consent.
			boolean tagForUnderAgeOfConsent = false;
			ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent).build();
			ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
			// A successful update loads the consent form when needed. A failure logs the error and
			// goes on to initialize ads.
			consentInformation.requestConsentInfoUpdate(this, params, () -> loadConsentForm(consentInformation), formError -> onConsentInfoFailed(formError));
		}
		else
		{
			// With ads removed, consent, the ads SDK and remote config are skipped, and only the
			// pronunciation prompt runs.
			promptTalkDownloadIfNeeded();
		}
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Shows the app's own menu dialog instead of a system options menu.
		super.onCreateOptionsMenu(menu);
		showMenuDialog();
		return false;   // No menu
	}
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{		
		// Back opens the quit dialog and consumes the key. Other keys keep their default handling.
		case KeyEvent.KEYCODE_BACK:	        	
			showQuitDialog();				
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onPause() 
	{ 
		super.onPause();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();		
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Images are loaded on each start to match their release in onStop.
		loadImages(); // We load the images of this activity...	
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// With one player, the button is shown, and a saved auto sign-in reconnects. Otherwise the
		// wave invites a sign-in. With more players, sign-in is reset.
		if (mNumberOfPlayers == 1) 
		{
			showGoogleButton();

			if (mSignInClicked) 
			{
				mGoogleApiClient.connect();
			}
			else
			{
				startWaveAnimation();
			}
		}
		else
		{
			resetSignIn();
		}
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onStop()
	{
		super.onStop();
	
		// Frees the bitmaps while the screen is hidden. onStart loads them again.
		releaseImages(); // We release the bitmaps we used in this activity...		
		
		// Disconnects without clearing mSignInClicked, so onStart reconnects when the screen comes
		// back.
		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) 
		{
			mGoogleApiClient.disconnect();
		}
		
		// Stops the wave so it does not run while the screen is hidden.
		stopWaveAnimation();
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void releaseImages() 
	{	
		((RecyclingImageView)findViewById(R.id.button_play_animals)).setImageDrawable(null);
		((RecyclingImageView)findViewById(R.id.button_play_fruits)).setImageDrawable(null);
		((RecyclingImageView)findViewById(R.id.button_play_vehicles)).setImageDrawable(null);
		((CustomImageView)findViewById(R.id.bkg)).setImageDrawable(null);
		((RecyclingImageView)findViewById(R.id.title)).setImageDrawable(null);
	}

	//------------------------------------------------------------------------------------------------------------------------
	//End of Activity methods
}
