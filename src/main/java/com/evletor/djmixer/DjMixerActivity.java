/*
 * Hosts a native game engine in an Android activity. It prepares storage paths and makes sure the
 * large data file is present, and only then calls nativeInit and replaces the content view with an
 * OpenGL view. onCreate picks a delivery mode from m_IAP_type, and LoadApp branches on that mode.
 * Bundled APK assets start the game at once. The expansion (OBB) route checks for the file and may
 * hand off to the downloader library. The remaining route copies an asset to external storage on a
 * background task. Each route calls StartApp when its data is ready or has failed, and StartApp
 * shows a blocking error dialog if m_bError is set or the OBB file is absent. m_bInitialized gates
 * the lifecycle and focus callbacks, which forward pause and resume to the GL view and the native
 * menu; m_bFocusLost and m_bResumeRequest hold the GL resume back until the window has focus.
 */
package com.evletor.djmixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.draleto.djmixer.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class DjMixerActivity extends Activity implements IDownloaderClient
{
	/**
	 * Expansion file descriptors. SetDataFileName derives the data file name from this array, and
	 * expansionFilesDelivered passes each entry's size to the downloader helper as the exact
	 * expected length.
	 */
	private static final XAPKFile[] xAPKS = {
        new XAPKFile(
            true, // true signifies a main file
            // xAPK file version
            19,
            // xAPK file size in bytes
            60195630L
            )
	};

	/**
	 * Directory passed to nativeInit as the data directory and always kept ending in a slash. In
	 * OBB mode LoadApp overwrites it with the obb folder path.
	 */
	String m_sDataPath;
	/**
	 * External music folder that LoadApp creates; it is passed to nativeInit as the media path.
	 */
	String m_sMediaPath;
	/**
	 * Text shown by StartApp's error dialog. Only the copy task sets it, either to the exception
	 * message, to "Unknown", or to "Aborted".
	 */
	String m_sError;
	String m_sUserDir;
	/**
	 * Full path of the game data file. The copy task writes to it, and StartApp checks that it
	 * exists in OBB mode.
	 */
	String m_sDataFileName;
	Integer m_iStep;
	long m_iDownloaded;

	/**
	 * Becomes true only at the end of StartApp, once mGLView exists. The pause and resume
	 * callbacks test it before they touch mGLView, which is null until then.
	 */
	boolean m_bInitialized;
	boolean m_bError;
	/**
	 * Volatile because the Abort button writes it on the UI thread while the background copy loop
	 * reads it between chunks.
	 */
	volatile boolean m_bTerminated;
	boolean m_bDataFileValid;
	
	/**
	 * True from the moment window focus is lost until it is regained. While it is set, onResume
	 * defers the GL view resume.
	 */
	boolean m_bFocusLost;
	/**
	 * Records an onResume that arrived while focus was lost, so that onWindowFocusChanged(true)
	 * performs the GL resume later.
	 */
	boolean m_bResumeRequest;
	/**
	 * Set false in onCreate; while it is false, the native menu pause and resume calls are
	 * forwarded.
	 */
	boolean m_bDestroy;
	
	/**
	 * Exactly one of these two flags is set for AMAZON or GOOGLEPLAY. For PREMIUM both keep their
	 * default false, and LoadApp then takes the asset-copy branch.
	 */
	boolean m_bUseObbFile; 
	boolean m_bUseAPKAssets; 

	public enum IAPTYPE {GOOGLEPLAY, AMAZON, PREMIUM};
    IAPTYPE m_IAP_type;


    static {
        Log.i("djmixer", "loadlib");
        // Loaded in the static initializer so that the native methods declared below are bound
        // before onCreate reaches any of them.
        System.loadLibrary("djmixer");
        Log.i("djmixer", "loadlib done");
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	// Resets the focus and resume bookkeeping before any lifecycle callback can read it.
    	m_bFocusLost=false; 
    	m_bResumeRequest=false;    	
    	m_bDestroy=false;

    	// Select IAP type
        m_IAP_type=IAPTYPE.GOOGLEPLAY;

        // Example: GOOGLEPLAY gives m_bUseAPKAssets=false and m_bUseObbFile=true, so LoadApp takes
        // the OBB branch.
        if (m_IAP_type==IAPTYPE.AMAZON)
        {
            m_bUseAPKAssets=true;
            m_bUseObbFile=false;
		}

		if (m_IAP_type==IAPTYPE.GOOGLEPLAY)
	    {
	        m_bUseAPKAssets=false;
            m_bUseObbFile=true;
		}

		//
		// User data directory
		//
		m_sUserDir=getFilesDir().getAbsolutePath();
    	Log.i("djmixer", "User data dir: "+m_sUserDir);
		// Runs synchronously inside onCreate. Depending on the mode it either starts the game,
		// shows the downloader UI, or launches the copy task with a progress dialog.
		LoadApp();
	}
	
    @Override
    protected void onPause() {
    	Log.i("djmixer", "Activity: OnPause");

    	super.onPause();
    	// Before StartApp finishes, mGLView is null and the native side is not initialized, so
    	// nothing is forwarded.
    	if (m_bInitialized) {
    		mGLView.onPause();	
    		nativeMenuPause();
    	}
    };

    @Override
    protected void onResume() {
    	Log.i("djmixer", "Activity: OnResume");

    	super.onResume();
    	if (m_bInitialized) {
    		// If focus is already gone, the GL resume is only recorded in m_bResumeRequest.
    		// onWindowFocusChanged(true) then carries it out.
    		if (!m_bFocusLost) {
    			Log.i("djmixer", "Activity: OnResume GLView");
    			mGLView.onResume();
    			if (!m_bDestroy)
					nativeMenuResume();
	    		m_bResumeRequest = false;
    		}
    		else {
    			m_bResumeRequest = true;
    		}
    	}
    };    
    
	public void onWindowFocusChanged (boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
	      	Log.i("djmixer", "Activity: onWindowFocusChanged(true)");
 	      	
	      	// A deferred resume restores both the GL view and the native menu. Otherwise only the
	      	// native menu is resumed, pairing it with the nativeMenuPause issued when focus was
	      	// lost.
	      	if (m_bResumeRequest) {
	      		if (m_bInitialized) {
	      			Log.i("djmixer", "Activity: OnResume GLView");
	      			mGLView.onResume();
	      			
    				if (!m_bDestroy)
	      				nativeMenuResume();
	      		}
	      	}
	      	else {
				if (!m_bDestroy)
					nativeMenuResume();
	      	}
			
	      	
	      	// Both flags are cleared so that the next onResume resumes the GL view directly.
	      	m_bResumeRequest = false;
	    	m_bFocusLost = false; 
			
		}
		else {
	      	Log.i("djmixer", "Activity: onWindowFocusChanged(false)");
	      	
    		// Losing focus pauses only the native menu; the GL view keeps running until onPause.
    		m_bFocusLost = true;
    		  		
    		if (!m_bDestroy)
    			nativeMenuPause();
	    			
		}
	}	
	
    @Override
    protected void onStart() {
        super.onStart();
    	Log.i("djmixer", "OnStart");

        // mDownloaderClientStub is created only in initializeDownloadUI, which runs inside
        // onCreate. The onStart that follows therefore connects it only while an OBB download is
        // in progress, and the connection is what lets the service deliver state and progress
        // callbacks.
        if (m_bUseObbFile && mDownloaderClientStub != null)
        {
        	Log.i("djmixer", "Obb: connect");
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
    	Log.i("djmixer", "OnStop");
        // Disconnects before super.onStop, mirroring the connect in onStart.
        if (m_bUseObbFile && mDownloaderClientStub != null)
            mDownloaderClientStub.disconnect(this);
        super.onStop();
    }

	public void onBackPressed() 
	{
		Log.i("djmixer", "on back pressed");
		// Back presses go only to the native side. Because super.onBackPressed is not called, the
		// default finishing of the activity does not happen here.
		nativeBackPressed();
    }
	    
    @Override
    protected void onDestroy() {
    	Log.i("djmixer", "Activity: OnDestroy");

    	// Native teardown runs before the framework's own destroy handling.
    	nativeDestroy();
    	super.onDestroy();
    }
    
	public void onActivityResult(final int requestCode, final int responseCode, final Intent intent)
	{
		Log.i("k3y", "onActivityResult");
		Log.i("k3y", "onActivityResult - pass to super");
		// Results are only logged and passed to the base class; no request code is handled here.
		super.onActivityResult(requestCode, responseCode, intent);
	}

	public native void nativeRedeemBalance(int amount);
	public static native void PurchasedSuccess(String ProductID);

	public void Facebook()
	{					
		// The app URI is tried first. If startActivity throws, for example because no installed
		// app handles that scheme, the same page is opened through the web URL instead.
		try {
			Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000") );
			startActivity( browserIntent );
		}
		catch(Exception e) {
			Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/pages/Example-Studio/100000000000000") );
			startActivity( browserIntent );
		}
	}

	public void Twitter()
	{					
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://twitter.com/Example_Studio"));
		startActivity(intent);		
	}

	public void SendEmail(String sEmailAddress)
	{					
		  // ACTION_SEND with a text type, the recipient in EXTRA_EMAIL and a fixed subject. The
		  // chooser lets the user pick the mail app.
		  Intent Email = new Intent(Intent.ACTION_SEND);
		  Email.setType("text/email");
		  Email.putExtra(Intent.EXTRA_EMAIL, new String[] { sEmailAddress });
		  Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		  Email.putExtra(Intent.EXTRA_TEXT, "");
		  startActivity(Intent.createChooser(Email, "Send Feedback:"));
	}

	public void OpenURL(String url)
	{
		Log.i("djmixer", "OpenURL: "+url);

		// Exceptions from parsing or from a missing handler are only logged, so a bad URL never
		// ends the activity.
		try{
			Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
			startActivity( browserIntent );
		}
		catch(Exception e) {
			Log.i("djmixer", "ERROR: OpenURL: " + url + " exception!");
		}
	}
	                                    
	public void LoadApp()
	{
		// Media path

		File rootPath = Environment.getExternalStorageDirectory();
		m_sMediaPath = rootPath.toString();
		// Example: if the external root is /sdcard, the media path becomes /sdcard/Music/Crayola/
		// with a trailing slash.
		m_sMediaPath += "/Music/Crayola/";
		
		Log.i("djmixer", "Media Path:" + m_sMediaPath);
		
	    {
			// Assure if Media path exists
	    	File file = new File(m_sMediaPath);
	    	// The boolean result of mkdirs is ignored; a folder that already exists is fine.
	    	file.mkdirs();
	    }

		// Data path

		// package name
		String sPackageName = getPackageName();
		
	    // getExternalFilesDir returns null when external storage is unavailable. Calling
	    // getAbsolutePath on that throws, and the catch builds the same folder path by hand from
	    // the storage root.
	    try {
		    m_sDataPath = getExternalFilesDir(null).getAbsolutePath() + "/";
	    }
	    catch(Exception e) {
	    	Log.i("djmixer", "Exception during getExternalFilesDir -> use old method");
		    m_sDataPath = rootPath.getAbsolutePath() + "/Android/data/"+sPackageName+"/files/";
	    }
	    
	    try {
			File f = new File(m_sDataPath);
			f.mkdirs();
	    }
	    catch(Exception e) {
	    	Log.i("djmixer", "Can not create data path");
	    }
	    
		Log.i("djmixer", "Data path: "+ m_sDataPath);
	    	    
	    // universal assets
	    
	    Log.i("djmixer", "Use universal data");

		m_bInitialized = false;

		// Mode dispatch. APK assets and OBB are chosen by the flags set in onCreate; any other
		// case copies the bundled asset to m_sDataPath.
		if (m_bUseAPKAssets)
	    {
			m_sDataFileName=getPackageCodePath()+"/assets/"+"crayoladj_android.vpx";
			// This branch marks the data as valid without checking anything on disk.
			m_bDataFileValid = true;
			StartApp();
	    }
		else
	    if (m_bUseObbFile)
		{
			// set data path as root dir of card
			// DataPath + "/Android/obb/" + package.name + "/" ->filename
			m_sDataPath = rootPath.toString();
			// OBB mode replaces the data path with <external root>/Android/obb/<package>/, the
			// standard folder for expansion files.
			m_sDataPath += "/Android/obb/";
			m_sDataPath += getPackageName() +"/";

			Log.i("djmixer", "Data path: "+ m_sDataPath);

			// Order matters: m_sDataFileName must be set before ManageObbFile, because
			// ManageObbFile may call StartApp right away, and StartApp checks that file.
			SetDataFileName();
			ManageObbFile();

			// Set only after ManageObbFile returns, which may already have started the game or
			// shown an error.
			m_bDataFileValid = true;
		}
		else
		{
			// Data file name
			m_sDataFileName=m_sDataPath + "crayoladj_android.vpx";
	
				// A file that is missing or has the wrong size makes the branch launch the copy
				// task, which rewrites the file from the APK asset.
				m_bDataFileValid=CheckFile(m_sDataFileName);

				if (m_bDataFileValid) {
					Log.i("djmixer", "Data valid.");
					StartApp();
				} else {
					Log.i("djmixer", "Data not valid. Download.");
					StartDownload();	    
				}
		}
	}

    /**
     * Returns true only if the file exists and its length is exactly 58376358 bytes, the same
     * constant the copy task uses as its total. A missing file, a size mismatch or an exception
     * all fall through to the final false.
     */
    private boolean CheckFile(String FileName)
    {
    	try {

    		File f = new File(FileName);
    		
    		if (f.exists()) {
    			if (f.length()==58376358L)
    				return true;
    			else 
    				Log.w("djmixer", "File "+FileName+" size missmatch");
    		}
    		
    	}
    	catch(Exception e) {
    		Log.e("djmixer", "check file error");
    		if (e.getMessage()!=null)
    			Log.e("djmixer", e.getMessage());
    	}
    	
    	Log.e("djmixer", "File "+FileName+" invalid");
    	return false;
    }
    
    /**
     * Created in StartDownload and then updated and dismissed by DownloadFile's UI-thread
     * callbacks.
     */
    ProgressDialog mProgressDialog;
    
	private void StartDownload()
	{
		Log.i("djmixer", "Starting download data");
		
		m_bDataFileValid=false;
		
		m_bError=false;
		m_bTerminated=false;
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setTitle("djmixer");
		mProgressDialog.setMessage("Preparing game content...");
		mProgressDialog.setIndeterminate(false);
    	mProgressDialog.setMax(100);
    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	mProgressDialog.setProgress(0);
    	// Abort only raises m_bTerminated. The copy loop notices it before the next chunk is
    	// written, and the task then still finishes through onPostExecute.
    	mProgressDialog.setButton("Abort",new DialogInterface.OnClickListener() 
    		    { public void onClick(DialogInterface dialog, int which) {
    		    	m_bTerminated=true;
    		    	
    		    	} });
    	   	
    	// execute is called from the UI thread, which is still busy inside this method.
    	// onProgressUpdate and onPostExecute are posted to that same thread, so they run only
    	// after show() below.
    	new DownloadFile().execute(m_sDataFileName);
    	
    	// Not cancelable, so Back cannot dismiss the dialog while the copy runs; only Abort ends
    	// it early.
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.show();
	}
		
    /**
     * Copies the bundled asset into the file named by its first argument, showing percent
     * progress, and then always proceeds to StartApp.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> 
    {
	   @SuppressWarnings("deprecation")
	@Override
		protected String doInBackground(String... arg0) 
	   	{
		   	int count;
		   	int lengthOfFile;
		   	long total;

			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The wake lock keeps the device awake while the copy runs. It is released after the
			// try/catch, whether the copy finished, failed or was aborted.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, 
			     "DjMixer");
			wl.acquire();
		   	
		   	try {
		   		// If the task was already aborted, or the data is already valid, no copy happens
		   		// and only the abort check below runs.
		   		if (!m_bTerminated)
		   		if (!m_bDataFileValid) {
					Log.i("djmixer", "Start file download1");

		   			// Fixed expected length, used only as the denominator for the percentage.
		   			lengthOfFile = 58376358; 
		   			m_iDownloaded=0;

		   			total=0;
			      	FileOutputStream fos;
			      	BufferedOutputStream bout;

			  	  	BufferedInputStream input=new BufferedInputStream(getResources().getAssets().open("crayoladj_android.vpx"));
			  	  	fos=new FileOutputStream(arg0[0]);
			  	  	bout=new BufferedOutputStream(fos,1024);
			      	byte data[]=new byte[1024];
			      	while (true) {	      		
			      		count=input.read(data, 0, data.length);

			      		if (count<0)
			      			break;

			      		// Checked after a successful read, so an abort drops the chunk just read
			      		// and leaves the output file truncated.
			      		if (m_bTerminated)
			      			break;

			      		m_iDownloaded=total;
			      		// The percentage counts the bytes written before this chunk. total is a
			      		// long because total*100 can exceed the int range: 58376358*100 =
			      		// 5837635800. Example: after 4 chunks, total=4096 and 409600/58376358
			      		// gives 0.
			      		publishProgress((int)(total*100/lengthOfFile));

				      	Log.i("djmixer", "Len:"+ lengthOfFile+" Total:"+(int)total+" Downloaded: "+(int)(total*100/lengthOfFile));

			      		bout.write(data,0,count);	      		
			     	
			      		total=total+count;
			      	}
			      	
			      	fos.flush();
			      	bout.flush();
			      	fos.close();
			      	bout.close();
			      	input.close(); 
			  }      	
		   	}
		   	catch (Exception e) {
				Log.i("djmixer", "Exception");
				// Any I/O failure is recorded here, so that StartApp shows the message instead of
				// starting the game.
				m_bError = true;
				if (e.getMessage() != null)
					m_sError = e.getMessage();
				else
					m_sError = "Unknown";
			}

			// An aborted copy leaves the data incomplete, so StartApp reports it instead of starting.
			if (m_bTerminated) {
				m_bError = true;
				m_sError = "Aborted";
			}

			wl.release();
		  	return null;
	   }
		
	   protected void onProgressUpdate(Integer ...args)
	   {
		   // Runs on the UI thread with the value passed to publishProgress, which is in the range
		   // 0 to 100.
		   mProgressDialog.setProgress(args[0]);
	   }

	   protected void onPostExecute(String unused)
	   {
	      	Log.i("djmixer", "Post execute");
	      	// The dialog is dismissed before StartApp replaces the content view or shows an error
	      	// dialog.
	      	mProgressDialog.dismiss();
	      	StartApp();
	   }
	}
    
    /**
     * Each entry overwrites m_sDataFileName, so the last entry decides the name. With the single
     * main entry of version 19, the helper returns main.19.<package>.obb, which is appended to the
     * obb folder path.
     */
    void SetDataFileName()
    {
    	for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);

			m_sDataFileName = m_sDataPath + fileName;
        }
    }
    
    /**
     * True only when every entry exists with exactly its listed size. The false argument asks the
     * helper not to delete a file whose size does not match.
     */
    boolean expansionFilesDelivered() 
    {
        for (XAPKFile xf : xAPKS) 
        {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
        	Log.i("djmixer", "Obb: "+fileName+ " size: "+xf.mFileSize);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }
    
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    
    public void ManageObbFile()
    {
    	Log.i("djmixer", "Obb: enter");
    	
        if (!expansionFilesDelivered())
        {
        	Log.i("djmixer", "Obb: obb file not presented");

        	try {
                // Builds an intent that reopens this activity from the download notification. It
                // copies the action and any categories of the intent that launched it, so the
                // relaunch matches the original entry point.
                Intent launchIntent = getIntent();
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                                    |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from 
                // Notification center
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this, 0, intentToLaunchThisActivityFromNotification, 
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, 
                        pendingIntent, ObbDownloaderService.class);

            	Log.i("djmixer", "Obb: start result: "+startResult);

                // When the service has started a download, the download UI is shown and the method
                // returns without calling StartApp. StartApp then runs later, when STATE_COMPLETED
                // arrives.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files,
                    // show progress
                    initializeDownloadUI();

                    return;
                } // otherwise, no download is needed
                
            } catch (PackageManager.NameNotFoundException e) {
            	Log.e("djmixer", "Obb: Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
            // No download was started, so StartApp either starts the game or reports the missing file.
            StartApp();
        }
        else
        {
        	Log.i("djmixer", "Obb: presented");
        	StartApp();
        }
        
    	Log.i("djmixer", "Obb: exit");        
    }
    
    /**
     * On API 19 and above this sets immersive sticky flags that hide both the status bar and the
     * navigation bar. On API 16 to 18 it only sets the fullscreen window flag, and below 16 it
     * changes nothing.
     */
    public void HideStatusAndNavBar()
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// for new api versions.
				final int uiFlags =
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
								View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar;

				getWindow().getDecorView().setSystemUiVisibility(uiFlags);

			} else
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
    }
    
    private View mDashboard;
    private View mCellMessage;
    private GLSurfaceView mGLView;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Mirrors the pause button label. setButtonPausedState keeps the two in step.
     */
    private boolean mStatePaused;
    /**
     * Starts at 0. setState rewrites the status text only when the state actually changes.
     */
    private int mState;
    
    /**
     * Null until onServiceConnected provides a proxy to the downloader service.
     */
    private IDownloaderService mRemoteService;

    private void initializeDownloadUI() 
    {
    	Log.i("djmixer", "Obb: initialize download UI");

        // The stub is created here, inside onCreate, so the onStart that follows finds it non-null
        // and connects it.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

        int w, h;
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These dimensions are used only for the log line; the landscape swap matches the one in
        // StartApp.
        w=metrics.widthPixels;
		h=metrics.heightPixels;
		// use landscape dimensions
		if (w<h) {
			w=metrics.heightPixels;
			h=metrics.widthPixels;
		}
        
        Log.i("djmixer", "Activity: screen size: "+w+"x"+h);

        setContentView(R.layout.obb_download);

		HideStatusAndNavBar();

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

        // Toggles between pausing and continuing the download on the service. The label flips even
        // when the service is not yet connected.
        mPauseButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
                if (null != mRemoteService) {
                    if (mStatePaused) {
                        mRemoteService.requestContinueDownload();
                    } else {
                        mRemoteService.requestPauseDownload();
                    }
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) {
                // Allows downloading over mobile data, asks the service to continue, and hides the
                // cellular prompt.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Final step of every startup route. An error or a missing OBB file leads to a non-cancelable
     * dialog whose OK button finishes the activity. Otherwise the native engine is initialized and
     * its GL view becomes the content.
     */
    public void StartApp()
    {
		if (m_bError)
		{
			AlertDialog alertDialog;

			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage(m_sError);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					finish();
				}
			});

			alertDialog.setCancelable(false);
			alertDialog.show();
			return;
		}
    	else if (m_bUseObbFile)
    	{
			// Only existence is checked here; the size is not compared.
			File fXAPKFile=new File(m_sDataFileName);
			if (!fXAPKFile.exists()) {
				Log.i("djmixer", "Can not open file: "+m_sDataFileName);

				AlertDialog alertDialog;

				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Data error");
				alertDialog.setMessage("k3y data not found on SDCard");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});

				alertDialog.setCancelable(false);
				alertDialog.show();
				return;
			}
		}
    		
    	Log.i("djmixer", "Activity: Starting application.");
    	Log.i("djmixer", "Activity: Detected language locale: "+Locale.getDefault().getLanguage() + "( "+Locale.getDefault().getDisplayLanguage()+")");

    	int w, h;
    	DisplayMetrics metrics = new DisplayMetrics();    

    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
		w=metrics.widthPixels;
		h=metrics.heightPixels;
		// use landscape dimensions
		if (w<h) {
			w=metrics.heightPixels;
			h=metrics.widthPixels;
		}
		
		Log.i("djmixer", "Activity: screen size: "+w+"x"+h);

		// Must run before the GL view is created, since the view is built right after the native
		// side has been initialized with paths, language and screen size.
		nativeInit(getAssets(), m_sUserDir, m_sDataPath, m_sMediaPath, Locale.getDefault().getLanguage(), w, h);

        mGLView = new OpenGLSurfaceView(this,this);
    	setContentView(mGLView);
			
		// From this point the lifecycle and focus callbacks forward to mGLView and the native
		// menu.
		m_bInitialized = true;
		Log.i("djmixer", "Check: m_bInitialized = true");
    }
    
    private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private ProgressBar mPB;

    @Override
    public void onServiceConnected(Messenger m) {
    	Log.i("djmixer", "Obb: DownloadService Connected");
        // Wraps the service messenger in a proxy and sends it this client's messenger. That is how
        // the service learns where to deliver state and progress updates.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) 
    {
    	Log.i("djmixer", "Obb: DownloadService StateChange "+newState);
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        // Each state sets the dashboard and cellular prompt visibility, the pause button state and
        // whether the progress bar is indeterminate. The default case covers states not listed
        // here.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;

            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_COMPLETED:
            	Log.i("djmixer", "Obb: STATE_COMPLETED");
            	// Completion starts the game, which replaces the download layout. The return skips
            	// the view updates below.
            	StartApp();
            	return;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            // Shows the cellular approval prompt instead of the dashboard, so the user can allow
            // downloading over mobile data.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            // Failures hide the dashboard and show the button as paused; the status text set by
            // setState explains which failure occurred.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is changed only when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    private void setState(int newState) {
    	Log.i("djmixer", "Obb: setState "+newState);
    	
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setButtonPausedState(boolean paused) {
    	Log.i("djmixer", "Obb: setButtonPausedState "+paused);
    	
        mStatePaused = paused;
        // A paused download shows the resume label, and a running one shows the pause label.
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
    	Log.i("djmixer", "Obb: onDownloadProgress ");

        mAverageSpeed.setText(getString(R.string.kilobytes_per_second, 
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining, 
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Byte counts are shifted right by 8 (divided by 256) so that long totals fit the int
        // ProgressBar. Example: 60195630 >> 8 = 235139.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is computed in long arithmetic from the overall progress and total bytes.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }
    
	/**
	 * Receives the asset manager, user, data and media directories, the language code and the
	 * landscape width and height from StartApp.
	 */
	private native void nativeInit(AssetManager mgr, String sUserDir, String sDataFileDir, String sMediaPath, String sLanguage, int w, int h);
	private native void nativeBackPressed();
	private native void nativeDestroy();
	private native void nativeMenuPause();
	private native void nativeMenuResume();

	private native void nativeOnCloudLoaded(byte[] data);
	private native void nativeOnCloudConflict(byte[] localData, byte[] cloudData);

}
