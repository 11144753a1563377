package com.cytavex.hss;

import internal.core.managers.HSSErrorStatus;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.ServiceRequest;
import internal.core.managers.HSSTracker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cytavex.hss.data.HSSRequest;
import com.cytavex.hss.data.HSSUpdate;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.listeners.HSSRequestListener2;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;

/**
 * 
 * This class manages every communication with the HSS proxy. It keeps track of the current HSS identity nonce and keeps
 * the status of this identity up to date.
 * 
 * It keeps track of requests that have to be sent to made to the HSS, and calls the relevant HSSRequestListener when
 * things happen.
 * 
 */
public class HSSRequestManager implements IRequestStateChangeListener2 {
    /**
     * Encryption modes for service requests. This file only tests for MODE_ENCRYPT_NONE, so
     * MODE_ENCRYPT_ALL and MODE_ENCRYPT_REQUEST both encrypt the GET parameters and the body here.
     */
    public static final int MODE_ENCRYPT_ALL = 0;
    public static final int MODE_ENCRYPT_REQUEST = 1;
    public static final int MODE_ENCRYPT_NONE = 2;

    /**
     * HEADER_NONCE, HEADER_STATUS, HEADER_DATE and HEADER_I are read from responses in
     * processHeaders. HEADER_LANG, HEADER_ACCEPT_ENCODING, HEADER_AID, HEADER_SERVICE_ID and
     * HEADER_SALT are written on each request by addCommonHeaders, and HEADER_PASSWORD and
     * HEADER_SIGNATURE are added per request type.
     */
    public static final String HEADER_NONCE               = "X-Lgy-Hss-Nonce";
    public static final String HEADER_DATE                = "Date";
    public static final String HEADER_I                   = "X-Lgy-Hss-I";
    public static final String HEADER_STATUS              = "X-Lgy-Hss-Status";
    public static final String HEADER_REQUEST_SIG         = "X-Lgy-Hss-Request-Signature";
    public static final String HEADER_SIGNATURE           = "X-Lgy-Hss-Signature";
    public static final String HEADER_PASSWORD            = "X-Lgy-Hss-Password";
    public static final String HEADER_SERVICE_ACTION      = "X-Lgy-HSS-Service-Action";
    public static final String HEADER_REQUEST_NAME        = "X-Lgy-Hss-Request";
    public static final String HEADER_SERVICE_ID          = "X-Lgy-Hss-Service-Id";
    public static final String HEADER_APP_HF              = "X-Lgy-Hss-App-HF";
    public static final String HEADER_LANG                = "X-Lgy-Hss-Lang";
    public static final String HEADER_INITIAL             = "X-Lgy-Hss-Initial";
    public static final String HEADER_SALT                = "X-Lgy-Hss-Salt";
    public static final String HEADER_ROAMING             = "X-Lgy-Hss-Roaming";
    public static final String HEADER_ACCEPT_ENCODING     = "Accept-Encoding";
    public static final String HEADER_ROM_ID              = "X-Lgy-Hss-Rom-Id";
    public static final String HEADER_ROM_HF              = "X-Lgy-Hss-Rom-HF";
    public static final String HEADER_AID                 = "X-Lgy-Hss-Aid";
    public static final String HEADER_VERSION             = "X-Lgy-Hss-Version";
    /**
     * Accept-Encoding value whose q-values rank gzip (1.0) above identity (0.5) and any other
     * coding (0.2).
     */
    public static final String ENCODING_GZIP              = "gzip;q=1.0, identity; q=0.5, *;q=0.2";

    /**
     * launchRequestQueue retries every 500 ms while the security action is pending. Because the
     * test is launchDelayCount++ < 10, counts 0 to 9 give ten retries, about five seconds, and the
     * eleventh call cancels the queue. MAX_HSS_ERRORS is the hssErrorCount at which the whole
     * queue is failed with lastError.
     */
    public static final int    MAX_DELAY_LAUNCH           = 10;    // how much times we will try relaunching the request
                                                                     // loop
    public static final int    MAX_HSS_ERRORS             = 3;     // how much errors can we have before dropping the
                                                                     // request

    public static final int STATUS_ERROR_UNKNOWN         = 1;
    public static final int STATUS_AUTHENTICATION_UNKNOWN  = 2;
    public static final int STATUS_AUTHENTICATION_FAILED = 3;
    public static final int STATUS_IDENTIFICATION_UNKNOWN = 4;
    public static final int STATUS_IDENTIFICATION_FAILED = 5;
    public static final int STATUS_GEOLOC_ERROR = 6;
    public static final int STATUS_REQ_SIGNATURE_ERROR = 7;
    public static final int STATUS_APP_SIGNATURE_ERROR = 8;

    public static HSSRequestManager sInstance;

    /**
     * Counter behind the ids returned by addServiceRequest, starting at 0. These ids go to
     * listeners and are separate from the RequestManager id kept in pendingRequestId.
     */
    public int nextRequestId = 0;

    /**
     * -1 means nothing is in flight. Otherwise the low 32 bits hold the RequestManager id, bit 61
     * marks an HSS request with its type in bits 32 to 39, bit 60 marks a service request and bit
     * 59 marks an unencrypted one. For example, an HSS request of type 0 with RequestManager id 12
     * gives 0x200000000000000C.
     */
    public long pendingRequestId = -1;
    
    /**
     * Set by scheduleUpdateRequest. While it is true and update is still null, a finished service
     * request is not delivered; the queue is retried 500 ms later.
     */
    public boolean updatePending;

    /**
     * FIFO of caller requests. The head is peeked when it is sent and polled only when it
     * succeeds, so after a failure it stays at the head and is sent again on the next run.
     */
    public LinkedBlockingQueue<ServiceRequest> serviceRequestQueue = null;

    /**
     * Each map is keyed by the listener itself, so it works as a set and registering the same
     * listener twice keeps one entry. The values are copied into a list before each dispatch, so a
     * listener can unregister during a callback without disturbing the iteration.
     */
    public HashMap<HSSRequestListener, HSSRequestListener> listeners = new HashMap<HSSRequestListener, HSSRequestListener>();
    public HashMap<HSSRequestListener2, HSSRequestListener2> listeners2 = new HashMap<HSSRequestListener2, HSSRequestListener2>();

    public HSSAuthentManager mAuthentManager = null;
    public RequestManager requestManager = null;

    public HSSAgent agent = null;
    
