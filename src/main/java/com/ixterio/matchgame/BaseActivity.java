/*
 * Sets up what both screens share in onCreate: preferences, the resolved language, volume, screen
 * metrics, the ad-removal flag, ad flags and the talk setting from the launching intent, and the
 * pronunciation state. createAds then builds the banner once and may load one interstitial, which
 * showInterstitialAndStartActivity uses up before starting the next activity. The banner survives
 * setContentView because it is added again, and a layout listener pads the content so that the
 * banner covers none of it. The empty hooks at the end are for subclasses to fill in.
 */
package com.ixterio.matchgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.medio.audioplayer.VolumeControl;
import com.medio.locale.Languages;
import com.medio.myutilities.Utilities;

import java.util.Locale;

/**
 * Superclass of both screens: language, preferences, volume, the ad remover check, the extras of
 * MainActivity.startGame, ads and the shared buttons.
 */
public class BaseActivity extends Activity {

    /**
     * The activity itself, kept as a Context for helpers.
     */
    protected Context mContext;
    protected SharedPreferences preferences;
    protected Languages mLanguages;
    /**
     * The language and country actually in use, as returned by checkAndPrepareLanguage, which may
     * differ from the stored preferences.
     */
    protected String mLang, mCountry;
    /**
     * 1 means names are spoken, as updateSayButton shows.
     */
    protected int mTalkSet;
    protected boolean mSignInClicked;
    protected GoogleApiClient mGoogleApiClient;
    protected boolean mResolvingConnectionFailure;
    protected VolumeControl mVolumeControl;
    protected boolean mRemoveAds;
    protected boolean mShowTransitionInterstitial, mShowBannerAds, mChangeSmartBannerToBanner,
            mChangeSmartBannerToNativeBanner, mShowAdaptiveBanner;
    /**
     * Pixel sizes of the display, filled in onCreate, and used for the toast offset and the
     * adaptive banner width.
     */
    protected DisplayMetrics metrics = new DisplayMetrics();
    protected MemoryView mMemView;
    protected boolean mIsExternalPronunciation, mIsExternalPronunciationDownloaded;

