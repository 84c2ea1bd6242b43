/*
 * Shows a grid of ten theme thumbnails; tapping one previews it in a larger image view and records
 * the matching full-size drawable, the row index and the preview size in public static fields. The
 * adapter marks the row whose index equals the static pos, so the click handler's update of pos
 * decides which row carries the selection mark. On creation a banner ad is always requested. When
 * the preference "bool" is true, it also initializes the StartApp SDK, builds a right-side drawer
 * filled by a background fetch and shows an interstitial through loadads.
 */
package app.typo.fullscreencallerid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;

import nikunj.paradva.jasonads.ListViewAdapter;
import nikunj.paradva.jasonads.Workbackground;

public class Themes_Activity extends AppCompatActivity {

    /**
     * Full-size drawable of the chosen theme, kept in a static field; it stays yellowflower until
     * a row is tapped.
     */
    public static int selected_screen = R.drawable.yellowflower;
    SharedPreferences preferences;
    ImageView img_grid;
    ImageView list_img;
    RelativeLayout img_select;
    GridView list_theme;
    TextView item;
    ThemeListAdapter themeListAdapter;
    /**
     * pos starts at 0, so the first row shows the selection mark before any tap; height and width
     * copy the preview view's size in pixels at tap time.
     */
    public static int pos, height, width;

    private AdView mAdView;
    InterstitialAd interstitialAds;
    /**
     * Grid thumbnails in row order; its length of 10 sets the row count, and the click handler's
     * position-to-drawable chain assumes this same order.
     */
    private int img_arry[] = new int[]{R.drawable.yellowflower1, R.drawable.bike1, R.drawable.car1, R.drawable.classic1, R.drawable.colourfull1, R.drawable.music1, R.drawable.pumpkin1, R.drawable.sky1, R.drawable.waterdrop1, R.drawable.artistic1};
    private String theme_names[] = new String[]{"artistic", "bike", "car", "classic", "colourfull", "music", "pumpkin", "sky", "waterdrop", "yellowflower"};

