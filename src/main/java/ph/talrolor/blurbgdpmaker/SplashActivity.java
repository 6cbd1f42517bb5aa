package ph.talrolor.blurbgdpmaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mainIntent = new Intent(this, MainActivity.class);

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        if (AdManager.adsEnabled) {
            AdManager.loadNativeAd(this);
            }

        // After 5000 ms, mainIntent is handed to the app-open ad manager to start when the device
        // is online and ads are enabled; otherwise it is started here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(MediaUtils.isNetworkConnected(SplashActivity.this) && AdManager.adsEnabled) {
                    MyApplication.appOpenAdManager.showAdThenStart(SplashActivity.this,mainIntent);
                } else {
                    startActivity(mainIntent);
                    finish();
                }
            }


        }, 5000);
    }


}
