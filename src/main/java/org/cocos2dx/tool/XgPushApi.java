/*
 * Connects game code to the XGPushManager push service and its local notifications. Every call is
 * posted as a Runnable to the main looper, so calls from any thread run one at a time on the UI
 * thread. setContext must run first, because every service call passes the stored context.
 * setAccount and regPush share m_account and m_bRegister: setAccount stores the account and then
 * re-registers, which moves registration from device-only to account-bound. Tag calls and local
 * notifications do not depend on registration state here.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;

public class XgPushApi {
	private static Context context = null;
	/**
	 * Set and read only inside main-thread runnables in regPush; unregPush leaves it unchanged.
	 */
	static boolean m_bRegister = false;
    /**
     * Account used for registration; while null, registerPush is called with the context alone.
     */
    private static String m_account = null;
	public static void setContext(Context c){context = c;}
	public static void startApp(String strVersion, String strChannel){
		final Handler mHandler = new Handler(Looper.getMainLooper());
 		mHandler.post(new Runnable() {
		 public void run(){
		 }
 		});
	}
	public static void regPush(){
 		final Handler mHandler = new Handler(Looper.getMainLooper());
 		mHandler.post(new Runnable() {
		 public void run(){
			// Re-registration always starts from an unregistered state, so after this block
			// m_bRegister is false and the branch below always runs.
			if(m_bRegister){
				XGPushManager.unregisterPush(context);
				m_bRegister = false;
			}
			if(!m_bRegister){
				if(m_account != null){
				  XGPushManager.registerPush(context, m_account);
				  m_bRegister = true;							
				}else{
					XGPushManager.registerPush(context);
					m_bRegister = true;
				}
			}
		 }
 		});
	}
	public static void unregPush(){
 		final Handler mHandler = new Handler(Looper.getMainLooper());
 		mHandler.post(new Runnable() {
		 public void run(){
				 XGPushManager.unregisterPush(context);
		 }
 		});
	}
	public static void setAccount(final String account){
 		final Handler mHandler = new Handler(Looper.getMainLooper());
 		mHandler.post(new Runnable() {
		 public void run(){
			 m_account = account;
			 // This runs inside a main-thread runnable, so regPush queues one more runnable;
			 // registration with the new account happens on a later pass of the main loop, after
			 // m_account is already set.
			 XgPushApi.regPush();
		 }
 		});
	}
	public static void setTag(final String tag){
		final Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
		 public void run(){
           XGPushManager.setTag(context, tag);
		 }
		});
			
	}
	public static void delTag(final String tag){
		final Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
		 public void run(){   
           XGPushManager.deleteTag(context, tag);
		 }
		});	
	}
	public static void setChannel(final String strChannel){
	}
	public static void setGameServer(final String strSvrid){
	}
	public static void localNotification(final int nSecond, final String strContent, final int nId){
		        final Handler mHandler = new Handler(Looper.getMainLooper());
		        mHandler.post(new Runnable(){
		          public void run(){
		        	  // The trigger time is now plus nSecond, split into a yyyyMMdd date string
		        	  // and separate hour and minute strings; seconds are dropped.
		        	  Calendar calendar = Calendar.getInstance();
		        	  calendar.add(Calendar.SECOND, nSecond);
		        	  int year = calendar.get(Calendar.YEAR);
		        	  // Calendar.MONTH counts from zero, hence the +1; months and days below 10
		        	  // get a leading zero, so year Y, month index 2 and day 7 give Y followed by
		        	  // 0307.
		        	  int month = calendar.get(Calendar.MONTH) + 1;
		        	  int day = calendar.get(Calendar.DAY_OF_MONTH);
		        	  int hour = calendar.get(Calendar.HOUR_OF_DAY);
		        	  int min = calendar.get(Calendar.MINUTE);
		        	  String strYear = Integer.toString(year);
		        	  String strMonth = "";
		        	  if(month < 10){
		        		  strMonth = strYear + "0" +  Integer.toString(month);
		        	  }else{
		        		  strMonth = strYear + Integer.toString(month);
		        	  }
		        	  String strDay = "";
		        	  if(day < 10){
		        		  strDay = strMonth + "0" +  Integer.toString(day);
		        	  }else{
		        		  strDay = strMonth +  Integer.toString(day);   
		        	  } 
		        	  XGLocalMessage msg = new XGLocalMessage();
		        	  msg.setType(1);
		        	  msg.setContent(strContent);
		        	  msg.setDate(strDay);
		        	  // Hour and minute are not padded, so 9:05 is passed as "9" and "5".
		        	  msg.setHour(Integer.toString(hour));
		        	  msg.setMin(Integer.toString(min));
		        	  XGPushManager.addLocalNotification(context, msg);
		          }
		        });
	}

	public static void clearLocalNotifications(){
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable(){
          public void run(){
        	  XGPushManager.clearLocalNotifications(context);
          }
        });
	}
}
