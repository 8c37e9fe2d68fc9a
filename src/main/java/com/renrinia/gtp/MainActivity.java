/*
 * Hosts every signed-in section in R.id.container, switched from the navigation drawer.
 * onNavigationItemSelected clears the back stack, shows the chosen section and its title, and
 * signs out on the sign-out item. Sections open later steps through openFragment and name them
 * through setToolbarTitle. A step locks the drawer and swaps the menu icon for a back arrow; when
 * the back stack empties, the listener restores sectionTitle. The options menu toggles quick
 * sign-in for the username in preferences, stored in Database.
 */
package com.renrinia.gtp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrinia.gtp.activity.BaseActivity;
import com.renrinia.gtp.fragment.AboutUs;
import com.renrinia.gtp.fragment.FutureOrder;
import com.renrinia.gtp.fragment.LimitsFragment;
import com.renrinia.gtp.fragment.Notifications;
import com.renrinia.gtp.fragment.PriceChart;
import com.renrinia.gtp.fragment.SpotOrder;
import com.renrinia.gtp.fragment.TnCFragment;
import com.renrinia.gtp.fragment.TradebookFutureOrder;
import com.renrinia.gtp.fragment.TradebookSpotOrder;
import com.renrinia.gtp.fragment.UnfulfilledPO;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.PreferenceHelper;

/**
 * The signed-in main screen: a drawer that opens each part of the app in the container below the
 * toolbar.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    TextView toolbarTitle;
    NavigationView navigationView;
    /**
     * Title of the current drawer section, restored whenever the back stack becomes empty.
     */
    String sectionTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The standard title is hidden; custom_toolbar_title shows it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = toolbar.findViewById(R.id.custom_toolbar_title);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // While setToolbarTitle has turned the drawer indicator off, the toolbar shows a back
        // arrow, and this makes it act like the back key.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // back from an order's later steps shows the section's own title again
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only at the root: a pop from a deeper step keeps whatever title that step set.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setToolbarTitle(true, sectionTitle);
                }
            }
        });

        // Skipped on recreation, because the FragmentManager restores the shown fragment itself.
        if (savedInstanceState == null) {
            // A start with isNotification=true opens Notifications; any other start opens the
            // price chart.
            int section = getIntent().getBooleanExtra("isNotification", false) ? R.id.nav_notifications : R.id.nav_price_chart;
            onNavigationItemSelected(navigationView.getMenu().findItem(section));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, sign-out included.
        drawerLayout.closeDrawer(GravityCompat.START);
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_spot_order:
                fragment = new SpotOrder();
                break;
            case R.id.nav_future_order:
                fragment = new FutureOrder();
                break;
            case R.id.nav_tradebook_spot:
                fragment = new TradebookSpotOrder();
                break;
            case R.id.nav_tradebook_future:
                fragment = new TradebookFutureOrder();
                break;
            case R.id.nav_unfulfilled_po:
                fragment = new UnfulfilledPO();
                break;
            case R.id.nav_limits:
                fragment = new LimitsFragment();
                break;
            case R.id.nav_notifications:
                fragment = new Notifications();
                break;
            case R.id.nav_about_us:
                fragment = new AboutUs();
                break;
            case R.id.nav_tnc:
                fragment = new TnCFragment();
                break;
            case R.id.nav_sign_out:
                // Returns before item.setChecked, so the checked item stays on the current
                // section.
                signOut();
                return true;
            default:
                // Any id without a case, nav_price_chart included, opens PriceChart.
                fragment = new PriceChart();
                break;
        }
        item.setChecked(true);
        // Drops every step of the previous section at once, so back from the new section leaves
        // the activity. The listener fires here with the old sectionTitle, and the title is
        // replaced right after.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Stored before openFragment so a later pop back to this root shows this item's title.
        sectionTitle = item.getTitle().toString();
        // With the stack just emptied, openFragment does a plain replace with no back-stack entry.
        openFragment(fragment, false);
        setToolbarTitle(true, sectionTitle);
        return true;
    }

    /**
     * isSection: a section of the drawer (menu button); otherwise a later step of it (back button).
     */
    public void setToolbarTitle(boolean isSection, String title) {
        toolbarTitle.setText(title);
        // Indicator on shows the menu icon; off shows the back arrow that the toggle listener
        // routes to onBackPressed.
        drawerToggle.setDrawerIndicatorEnabled(isSection);
        // During a step the drawer cannot be swiped open, so a section switch cannot start in the
        // middle of a step.
        drawerLayout.setDrawerLockMode(isSection ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * addToBackStack: back returns from the fragment to the current one; otherwise the fragment
     * takes the current step's place, and back goes where back from that step would go.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: section → step A (one entry); openFragment(B, false) pops A and pushes B, so
        // there is still one entry and back from B returns to the section, not to A.
        boolean replacesStep = !addToBackStack && fragmentManager.getBackStackEntryCount() > 0;
        if (replacesStep) {
            // popBackStack is queued, not immediate, so it runs before the transaction committed
            // below.
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack || replacesStep) {
            // A replaced step must keep a back-stack entry, or back would skip the section root.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then pops a step or leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String username = PreferenceHelper.getInstance(this).getString("username", "");
        // The check mark is read from Database each time the menu is prepared, so it follows the
        // account stored under "username".
        menu.findItem(R.id.action_quick_sign_in).setChecked(Database.getInstance(this).isQuickSignInEnable(username));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_quick_sign_in) {
            // The new state is the opposite of the check mark as it is shown now.
            boolean enable = !item.isChecked();
            String username = PreferenceHelper.getInstance(this).getString("username", "");
            // The check mark and toast change only when Database reports that the update
            // succeeded.
            if (Database.getInstance(this).setQuickSignInFor(username, enable)) {
                item.setChecked(enable);
                AlertUtils.showToast(this, enable ? "Quick sign in enabled" : "Quick sign in disabled");
            }
            return true;
        }
        // Other items go to the drawer toggle first, which consumes the home button when the
        // drawer indicator is on.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
