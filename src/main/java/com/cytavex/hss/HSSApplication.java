package com.cytavex.hss;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * To use the SDK, you create an Application subclass extending this class,
 * implement the different callbacks and define it in AndroidManifest.xml as the Application class for your Android application.<br>
 * For instance if you named your subclass com.myappcompany.MyHSSApplication, in AndroidManifest.xml, it will be defined like that :
 * <pre>
 * &lt;application
 *	...
 *	android:name=".MyHSSApplication"
 *	&gt;
 *</pre>
 * Here are the required implementations :<br>
 * <ul>
 * 	<li>{@link #getLicense()}</li>
 * 	<li>{@link #getHSSParams()}</li>
 * 	<li>{@link #getHSSSecurityHandler()}</li>
 *  <li>{@link #onHSSInitializeFailed(int)}</li>
* 	<li>{@link #onHSSInitialized()}</li>
 * </ul>
 *
 */
public abstract class HSSApplication extends Application {
	
	/** Object for synchronization purpose. This object is used in initialization. */
	public Object lock;
	/** Generic handler for the UI Thread. */
	public Handler mainHandler;
	
	/**
	 * Thread that runs the agent initialization.
	 */
	public Thread initThread;
	/**
	 * Default Constructor
	 */
	public HSSApplication() {
		super();
		lock = new Object();
		// The handler is bound to the main looper so the init thread's results are delivered on
		// the UI thread.
		mainHandler = new Handler( Looper.getMainLooper() );
	}
	
	/**
	 * Tells whether the current process is the application's main process.
	 * @return
	 */
	public boolean isMainProcess() {
		// This is true only when the process with this pid is named exactly like the package. A
		// process declared with a ":suffix" name, or a null process list, gives false.
		ActivityManager mgr = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		
		List< ActivityManager.RunningAppProcessInfo > procInfoList = mgr.getRunningAppProcesses();
		if ( procInfoList != null ) {
			for ( ActivityManager.RunningAppProcessInfo info : procInfoList ) {
				if ( info.pid == Process.myPid()  ) {
					if ( info.processName.equals(  getPackageName() ) ) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Loads the license and initializes the agent, only in the main process.
	 */
	@Override
    public void onCreate() {
    	super.onCreate();
    	// Secondary processes skip license loading and agent initialization entirely.
    	if ( isMainProcess() == false ) {
    		return;
    	}
        byte[] licenseData = getLicense();
        // If getLicense returns null, the "application.key" asset is used instead. If reading it
        // fails, licenseData stays null and is passed on as null.
        if ( licenseData == null ) {
            ByteArrayOutputStream baos = null;
            InputStream is = null;
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[ 128 ];
            try {
                is = getAssets().open( "application.key" );
                int len;
                while ( ( len = is.read( buf ) ) > 0 ) {
                    baos.write( buf, 0, len );
                }
                licenseData = baos.toByteArray();
            }
            catch ( Exception e ) {
            }
            finally {
                if ( is != null ) {
                    try {
                        is.close();
                    }
                    catch ( Exception e ) {
                    }
                }
                try {
                    baos.close();
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

        }
        // The lock is handed to the agent before the thread starts. The wait below returns only
        // when lock is notified or the thread is interrupted.
        HSSAgent.pendingLock = lock;
		// These are read on the main thread before the worker starts, and the worker only uses
		// these captured values.
		final HSSParams params = getHSSParams();
		final HSSSecurityHandler securityHandler = getHSSSecurityHandler();
		final byte[] finalLicenseData = licenseData;
		initThread = new Thread() {
			@Override
			public void run() {
				if ( HSSAgent.initialize( HSSApplication.this, params, securityHandler, finalLicenseData ) ) {
					// The result runs on the main thread once it is free, which is not before the
					// wait in onCreate has ended.
					mainHandler.post( new Runnable() {
						@Override
						public void run() {
							onHSSInitialized();
						}
					} );
				}
				else {
					mainHandler.post( new Runnable() {
						@Override
						public void run() {
							onHSSInitializeFailed( HSSAgent.getInitializeFailedReason() );
						}
					} );
				}
			}
		};
		// Being a daemon, this thread does not keep the VM alive.
		initThread.setDaemon( true );

		// The thread is started while holding the monitor, so it cannot notify before wait() is
		// entered. Notifying needs the monitor that wait releases.
		synchronized (lock) {
			initThread.start();
			try {
				lock.wait();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    }
    
    /**
     * Let you get the HSSParams instance which contains several params used for configuration.
     * @return
     */
    public abstract HSSParams getHSSParams();
    /**
     * Let you get the HSSSecurityHandler that will notify the application about security elements.
     * @return
     */
    public abstract HSSSecurityHandler getHSSSecurityHandler();
    /**
     * Get the license rawdata.
     * @return
     */
    public abstract byte[] getLicense();

    /**
     * Hint on whether or not the application is listening to download events.
     *
     * @param ok
     */
    public void hintOnListeningToDownloads( boolean ok ) {
    }
    
    /**
     * Notifies that the initialization has failed.
     * @param reason The reason for failing the initialization.
     *
     */
    public abstract void onHSSInitializeFailed( int reason );
    /**
     * Notifies that the initialization has succeeded.
     */
    public abstract void onHSSInitialized();
}
