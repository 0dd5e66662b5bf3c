/*
 * Shows the splash layout for SPLASH_DISPLAY_LENGHT milliseconds, then routes on
 * AndroidClientTool.needCopyData() to the data check, a process exit, or straight into
 * PocketHeros. Lifecycle events are also forwarded to Adjust and TestinAgent.
 */
package org.cocos2dx.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.eu.mw.R;
import com.testin.agent.TestinAgent;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.AndroidClientTool;
import org.cocos2dx.tool.dataCheckingActivity;

public class welcomeActivity extends Activity {
	
	
	private final int SPLASH_DISPLAY_LENGHT = 2000; //延迟2秒

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//指定闪屏完之后class对象为PocketHeros
		dataCheckingActivity.setStartupClass(PocketHeros.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anzhiwelcome);
		
		AndroidClientTool.setActivity(this);

		new Handler().postDelayed(
			new Runnable() {
				public void run() {		
					try {
							// 1 opens the data check, -1 kills the process at once, 0 opens the
							// game; any other value opens nothing and only finishes this screen.
							int nIsNeedCopy = AndroidClientTool.needCopyData();
							if (nIsNeedCopy == 1)//缺少数据
							{
								Log.d("appTag", "拷贝数据");
							    Intent intent=new Intent(welcomeActivity.this,dataCheckingActivity.class);
								startActivity(intent);
							}
							else if (nIsNeedCopy == -1)//空间不足
							{
								Log.d("appTag", "空间不足");
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							else if (nIsNeedCopy == 0)//可直接启动
							{
								Log.d("appTag", "已存在数据");
								Intent  intent = new Intent(welcomeActivity.this,PocketHeros.class); 
				                startActivity(intent); 
							}
						// Reached for 1, 0 and any other value; a NameNotFoundException skips it
						// and leaves the splash on screen.
						welcomeActivity.this.finish();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
 	               
				}
			}, SPLASH_DISPLAY_LENGHT);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		Adjust.onResume(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		TestinAgent.onStop(this);
	}
	
	@Override
	protected void onPause(){
	    super.onPause();
		Adjust.onPause();
	}
}
