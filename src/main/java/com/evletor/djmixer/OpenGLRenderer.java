/*
 * Connects a GLSurfaceView render thread to native code. Surface creation calls nativeResume, and
 * a size change calls nativeResize with the app's AssetManager. Each frame calls nativeRender, and
 * a false result closes the hosting activity once. The touch methods pass pointer ids and
 * coordinates to static native handlers. The other public methods either return fixed values, only
 * log, or post calls to the DjMixerActivity on the UI thread. SetContext must run before the first
 * surface callbacks, because onSurfaceChanged and every UI-thread hop read act_context.
 */
package com.evletor.djmixer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class OpenGLRenderer implements GLSurfaceView.Renderer {
    
    Activity act_activity;
    /**
     * Used for assets and system services, and cast to Activity and DjMixerActivity when posting
     * to the UI thread. Those casts throw ClassCastException unless the context given to
     * SetContext is a DjMixerActivity.
     */
    Context	act_context;
    /**
     * Stays false until SetIsPhone runs.
     */
    boolean	bIsPhone;
    boolean ChartBoost_bShowVideo = false;
    /**
     * Set on the render thread once nativeRender returns false, so the finish request is posted
     * only once. SetContext clears it.
     */
    boolean bDestroyRequest = false;
    
    public void SetContext( Context pContext )
    {
    	act_context = pContext;
    	// Clearing the latch lets frames render again after a new context is supplied.
    	bDestroyRequest = false;
    }
    public void SetActivity( Activity pActivity )
    {
    	act_activity = pActivity;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("djmixer","OnSurfaceCreated");
        

        gl.glClearColor(0,0,0,0);

        // Runs on every surface creation, including each time the EGL context is recreated.
        nativeResume();
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	// Reads act_context, so it fails if SetContext has not run yet. The new surface size goes
    	// to native code together with the assets.
    	nativeResize(act_context.getAssets(), w, h);
        Log.i("djmixer","Check: nativeResize");
    }

    
    public void TouchDown(int touch, float x, float y)
    {
    	nativeTouchDown(touch, x, y);
    }
    public void TouchMove(int touch, float x, float y)
    {
    	nativeTouchMove(touch, x, y);
    }
    public void TouchUp(int touch, float x, float y)
    {
    	nativeTouchUp(touch, x, y);
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
    	
    	// Once a destroy is requested, later frames skip both the clear and the native render.
    	if(!bDestroyRequest)
    	{
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        // A false return from native code ends the activity. The flag and finish() are posted
	        // through runOnUiThread because this method runs on the GL thread.
	        if(!nativeRender())
	        {
	        	Log.i("djmixer","Destroy request");
	
	        	//activity is finished
	        	((Activity)act_context).runOnUiThread(new Runnable()
				{
			        public void run() {
			        	((DjMixerActivity)act_context).m_bDestroy = true;
			        	((DjMixerActivity)act_context).finish();
			        }});
	        	
	        	// Set after posting, so later frames neither render nor post finish again.
	        	bDestroyRequest = true;
	        }
    	}
    }
    
    public void	iab_PurchaseItem( String item_id )
    {
    }

    public String GetItemPrice( String item_id )
    {
    	// Every item id gets the same "?" price.
    	return "?";
    }

    public void	Chartboost_ShowAd( String location ){}

	
	/**
	 * The url is final so the Runnable can capture it. The call runs later on the UI thread, not
	 * before this method returns.
	 */
	public void OpenURL( final String url )
	{
        ((Activity)act_context).runOnUiThread(new Runnable()
        {
            public void run() {
            	((DjMixerActivity)act_context).OpenURL( url );
            }});
    }
    
	public void SendEmail( final String sEmailAddress )
	{
        ((Activity)act_context).runOnUiThread(new Runnable()
        {
            public void run() {
            	Log.i("djmixer","SendEmail to " + sEmailAddress);
            	((DjMixerActivity)act_context).SendEmail( sEmailAddress );
            }});
		
    }
	
	public void Facebook()
	{
		Log.i("djmixer","Facebook");
        ((Activity)act_context).runOnUiThread(new Runnable()
        {
            public void run() {
            	((DjMixerActivity)act_context).Facebook(  );
            }});
		
	}
	
	public void Twitter()
	{
		Log.i("djmixer","Twitter");
        ((Activity)act_context).runOnUiThread(new Runnable()
        {
            public void run() {
            	((DjMixerActivity)act_context).Twitter( );
           }});
		
	}	
    
    /**
     * These stat events are only logged; nothing is sent anywhere.
     */
    public void	apsalar_StateEventSimple( String event )
    {
    	Log.i("djmixer","Apsalar(m): StatEventReceived "+ event);
    }
    public void	apsalar_StateEventMultiple( String event, String arg_name, int arg_value )
    {
    	Log.i("djmixer","Apsalar(m): StatEventReceived "+ event + ":" + arg_name + "=" + arg_value);
    }
    public void	apsalar_StateEventMultipleString( String event, String arg_name, String arg_value )
    {
    	Log.i("djmixer","Apsalar(m): StatEventReceived "+ event + ":" + arg_name + "=" + arg_value);
    }
    
    public boolean IsOfferAvailable()
    {
    	return false;
    }
    
    /**
     * Gives a 14-digit string of year, month, day, 24-hour hour, minute and second with no
     * separators, in the device's default zone. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared across threads.
     */
    public String GetDateTimeString()
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	return sdf.format(new Date());
    }
    
    public void ShowHover()
    {
    }
    public void HideHover()
    {
    }
    
	public boolean IsPhone()
	{
		return bIsPhone;
	}
	
    public void SetIsPhone( final Context activityContext )
	{
     
	      // Masks out the screen-size bits of screenLayout. Only SIZE_XLARGE can lead to a tablet
	      // result.
	      boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	      // An xlarge screen at any other density, for example DENSITY_XXHIGH, falls through and
	      // is classed as a phone. So is every non-xlarge screen.
	      if (xlarge) {
	            // On an xlarge screen device
	            DisplayMetrics metrics = new DisplayMetrics();
	            ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	           
	            // Only these densities count as a tablet
	            if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
	                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
	                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
	            {
	                  bIsPhone = false;
	                  Log.i("djmixer","Device is tablet!");
	                  return;
	            }
	      }
	      Log.i("djmixer","Device is phone!");
	      bIsPhone = true;
	      
	}
    
    public void	AddLocalNotification( final int iID, final String sText, final int delay_in_minutes )
    {
    	// Schedules a one-shot broadcast at now plus the delay in milliseconds. For example, 30
    	// minutes adds 30*60*1000 = 1,800,000 ms. The alarm uses wall-clock time and wakes the
    	// device.
    	AlarmManager am = (AlarmManager) act_context.getSystemService(Context.ALARM_SERVICE);
        // A receiver must match this action string to get the alarm. It reads the TITLE, MESSAGE
        // and MSG_ID extras.
        Intent notificationIntent = new Intent("com.evletor.djmixer.TIME_ALARM");
        notificationIntent.putExtra("TITLE", "League of Mermaids");
        notificationIntent.putExtra("MESSAGE", sText);
        notificationIntent.putExtra("MSG_ID", iID);
        //We need to create a unique PendingIntent to allow multiple delayed notifications
        //For this we need different requst Ids (first param) for our pending Intents
        PendingIntent broadcast = PendingIntent.getBroadcast(act_context, iID, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The 60L keeps the arithmetic in long. 40,000 minutes is 2,400,000,000 ms, which would
        // overflow int's maximum of 2,147,483,647. FLAG_UPDATE_CURRENT makes a repeated iID reuse
        // the existing PendingIntent with new extras, and setting an alarm again for the same
        // PendingIntent replaces the earlier one.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_in_minutes*60L*1000 , broadcast);
        
        Log.i("djmixer","Local notification added with ID: "+iID+" Text: "+sText);
    }
    

    public void GameServices_SignIn()
    {
    
    }
    public void GameServices_SignOut()
    {

    }

    public void GameServices_ShowAchievement()
    {

    }
    public void GameServices_ShowLeaderboard()
    {

    }
    
    public void GameServices_UnlockAchievement( final String sAchiID, final float fPercent )
    {

    }
    public void GameServices_SubmitScore(long score)
    {

    }
    
    
    /**
     * Always reports signed out.
     */
    public boolean GameServices_IsSignedIn()
    {
    	return false;
    }
    
    public void GameServices_CloudSave( byte[] aData )
    {
    }
    public void GameServices_CloudLoad(  )
    {
    }
    public void GameServices_CloudResolve( byte[] aData )
    {
    }


	public void TapJoy_GetTapPoints()
	{
	}

	public void TapJoy_ShowOfferWall()
	{
	}
    
	


    /**
     * A false return from nativeRender triggers the destroy path in onDrawFrame. The touch entry
     * points are static, so they don't depend on any renderer instance.
     */
    private native boolean nativeRender();
    private native void nativeResize(AssetManager am, int w, int h);

    private native void nativeResume();
    private native void nativeDone();
    private static native void nativeTouchDown(int touch, float x, float y);
    private static native void nativeTouchMove(int touch, float x, float y);
    private static native void nativeTouchUp(int touch, float x, float y);
    private native void nativeBackPressed();
}
