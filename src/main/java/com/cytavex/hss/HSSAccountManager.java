package com.cytavex.hss;

import internal.core.managers.HSSTracker;
import internal.core.managers.RequestBuilder;
import support.util.text.log.LogBuilder;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.xml.LoginHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;

/**
 * This class gives control over the logged in user.<br>
 * It provides functions to request user login/logout and listen to HSS user logged in or out events.<br>
 *
 */
public class HSSAccountManager {
	public static HSSAccountManager instance;
	
	
	public static final int LOGIN_ERROR_OTHER = 1;
	public static final int LOGIN_ERROR_HSS = 2;
	public static final int LOGIN_WRONG_CREDENTIALS = 10;
	
	/**
	 * Listener for events relative to the HSS user.
	 *
	 */
	public static interface HSSAccountListener {
		/**
		 * Notifies that a user has logged in.
		 * @param installationId
		 * @param externalId
		 * @param keys
		 */
		public void onHSSUserLoggedIn( String installationId, String externalId, HashMap< String, String > keys );
		/**
		 * Notifies that a user has logged out.
		 * @param error
		 */
		public void onHSSUserLoggedOut( HSSError error );
		/**
		 * Notifies that an error has occurred while trying to login.
		 * @param errorCode
		 * @param error
		 */
		public void onHSSUserLoggedInError( int errorCode, HSSError error );
	}
	
	/**
	 * This is read from HSSRequestManager.sInstance at construction, so that instance must exist
	 * before this manager is created.
	 */
	public HSSRequestManager requestManager = null;
	public LoginRequestCallback requestCallback = new LoginRequestCallback();
	/**
	 * -1 means idle. Any other value is the id of the login request in flight.
	 */
	public int loginRequestId = -1;
	
	public String externalId = null;
	public HashMap< String, String > keys = null;
	/**
	 * The map is keyed by the listener itself, so registering a listener twice keeps one entry.
	 * Notification order is not registration order.
	 */
	public HashMap< HSSAccountListener, HSSAccountListener > listeners = new HashMap< HSSAccountManager.HSSAccountListener, HSSAccountManager.HSSAccountListener >();
	
	
	public HSSAccountManager() {
		requestManager = HSSRequestManager.sInstance;
	}
	
	/**
	 * A response status of 0 means success. Any other status is reported as
	 * LOGIN_WRONG_CREDENTIALS with a null error.
	 */
	public final void handleLoginResponse( byte[] response, int requestId ) {
		try {
			SAXParser parser = HSSTracker.getParserFactory().newSAXParser();
			LoginHandler loginHandler = new LoginHandler();
			parser.parse( new ByteArrayInputStream( response ), loginHandler );
			if ( loginHandler.getResponseStatus() == 0 ) {
				keys = loginHandler.getKeys();
				
				externalId =loginHandler.getExternalId();
				// The loop runs over a copy, so a listener may register or unregister during its
				// callback.
				ArrayList< HSSAccountListener > _listeners = new ArrayList<HSSAccountManager.HSSAccountListener>( listeners.values() );
				for ( HSSAccountListener listener : _listeners ) {
					listener.onHSSUserLoggedIn( getInstallationId(), externalId, keys );
				}
			}
			else {
				ArrayList< HSSAccountListener > _listeners = new ArrayList<HSSAccountManager.HSSAccountListener>( listeners.values() );
				for ( HSSAccountListener listener : _listeners ) {
					listener.onHSSUserLoggedInError( LOGIN_WRONG_CREDENTIALS, null );
				}
			}
		}
		catch ( Exception e ) {
			// Parse failures and exceptions thrown by listeners both end up on the login error
			// path here.
			requestCallback.onHSSRequestError( requestId, new HSSError( 8, 0, e.getMessage() ) );
		}
	}
	
	/**
	 * Gets the external id of the logged user or null if no user is logged in.
	 * @return
	 */
	public String getExternalId() {
		return externalId;
	}
	
	/**
	 * Gets the installation id of the device.
	 * @return
	 */
	public String getInstallationId() {
		return HSSAuthentManager.instance.getInstallationId();
	}
	
	/**
	 * Gets the keys that can be used for the playback.
	 * @return
	 */
	public HashMap< String, String > getKeys() {
		return keys;
	}
	
	/**
	 * Logs the current user out of the device.
	 */
	public void logout() {
		HSSAuthentManager.instance.clearInstallationId();
		externalId = null;
		keys = null;
		ArrayList< HSSAccountListener > _listeners = new ArrayList<HSSAccountManager.HSSAccountListener>( listeners.values() );
		for ( HSSAccountListener listener : _listeners ) {
			listener.onHSSUserLoggedOut( null );
		}
	}
	
	/**
	 * Registers a HSSAccountListener
	 * @param listener
	 */
	public void registerListener( HSSAccountListener listener ) {
		listeners.put( listener, listener );
	}
	
	/**
	 * Requests a login of the user.
	 */
	public void requestLogin() {
		requestLogin( null, null );
	}
	
	/**
	 * Unregisters a HSSAccountListener
	 * @param listener
	 */
	public void unregisterListener( HSSAccountListener listener ) {
		listeners.remove( listener );
	}
	
	/**
	 * Requests a login of the user to the HSS platform.<br>
	 * @param login the HSS username
	 * @param password the HSS password
	 * @throws IllegalStateException if a login request is already in progress.
	 */
	public void requestLogin( String login, String password ) {
		if ( loginRequestId >= 0 ) {
			throw new IllegalStateException( "A login request is already in progress" );
		}
		// The callback is registered before the request is sent. It unregisters itself on the
		// first matching completion or error.
		requestManager.registerListener( requestCallback );
    	loginRequestId = requestManager.addServiceRequest( "login", null,
    			new RequestBuilder().build( "login", null, LogBuilder.buildParams( "login", login, "password", password ) ), null );
	}

	
	
	public class LoginRequestCallback implements HSSRequestListener {
		@Override
		public void onHSSRequestComplete( int id, byte[] response, String url ) {
			// Callbacks for other request ids are ignored.
			if ( loginRequestId == id ) {
				requestManager.unregisterListener( this );
				handleLoginResponse( response, id );
				// The id is reset only after handling, so an error raised inside
				// handleLoginResponse still matches it and is reported to listeners.
				loginRequestId = -1;
			}
		}
		
		@Override
		public void onHSSRequestError( int requestId, HSSError error ) {
			if ( loginRequestId == requestId ) {
				requestManager.unregisterListener( this );
				loginRequestId = -1;
				ArrayList< HSSAccountListener > _listeners = new ArrayList<HSSAccountManager.HSSAccountListener>( listeners.values() );
				for ( HSSAccountListener listener : _listeners ) {
					listener.onHSSUserLoggedInError( LOGIN_ERROR_HSS, error );
				}
			}
		}
	}

}