    /**
     * The "addno" counter defaults to 0, so the first call shows a StartApp ad and stores 1, the
     * second builds an AdMob interstitial and stores 2, and so on.
     */
    public void loadads() {
        Log.e("addno", preferences.getInt("addno", 0) + "");
        // Alternates between StartApp and AdMob interstitials on each call
        if (preferences.getInt("addno", 0) % 2 == 0) {
            StartAppAd.showAd(this);
        } else {
            interstitialAds = new InterstitialAd(getApplicationContext());
            interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
            // The interstitial request is tagged for child-directed treatment, unlike the banner
            // request in onCreate.
            AdRequest adRequest  = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
            interstitialAds.loadAd(adRequest);
            // The interstitial is shown from the listener once it loads rather than right after
            // loadAd; if loading fails, a StartApp ad is shown instead.
            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitialAds.isLoaded()) {
                        interstitialAds.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    StartAppAd.showAd(Themes_Activity.this);
                    super.onAdFailedToLoad(i);
                }
            });
        }
        // The counter is bumped whichever branch ran and even if the interstitial later fails, and
        // apply writes it asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("addno", preferences.getInt("addno", 0) + 1);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_list);

        // Must be assigned before the "bool" check and loadads, which both read it.
        preferences= PreferenceManager.getDefaultSharedPreferences(this);

        mAdView=findViewById(R.id.adView1);

        AdRequest adRequest =new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(preferences.getBoolean("bool",false)){
            // The SDK is initialized before loadads, whose even-counter branch calls
            // StartAppAd.showAd.
            StartAppSDK.init(this, getResources().getString(R.string.startapp), true);
            initviewformoreapps();
            loadads();
        }


        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // Status bar colouring is only applied on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setTitle("Themes");


        list_img = findViewById(R.id.themes_img);
        list_theme = findViewById(R.id.themes_list);
        themeListAdapter = new ThemeListAdapter(Themes_Activity.this, img_arry, theme_names);
        list_theme.setAdapter(themeListAdapter);


        list_theme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is asked to redraw so getView moves the selection mark to the row
                // matching pos.
                themeListAdapter.notifyDataSetChanged();
                img_select = view.findViewById(R.id.img_select);
                list_img.setImageDrawable(getResources().getDrawable(img_arry[position]));

                pos = position;
                // getHeight and getWidth report the preview's size from its last layout pass,
                // which is 0 if it has not been laid out yet.
                height = list_img.getHeight();
                width = list_img.getWidth();
                // Maps the row index to a full-size drawable; for example, tapping the third row
                // (position 2) previews car1 and sets selected_screen to car, and any index
                // outside 0 to 9 falls back to artistic.
                if (position == 0) {
                    selected_screen = R.drawable.yellowflower;
                } else if (position == 1) {
                    selected_screen = R.drawable.bike;
                } else if (position == 2) {
                    selected_screen = R.drawable.car;
                } else if (position == 3) {
                    selected_screen = R.drawable.classic;
                } else if (position == 4) {
                    selected_screen = R.drawable.colourfull;
                } else if (position == 5) {
                    selected_screen = R.drawable.music;
                } else if (position == 6) {
                    selected_screen = R.drawable.pumpkin;
                } else if (position == 7) {
                    selected_screen = R.drawable.sky;
                } else if (position == 8) {
                    selected_screen = R.drawable.waterdrop;
                } else if (position == 9) {
                    selected_screen = R.drawable.artistic;
                } else {
                    selected_screen = R.drawable.artistic;
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    

    /**
     * Grid adapter that draws rows from the outer img_arry and pos.
     */
    class ThemeListAdapter extends BaseAdapter {
        Context context;
        int images[];

        /**
         * Only the context is kept; the images field stays null unless setImages is called, and
         * getView reads img_arry instead.
         */
        public ThemeListAdapter(Context ctx, int[] images, String[] names) {

            this.context = ctx;
        }

        public int[] getImages() {
            return images;
        }

        public void setImages(int[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // Always 10, the length of img_arry.
            return img_arry.length;

        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row, and the outer img_grid and img_select fields are
            // reassigned to the views of the row built last.
            final View rowView = inflater.inflate(R.layout.theme_list_adapter, parent, false);
            img_grid = rowView.findViewById(R.id.img_grid);
            img_select = rowView.findViewById(R.id.img_select);
            img_grid.setImageResource(img_arry[position]);
            // The mark starts hidden and is shown only on the row equal to pos, so at most one row
            // is marked at a time.
            img_select.setVisibility(View.GONE);

            if (pos == position) {
                img_select.setVisibility(View.VISIBLE);

            }

            return rowView;

        }
    }


    /**
     * Sets up the side drawer of promoted apps, which is opened by its handle and shifts the main
     * content as it slides.
     */
    private void initviewformoreapps() {
        final float[] lastTranslate = {0.0f};
        final DrawerLayout mDrawerLayout;
        RelativeLayout layout= findViewById(R.id.drawerView);
        final RelativeLayout mainView = findViewById(R.id.mainView);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        ImageView img = findViewById(R.id.handle);
        final GridView ads = findViewById(R.id.ads);
        // Every touch event on the handle, including down, move and up, calls openDrawer;
        // returning true consumes the event.
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);

                return true;
            }
        });
        // Locked closed, the drawer cannot be opened by a swipe, only by the handle's openDrawer
        // call.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ActionBarDrawerToggle mDrawerToggle =
                new ActionBarDrawerToggle(
                        this,
                        mDrawerLayout,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    @Override
                    @SuppressLint("NewApi")
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);

                        // For example, a drawer 300 px wide at slideOffset 0.5 gives 150, so the
                        // main view moves 150 px to the left.
                        float moveFactor = (drawerView.getWidth() * slideOffset);

                        // Shift the main content along with the drawer
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mainView.setTranslationX(-moveFactor);
                        } else {
                            // On older APIs a zero-duration animation with fillAfter holds the
                            // offset; the one-element array lets this anonymous class keep the
                            // last value between calls.
                            TranslateAnimation anim = new TranslateAnimation(lastTranslate[0], -moveFactor, 0, 0);
                            anim.setDuration(0);
                            anim.setFillAfter(true);
                            mainView.startAnimation(anim);
                            lastTranslate[0] = moveFactor;
                        }
                    }


                };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Fetches the list from the URL string resource; a non-null result fills and shows the
        // drawer grid, while null hides it.
        new Workbackground(this, getResources().getString(R.string.url)) {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> arrayList) {
                if(arrayList!=null){

                    ads.setVisibility(View.VISIBLE);
                    ListViewAdapter lnAdpt = new ListViewAdapter(Themes_Activity.this,arrayList);
                    ads.setAdapter(lnAdpt);
                }else{
                    ads.setVisibility(View.GONE);
                }
            }
        }.execute(new ArrayList[0]);
    }
}