    /**
     * Counts failed HSS and service responses. When it reaches MAX_HSS_ERRORS,
     * launchAuthenticationProcedure or processNextServiceRequest fails every queued request with
     * lastError and resets it to 0. processResponseStatus sets it straight to 4 for codes 6 and 8,
     * so the next check drops the queue.
     */
    public int hssErrorCount;

    /**
     * Error given to listeners when the queue is dropped for too many errors. Each response clears
     * it first, so it holds the failure of the latest response only.
     */
    public HSSErrorStatus lastError;
    
    /**
     * Sent as HEADER_INITIAL in the authentication body. It turns false after the first reply that
     * holds a hostname, and that change is persisted.
     */
    public boolean firstTime;

    public HashMap<String, String> mCustoms;
    /**
     * Host for service requests, taken from the Hostname line of a decoded reply. Together with
     * the nonce it decides whether authentication is needed, and it is set to null whenever a
     * failure clears the nonce.
     */
    public String                  mCUHostName;
    /**
     * Only the status code of this value is read here. A code of 1 makes launchRequestQueue cancel
     * every queued request.
     */
    public HSSUpdate               update;
    /**
     * Per-request value from getTimestamp, sent as HEADER_SALT and used to encrypt the content,
     * sign it and decode the reply. addCommonHeaders overwrites it for each request, so a reply is
     * decoded with the salt of the request that is in flight.
     */
    public String                  salt;

    /**
     * launchRequestQueue waits while actionPending is set and cancels the queue if the verifier
     * was never initialized.
     */
    public DeviceVerifier securityManager  = null;

    /**
     * Receives the Date header of every response handled by processHeaders.
     */
    public HSSClockManager clockManager = HSSClockManager.instance;
    /**
     * Settings object shared by every request sent here. It holds the cookie store, and
     * keepInMemory is set per request before each send.
     */
    public HSSDefaultRequestSettings requestSettings;
    
    /**
     * Number of 500 ms retries spent waiting for the security action. It is reset once that wait
     * ends, whether it ends by success or by cancelling.
     */
    public int launchDelayCount;
    
    /**
     * Details of the latest response, both success and error, passed to HSSRequestListener2
     * callbacks. They stay null or 0 until a first response arrives.
     */
    public byte[] responseContent;
    public Map<String, String> responseHeaders;
    public Request lastRequest;
    public String lastUrl;
    public int responseStatusCode;

    /**
     * The manager registers itself with RequestManager, so it receives callbacks for every request
     * there and filters them by pendingRequestId. loadPreferences runs last because it reads
     * this.agent to compare the stored HSS url.
     */
    public HSSRequestManager(HSSAgent agent) {
        updatePending = false;
        launchDelayCount = 0;
        hssErrorCount = 0;
        lastError = null;
        mCustoms = null;
        mCUHostName = null;
        update = null;
        firstTime = true;
        salt = null;
        securityManager = null;
        requestSettings = null;
        responseContent = null;
        responseHeaders = null;
        lastRequest = null;
        lastUrl = null;
        responseStatusCode = 0;

        mAuthentManager = HSSAuthentManager.instance;
        securityManager = DeviceVerifier.sInstance;

        requestManager = RequestManager.getInstance();
        requestManager.registerStateChangeListener(this);
        serviceRequestQueue = new LinkedBlockingQueue<ServiceRequest>();
        requestSettings = new HSSDefaultRequestSettings(agent.getContext(), agent.getParams().certStoreResource);

        this.agent = agent;
        loadPreferences();
    }

    public final synchronized boolean hasQueuedRequests() {
        return serviceRequestQueue.isEmpty() == false;
    }


    /**
     * Adds the common headers, which also sets a new salt, and the request name for type-0
     * requests. It fills and returns the same map that was passed in.
     */
    public synchronized HashMap<String, String> addHSSHeaders(HSSRequest req, HashMap<String, String> headers)
            throws DeviceIdUnavailableException {
        addCommonHeaders(headers);

        if (req.type == 0) {
            headers.put(HEADER_REQUEST_NAME, req.getName());
        }

        return headers;
    }

    /**
     * addCommonHeaders must run first because it sets the salt that the password hash combines
     * with the nonce.
     */
    public void addServiceHeaders(HashMap<String, String> headers) throws DeviceIdUnavailableException {
        addCommonHeaders(headers);
        headers.put(HEADER_PASSWORD, mAuthentManager.hashWithNonce(salt));
    }

    /**
     * @param requestName
     *            a name for this service request, used as the request name unless an alternate name is given
     * @param serviceRequestPath
     *            the path of the service on the host received from the proxy ("device" when empty), or a full url
     *            when it starts with "http"
     * @param content
     *            content to be posted with the request
     * @param additionnalHeaders
     *            user specific headers such as a session id
     * @return an id of the request, will be passed as param in onHSSRequestX methods of the callback
     */
    synchronized public int addServiceRequest(String requestName, String serviceRequestPath, byte[] content,
            HashMap<String, String> additionnalHeaders) {
        // Short form with no GET parameters, no alternate name and MODE_ENCRYPT_ALL.
        return addServiceRequest(requestName, serviceRequestPath, content, additionnalHeaders, null, null);
    }

    synchronized public int addServiceRequest(String requestName, String serviceRequestPath, byte[] content,
            HashMap<String, String> additionnalHeaders, HashMap<String, String> getParams, String alternateName) {
        // Same request with MODE_ENCRYPT_ALL as the encryption mode.
        return addServiceRequest(requestName, serviceRequestPath, content, additionnalHeaders, getParams,
                alternateName, MODE_ENCRYPT_ALL);
    }
    
    /**
     * Returns the id at once; the request is sent later on the main looper. The error count is
     * reset only when nothing is in flight, so a run already underway keeps its count.
     */
    synchronized public int addServiceRequest(String requestName, String serviceRequestPath, byte[] content,
            HashMap<String, String> additionnalHeaders, HashMap<String, String> getParams, String alternateName, int encryptionMode) {
        int requestId = nextRequestId++;

        ServiceRequest request = new ServiceRequest(requestId, requestName, serviceRequestPath, content, getParams,
                alternateName, additionnalHeaders, encryptionMode);

        try {
            // The queue is created without a capacity bound, so put does not wait for space.
            serviceRequestQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!hasPendingRequest()) {
            resetHSSErrorCount();
        }

        scheduleRequestQueue();

        return requestId;
    }

