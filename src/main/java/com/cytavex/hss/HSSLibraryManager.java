/*
 * Keeps the list of native libraries this device needs, downloads each one, checks its MD5 and
 * loads verified ones with System.load. launchLibs either asks the service for the list through
 * requestLibList or goes straight to downloadNextLib. The list reply in onHSSRequestComplete
 * merges entries into libs, then downloadNextLib picks the first unretrieved entry and either
 * requests its URL or calls downloadCurrentLib. Each successful completion marks the entry
 * retrieved, calls savePrefs and loops back to downloadNextLib until none remain. The hasLibList
 * and hasAllLibs flags and the serialized list persist in encrypted files; the three request id
 * fields route callbacks, and isRunning keeps one pass at a time.
 */
package com.cytavex.hss;

import internal.core.managers.CertStore;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.HSSStateListener;
import internal.core.managers.HSSTracker;
import internal.core.managers.RequestBuilder;

import android.content.Context;
import android.text.TextUtils;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Lib;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.xml.URLHandler;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;

/**
 * Library Manager, here we get the list of libs needed by the device
 * 
 */
public class HSSLibraryManager implements HSSRequestListener, IRequestStateChangeListener {
  /**
   * When true at construction, the constructor resets it and calls redownloadLibs instead of
   * possibly starting downloads.
   */
  public static boolean deleteLibsOnLoad;
  // the singleton instance
  public static HSSLibraryManager s_instance;
  
  // the list of libraries we found
  public List<Lib> libs = new ArrayList<Lib>();
  /**
   * Taken from the agent after loadPrefs and used to build the CertStore.
   */
  public Context context = null;
  // the preference file for the drm
  public PrefFile prefs = null;

  // service request manager to retrieve list of libs
  public HSSRequestManager serviceRequestManager = null;
  // request manager to download the libs
  public RequestManager downloadRequestManager = null;
  /**
   * Supplies the context and the HSSParams read in the constructor.
   */
  public HSSAgent agent = null;
  
  // service request id for list of libs
  public int libsRequestId = -1;
  // service request id for one lib url
  public int libUrlRequestId = -1;
  // request id for downloading a lib
  public int libDownloadRequestId = -1;
  
  // listener for hss library events
  public Set<HSSStateListener> libListeners = new HashSet<HSSStateListener>();
  // are we currently retrieving data ?
  public boolean isRunning = false;
  
  /**
   * Builds request bodies: ("getLibs", null, null) for the list, and lib id, name and device info
   * for a single lib URL.
   */
  public RequestBuilder requestBuilder = null;
  /**
   * Supplies device info for URL requests and receives level 3 log entries when a lib fails its
   * MD5 check or cannot be loaded.
   */
  public DeviceVerifier logger = null;

  /**
   * Entry being fetched; set by downloadNextLib and read by every completion and error callback,
   * so callbacks assume a pass is in progress.
   */
  public Lib currentLib = null;
  /**
   * Passed to download requests for every lib type except 2.
   */
  public CertStore certStore = null;
  /**
   * Set only after loadPrefs finishes; until then savePrefs refuses to write and hasAllLibs and
   * hasLibList return false.
   */
  public boolean isLoaded = false;

  /**
   * Default Constructor
   * @param agent Agent running the library manager
   * @param params Parameters of {@link HSSAgent}
   */
  public HSSLibraryManager(HSSAgent agent, HSSParams params) {
    this.agent = agent;
    this.requestBuilder = new RequestBuilder();
    this.serviceRequestManager = HSSRequestManager.sInstance;
    this.downloadRequestManager = RequestManager.getInstance();
	this.logger = DeviceVerifier.sInstance;
    // retrieve preferences
    loadPrefs();
		this.context = this.agent.getContext();
    this.certStore = new CertStore(this.context, params.certStoreResource);
    // Setting the flag after loadPrefs means the hasAllLibs call inside loadPrefs returns false
    // early during construction.
    synchronized (this) {
      isLoaded = true;
    }
    // The delete request wins over downloadLibsRightAway; redownloadLibs only clears state and
    // starts no download.
    if (deleteLibsOnLoad) {
      HSSLog.e("HSSLibraryManager", "asked to delete libs on load");
      deleteLibsOnLoad = false;
      redownloadLibs();
    } else if (this.agent.getParams().downloadLibsRightAway && !hasAllLibs()) {
      launchLibs();
    }
  }

