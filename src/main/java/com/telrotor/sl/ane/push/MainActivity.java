/*
 * Shows one toggle button that turns push delivery on or off. Its selected state starts from the
 * stored push_enabled flag. Each click flips it, relabels it and passes host, port, module and
 * device id to PushServiceController.switchPush, which starts or stops the service and saves the
 * new flag.
 */
package com.telrotor.sl.ane.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.telrotor.sociallanguage.utils.ServiceUtil;

public class MainActivity extends Activity {

	private Button btn;
	
    /**
     * Expects msg.obj to be a PushResultData; any other object makes the cast throw.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg){
    		PushResultData data = (PushResultData)msg.obj;

    		Log.d("code", "" + data.code);
    		Log.d("level", "" + data.level);
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
     
        // Reads the flag that switchPush saves; a missing key counts as off.
        SharedPreferences configPreferences = getSharedPreferences("config", MODE_PRIVATE);
        boolean enabled = configPreferences.getBoolean("push_enabled", false);
        btn = (Button)findViewById(R.id.btn);
        btn.setSelected(enabled);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the state first, so the label and the value sent below both reflect the
				// new choice.
				btn.setSelected(!btn.isSelected());
				if (btn.isSelected()){
					btn.setText("ON");
				} else {
					btn.setText("OFF");
				}
				
				Log.d("onClick", "enable: " + btn.isSelected());
				
				// The push host comes from the app's server setting (this machine in runs and tests).
				String url = ServiceUtil.PUSH_SERVER_TYPE();
				String port = "8812";
				
				String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				
				String module = "SOCIALLEARNING";
				
				PushServiceController.switchPush(MainActivity.this, url, port, module, deviceID, btn.isSelected());
			}
        });
     }
}
