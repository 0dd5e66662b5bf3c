/*
 * Signs the user in to Google Plus through a GoogleApiClient and reports each outcome to Cocos2d-x
 * native code. setGooglePlusActivity must come first, then initialize, which builds the client
 * only if Play services are available; login then shows a progress dialog and connects. On
 * connection, onConnected stores the account name and profile, tells native code the login
 * succeeded, and fetches an OAuth token on a background task. Connection failures go through
 * resolveSignInError, which opens Google's resolution screen on the first two failures and reports
 * failure on the third. The host activity must forward activity results to handleActivityResult.
 * State lives in static fields shared by every instance.
 */
package org.obdevex.googleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.eu.mw.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class googleplusapi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Set to this instance by initialize and also by the wrapper's constructor; it is passed to
	 * the builder as the callback target.
	 */
	public static googleplusapi api                 = null;
    public static Activity      m_acitivty          =  null;
	
    /**
     * Null until initialize succeeds, so connect, disconnect, isconnected and logout do nothing or
     * return false before then.
     */
    private static GoogleApiClient mGoogleApiClient    = null;
    /**
     * Stays empty until the background token fetch in onConnected succeeds.
     */
    private static String          m_strAccessToken   = "";
    /**
     * Set only in onConnected, and only when the current person is non-null, so a previous
     * connection's profile can remain.
     */
    private static Person          m_me               = null;
    private static String          m_accoutName       = "";
    
    /**
     * The latest failure, stored by onConnectionFailed and read by resolveSignInError.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True while a resolution screen is open; failures are ignored meanwhile, and the flag is
     * cleared on the RC_SIGN_IN result or when launching the screen fails.
     */
    private boolean  mIntentInProgress  = false;
    /**
     * Failures since the last reset; the third failure raises it to 3, which exceeds 2 and ends
     * the attempts.
     */
    private int      mTryTimes          = 0;
    private boolean  m_bInitSuccessful  = false;
    /**
     * Set by logout when the client was not connected, and consumed by the next onConnected.
     */
    private boolean  mLogoutPending     = false;
    ProgressDialog   dialog             = null;
    
    /**
     * Request codes the host activity returns to handleActivityResult to tell a sign-in resolution
     * from a token consent screen.
     */
    public static final int RC_SIGN_IN           = 0;
    public static final int AUTH_CODE_REQUEST_CODE = 1;
    
    /**
     * Must run before initialize, which uses this activity for the availability check and its
     * toasts.
     */
    public void setGooglePlusActivity(Activity acitivty){
        m_acitivty = acitivty;
    }
    /**
     * Without Play services no client is built, and m_bInitSuccessful stays false, so login only
     * shows a warning.
     */
    public void initialize(){
        api = this;
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_acitivty)==ConnectionResult.SUCCESS)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(m_acitivty).addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(api)
                    .addOnConnectionFailedListener(api).build();
            
            m_bInitSuccessful = true;
        }
        else
        {
            Toast.makeText(m_acitivty, m_acitivty.getString(R.string.gmsservice_warnning), Toast.LENGTH_LONG).show();
            m_bInitSuccessful = false;
        }
    }
    
    public void login()
    {
        if(!m_bInitSuccessful)
            Toast.makeText(m_acitivty, m_acitivty.getString(R.string.gmsservice_warnning), Toast.LENGTH_LONG).show();
        else
        {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Any earlier dialog is dismissed first, so at most one is shown. This one closes once
            // the token arrives or fails, or after the third failed attempt.
            dialog = ProgressDialog.show(m_acitivty, null,"Connecting...");
            // Clears a logout still waiting, so the next onConnected signs in rather than signing
            // out.
            mLogoutPending = false;
            connect();            
        }
    }
    
    public void logout(){
        if (mGoogleApiClient == null)
            return;
        // Connecting is asynchronous, so onConnected clears the account once it is connected.
        if (!mGoogleApiClient.isConnected())
        {
            mLogoutPending = true;
            connect();
        }
        
        // Resets the retry count so a later login starts again at the first failure.
        mTryTimes = 0;
        if(mGoogleApiClient.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        
    }
    
    /**
     * A connected client is disconnected first so a fresh connection runs onConnected again, which
     * fetches the token anew.
     */
    public void connect(){
        if(mGoogleApiClient != null){
            if (mGoogleApiClient.isConnected()){
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient.connect();
        }
    }
    
    public void disconnect(){
        mTryTimes = 0;
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }
    
    public boolean isconnected(){
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }
    
    public String getAccessToken(){
        return m_strAccessToken;
    }
    
    /**
     * Reads the profile stored by onConnected; m_me is not null-checked here, so this must follow
     * a connection that found a person.
     */
    public String getUserId(){
        return m_me.getId();
    }
    public String getUserName(){
        return m_me.getNickname();
    }
    public String getUserEmail(){
        return m_accoutName;
    }
    public String getUserUrl(){
        return m_me.getUrl();
    }
    /**
     * Returns the Person gender as an int; the wrapper turns it into a string.
     */
    public int getGender(){
        return m_me.getGender();
    }
    
    @Override
    public void onConnected(Bundle connectionHint)
    {     
    	// A successful connection ends the failure sequence, so the next failure counts from 1
    	// again.
    	mTryTimes = 0;
    	if (mLogoutPending)
    	{
    	    mLogoutPending = false;
    	    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
    	    mGoogleApiClient.disconnect();
    	    return;
    	}
    	m_accoutName =  Plus.AccountApi.getAccountName(mGoogleApiClient);
    	Toast.makeText(m_acitivty, m_accoutName+m_acitivty.getString(R.string.loginSuccessful), Toast.LENGTH_SHORT).show();
        
    	// queueEvent runs the callback on the GL thread, where native code expects it; this fires
    	// before the token fetch, so native code hears of the login before getAccessToken has a
    	// value.
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
           	 	googleplusapiwraper.nativeLoginSuccessful();
            }
        });
    	
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null)
        {
        	m_me = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        }
        
        
        // GoogleAuthUtil.getToken blocks on network I/O, so it runs off the main thread. When the
        // user must consent first, the consent screen opens and handleActivityResult goes on; any
        // other error tells native code the connection failed and closes the dialog.
        new AsyncTask() {
        	  @Override
        	  protected Object doInBackground(Object... params) {
        	    try { 
        	    	// Blocks until the token arrives or throws; the scope matches the Plus login
        	    	// scope the client was built with.
        	    	m_strAccessToken = GoogleAuthUtil.getToken(m_acitivty, m_accoutName, "oauth2:https://www.googleapis.com/auth/plus.login");
        	    	
        	    	
        	    	// Dismissing the dialog inside the same GL-thread event keeps it open until
        	    	// native code has been notified.
        	    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        	            @Override
        	            public void run() {
               	           googleplusapiwraper.nativeRequestMeSuccessful();
               	           
               	           if (dialog != null) {
                               dialog.dismiss();
                               dialog = null;
               	           }
        	            }
        	        });
        	    	
        	    }
        	    catch (final UserRecoverableAuthException e)
        	    {
        	    	e.printStackTrace();
        	    	// The consent screen is started from the UI thread; its result comes back with
        	    	// AUTH_CODE_REQUEST_CODE.
        	    	m_acitivty.runOnUiThread(new Runnable() {
        	    	    @Override
        	    	    public void run() {
        	    	        m_acitivty.startActivityForResult(e.getIntent(), AUTH_CODE_REQUEST_CODE);
        	    	    }
        	    	});
        	    } 
        	    catch (IOException e) 
        	    {
        	      e.printStackTrace();
        	      reportTokenFailure();
        	    }
        	    catch (GoogleAuthException e) 
        	    {
        	      e.printStackTrace();
        	      reportTokenFailure();
        	    }
        	    return null;
        	  }
        }.execute((Void)null);
        
    }

    @Override
    public void onConnectionSuspended(int cause) 
    {
        // Only shows a message; nothing here starts a reconnect.
        Toast.makeText(m_acitivty, "\u9023\u63a5\u8d85\u6642", Toast.LENGTH_SHORT).show();
        
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) 
    {
        // While a resolution screen is open, a further failure is dropped rather than starting a
        // second screen.
        if (!mIntentInProgress) 
        {
            mConnectionResult = result;
            resolveSignInError();
        }
    }
    
    public void handleActivityResult(int requestCode, int responseCode,Intent intent) {     
        {
            // Whatever the response code, the client connects again unless it is already
            // connecting; another failure goes back through resolveSignInError.
            if (requestCode == RC_SIGN_IN) 
            {
                mIntentInProgress = false;
                if (!mGoogleApiClient.isConnecting()) 
                {
                    mGoogleApiClient.connect();
                }    
            }            
            else if (requestCode == AUTH_CODE_REQUEST_CODE)
            {
                // With consent given, a new connection fetches the token again.
                if (responseCode == Activity.RESULT_OK)
                    connect();
                else
                    reportTokenFailure();
            }
        }
    }

    /**
     * Shared by the token errors and a declined consent screen: tells native code the connection
     * failed and closes the dialog on the GL thread.
     */
    private void reportTokenFailure()
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                googleplusapiwraper.nativeConnectionFail();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    private void resolveSignInError() 
    {       
        mTryTimes++;
        
        // With counts 1 and 2 a resolution is tried; at 3 this branch gives up and resets the
        // count to 0.
        if (mTryTimes > 2)
        {
            // The network-error toast shows only when a dialog was open to close.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
                Toast.makeText(m_acitivty, "Google\u9023\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u8def", Toast.LENGTH_SHORT).show();                
            }
            mTryTimes = 0;
            
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    googleplusapiwraper.nativeConnectionFail();                    
                }
            });
             
            
            return;
        }
            
        // Without a resolution nothing is launched, and the count carries over to the next
        // failure.
        if (mConnectionResult.hasResolution()) 
        {
            try 
            {
                mIntentInProgress = true;
                m_acitivty.startIntentSenderForResult(mConnectionResult.getResolution()  .getIntentSender(),RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) 
            {
                // If the resolution screen cannot be sent, the client connects directly, which may
                // fail again and raise the count.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }
   
}