  /**
   * Retrieve Singleton Instance
   * 
   * @return {@link HSSLibraryManager} Instance
   */
  public static HSSLibraryManager getInstance() {
    // Returns the static field as it stands, which may be null.
    return s_instance;
  }
  
  /**
   * add a status listener on the library manager
   * @param listener the listener class
   */
  public void addListener(HSSStateListener listener) {
    // Listeners sit in a set, so adding the same one twice registers it once.
    libListeners.add(listener);
  }
  /**
   * remove a status listener on the library manager
   * @param listener the listener class
   */
  public void removeListener(HSSStateListener listener) {
    libListeners.remove(listener);
  }
  
  /**
   * remove all info related to the libs we have, and set it up to download the libs again
   */
  public void redownloadLibs() {
    // After this the next launchLibs sees no lib list and asks the server again.
    HSSLog.w("HSSLibraryManager", "will download libs again !");
    this.clearLibs();
    this.savePrefs();
  }

  public void downloadNextLib() {
    currentLib = null;
    // Scans in list order and stops at the first entry not yet retrieved, so libs are fetched one
    // at a time in that order.
    synchronized (libs) {
      for (Lib lib : libs) {
        if (!lib.isRetrieved()) {
          currentLib = lib;
          break;
        }
      }
    }
    
    // No unretrieved entry left: the completion flag is persisted, status 3 is broadcast and
    // isRunning cleared. For example, with three entries all retrieved, nothing is requested and
    // the pass ends here.
    if (currentLib == null) {
      prefs.putBoolean("hasAllLibs", true);
      this.savePrefs();

      HSSLog.i("HSSLibraryManager", "download next lib : has all libs now : " + libs.size());

      broadcastStatus(3);
      isRunning = false;
      return;
    }
    
    // Entries with a fixed URL reuse the stored URL and MD5; others first ask the service, and the
    // reply reaches onHSSRequestComplete under libUrlRequestId.
    if (currentLib.hasAlwaysSameUrl()) {
      downloadCurrentLib();
    } else {
      // retrieve lib url
      currentLib.setStartTime(System.currentTimeMillis());
      HashMap<String, String> additionalHeaders = new HashMap<String, String>();
      serviceRequestManager.registerListener(this);
      libUrlRequestId = serviceRequestManager.addServiceRequest("libUrlReq", "hss-lite/device", requestBuilder.build(currentLib.getId(), currentLib.getName(), logger.getDeviceInfo()), additionalHeaders);
    }
  }
  
  /**
   * Tells whether the library manager retrieved all the needed libraries
   * @return true if all libraries retrieved, false otherwise
   */
  public boolean hasAllLibs() {
    // With local certificates the library list is bypassed entirely.
    if (HSSAgent.local_certificates()) {
      return true;
    }
    // Guards calls made before construction finishes.
    if (libs == null || !isLoaded) {
      return false;
    }
    // Every entry must be retrieved, and then the persisted flag must also be true and the list
    // non-empty; an empty list yields false.
    synchronized (libs) {
	  for (Lib lib : libs) {
	    if (!lib.isRetrieved()) {
	      return false;
	    }
	  }
    }
    HSSLog.d("HSSLibraryManager", "hasAllLibs() ? " + (prefs.getValueBool("hasAllLibs", false) && libs.size() > 0) + " count: " + libs.size());
    return prefs.getValueBool("hasAllLibs", false) && libs.size() > 0;
  }
  