    public final synchronized boolean hasPendingRequest() {
        return pendingRequestId != -1;
    }

    /**
     * Posts message 229401 so that launchAuthenticationProcedure runs from the main looper instead
     * of inside the current callback.
     */
    public void requestAuthentication() {
        handler.sendEmptyMessage(229401);
    }

    /**
     * With first set, only the head request is removed and reported. Otherwise every queued
     * request is reported to both listener kinds and the queue is cleared. HSSRequestListener2
     * also receives the stored details of the latest response.
     */
    public void cancellRequestsWithError(boolean first, HSSErrorStatus status) {
        if(first){
            ServiceRequest req = serviceRequestQueue.poll();
            if (req != null) {
                ArrayList<HSSRequestListener> tmp = new ArrayList<HSSRequestListener>(listeners.values());
                for (HSSRequestListener l : tmp) {
                    l.onHSSRequestError(req.requestId, HSSErrorStatus.toHSSError(status));
                }
    
                ArrayList<HSSRequestListener2> tmp2 = new ArrayList<HSSRequestListener2>(listeners2.values());
                for (HSSRequestListener2 l : tmp2) {
                    l.onHSSRequestError(req.requestId, HSSErrorStatus.toHSSError(status), responseContent, lastUrl, responseStatusCode, responseHeaders, lastRequest);
                }
            }
        } else {
            ArrayList<HSSRequestListener> tmp = new ArrayList<HSSRequestListener>(listeners.values());
            ArrayList<HSSRequestListener2> tmp2 = new ArrayList<HSSRequestListener2>(listeners2.values());
            for (ServiceRequest req : serviceRequestQueue) {
                for (HSSRequestListener l : tmp) {
                    l.onHSSRequestError(req.requestId, HSSErrorStatus.toHSSError(status));
                }
    
                for (HSSRequestListener2 l : tmp2) {
                    l.onHSSRequestError(req.requestId, HSSErrorStatus.toHSSError(status), responseContent, lastUrl, responseStatusCode, responseHeaders, lastRequest);
                }
            }
            serviceRequestQueue.clear();
        }
    }
    
    /**
     * Empties the in-memory cookie store, then saves it so the stored cookies are cleared as well.
     */
    public void clearCookies() {
        requestSettings.getCookieStore().clear();
        requestSettings.saveCookies();
    }

    /**
     * Makes sure the queue is scheduled to be popped, so all pending requests will be finished
     */
    public final void scheduleRequestQueue() {
        // Posting instead of calling directly runs launchRequestQueue on the main looper. Extra
        // posts are harmless because each launch returns at once while a request is pending.
        handler.sendEmptyMessage(228400);
    }

    /**
     * Makes sure the nonce has been received and we can use the HSS to send customer identification requests
     * 
     * @return true if the nonce is available, false if an authentication is needed first
     */
    public boolean ensureAuthenticated() {
        // Both the nonce and a non-empty host name are required here.
        // An authentication run starts only when something is queued.
        if (mAuthentManager.hasNonce() && !TextUtils.isEmpty(mCUHostName)) {
            return true;
        }
        if (hasQueuedRequests()) {
            launchAuthenticationProcedure();
        }
        return false;
    }

    /**
     * Only type-0 requests get a body: newline-separated "Name: value" lines with the device id,
     * the initial flag, the rom id, protocol version 4 and the SDK version. Other types get an
     * empty array, so this method never returns null. getDeviceId may throw
     * DeviceIdUnavailableException.
     */
    public synchronized byte[] getContentForHSSRequest(HSSRequest request) throws DeviceIdUnavailableException {
        if (request.type != 0) {
            return "".getBytes();
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append("X-Lgy-Hss-Device-Id: " + mAuthentManager.getDeviceId());
            buff.append('\n');
            buff.append(HEADER_INITIAL + ": " + firstTime);
            buff.append('\n');
            buff.append(HEADER_ROM_ID + ": " + mAuthentManager.getRomId());
            buff.append('\n');
            buff.append(HEADER_VERSION + ": 4");
            buff.append('\n');
            buff.append("X-Lgy-Hss-Sdk-Version: 5.0.32(a38f94e)");
            return buff.toString().getBytes();
        }
    }

    /**
     * Uses the same nonce-and-hostname test as ensureAuthenticated. It returns null when the
     * device is already authenticated, otherwise a new type-0 request.
     */
    public HSSRequest getNextAuthentRequest() {
        if (mAuthentManager.hasNonce() && !TextUtils.isEmpty(mCUHostName)) {
            return null;
        } else {
            HSSRequest request = new HSSRequest(0);
            return request;
        }
    }

    /**
     * Type-0 requests go to the agent's HSS url with "/device" appended; other types have no url
     * here.
     */
    synchronized public String getUrlForHSSRequest(HSSRequest request) {
        if (request.type != 0) {
            return null;
        } else {
            return agent.getHssUrl() + "/device";
        }
    }

    public void increaseHSSErrorCount() {
        hssErrorCount++;
    }

    /**
     * The order of checks matters: one request in flight at a time, then the device id, then the
     * error limit. Once the limit is reached, the nonce is dropped and the queue fails, so the
     * next run starts a fresh authentication. When already authenticated, it moves straight to the
     * service queue.
     */
    public synchronized void launchAuthenticationProcedure() {
        if (hasPendingRequest())
            return;

        // never start launching identify procedure without device id
        if (!mAuthentManager.isDeviceIdAvailable()) {
            return;
        }

        if (hssErrorCount >= MAX_HSS_ERRORS) {
            mAuthentManager.clearNonce();
            cancellRequestsWithError(false, lastError);
            resetHSSErrorCount();
            return;
        }

        HSSRequest request = getNextAuthentRequest();
        if (request == null) {
            launchRequestQueue();
        } else {
            launchHSSRequest(request);
        }
    }

