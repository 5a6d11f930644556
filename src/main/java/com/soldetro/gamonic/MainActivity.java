/*
 * Hosts the home screen: four tab views swap a fragment into main_container, and the options menu
 * opens the history, redeem, orders and coin store screens or the how-to dialog. Every tab click
 * builds a fresh fragment and replaces whatever the container holds, with no back stack entry, so
 * Back leaves the activity instead of returning to an earlier tab. On creation it shows the quiz
 * tab and calls that fragment's createNotification, which sets up the daily reminder.
 */
package com.soldetro.gamonic;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldetro.gamonic.fragments.homefragments.QuizFragment;
import com.soldetro.gamonic.fragments.homefragments.RoomFragment;
import com.soldetro.gamonic.fragments.homefragments.WheelFragment;
import com.soldetro.gamonic.fragments.homefragments.WinnersFragment;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        findViewById(R.id.tab_quiz).setOnClickListener(this);
        findViewById(R.id.tab_wheel).setOnClickListener(this);
        findViewById(R.id.tab_rooms).setOnClickListener(this);
        findViewById(R.id.tab_history).setOnClickListener(this);

        QuizFragment quizFragment = new QuizFragment();
        showFragment(quizFragment);
        // commit() only schedules the transaction. Running it now attaches quizFragment to this
        // activity before createNotification is called on it.
        getSupportFragmentManager().executePendingTransactions();
        quizFragment.createNotification();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_wheel:
                showFragment(new WheelFragment());
                break;
            case R.id.tab_rooms:
                showFragment(new RoomFragment());
                break;
            case R.id.tab_history:
                showFragment(new WinnersFragment());
                break;
            // tab_quiz lands here, as does any other view this listener is set on.
            default:
                showFragment(new QuizFragment());
                break;
        }
    }

    /**
     * Replacing keeps only one home fragment in the container at a time.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_history:
                startActivity(new Intent(this, UserHistoryActivity.class));
                return true;
            case R.id.menu_redeem:
                startActivity(new Intent(this, RedeemCashActivity.class));
                return true;
            case R.id.menu_orders:
                startActivity(new Intent(this, OrderHistoryActivity.class));
                return true;
            case R.id.menu_store:
                startActivity(new Intent(this, CoinStoreActivity.class));
                return true;
            case R.id.menu_how_to_use:
                new WorkDialog(this).show();
                return true;
            // Items not handled above fall through to the default handling, and its result is
            // returned.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
