/*
 * Hosts a three-page pager driven by a bottom navigation bar, pushes search screens into a second
 * container on the back stack, and keeps the favourites list stored as JSON in shared preferences.
 * Pages report searches through onSearchRequest and onResultsLoaded, and both push a fragment via
 * replaceFragment. Every push goes through onSearchReset, which counts the action and may show a
 * rate prompt or an interstitial. The back-stack listener hides the bottom bar and retitles the
 * action bar from the top fragment while the stack is non-empty, then restores the page title when
 * it empties. BillingManager.removeAdsPurchased decides whether ads load and whether the welcome
 * dialog is offered after purchase history is checked.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements FavorisStore, SearchListener, FragmentManager.OnBackStackChangedListener, BillingManager.PurchaseCallback {

    /**
     * Runs once BillingManager has checked purchase history: the menu is rebuilt, and the welcome
     * dialog is considered only when the ad-removal purchase is absent.
     */
    @Override
    public void onPurchaseHistoryChecked() {
        invalidateOptionsMenu();
        if (!BillingManager.removeAdsPurchased) {
            showWelcomeDialog();
        }
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Static, so every adapter instance shares it; the pager asks getItem only for positions
         * below this count, here 0 to 2.
         */
        private static int pageCount = 3;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls this for each live page whenever notifyDataSetChanged runs, and it is
         * used here as a hook to refresh favourites on pages implementing FavoritesRefresher. Any
         * exception from the refresh is ignored. The super call returns POSITION_UNCHANGED, so
         * existing fragments are kept and not recreated.
         */
        @Override
        public int getItemPosition(Object item) {
            if (item instanceof FavoritesRefresher) {
                try {
                    ((FavoritesRefresher) item).refreshFavorites();
                }
                catch (Exception e) {

                }
            }
            return super.getItemPosition(item);
        }

        @Override
        public Fragment getItem(int position) {


            switch (position) {

                case 0:
                    return new PalmaresFragment();
                case 1:
                    return new RechercheFragment();
                case 2:
                    return new FavoritesFragment();
                case 3:
                    return new FavoritesFragment();
            }

            // Any position outside 0 to 3 yields no fragment.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }


    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Time of onCreate in milliseconds; the interstitial is held back until 30 seconds after it.
     */
    private long startTime;
    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    private TabPagerAdapter pagerAdapter;
    /**
     * Allows one interstitial per setupAds run; setupAds resets it to false.
     */
    private boolean interstitialShown;
    /**
     * Becomes true once the user taps rate in the prompt, and no further prompts come from this
     * activity instance after that.
     */
    private boolean rateAccepted = false;
    /**
     * Counts the actions passed through onSearchReset; the rate prompt is only considered from the
     * fifth action on.
     */
    private long actionCount;
    /**
     * Bottom-bar item checked by the last page change, kept so that it can be unchecked on the
     * next change.
     */
    private MenuItem checkedMenuItem;
    /**
     * Last selected pager index, used to restore the title once the back stack is empty.
     */
    private int currentPage;

    /**
     * With the purchase present, the banner is hidden and nothing loads. Otherwise the ads SDK is
     * initialized, a fresh interstitial is created and preloaded, and the banner request starts.
     * This runs from onCreate and again on every onRemoveAdsChanged, so re-enabling ads also
     * resets interstitialShown.
     */
    private void setupAds() {
        if (BillingManager.removeAdsPurchased) {
            adView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
            interstitialShown = false;
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.inter_ad_id));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * Started from the welcome dialog; the outcome comes back through onRemoveAdsChanged.
     */
    private void startPurchase() {
        BillingManager.getInstance().launchPurchaseFlow(this);
    }

    @Override
    public void onRemoveAdsChanged(boolean removeAds) {
        setupAds();
        invalidateOptionsMenu();
    }

    /**
     * A containerView of 0 adds the fragment under its tag with no view and no back-stack entry.
     * Otherwise the container's fragment is replaced, and an entry named by the tag is pushed when
     * requested. An animation array of length 4 sets enter, exit, popEnter and popExit, and length
     * 2 sets only enter and exit; any other length is ignored. onSearchReset runs first, so every
     * push counts as an action and may trigger a prompt or an ad.
     */
    private void replaceFragment(Fragment fragment, int containerView, String tag, int[] animations, boolean addToBackStack) {

        onSearchReset();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (animations != null) {

            if (animations.length == 4) {
                transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
            }

            if (animations.length == 2) {
                transaction.setCustomAnimations(animations[0], animations[1]);
            }

        }

        if (containerView == 0) {
            transaction.add(fragment, tag);
        } else {
            transaction.replace(containerView, fragment, tag);

            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }

        }


        transaction.commit();

        // The menu is rebuilt so that the new fragment's options apply.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.AppTheme);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startTime = System.currentTimeMillis();

        updateActionBarUp();

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        AppRater.onAppLaunch(this);

        // Favourites are read from the "favoris" file under "liste_favoris". An empty string means
        // nothing was saved yet, and the list stays empty.
        favorites = new ArrayList<Prenom>();

        SharedPreferences prefs = getSharedPreferences("favoris", MODE_PRIVATE);
        Gson gson = new Gson();

        String json = prefs.getString("liste_favoris", "");

        if (!json.isEmpty()) {

            // The TypeToken subclass keeps the generic element type that Gson needs, since
            // ArrayList<Prenom>.class cannot express it.
            Type type = new TypeToken<ArrayList<Prenom>>() {
            }.getType();

            favorites.addAll(gson.fromJson(json, type));
        }


        adView = findViewById(R.id.adView);


        // Billing is initialized and ads set up only when the layout contains the banner view.
        if (adView != null) {
            BillingManager.getInstance().init(this, this);
            setupAds();
        }


        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // A limit of 3 keeps all three pages alive, so notifyDataSetChanged reaches each of them
        // through getItemPosition.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        bottomNav = findViewById(R.id.bottom_navigation);
        // onPageSelected checks the bar item at the same index as the page, so the remaining items
        // must be in page order.
        bottomNav.getMenu().removeItem(R.id.action_top_favoris);

        // Maps each bar item to a page; returning true lets the tapped item show as selected. The
        // top-favourites id also leads to page 2.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_palmares:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.action_recherche:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.action_favorites:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.action_top_favoris:
                        viewPager.setCurrentItem(2);
                        break;
                }
                return true;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Unchecks the previously checked item, or item 0 before any change, checks the item
            // at the page's index, then retitles. For example, a swipe from page 0 to page 2
            // unchecks item 0, checks item 2 and shows the favourites title. notifyDataSetChanged
            // then refreshes favourites on every page.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(false);
                } else {
                    bottomNav.getMenu().getItem(0).setChecked(false);
                }


                bottomNav.getMenu().getItem(position).setChecked(true);
                checkedMenuItem = bottomNav.getMenu().getItem(position);

                setTitleForPage(currentPage);

                pagerAdapter.notifyDataSetChanged();

            }
        });

        // Sets the initial page and title; syncNavigation then adjusts the bar and title if a back
        // stack was restored.
        viewPager.setCurrentItem(0);
        setTitleForPage(0);

        syncNavigation();


    }


    /**
     * Returns at once when "bienvenue" is true in this activity's own preferences file, which is
     * separate from "favoris". The checkbox writes its state on every toggle, so unticking it
     * allows the dialog again. The dialog cannot be cancelled, so the user must press one of the
     * two buttons.
     */
    private void showWelcomeDialog() {

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs.getBoolean("bienvenue", false)) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.accueil_layout, null);

        ((CheckBox) view.findViewById(R.id.accueil_neplusmontrer)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.accueil_neplusmontrer)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPreferences(MODE_PRIVATE).edit().putBoolean("bienvenue", isChecked).apply();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(R.string.welcome);
        builder.setView(view);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startPurchase();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // Button colours are set in onShow because AlertDialog.getButton returns null until the
        // dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            }
        });
        // Skipped when the activity is finishing, since a dialog cannot be attached to a window
        // that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * After more than four actions, and until rate is accepted, the rate prompt is tried first,
     * and if it shows, no ad is shown this time. The interstitial also needs no purchase, 30
     * seconds since onCreate, no interstitial shown yet and a loaded ad. For example, an action at
     * 20 seconds shows nothing, while one at 45 seconds with the ad loaded shows it once.
     */
    private void maybeShowInterstitial() {


        boolean dialogShown = false;
        if (!rateAccepted && actionCount > 4) {
            dialogShown = AppRater.showRatePrompt(MainActivity.this, new AppRater.RateCallback() {
                @Override
                public void onRateClicked() {
                    rateAccepted = true;
                }

                @Override
                public void onPromptShown() {
                }

            });
        }

        long currentTime = System.currentTimeMillis();
        if (!BillingManager.removeAdsPurchased && !dialogShown && currentTime > (startTime + 30 * 1000) && !interstitialShown && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialShown = true;
            interstitialAd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Maps a pager index to the action-bar title; any other index gives an empty title.
     */
    private void setTitleForPage(int page) {
        String title = "";
        switch (page) {
            case 0:
                title = getString(R.string.palmares);
                break;
            case 1:
                title = getString(R.string.trouver_un_prenom);
                break;
            case 2:
                title = "Favoris";
                break;
            case 3:
                title = getString(R.string.favoris);
                break;

        }

        getSupportActionBar().setTitle(title);
    }


    /**
     * With an empty back stack, the bottom bar is shown, the home icon is hidden and the page
     * title comes back. Otherwise the bar is hidden, and the top entry's name is used as a
     * fragment tag. A TitleIconProvider found under that tag supplies the title and an icon, where
     * icon 0 means no icon. Any other fragment leaves the title unchanged and hides the icon.
     */
    private void syncNavigation() {

        int stackCount = getSupportFragmentManager().getBackStackEntryCount();

        if (stackCount == 0) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            bottomNav.setVisibility(View.VISIBLE);

            setTitleForPage(currentPage);

        } else {
            bottomNav.setVisibility(View.GONE);


            String tag = getSupportFragmentManager().getBackStackEntryAt(stackCount - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);


            if (fragment instanceof TitleIconProvider) {
                getSupportActionBar().setTitle(((TitleIconProvider) fragment).getTitle());

                int imageId = ((TitleIconProvider) fragment).getIconRes();


                if (imageId != 0) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setIcon(imageId);
                } else {
                    getSupportActionBar().setDisplayShowHomeEnabled(false);

                }
            } else {

                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The banner is paused before super.onPause, and destroyed before super.onDestroy below.
     * adView is null when the layout has no banner.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow, enabled by updateActionBarUp only while the stack is non-empty, pops
            // one entry. onBackStackChanged then updates the bar and title.
            case android.R.id.home: {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

    public void updateActionBarUp() {


        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            boolean canGoUp = getSupportFragmentManager().getBackStackEntryCount() != 0;

            actionBar.setDisplayHomeAsUpEnabled(canGoUp);

        }

    }

    /**
     * The soft keyboard is hidden through the decor view's window token, which covers the whole
     * window whatever view held focus. When the stack empties, the pager is notified so that pages
     * refresh favourites that may have changed on the detail screens.
     */
    @Override
    public void onBackStackChanged() {
        updateActionBarUp();
        invalidateOptionsMenu();
        ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        getWindow().getDecorView().getWindowToken(), 0);

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            pagerAdapter.notifyDataSetChanged();
        }

        syncNavigation();

    }

    /**
     * When offline, only a toast is shown and nothing is pushed. A query with a name opens that
     * name's screen, and one without a name opens the results list. Both go into container2 with a
     * back-stack entry.
     */
    @Override
    public void onSearchRequest(Criteres query) {
        if (PrenomUtils.isOnline(this)) {
            if (query.prenom != null) {
                Fragment prenomFragment = PrenomFragment.newInstance(query);
                replaceFragment(prenomFragment, R.id.container2, "", null, true);
            } else {
                SearchResultsFragment listFragment = SearchResultsFragment.newInstance(query);

                replaceFragment(listFragment, R.id.container2, "", null, true);

            }
        } else {
            Toast.makeText(this, getString(R.string.aucune_connexion), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only a non-null query with a non-empty map pushes the per-year list; anything else is
     * ignored.
     */
    @Override
    public void onResultsLoaded(Criteres query, HashMap<Integer, PrenomResult> resultMap) {
        if (query != null && resultMap != null && resultMap.size() > 0) {
            ResultListFragment listFragment = ResultListFragment.newInstance(query, resultMap);

            replaceFragment(listFragment, R.id.container2, "", null, true);

        }
    }

    /**
     * The whole list is serialized and overwrites the stored value; apply writes it in the
     * background.
     */
    public void saveFavorites(ArrayList<Prenom> prenomArrayList) {

        SharedPreferences prefs = getSharedPreferences("favoris", MODE_PRIVATE);
        Gson gson = new Gson();

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("liste_favoris", gson.toJson(prenomArrayList));

        editor.apply();
    }

    /**
     * Membership relies on Prenom.equals through ArrayList.contains.
     */
    @Override
    public boolean isFavori(Prenom one) {
        return favorites.contains(one);
    }

    /**
     * A name already present is ignored. Otherwise it is saved locally first, then reported
     * through PrenomFetcher with the device's country code and true.
     */
    @Override
    public void addFavori(Prenom one) {
        if (!isFavori(one)) {
            favorites.add(one);
            saveFavorites(favorites);

            PrenomFetcher.updateFavori(this, one, Locale.getDefault().getCountry(), true);
        }
    }

    /**
     * Mirrors addFavori: a name that is absent is ignored, and a removal reports false to
     * PrenomFetcher.
     */
    @Override
    public void removeFavori(Prenom one) {
        if (isFavori(one)) {
            favorites.remove(one);
            saveFavorites(favorites);

            PrenomFetcher.updateFavori(this, one, Locale.getDefault().getCountry(), false);

        }
    }


    private ArrayList<Prenom> favorites;

    /**
     * Returns the live list rather than a copy; changes made by callers are not stored until
     * saveFavorites runs.
     */
    @Override
    public ArrayList<Prenom> getFavoris() {
        return favorites;
    }


    /**
     * Also reached from replaceFragment, so each pushed screen counts as an action.
     */
    @Override
    public void onSearchReset() {
        actionCount += 1;
        maybeShowInterstitial();
    }

    @Override
    public Region getCurrentPays() {
        List<Region> locations = Region.getAllRegions(this);

        // Takes the first region returned; an empty list would throw IndexOutOfBoundsException.
        return locations.get(0);
    }
}