    /**
     * Headers are built before the content because addCommonHeaders sets the salt that encrypts
     * the body. The body is hex text of the encrypted content, and HEADER_SIGNATURE is a salted
     * hash of that hex text.
     */
    public synchronized void launchHSSRequest(HSSRequest request) {
        if (hasPendingRequest())
            return;

        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            headers = addHSSHeaders(request, headers);
        } catch (DeviceIdUnavailableException e) {
            HSSLog.e("HSSRequestManager", "device id unavailable");
            // A missing device id fails every queued request instead of sending the authentication
            // request.
            cancellRequestsWithError(false, new HSSErrorStatus(7, 0, null));
            return;
        }
        byte[] content;
        try {
            content = getContentForHSSRequest(request);
            String serviceName = getUrlForHSSRequest(request);
            HSSLog.i("HSSRequestManager", "Sending request " + request.getName() + " to url " + serviceName);
            HSSLog.i("HSSRequestManager", "content : ");
            if (content != null) {
                HSSLog.i("HSSRequestManager", new String(content));
            }

            // encrypt using the salt
            byte[] encrypted = HSSUtils.getHexString(HSSAuthentManager.instance.encryptBytes(content, salt)).getBytes();

            headers.put(HEADER_SIGNATURE, mAuthentManager.hashBytes(salt, encrypted));

            HSSLog.i("HSSRequestManager", "headers are : ");
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String name = it.next();
                HSSLog.i("HSSRequestManager", name + " : " + headers.get(name));
            }
            
            requestSettings.setKeepInMemory(true);
            // getContentForHSSRequest always returns an array, so this is a POST. The
            // RequestManager id fills the low bits, and the HSS marker and type are then ORed
            // above bit 32 so that callbacks can find the request kind again.
            pendingRequestId = requestManager.addRequest(request.getName(), serviceName,
                    content == null ? Request.HTTP_GET_REQUEST : Request.HTTP_POST_REQUEST, encrypted,
                    0, requestSettings, true, headers);