  /**
   * tells whether we got the list of libs from the server
   * @return true if we got the list of libs from the server
   */
  public boolean hasLibList() {
    // Reads only the persisted flag, not whether libs actually holds entries.
    if (libs == null || !isLoaded) {
      return false;
    }
    return prefs.getValueBool("hasLibList", false);
  }
  
  /**
   * Fetches currentLib from its URL into a random destination name; the completion arrives in
   * onRequestComplete matched by libDownloadRequestId.
   */
  public final void downloadCurrentLib() {
    try {
      HSSLog.d("HSSLibraryManager", "launch download of current lib with name " + currentLib.getName());
      // Sixteen random hex characters name the download destination, so repeated attempts do not
      // reuse a file name.
      String dest = Generator.getRandomHexString(16);
      // Persists the list, including any URL and MD5 just set from the URL reply, before the
      // request starts.
      this.savePrefs();
      HashMap<String, String> additionalHeaders = new HashMap<String, String>();
      // Both headers come from the stored authentication state of HSSAuthentManager.
      additionalHeaders.put("X-Lgy-Hss-A", HSSAuthentManager.instance.getStoredUuid());
      additionalHeaders.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.instance.getDeviceId());
      
      currentLib.setStartTime(System.currentTimeMillis());
      // Type 2 uses the plain request, and onRequestComplete hashes the in-memory bytes and stores
      // them through CryptoManager; other types go through the certStore and are hashed from the
      // destination file, whose path is kept.
      if (currentLib.getType() == 2) {
        downloadRequestManager.registerStateChangeListener(this);
        libDownloadRequestId = downloadRequestManager.addRequest(dest, currentLib.getUrl(), Request.HTTP_GET_REQUEST, null, 0, additionalHeaders);
        HSSLog.d("HSSLibraryManager", "launched download of current lib with name " + currentLib.getName() + ", reqId : " + libDownloadRequestId);
      } else {
        downloadRequestManager.registerStateChangeListener(this);
        libDownloadRequestId = downloadRequestManager.addRequest(dest, currentLib.getUrl(), Request.HTTP_GET_REQUEST, null, 0, this.certStore, true, additionalHeaders);
        HSSLog.d("HSSLibraryManager", "launched download of current lib with name " + currentLib.getName() + ", reqId : " + libDownloadRequestId);
      }
    } catch (Exception e) {
      e.printStackTrace();
      isRunning = false;
      broadcastStatus(4);
    }
  }
  
  /**
   * gets the path to this lib
   * @param name name of the lib
   * @return the path to the lib if it exists and was download, null otherwise
   */
  public String getLibPath(String name) {
    // Goes through findLib, so a name listed in a type 98 entry's SOB names returns that entry's
    // path; a found entry whose path was never set, such as a type 2 lib stored through
    // CryptoManager, also gives null.
    Lib lib = findLib(name);
    if (lib != null) {
      return lib.getPath();
    }
    return null;
  }
  
  /**
   * ask the library manager to get from the server list of libs and each individual library if needed
   */
  public synchronized void launchLibs() {
    HSSLog.d("HSSLibraryManager", "launchLibs");
    // A second call while a pass runs is ignored rather than queued.
    if (isRunning) {
      HSSLog.w("HSSLibraryManager", "already running");
      return;
    }

    // On a rooted device status 4 is broadcast and isRunning stays false, so nothing is requested.
    if (DeviceVerifier.sInstance.isRooted()) {
      HSSLog.e("HSSLibraryManager", "cannot launch download of libs");
      broadcastStatus(4);
      return;
    }

    isRunning = true;
    // Without a stored list the server is asked first; otherwise status 2 is broadcast and
    // downloading resumes from the first unretrieved entry.
    if (!hasLibList()) {
      // retrieve the list of libs
      HSSLog.d("HSSLibraryManager", "will retrieve lib list");
      requestLibList();
    } else {
      broadcastStatus(2);
      downloadNextLib();
    }
  }

  /**
   * load the preferences file to know what we retrieved and where
   */
  public final void loadPrefs()
  {
    // Without a CryptoManager the method returns and prefs stays as it was, possibly null.
    CryptoManager manager = CryptoManager.getInstance();
    if (manager == null) {
      HSSLog.w("HSSLibraryManager", "could not get crypto manager !");
      return;
    }
    // retrieve preferences
    try {
      // Tries loadFile with false and then with true; if both throw, prefs starts empty and a
      // level 3 entry is logged.
      if (manager.hasEncryptedFile("HSSLibraryPrefs")) {
        HSSLog.d("HSSLibraryManager", "preferences exist");
        // we have local preferences about the library manager
        try {
          prefs = new PrefFile(manager.loadFile("HSSLibraryPrefs", false));
        } catch (Exception e) {
          try {
            prefs = new PrefFile(manager.loadFile("HSSLibraryPrefs", true));
          } catch (Exception e1) {
            prefs = new PrefFile();
            if (DeviceVerifier.sInstance != null) {
              DeviceVerifier.sInstance.log(3, "HSSLibraryManager could not load its preferences");
            }
          }
        }
        // load the list of libs from the file
        if (prefs.getValueBool("hasLibList", false)) {
          HSSLog.d("HSSLibraryManager", "we have the list of libs");
          // Same two-step fallback as the preferences, but triggered by a null result instead of
          // an exception.
          byte[] data = manager.loadFile("HSSLibsList", false);
          if (data == null) {
            data = manager.loadFile("HSSLibsList", true);
          }
          // If both loads return null, libs is left unchanged while the hasLibList flag stays
          // true.
          if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
              ObjectInputStream ois = new ObjectInputStream(bais);
              // Replaces the list object itself, so code that locks on libs locks on whatever
              // object the field holds at that moment.
              this.libs = (List<Lib>) ois.readObject();
              this.hasAllLibs();
            } catch (StreamCorruptedException e) {
              e.printStackTrace();
              prefs.putBoolean("hasLibList", false);
            } catch (IOException e) {
              e.printStackTrace();
              prefs.putBoolean("hasLibList", false);
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
              prefs.putBoolean("hasLibList", false);
            }
          }
        }
      } else {
        // No stored preferences: start with an empty file and the existing empty list.
        prefs = new PrefFile();        
      }
    } catch (Exception e) {
      // Any other failure also falls back to empty preferences.
      e.printStackTrace();
      prefs = new PrefFile();
    }
  }
  
  /**
   * tells whether the lib is encapsulated in a SOB
   * @param name name of the lib
   * @return true if it is in a SOB, false otherwise or if we could not find it
   */
  public boolean isLibInSob(String name) {
    Lib lib = findLib(name);
    // Type 98 marks a SOB entry; a missing lib gives false.
    if (lib != null && lib.getType() == 98) {
      return true;
    }
    return false;
  }
  
  /**
   * request list of libraries for current device
   */
  public void requestLibList() {
    // ask server for list of libraries
    HashMap<String, String> additionalHeaders = new HashMap<String, String>();
    // The reply is routed by libsRequestId in onHSSRequestComplete.
    serviceRequestManager.registerListener(this);
    libsRequestId = serviceRequestManager.addServiceRequest("libsReq", "hss-lite/device", requestBuilder.build("getLibs", null, null), additionalHeaders);
  }
  
  /**
   * Saves preferences and info about libraries into encrypted files
   */
  public final void savePrefs() {
    synchronized (this) {
      // Saving before load would overwrite stored state with defaults, so it is refused.
      if (!isLoaded) {
        HSSLog.e("HSSLibraryManager", "not saving preferences, not loaded yet");
        return;
      }
    }
    // save preferences
    try {
      synchronized (prefs) {
        // Preferences are written even when the list is empty.
        CryptoManager.getInstance().saveFile(prefs.getData(), "HSSLibraryPrefs");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // save list of libraries
    if (libs != null && libs.size() > 0) {
      // The list file is only written when non-empty, so after clearLibs the old list file stays
      // but hasLibList false stops loadPrefs from reading it.
      synchronized (libs) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(libs);
          // A failed save is logged and reported; the in-memory list keeps working.
          if (!CryptoManager.getInstance().saveFile(baos.toByteArray(), "HSSLibsList")) {
            HSSLog.e("HSSLibraryManager", "Could not save lib list");
            if (DeviceVerifier.sInstance != null) {
              DeviceVerifier.sInstance.log(3, "could not save data");
            }
          }
          oos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * tries to load the given library
   * @param libraryName the name of the library that needs to be loaded
   * @return 1 if the library was succesfully loaded, 0 otherwise
   */
  public int loadLibrary(String libraryName) {
    // Returns 0 until every lib is retrieved and flagged.
    if (!hasAllLibs()) {
      return 0;
    }
    Lib lib = findLib(libraryName);
    if (lib == null) {
      return 0;
    }
    // Type 98 and encrypted entries are always refused.
    if (lib.getType() == 98) {
      HSSLog.e("HSSLibraryManager", "SOB no longer supported!");
      return 0;
    } else if (lib.isEncrypted()) {
      HSSLog.e("HSSLibraryManager", "encrypted libs are no longer supported!");
      return 0;
    } else {
      try {
        String md5;
        // The value CUtils.nMS computes from the file at the lib path must equal the stored MD5,
        // or nothing is loaded.
        md5 = CUtils.nMS(lib.getPath());
        if (md5 == null || !md5.equals(lib.getMd5())) {
          logger.log(3, "wrong md5 for lib " + lib.getName());
          return 0;
        }
        try {
          // System.load needs the absolute path kept from the download destination.
          System.load(lib.getPath());
          return 1;
        } catch (Exception e) {
          e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
          e.printStackTrace();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    // Every failure after the lookup succeeds ends here with a level 3 log and 0.
    logger.log(3, "could not load " + lib.getName());
    return 0;
  }

  @Override
  public void onHSSRequestComplete(int requestId, byte[] response, String contentType) {
    // Service replies for the list and for one lib URL are both XML and parsed with SAX; other ids
    // fall through to the download branch.
    if (requestId == libsRequestId || requestId == libUrlRequestId) {
      SAXParserFactory spf = HSSTracker.getParserFactory();
      if (requestId == libUrlRequestId) {
        try {
          SAXParser sp = spf.newSAXParser();
          URLHandler h = new URLHandler();
          sp.parse(new ByteArrayInputStream(response), h);
          // A non-zero response status is turned into an exception so it shares the failure path.
          if (h.getResponseStatus() != 0) {
            throw new Exception("wrong response status");
          } else {
            currentLib.setUrl(h.getUrl());
            currentLib.setMd5(h.getMD5());
            // An empty URL stops the pass with status 4 instead of starting a download.
            if (currentLib.getUrl() == null || TextUtils.isEmpty(currentLib.getUrl())) {
              throw new Exception("url is empty");
            }
            // do the download of the real lib
            downloadCurrentLib();
          }
        } catch (Exception e) {
          e.printStackTrace();
          isRunning = false;
          broadcastStatus(4);
        }
      } else {
        try {
          SAXParser sp = spf.newSAXParser();
          // Parses the full lib list from the service reply.
          GetLibsHandler h = new GetLibsHandler();
          sp.parse(new ByteArrayInputStream(response), h);
          if (h.getResponseStatus() != 0) {
            throw new Exception("wrong response status");
          } else {
            List<Lib> readLibs = h.getLibs();
            HSSLog.d("HSSLibraryManager", "got " + readLibs.size() + " libs in the response, looking at how many we need to keep");
            // update the ones we read
            // if we have more than one or one differs
            for (Lib lib : readLibs) {
              // Merges by indexOf, which relies on Lib.equals. A stored entry is replaced when its
              // MD5 is null or differs or it is not retrieved; otherwise it is kept with its
              // retrieved state. Unknown entries are appended, and stored entries missing from the
              // reply stay. Example: stored A(md5 x, retrieved) and B(not retrieved), reply A(x),
              // B, C: A kept, B replaced, C appended, and downloadNextLib then picks B.
              int index = -1;
              synchronized (libs) {
                index = libs.indexOf(lib);
              }
              if (index >= 0) {
                Lib current = null;
                synchronized (libs) {
                  current = libs.get(index);
                }
                if (current.getMd5() == null || !current.getMd5().equals(lib.getMd5()) 
                    || !current.isRetrieved()) {
                  // need to update
                  synchronized (libs) {
                    libs.set(index, lib);
                  }
                  continue;
                }
              } else {
                // new lib
                synchronized (libs) {
                  libs.add(lib);
                }
              }
            }
            
            // An empty list after merging is treated as an error.
            if (libs == null || libs.isEmpty()) {
              isRunning = false;
              HSSLog.e("HSSLibraryManager", "No libs to download -> error");
              prefs.putBoolean("hasLibList", false);
              broadcastStatus(4);
            } else {
              HSSLog.d("HSSLibraryManager", "got " + libs.size() + " libs");
              // The list is saved before downloading so a restart resumes from the merged list.
              prefs.putBoolean("hasLibList", true);
              this.savePrefs();
              broadcastStatus(2);
              downloadNextLib();
            } 
          }
        } catch (Exception e) {
          // Parse failures clear hasLibList so the next launchLibs asks for the list again.
          e.printStackTrace();
          isRunning = false;
          prefs.putBoolean("hasLibList", false);
          broadcastStatus(4);
        }
      }
    } else if (requestId == libDownloadRequestId) {
      // Download ids arriving through this service path have their MD5 checked on the raw bytes,
      // which are stored under the lib name.
      String md5 = CUtils.hash(response, "MD5");
      if (!md5.equals(currentLib.getMd5())) {
        isRunning = false;
        prefs.putBoolean("hasLibList", false);
        broadcastStatus(4);
      } else {
        CryptoManager.getInstance().saveFile(response, currentLib.getName());
        currentLib.setRetrieved(true);
        this.savePrefs();
        downloadNextLib();
      }
    }
  }

  @Override
  public void onHSSRequestError(int requestId, HSSError errorInfo) {
    // Any failure of the three tracked requests ends the pass and forces a fresh list next time.
    if (requestId == libsRequestId || requestId == libUrlRequestId || requestId == libDownloadRequestId) {
      prefs.putBoolean("hasLibList", false);
      isRunning = false;
      broadcastStatus(4);
    }
  }
  
  @Override
  public void onRequestStarted(int requestUid, String destination) {
  }

  @Override
  public void onRequestComplete(int requestUid, byte[] data, String dest, Header[] headers) {
    // Only the tracked lib download is handled; other requests of the shared manager are ignored.
    if (requestUid == libDownloadRequestId) {
      HSSLog.d("HSSLibraryManager", "download of lib " + currentLib.getName() + " completed");
      String md5 = null;
      if (currentLib.getType() == 2) {
        md5 = CUtils.hash(data, "MD5");
      } else {
        try {
          md5 = CUtils.nMS(dest);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // A mismatch or a hash that could not be computed deletes the downloaded file and ends the
      // pass with status 4.
      if (md5 == null || !md5.equals(currentLib.getMd5())) {
        HSSLog.e("HSSLibraryManager", "wront md5 for lib " + currentLib.getName());
        prefs.putBoolean("hasLibList", false);
        FileUtils.deleteFile(dest);
        isRunning = false;
        broadcastStatus(4);
      } else {
        if (currentLib.getType() == 2) {
          HSSLog.d("HSSLibraryManager", "saving lib " + currentLib.getName() + " into crypto manager");
          CryptoManager.getInstance().saveFile(data, currentLib.getName());
        } else {
          // Non-type-2 libs stay on disk, and this path is what loadLibrary checks and loads.
          currentLib.setPath(dest);
        }
        currentLib.getType();
        currentLib.setRetrieved(true);
        this.savePrefs();
        // Unregistered before the next step; downloadCurrentLib registers again for the next lib.
        downloadRequestManager.unregisterStateChangeListener(this);
        downloadNextLib();
      }
    }
  }

  @Override
  public void onRequestError(int requestUid, RequestErrors error, String description, byte[] data, Header[] headers) {
    // Download errors clear both flags and save them, so a restart refetches the list and redoes
    // the downloads.
    if (requestUid == libDownloadRequestId) {
      HSSLog.e("HSSLibraryManager", "error downloading lib " + currentLib.getName() + " because of error " + error.name() + " : " + description);
      if (data != null) {
        try {
          // The server body is logged as text when present; any decoding failure is ignored.
          HSSLog.e("HSSLibraryManager", "response from server: " + new String(data));
        } catch (Exception e) {}
      }
      prefs.putBoolean("hasLibList", false);
      prefs.putBoolean("hasAllLibs", false);
      this.savePrefs();
      isRunning = false;
      broadcastStatus(4);
    }
  }
  
  public final void broadcastStatus(int status) {
    // Iterates a copy, so listeners may add or remove listeners during the callback without
    // breaking the loop.
    ArrayList<HSSStateListener> listeners = new ArrayList<HSSStateListener>(this.libListeners);
    HSSLog.d("HSSLibraryManager", "broadcast library status change to " + listeners.size() + " listeners");
    for (HSSStateListener listener : listeners) {
      try {
        // One listener throwing does not stop the others from being notified.
        listener.onLibraryStatusChanged(status, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  public void clearLibs() {
    // A running pass is cancelled first so no callback writes into the list while it is cleared.
    if (this.isRunning) {
      this.cancelDownload();
    }
	if (libs == null) {
		return;
	}
    synchronized (libs) {
      if (libs != null) {
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("e", "hsssdk");
        stats.put("m", "drm-certicates-removed");
        // A stats line is recorded on every clear that reaches this point, even with an empty
        // list.
        HSSStatsManager.sInstance.addLineToStats(1, stats);
        for (Lib lib : libs) {
          try{
            if (lib.getPath() != null) {
              // Files named by stored paths are deleted one by one; a failed delete is logged and
              // the rest continue.
              new File(lib.getPath()).delete();
            }
          } catch (Exception e) {e.printStackTrace();}
        }
        // Clears in place so the same object remains the lock for other threads.
        libs.clear();
      }
    }
    prefs.putBoolean("hasAllLibs", false);
    prefs.putBoolean("hasLibList", false);
    this.savePrefs();
  }

  public void cancelDownload() {
    if (isRunning) {
      libUrlRequestId = -1;
      libsRequestId = -1;
      isRunning = false;
      // Status 0 is broadcast on cancel.
      broadcastStatus(0);
      // The download request is cancelled only when hasLibList is true.
      if (hasLibList()) {
        downloadRequestManager.cancelRequest(libDownloadRequestId, false, true);
      }
    }
  }

  /**
   * Matches by name, or for type 98 entries by any name in their SOB list; null when nothing
   * matches.
   */
  public final Lib findLib(String libraryName) {
    if (libs == null) {
      // With libs null this returns null even after reloading preferences.
      if (hasAllLibs()) {
        loadPrefs();
      }
      return null;
    } else if (hasAllLibs()) {
      // An empty list while all libs are flagged retrieved triggers a reload from the stored list
      // before the search.
      if (libs.isEmpty()) {
        loadPrefs();
      }
    }
    synchronized (libs) {
      for (Lib lib : libs) {
        if (lib.getName().equals(libraryName)) {
          return lib;
        } else if (lib.getType() == 98) {
          if (lib.getSobNames() == null) {
            continue;
          }
          String[] sobNames = lib.getSobNames();
          for (String sobName : sobNames) {
            if (sobName.equals(libraryName)) {
              return lib;
            }
          }
        }
      }
    }
    return null;
  }
}
