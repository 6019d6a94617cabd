/*
 * Shows the splash layout with the application version, then after one second starts
 * MainSmartLockActivity, finishes itself and applies a fade transition. The base context is passed
 * through LocaleHelper.onAttach before it is attached, and onDestroy drops the pending launch if
 * the splash goes away early.
 */
package com.welbelix.cleverlok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.welbelix.klitron.LocaleHelper;
import com.welbelix.utils.Utils;

public class SplashActivity extends Activity
{

	/**
	 * Delay in milliseconds before the main screen is launched.
	 */
	private static final int SPLASH_DISPLAY_TIME = 1000;
    private final Handler splashHandler = new Handler();
    TextView apversiontextview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.d("Splash","onResume create spash");
        apversiontextview=(TextView)findViewById(R.id.applicationverisontextview);
        apversiontextview.setText(Utils.getApplicationVerion(this));


        splashHandler.postDelayed(new Runnable(){
            public void run() {


                Intent nextActivity;
                    nextActivity = new Intent(SplashActivity.this, MainSmartLockActivity.class);

                startActivity(nextActivity);
                // Finishing removes the splash from the back stack so Back does not return to it;
                // overridePendingTransition must come right after startActivity and finish for the
                // fade animations to apply.
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            }

        }, SPLASH_DISPLAY_TIME);

    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        LocaleHelper.onAttach(newBase);
        // The context returned by LocaleHelper.onAttach becomes this activity's base context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }




    @Override
    public void onResume()
    {
        super.onResume();

        Log.d("onResume","onResume splash step 3"  );





    }

    @Override
    protected void onDestroy()
    {
        // A null token removes every pending callback, so the delayed launch is cancelled if the
        // splash is destroyed before the second has passed.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	public interface CallBackLangCompleted
	{
		void OnCompleted(Boolean completed);
	}
}