            // bit 61 to 1 marks a HSS request
            pendingRequestId |= (((long) 1) << 61);
            // bits 32 and up = type of request
            pendingRequestId |= (((long) request.type) << 32);
        } catch (DeviceIdUnavailableException e) {
            e.printStackTrace();
            HSSLog.e("HSSRequestManager", "device id unavailable");
            cancellRequestsWithError(false, new HSSErrorStatus(7, 0, null));
        }
    }

    
    /**
     * Gates in order: nothing pending, security verifier ready, device id present, no blocking
     * update, authenticated. Only when every gate passes is the head of the queue sent.
     */
    public void launchRequestQueue() {
        if (hasPendingRequest())
            return;

        // if we ever started the security initialization, make sure it completed
        if (securityManager.actionPending) {
            // Example: with a pending action on each call, counts 0 to 9 each repost the run 500
            // ms later, and the call at count 10 cancels everything with status 2.
            if(launchDelayCount++ < MAX_DELAY_LAUNCH){
                // Removing pending 228400 messages first leaves one delayed retry instead of a
                // growing pile of them.
                handler.removeMessages(228400);
                handler.sendEmptyMessageDelayed(228400, 500);
            } else {
                HSSLog.e("HSSRequestManager", "Security action pending");
                launchDelayCount = 0;
                cancellRequestsWithError(false, new HSSErrorStatus(2, 0, null));
            }
            return;
        } else if (!securityManager.initialized) {
            // The retry counter is reset here too, so a later wait starts again from zero.
            launchDelayCount = 0;
            // the security manager was never initialized, we can't do anything without it
            HSSLog.e("HSSRequestManager", "Security manager not initialized");
            cancellRequestsWithError(false, new HSSErrorStatus(2, 0, null));
            return;
        }

        launchDelayCount = 0;

        // never start identifying customer without device id
        if (!mAuthentManager.isDeviceIdAvailable()) {
            HSSLog.e("HSSRequestManager", "no A available");
            // resolveDeviceId is started, but the queued requests fail now rather than wait for
            // it.
            HSSAuthentManager.instance.resolveDeviceId();
            cancellRequestsWithError(false, new HSSErrorStatus(7, 0, null));
            return;
        }

        // check if an update is pending, if yes, cancel all services
        if (update != null && update.getStatusCode() == 1) {
            HSSLog.e("HSSRequestManager", "update pending");
            if (serviceRequestQueue.size() > 0) {
                cancellRequestsWithError(false, new HSSErrorStatus(1, 0, null));
            }
            return;
        }

        // first, if not authenticated yet, send an authent request
        if (!ensureAuthenticated()) {
            // not authenticated, another request has been issued to get an authentication, we have to wait for it
            // before continuing
            return;
        }

        // Sends the head of the queue; it is removed later, in onRequestComplete, once it
        // succeeds.
        processNextServiceRequest();
    }

    /**
     * Reads the layout written by savePreferences: a version int, the host name, the customs map,
     * firstTime, then the HSS url from version 5 on. Any exception during the load is logged and
     * leaves the fields as they were.
     */
    public void loadPreferences() {
        CryptoManager cm = CryptoManager.getInstance();
        if(cm == null){
            return;
        }
        
        try {
            // If the existence check throws, the error is only logged and loading goes on.
            if(!cm.hasEncryptedFile("hssReqManData")){
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        try {
            byte[] buffer = cm.loadFile("hssReqManData", false);
            if(buffer == null){
                // try unsecured file
                buffer = cm.loadFile("hssReqManData", true);
                if(buffer == null){
                    // couln't load either file, something wrong going on
                    if(DeviceVerifier.sInstance != null){
                        DeviceVerifier.sInstance.log(3, "HSSRequestManager could not load its preferences");
                    }
                }
            }
            ByteArrayInputStream baos = new ByteArrayInputStream(buffer);
            ObjectInputStream os = new ObjectInputStream(baos);
            
            int version = os.readInt();
            if(version >= 4){
                // savePreferences writes an empty string for a null host name, and
                // TextUtils.isEmpty treats that empty string like null in the authentication
                // checks.
                mCUHostName = (String) os.readObject();
                HSSLog.d("HSSRequestManager", "loaded cu name");
                
                try{
                    mCustoms = (HashMap<String, String>) os.readObject();
                } catch(Exception e){
                    HSSLog.e("HSSRequestManager", "could not load customs");    
                }
                
                try{
                    firstTime = os.readBoolean();
                }catch(Exception e){
                    HSSLog.e("HSSRequestManager", "could not load first time");
                }
                
            }
            
            // version 5 stuff
            if(version >= 5){
                String cryptedHssUrl = null;
                
                try{
                    cryptedHssUrl = (String) os.readObject();
                } catch (Exception e) {
                    HSSLog.e("HSSRequestManager", "could not load old hss url");
                }
                
                // A stored url that differs from the agent's current one, ignoring case, drops the
                // host name and the nonce, so the next run authenticates again.
                if(cryptedHssUrl == null || !cryptedHssUrl.equalsIgnoreCase(agent.getHssUrl())){
                    // we'd need to go through connect again to get a new nonce
                    HSSLog.d("HSSRequestManager", "new HSS url, will need to do connect again");
                    mCUHostName = null;
                    mAuthentManager.clearNonce();
                }
                
            } else {
                // Data from versions older than 5 has no url to compare, so it also forces a new
                // authentication.
                HSSLog.d("HSSRequestManager", "old version, will need to do connect again");
                mCUHostName = null;
                mAuthentManager.clearNonce();
            }
            
            os.close();
        } catch (Exception e) {
            HSSLog.e("HSSRequestManager", "error loading preferences");
        }
    }

    @Override
    public void onRequestStarted(int requestId, String serviceName) {
    }

    /**
     * RequestManager calls this for every request, so only the one whose id matches the low 32
     * bits of pendingRequestId is handled. Example: pendingRequestId 0x1000000000000007 matches
     * requestId 7. The body is decoded unless bit 59 is set, headers are applied, and then the HSS
     * or the service path runs. Both paths clear pendingRequestId and reschedule the queue.
     */
    @Override
    public void onRequestComplete(int requestId, byte[] response, String serviceName, Header[] headers, Request request) {
        if ((pendingRequestId & 0x00000000ffffffffL) != requestId) {
            return;
        }

        HSSLog.d("HSSRequestManager", "new hss request received with content :\n");
        
        responseContent = response;
        responseHeaders = toHeaderMap(headers);
        lastRequest = request;
        lastUrl = request.getUrl();
        lastError = null;
        // The error path stores the status code from the request; a completed response is recorded
        // as 200.
        responseStatusCode = 200;

        if (response != null && ((pendingRequestId & 0x0800000000000000L) == 0)) {
            // the request was not sent unencrypted, decrypt with salt
            byte[] intermediate = HSSUtils.parseHexString(new String(response));
            byte[] decrypted = mAuthentManager.encryptBytes(intermediate, salt);
            if (decrypted != null) {
                try {
                    HSSLog.d("HSSRequestManager", "" + new String(decrypted));
                } catch (Exception e) {
                }
            }
            responseContent = decrypted;
            response = decrypted;
        }

        if (headers != null) {
            HSSLog.i("HSSRequestManager", "headers for this request were :");
            for (Header header : headers) {
                HSSLog.i("HSSRequestManager", "nname : " + header.getName() + " : "
                        + (header.getName().equalsIgnoreCase(HEADER_NONCE) ? "***" : header.getValue()));
            }
        }

        // Must run before the branches below: it stores the nonce, updates the clock and turns the
        // status header into an error, or into code 8 if there is no status header.
        HSSErrorStatus error = processHeaders(headers, response);

        // Bit 61 marks an HSS request. Its type comes back from bits 32 to 39, for example
        // 0x2000000000000005 gives type 0.
        if ((pendingRequestId & 0x2000000000000000L) == (1L << 61)) {
            HSSLog.i("HSSRequestManager", "this was a HSS request");
            HSSRequest hssRequest = new HSSRequest((int) ((pendingRequestId & 0x000000ff00000000L) >>> 32));

            // The body is parsed only when the headers reported no error. Any error counts toward
            // MAX_HSS_ERRORS before the queue is scheduled again.
            if (error == null) {
                error = processHSSRequest(hssRequest, response, headers, request);
            }

            if (error != null) {
                lastError = error;
                increaseHSSErrorCount();
            }

            pendingRequestId = -1;
            scheduleRequestQueue();
        } else {
            HSSLog.i("HSSRequestManager", "this was a service request");
            // pendingRequestId is cleared before returning, so the retry 500 ms later can send the
            // same head request again.
            if (updatePending && update == null){
                pendingRequestId = -1;
                // we sent a service request before getting the update, queue it and proceed with update
                HSSLog.i("HSSRequestManager", "should send update, try again");
                handler.removeMessages(228400);
                handler.sendEmptyMessageDelayed(228400, 500);
                return;
            }
            ArrayList<HSSRequestListener> tmp = new ArrayList<HSSRequestListener>(listeners.values());
            ArrayList<HSSRequestListener2> tmp2 = new ArrayList<HSSRequestListener2>(listeners2.values());
            // Code 8, a missing status header, is treated as success. On any other error the head
            // stays queued and the count rises, so it is sent again until the limit drops the
            // queue.
            if (error != null && error.code != 8) {
                HSSLog.i("HSSRequestManager", "service request failed: " + error);
                lastError = error;
                increaseHSSErrorCount();
            } else {
                HSSLog.i("HSSRequestManager", "service request succeeded");
                resetHSSErrorCount();
                // Only a success removes the head. Listener exceptions are swallowed so that one
                // listener cannot stop the others or the queue.
                final ServiceRequest req = serviceRequestQueue.poll();
                if (req == null) {
                    // just in case
                    return;
                }
                for (HSSRequestListener l : tmp) {
                    try {
                        l.onHSSRequestComplete(req.requestId, responseContent, req.alternateName);
                    } catch (Exception e) {}
                }

                for (HSSRequestListener2 l : tmp2) {
                    try {
                        l.onHSSRequestComplete(req.requestId, responseContent, req.alternateName, lastUrl, responseHeaders, lastRequest);
                    } catch (Exception e) {}
                }
            }

            pendingRequestId = -1;
            scheduleRequestQueue();
        }
    }
    
    /**
     * Header names are keys, so a later header with the same name replaces an earlier one. null
     * gives an empty map.
     */
    public final HashMap<String, String> toHeaderMap(Header[] headers){
        HashMap<String, String> toReturn = new HashMap<String, String>();
        
        if(headers != null){
            for(Header h : headers){
                toReturn.put(h.getName(), h.getValue());
            }
        }
        
        return toReturn;
    }

    /**
     * The response details are recorded for every failing request, even one that is not the
     * pending request. For the pending request, the body is decoded as in onRequestComplete,
     * headers are applied with their result ignored, and the error counts toward MAX_HSS_ERRORS.
     */
    @Override
    public void onRequestError(int requestId, RequestErrors error, String errorData, byte[] content, Header[] headers, Request request) {
    	 responseContent = content;
         responseHeaders = toHeaderMap(headers);
         lastRequest = request;
         lastUrl = request.getUrl();
         lastError = null;
         responseStatusCode = request.getStatusCode();
        
        if ((pendingRequestId & 0x00000000ffffffffL) == requestId) {
            HSSLog.w("HSSRequestManager", "new hss request received, but in error :\n");
            
            byte[] bytes = null;
            
            if (content != null) {
            	String s = new String(content);
            	HSSLog.w("HSSRequestManager", "data as is: " + s);
                byte[] intermediate = HSSUtils.parseHexString(s);
                bytes = mAuthentManager.encryptBytes(intermediate, salt);
                if (bytes != null) {
                    try {
                        HSSLog.d("HSSRequestManager", "" + new String(bytes));
                        responseContent = bytes; // decrypted bytes
                        HSSLog.w("HSSRequestManager", "decoded data: " + new String(bytes));
                    } catch (Exception e) {
                    }
                }
            }

            if (headers != null) {
                HSSLog.i("HSSRequestManager", "headers for this request were :");
                for (Header header : headers) {
                    HSSLog.i("HSSRequestManager", "nname : " + header.getName() + " : "
                            + (header.getName().equalsIgnoreCase(HEADER_NONCE) ? "***" : header.getValue()));
                }
                // decrypt data if possible, to get potential info on the request
                processHeaders(headers, bytes);
            }
            
            if ((pendingRequestId & 0x2000000000000000L) == (1L << 61)) {
                HSSLog.i("HSSRequestManager", "this was a HSS request - error");
                HSSRequest hssRequest = new HSSRequest((int) ((pendingRequestId & 0x000000ff00000000L) >>> 32));

                increaseHSSErrorCount();

                // lastError keeps the ordinal of the RequestErrors value together with the error
                // text. Re-posting authentication lets launchAuthenticationProcedure either retry
                // or, at the limit, fail the queue.
                lastError = new HSSErrorStatus(0, error.ordinal(), errorData);
                pendingRequestId = -1;
                requestAuthentication();
            } else {
                // The head is not removed, so it is sent again on the next queue run.
                ServiceRequest req = serviceRequestQueue.peek();
                pendingRequestId = -1;
                HSSLog.i("HSSRequestManager", "this was a service request in error");
                if (content != null) {
                    // parseHostname catches its own exceptions and returns false, so a body that
                    // could not be decoded, leaving bytes null, also clears the host and the nonce
                    // and forces a new authentication.
                    if (!parseHostname(bytes)) {
                        mCUHostName = null;
                        mAuthentManager.clearNonce();
                    }
                } else {
                    // non-HSS related error
                    mCUHostName = null;
                    mAuthentManager.clearNonce();
                }
                lastError = new HSSErrorStatus(0, error.ordinal(), errorData);
                increaseHSSErrorCount();
                scheduleRequestQueue();
            }
        }
    }

    /**
     * HSSTracker.track runs for every HSS reply. A type-0 reply must contain a Hostname line,
     * otherwise error 4 is returned. On success firstTime turns false and preferences are saved.
     * An exception gives error 6 and, for type 0, drops the host and the nonce. Other types return
     * null.
     */
    public HSSErrorStatus processHSSRequest(HSSRequest hssRequest, byte[] decompressedContent, Header[] headers, Request request) {
        HSSErrorStatus error = null;
        HSSTracker.track();
        try {
            // parse content for authentication
            if (hssRequest.type == 0) {
                if (!parseHostname(decompressedContent)) {
                    return new HSSErrorStatus(4, 0,
                            "No Hostname received from proxy");
                }

                if (firstTime) {
                    firstTime = false;
                }

                savePreferences();

            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new HSSErrorStatus(6, 0, e.getMessage());

            if (hssRequest.type == 0) {
                mCUHostName = null;
                mAuthentManager.clearNonce();
            }
        }

        return error;
    }

    public HSSErrorStatus processHeaders(Header[] headers, byte[] decompressedContent) {
        boolean status = false;
        HSSErrorStatus error = null;
        if (headers != null) {
            try {
                for (Header h : headers) {
                    if (h.getName().equalsIgnoreCase(HEADER_NONCE)) {
                        mAuthentManager.prefs.putString("Nonce", h.getValue());
                        mAuthentManager.savePrefs();
                    } else if (h.getName().equalsIgnoreCase(HEADER_STATUS)) {
                        error = processResponseStatus(Long.valueOf(h.getValue()));
                        status = true;
                    } else if (h.getName().equalsIgnoreCase(HEADER_DATE)) {
                        clockManager.setSecureDateFromHSS(h.getValue());
                    } else if (h.getName().equalsIgnoreCase(HEADER_I)) {
                        mAuthentManager.prefs.putString("I", h.getValue());
                        mAuthentManager.savePrefs();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // status stays false when no status header was seen or when parsing threw before it was
        // set; either case becomes error 8 with detail -1.
        if(!status){
            error = new HSSErrorStatus(8, -1, "No response status");
        }

        return error;
    }

    /**
     * Builds the url from mCUHostName and the head request's path, checks the error limit, adds
     * the service headers and the caller's headers, encrypts and signs, then sends. The request
     * stays at the head of the queue until it succeeds.
     */
    public void processNextServiceRequest() {
        if (hasPendingRequest())
            return;

        if (serviceRequestQueue.isEmpty()) {
            return;
        }

        ServiceRequest request = serviceRequestQueue.peek();
        String fullPath;

        if (mCUHostName == null) {
            fullPath = null;
        } else {
            if (mCUHostName.startsWith("192.168")) {
                if (request.path == null || !request.path.startsWith("http")) {
                    if (mCUHostName.endsWith("/")) {
                        // private IP
                        fullPath = String.format("http://%s%s", mCUHostName,
                                (TextUtils.isEmpty(request.path) ? "device" : request.path));
                    } else {
                        // private IP
                        fullPath = String.format("http://%s/%s", mCUHostName,
                                (TextUtils.isEmpty(request.path) ? "device" : request.path));
                    }
                } else {
                    fullPath = request.path;
                }
            } else {
                if (request.path == null || !request.path.startsWith("http")) {
                    if (mCUHostName.endsWith("/")) {
                        fullPath = String.format("https://%s%s", mCUHostName,
                                (TextUtils.isEmpty(request.path) ? "device" : request.path));
                    } else {
                        fullPath = String.format("https://%s/%s", mCUHostName,
                                (TextUtils.isEmpty(request.path) ? "device" : request.path));
                    }
                } else {
                    fullPath = request.path;
                }
            }
        }
        // With no host name yet, the url is the empty string.
        if (fullPath == null) {
            fullPath = "";
        }

        // before anything, make sure we do not have too much hss errors
        if (hssErrorCount >= MAX_HSS_ERRORS) {
            HSSLog.e("HSSRequestManager", "too many HSS errors");
            cancellRequestsWithError(false, lastError);
            resetHSSErrorCount();
            return;
        }

        // make sure we can add correct header for location & identification
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            addServiceHeaders(headers);
        } catch (DeviceIdUnavailableException e) {
            cancellRequestsWithError(false, new HSSErrorStatus(7, 0, null));
            return;
        }

        if (request.headers != null) {
            // Caller headers are added last, so they replace common headers that have the same
            // name.
            headers.putAll(request.headers);
        }

        // Requests with an alternate name have keepInMemory set to false, all others to true.
        if (request.alternateName == null) {
            requestSettings.setKeepInMemory(true);
        } else {
            requestSettings.setKeepInMemory(false);
        }

        HSSLog.i("HSSRequestManager", "Sending request " + request.requestName + " to url " + fullPath);
        HSSLog.i("HSSRequestManager", "content : ");
        if (request.content != null) {
            HSSLog.i("HSSRequestManager", new String(request.content));
        }

        // Stays empty when there are no GET parameters, so the signature then covers only the
        // content.
        String encrypted = "";
        byte[] encryptedContent = null;
        if (request.getParams != null) {
            // we first need to put all our get params in a String
            StringBuilder builder = new StringBuilder();
            // Keys whose value is null are skipped. Keys and values are URL-encoded before
            // joining, for example "a=1&b=x%20y".
            for (String key : request.getParams.keySet()) {
                if (builder.length() > 0)
                    builder.append("&");
                String value = request.getParams.get(key);
                if (value != null) {
                    builder.append(String.format("%s=%s", URLEncoder.encode(key), URLEncoder.encode(value)));
                }
            }
            
            // When encrypted, the whole query string is replaced by one hex string, so the url
            // becomes "path?" followed by that hex and has no key=value pairs.
            if (request.encryptionMode != MODE_ENCRYPT_NONE) {
                // encrypt the get params using salt
                byte[] encoded = mAuthentManager.encryptBytes(builder.toString().getBytes(), salt);
                HSSLog.i("HSSRequestManager", "added get params : " + builder.toString());
                encrypted = HSSUtils.getHexString(encoded);

                fullPath = fullPath + "?" + encrypted;
            } else {
                fullPath = fullPath + "?" + builder.toString();
            }
            
            HSSLog.i("HSSRequestManager", "url will be : " + fullPath);
        }

        // encrypt the request content using the salt
        if (request.encryptionMode != MODE_ENCRYPT_NONE && request.content != null) {
            // The signature covers the hex query followed by the hex body. For example, query hex
            // "ab" and body hex "cd" are signed as "abcd".
            encryptedContent = request.content;
            encryptedContent = HSSUtils.getHexString(HSSAuthentManager.instance
                    .encryptBytes(encryptedContent, salt)).getBytes();

            // concat get params + content
            ByteArrayOutputStream baos = new ByteArrayOutputStream(encrypted.length() + encryptedContent.length);
            try {
                // always the get params, even empty
                baos.write(encrypted.getBytes());
                baos.write(encryptedContent);
            } catch (IOException e) {
                e.printStackTrace();
            }

            headers.put(HEADER_SIGNATURE, mAuthentManager.hashBytes(salt, baos.toByteArray()));
        } else if(request.encryptionMode != MODE_ENCRYPT_NONE) {
            // no content, just put get params in the signature
            headers.put(HEADER_SIGNATURE, mAuthentManager.hashBytes(salt, encrypted.getBytes()));
        }

        HSSLog.i("HSSRequestManager", "headers are : ");
        Iterator<String> it = headers.keySet().iterator();
        while(it.hasNext()){
            String name = it.next();
            // The password header is masked in the log; all other headers are printed as they are.
            HSSLog.i("HSSRequestManager", name + " : " + (HEADER_PASSWORD.equals(name) ? "***" : headers.get(name)));
        }
        
        // The request is named by alternateName when there is one. The body is the hex ciphertext
        // unless the mode is MODE_ENCRYPT_NONE, and the method is GET when there is no content.
        pendingRequestId = requestManager.addRequest(request.alternateName != null ? request.alternateName : request.requestName,
                fullPath, request.content == null ? Request.HTTP_GET_REQUEST : Request.HTTP_POST_REQUEST, request.encryptionMode != MODE_ENCRYPT_NONE ? encryptedContent : request.content,
                0, requestSettings, true, headers);

        // bit 60 to 1 marks a service request
        pendingRequestId |= (((long) 1) << 60);
        // bit 59 to 1 when the request is not encrypted
        if(request.encryptionMode == MODE_ENCRYPT_NONE){
            // onRequestComplete reads bit 59 and skips hex decoding and decryption for such
            // responses.
            pendingRequestId |= (((long) 1) << 59);
        }
    }

    /**
     * Go through all flags to be parsed and see if we have anything to do
     * 
     * @return an error status if an update or identification error happened (geoloc won't be addressed here)
     */
    public HSSErrorStatus processResponseStatus(long status) {
        long updateNeeded = (status >>> 31) & 1;
        if (updateNeeded == 1) {
            // an update is needed, we should cancel all requests and wait for an update request to fix quickly this
            if (((status >>> 30) & 1) == 1) {
                // update error
                HSSErrorStatus s = new HSSErrorStatus(1, 0, null);
                // With bit 31 set, every queued request fails before the chosen follow-up is
                // scheduled.
                cancellRequestsWithError(false, s);
                scheduleUpdateRequest();
                return s;
            } else if (((status >>> 29) & 1) == 1) {
                // security info need to be updated
                HSSErrorStatus s = new HSSErrorStatus(2, 0, null);
                cancellRequestsWithError(false, s);
                scheduleSecurityRequest();
                return s;
            } else {
                // Neither the update bit nor the security bit is set, so the low 16 bits are
                // reported as the detail of error 4.
                HSSErrorStatus s = new HSSErrorStatus(4, (int) (status & 0xFFFF), null);
                cancellRequestsWithError(false, s);
                return s;
            }
        } else {
            // no update, parse status as if
            boolean updateStatus = ((status >>> 30) & 1) == 1;
            boolean securityStatus = ((status >>> 29) & 1) == 1;
            HSSErrorStatus toReturn = null;

            // With bit 31 clear, the update and security bits only schedule work and do not fail
            // the request.
            if (updateStatus) {
                // update will be scheduled after this request is done
                scheduleUpdateRequest();
            }
            if (securityStatus) {
                scheduleSecurityRequest();
            }

            if (((status >>> 28) & 1) == 1) {
                // need to proceed with activation
                scheduleActivationRequest();
                // An error chosen by the switch below replaces this activation error, for example
                // activation together with code 7 returns error 10.
                toReturn = new HSSErrorStatus(5, 0, "activation required");
            }

            // parse errors of identification
            int responseCode = (int) (status & 0xFFFF);
            switch (responseCode) {
            case 0: { // None - No status code
                // nothing to do, continue
            } ;
                break;
            case 6: {
                toReturn = new HSSErrorStatus(3, 0, null);

                // flag hssErrorCount above max so the queue is dropped
                hssErrorCount = 4;
            } ;
                break;
            case 2: {
                // clear saved data, we will try regenerate it next time
                mAuthentManager.clearNonce();
            } ;
                break;
            case 3: {
                mAuthentManager.clearNonce();
            } ;
                break;
            case 7: {
                toReturn = new HSSErrorStatus(10, 0, null);
            } ;
                break;
            case 4: {
                toReturn = new HSSErrorStatus(12, 0, null);
            } ;
                break;
            case 5: {
                toReturn = new HSSErrorStatus(12, 1, null);
            } ;
                break;
            case 8: { // APP signature failed
                toReturn = new HSSErrorStatus(11, 0, null);
                hssErrorCount = 4;
                // Code 8 also writes a log entry at level 12 through the security verifier before
                // the queue is dropped.
                securityManager.log(12, "Server refused the app");
            } ;
                break;
            default:
                break;
            }

            // a non zero status that produced no error so far is reported as an unknown identification error
            if (responseCode != 0 && toReturn == null) {
                toReturn = new HSSErrorStatus(4, responseCode, null);
            }

            return toReturn;
        }
    }

    /**
     * The same listener registered twice is kept once and called once.
     */
    public void registerListener(HSSRequestListener listener) {
        listeners.put(listener, listener);
    }

    public void resetHSSErrorCount() {
        hssErrorCount = 0;
    }

    /**
     * Writes the version 5 layout that loadPreferences reads. A null host name is written as an
     * empty string and a null mCustoms as a one-entry placeholder map. The current HSS url is
     * stored so that a later load can detect a change. Any exception is logged and nothing is
     * saved.
     */
    public void savePreferences() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            HashMap<String, String> empty = new HashMap<String, String>();
            empty.put("empty", "empty");

            ObjectOutputStream os = new ObjectOutputStream(baos);
            
            // version 
            os.writeInt(5);
            
            os.writeObject(mCUHostName == null ? new String() : mCUHostName);
            os.writeObject(mCustoms == null || empty.size() == 0 ? empty : mCustoms);
            os.writeBoolean(firstTime);
            
            // version 5
            os.writeObject(agent.getHssUrl() != null ? agent.getHssUrl() : "");

            os.flush();
            CryptoManager.getInstance().saveFile(baos.toByteArray(), "hssReqManData");
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when status bit 28 is set; its body is empty, so only the returned error carries the
     * activation flag.
     */
    public void scheduleActivationRequest() {
    }

    /**
     * Called for the security status bit; its body is empty.
     */
    public void scheduleSecurityRequest() {
    }

    /**
     * Marks an update as pending and runs the queue. onRequestComplete holds back service results
     * while update is still null.
     */
    public void scheduleUpdateRequest() {
        updatePending = true;
        scheduleRequestQueue();
    }

    public void unregisterListener(HSSRequestListener listener) {
        listeners.remove(listener);
    }

    /**
     * Language and country are joined with an underscore, for example "en_US". The salt is
     * replaced on every call, and that new salt is later used to decode the reply. If an id lookup
     * throws, the exception propagates before the salt is set.
     */
    public final void addCommonHeaders(HashMap<String, String> headers) throws DeviceIdUnavailableException {
        headers.put(HEADER_LANG, Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        headers.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        headers.put("X-Lgy-Hss-A", mAuthentManager.getUuid());
        headers.put(HEADER_AID, mAuthentManager.getAid());
        headers.put(HEADER_SERVICE_ID, agent.getHssServiceId());
        headers.put("X-Lgy-Hss-Sdk-Version", "5.0.32(a38f94e)");

        // Must come after the id headers and before any encryption or signing that uses salt.
        salt = mAuthentManager.getTimestamp();
        headers.put(HEADER_SALT, salt);
    }

    /**
     * The same listener registered twice is kept once and called once.
     */
    public void registerListener(HSSRequestListener2 listener) {
        listeners2.put(listener, listener);
    }

    public void unregisterListener(HSSRequestListener2 listener) {
        listeners2.remove(listener);
    }

    /**
     * Looks for a "Hostname: value" line and stores the value as the host name.
     */
    public final boolean parseHostname(byte[] decypheredContent) {
        // Reads line by line and stops at the end or at the first empty line, returning false, so
        // a Hostname line after a blank line is not seen. The first Hostname line with a value
        // wins. A null or unreadable body throws inside the try block and gives false.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                    decypheredContent)));
            String line = null;

            while (true) {
                line = reader.readLine();
                if (TextUtils.isEmpty(line)) {
                    return false;
                }

                int separator = line.indexOf(':');
                // Skips lines without a colon and lines with nothing after ": ", for example
                // "Hostname:" or "Hostname: ".
                if (separator < 0 || separator + 2 >= line.length()) {
                    // invalid syntax
                    continue;
                }

                String key = line.substring(0, separator);
                // The character right after the colon is dropped without checking it, so
                // "Hostname: h" gives "h" and "Hostname:xh" gives "h" as well.
                String value = line.substring(separator + 2); // +2 because of following space

                if (key.equalsIgnoreCase("Hostname") && value != null && value.length() > 0) {
                    mCUHostName = value;
                    String url = "Found hostname : " + mCUHostName;
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /*
     * message 228400 launches the request queue, message 229401 launches the authentication procedure
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so queue runs and authentication happen on the main thread
        // whichever thread posted the message. Message codes other than these two are ignored.
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case 228400:
                launchRequestQueue();
                break;
            case 229401:
                launchAuthenticationProcedure();
                break;
            default:
                break;
            }
        }
    };
}
