package com.quadalix.iQuran;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AboutScreen extends Activity {

    /**
     * Opens the how-to article with an ACTION_VIEW intent. Any exception, such as no installed app
     * being able to handle the link, is caught and printed so the tap does not crash the screen.
     */
    private View.OnClickListener howToClick = new Button.OnClickListener() {
        public void onClick(View view) {
            try {

                Intent myIntent = new Intent(Intent.ACTION_VIEW,     Uri.parse("http://www.vendor.example/kb/article-166.html"));
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Follows the same pattern as howToClick, but opens a different site. It is bound to GWButton.
     */
    private View.OnClickListener gwClick = new Button.OnClickListener() {
        public void onClick(View view) {
            try {

                Intent myIntent = new Intent(Intent.ACTION_VIEW,     Uri.parse("http://www.vendor.example"));
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Follows the same pattern for a third site and is bound to BandarButton.
     */
    private View.OnClickListener bandarClick = new Button.OnClickListener() {
        public void onClick(View view) {
            try {

                Intent myIntent = new Intent(Intent.ACTION_VIEW,     Uri.parse("http://designer.example"));
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The full-screen flag is applied only when ChapterHelper reports a low-density display.
        if (ChapterHelper.IsLowDensity)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Window features must be requested before setContentView, because Android throws if they
        // are requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aboutscreen);

        Button btns = (Button) findViewById(R.id.HowToButton);
        btns.setOnClickListener(howToClick);

        btns = (Button) findViewById(R.id.GWButton);
        btns.setOnClickListener(gwClick);

        btns = (Button) findViewById(R.id.BandarButton);
        btns.setOnClickListener(bandarClick);
        TextView t = (TextView) findViewById(R.id.txtVersion);
        // Builds the label from the localized app name followed by fixed version text, so the
        // label does not change unless this literal is edited.
        t.setText(getResources().getString(R.string.app_name) + " "
                + "v1.1.1" + " (7664)");

        TextView txtView2 = (TextView) findViewById(R.id.CopyrightText);
        txtView2.setText(getResources().getString(R.string.copyrights));

        txtView2 = (TextView) findViewById(R.id.HowToButtonText);
        txtView2.setText(getResources().getString(R.string.howtouse));

        txtView2 = (TextView) findViewById(R.id.DevelopedByText);
        txtView2.setText(getResources().getString(R.string.developedby));

        txtView2 = (TextView) findViewById(R.id.AnalysisByText);
        txtView2.setText(getResources().getString(R.string.analysisinterface));

    }

    /**
     * This override and the ones below add nothing beyond the superclass call.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // / <summary>
    // / Invoked on the OnPause() callback
    // / </summary>
    @Override
    protected void onPause() {
        super.onPause();
    }

    // / <summary>
    // / Invoked on the OnStop() callback
    // / </summary>
    @Override
    protected void onStop() {
        super.onStop();
    }

    // / <summary>
    // / Invoked on the OnDestroy() callback
    // / </summary>
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