    /**
     * null until createAds builds the banner; while null, setContentView and the hide and restore
     * methods do nothing with it.
     */
    private AdView mAdView;
    /**
     * At most one loaded interstitial, used up by showInterstitialAndStartActivity.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FirebaseApp.initializeApp(this);
        mLanguages = new Languages(this, R.array.languages);
        // The device's system locale gives the defaults, which are used only when no lang or
        // country preference is stored.
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        Utilities.LocaleHolder locale = Utilities.checkAndPrepareLanguage(this, mLanguages,
                preferences.getString("lang", system.getLanguage()), preferences.getString("country", system.getCountry()));
        mLang = locale.lang;
        mCountry = locale.country;
        mVolumeControl = new VolumeControl(this);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Ads are removed only when the ad remover app is installed; the "paid" extra can only narrow it.
        try {
            getPackageManager().getPackageInfo("com.ixterio.matchgameremover", 0);
            mRemoveAds = true;
        } catch (PackageManager.NameNotFoundException e) {
            mRemoveAds = false;
        }

        Intent i = getIntent();
        // Example: the remover is installed but the intent carries paid=false, so mRemoveAds
        // becomes false and ads are shown.
        mRemoveAds = mRemoveAds && i.getBooleanExtra("paid", true);
        // All ad flags default to false, so an intent without extras, such as the launcher's,
        // creates no banner.
        mShowTransitionInterstitial = i.getBooleanExtra("showTransInterstitial", false);
        mShowBannerAds = i.getBooleanExtra("showBannerAds", false);
        mChangeSmartBannerToBanner = i.getBooleanExtra("changeSmartBannerToBanner", false);
        mChangeSmartBannerToNativeBanner = i.getBooleanExtra("changeSmartBannerToNativeBanner", false);
        mShowAdaptiveBanner = i.getBooleanExtra("showAdaptiveBanner", false);
        // The intent's extra wins over the stored preference, which wins over 1.
        mTalkSet = i.getIntExtra("talkSet", preferences.getInt("talkSet", 1));

        // The pronunciation counts as downloaded when the version stored under the language code
        // is at least pronunVer. With stored 2 and pronunVer 3 it is not; the default of -1 means
        // never downloaded.
        Languages.LangListItem item = mLanguages.langList.get(mLanguages.selectedItem);
        mIsExternalPronunciation = item.mustDownload;
        mIsExternalPronunciationDownloaded = preferences.getInt(mLang, -1) >= item.pronunVer;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // a new layout drops the banner, so it is put back at the bottom
        if (mAdView != null) addBanner();
    }

    @Override
    protected void onResume() {
        // Every layout that a subclass sets must contain the mute ToggleButton before onResume
        // runs.
        super.onResume();
        // the stream may have been muted or unmuted by another screen meanwhile
        setMuteButton();
    }

    public void showTalkOptionDialog() {
        new TalkOptionDialog(this);
    }

    public void setMuteButton() {
        ((ToggleButton) findViewById(R.id.mute)).setChecked(mVolumeControl.isMuted());
    }

    public void updateSayButton() {
        ((ToggleButton) findViewById(R.id.button_say)).setChecked(mTalkSet == 1);
        // mMemView exists only on the game screen, so the check is needed.
        if (mMemView != null) mMemView.setSayNames(mTalkSet == 1);
    }

    /**
     * duration is Toast.LENGTH_SHORT or LENGTH_LONG cast to byte. The offset is a tenth of the
     * display height: 128 px above the bottom on a 1280 px display.
     */
    public void toastBottom(String text, byte duration) {
        Toast toast = Toast.makeText(this, text, duration);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, metrics.heightPixels / 10);
        toast.show();
    }

    public void toastBottom(int textId, byte duration) {
        toastBottom(getString(textId), duration);
    }

    /**
     * Does nothing when ads are removed. The banner is built only once, so later calls only load
     * another interstitial.
     */
    public void createAds(boolean showTransitionInterstitial) {
        if (mRemoveAds) return;

        if (mShowBannerAds && mAdView == null) {
            mAdView = new AdView(this);
            // A plain banner wins over an adaptive one, which wins over the smart banner. The
            // adaptive width is in dp: 720 px / 2.0 density = 360.
            if (mChangeSmartBannerToBanner) mAdView.setAdSize(AdSize.BANNER);
            else if (mShowAdaptiveBanner) mAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                    (int) (metrics.widthPixels / metrics.density)));
            else mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(getString(R.string.bannerAdUnitId));
            // the screen's layout keeps the banner's height free at its bottom, so no button is covered
            mAdView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                // The banner's parent is the content frame, and child 0 is the layout from
                // setContentView.
                View root = ((ViewGroup) v.getParent()).getChildAt(0);
                if (root != v && root.getPaddingBottom() != b - t) root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), b - t);
            });
            addBanner();
            mAdView.loadAd(new AdRequest.Builder().build());
        }

        if (showTransitionInterstitial) {
            // Loading is asynchronous; until onAdLoaded runs, starts go ahead without an ad, and a
            // failed load leaves none.
            InterstitialAd.load(this, getString(R.string.interstitialAdUnitId), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            mInterstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    private void addBanner() {
        // The banner overlays the content at the bottom center; the layout listener keeps the
        // content clear of it.
        addContentView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void hideAdMobBanner() {
        // INVISIBLE keeps the banner's space, so the padding below the content stays.
        if (mAdView != null) mAdView.setVisibility(View.INVISIBLE);
    }

    public void restoreAdMobBanner() {
        if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * A loaded interstitial is shown first and the activity starts when it is closed.
     */
    public void showInterstitialAndStartActivity(final Intent i, final int requestCode) {
        if (mInterstitialAd == null) {
            startActivityForResult(i, requestCode);
            return;
        }
        // The field is cleared before showing, so each loaded ad is shown at most once; another
        // needs createAds(true).
        InterstitialAd ad = mInterstitialAd;
        mInterstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                startActivityForResult(i, requestCode);
            }
        });
        ad.show(this);
    }

    public void hideSystemUI() {
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly,
        // and they hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Empty hooks for subclasses to override; initUI, loadImages and releaseImages do nothing
     * here.
     */
    protected void initUI() {
    }

    protected void loadImages() {
    }

    protected void releaseImages() {
    }
}
