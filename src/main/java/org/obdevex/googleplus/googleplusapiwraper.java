/*
 * Gives native code one static entry point to a single shared googleplusapi instance, and declares
 * the native callbacks that instance fires. Calls that start or stop a connection are posted to
 * the main looper, so they run on the UI thread whatever thread calls them. setActivityContext and
 * the getters run on the caller's thread without posting. setActivityContext must be called before
 * the posted initialize runs, since that uses the activity.
 */
package org.obdevex.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class googleplusapiwraper {
	public native static void nativeConnectionFail();	
    public native static void nativeRequestMeSuccessful();	
    public native static void nativeLoginSuccessful();
    
    /**
     * Created when the class loads; the constructor and api.initialize both publish this same
     * instance as googleplusapi.api.
     */
    public static googleplusapi api = new googleplusapi();
	public googleplusapiwraper(){
		googleplusapi.api = api;
	}
	
	public static boolean isconnected()
	{
		return api.isconnected();
	}
	public static void initializeSDK()
    {
		// Posting means initialize runs later on the main thread, not before this method returns.
		Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                api.initialize();
            }});
        
    }
    
    public static void setActivityContext(Activity acitivty)
    {
        api.setGooglePlusActivity(acitivty);
    }
    
    public static void login()
    {
    	Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                 api.login();
            }});
    }
    
    
    public static void logout()
    {
        
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                api.logout();
            }});
        
    }
    
    public static void connect()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                api.connect();
            }});
    }
    
    public static void disconnect()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                api.disconnect();
            }});
    }
    
    /**
     * The getters read what the last successful connection stored, with no thread switch.
     */
    public static String getUserId()
    {
    	return api.getUserId();
    }
    
    public static String getAccessToken()
    {
    	return api.getAccessToken();
    }
    
    
    public static String getEmail()
    {    	
   		return api.getUserEmail();   		
    }
    
    public static String getName()
    {
    	return  api.getUserName();
    }
    
    public static String getGender()
    {
    	// Turns the int gender code into its decimal text, e.g. 1 becomes "1".
    	return  Integer.toString(api.getGender());
    }
    
    public static String getUrl()
    {
    	return api.getUserUrl();
    }
    /**
     * The host activity's onActivityResult must call this so sign-in and consent results reach the
     * shared instance.
     */
    public static void handleActivityResult(int requestCode, int responseCode,Intent intent) 
	{
        api.handleActivityResult(requestCode, responseCode, intent);
    }   
}
