/*
 * Screen that offers to install the alarm helper. The install button calls
 * AlarmHelperInstaller.install and then closes the screen, the later button only closes it, and
 * the action bar home arrow closes it too.
 */
package com.quadalix.iQuranCommon.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.quadalix.iQuranCommon.Helpers.AlarmHelperInstaller;
import com.quadalix.iQuranCommon.R;

public class AlarmHelperInstallActivity extends AppCompatActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_helper);
        // setupActionBar also wires the two buttons, so it must run after setContentView, when
        // findViewById can find them.
        setupActionBar();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        // Any other menu item is reported as not handled, and it is not passed on to the
        // superclass.
        return false;
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.alarm_helper_installer);

        findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlarmHelperInstaller.install(AlarmHelperInstallActivity.this);
                AlarmHelperInstallActivity.this.finish();
            }
        });

        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlarmHelperInstallActivity.this.finish();
            }
        });
    }
}
