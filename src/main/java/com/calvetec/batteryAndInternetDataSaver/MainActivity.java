package com.calvetec.batteryAndInternetDataSaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Records the active connection type, shows it and starts ServiceeeeeeeUpdate. Opened with OnBoot
 * (by ScreenReceiver after boot) it then closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DatabaseHelper databaseHelper=new DatabaseHelper(this);
        ConnectivityManager conman=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=conman.getActiveNetworkInfo();
        // With no active network the stored type stays as it is.
        if(networkInfo!=null)
        {
            if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
            {
                databaseHelper.setConnectionType("WIFI");
            }
            else if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
            {
                databaseHelper.setConnectionType("GPRS");
            }
        }
        TextView connectionType=findViewById(R.id.connectionType);
        connectionType.setText(getString(R.string.connection_type, databaseHelper.getConnectionType()));

        startService(new Intent(this, ServiceeeeeeeUpdate.class));
        if(getIntent().getBooleanExtra("OnBoot", false))
        {
            finish();
        }
    }
}
