/*
 * Sets up the process-wide playback platform and hands out shared network data source factories.
 * initialize stores the context, initializes PlatformStorage by reflection, starts an asynchronous
 * Google Play Services Cronet install, loads the native library, creates the Reporter and then
 * instantiates each class named in COMPONENTS, wiring it to that Reporter. All state lives in
 * static fields, so callers share the same Reporter, user agent string and factories.
 * getDataSourceFactory builds on getHttpDataSourceFactory, which picks Cronet or the default HTTP
 * stack once and records it as the current factory.
 */
package co.belnetra.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.media3.common.util.Log;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cronet.CronetUtil;

import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.ReporterEventDelegate;
import co.belnetra.platform.common.ReporterUeventDelegate;

import com.google.android.gms.net.CronetProviderInstaller;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

public class Platform {
    /**
     * Fully qualified class names walked in array order by initialize and cleanup. Each class
     * needs an accessible no-argument constructor, and one that does not implement
     * PlatformComponent throws ClassCastException out of the loop, since that error is not among
     * those caught.
     */
    private static final String[] COMPONENTS = {
    };
    private static String TAG = "Belnetra::Platform";
    /**
     * Null until initialize runs Reporter.factory. initializeComponent dereferences it, so
     * components can only be set up after that call.
     */
    private static Reporter reporter = null;
    private static Context context = null;
    /**
     * Set only from the Cronet install task's completion listener, so it stays false until that
     * asynchronous task succeeds and is never reset.
     */
    private static boolean isCronetLoaded = false;
    /**
     * Chosen by the first getHttpDataSourceFactory call and returned unchanged by every later
     * call.
     */
    private static DataSource.Factory httpDataSourceFactory;
    private static DataSource.Factory currentDataSourceFactory;
    /**
     * Either the factory returned by DownloadUtil or, when that cannot be reached, the plain
     * DefaultDataSource factory.
     */
    private static DataSource.Factory dataSourceFactory;


    /**
     * Builds an instance through the no-argument constructor. Every caught reflective failure,
     * including a constructor that throws, is logged at debug level and becomes a null return,
     * which callers treat as an absent component.
     */
    private static PlatformComponent loadComponent(String PlatformComponentClass) {
        PlatformComponent component = null;
        Class<?> destinationClass;
        try {
            destinationClass = Class.forName(PlatformComponentClass);
            Constructor<?> argConstructor = destinationClass.getDeclaredConstructor();
            component = (PlatformComponent) argConstructor.newInstance();
        } catch (NoClassDefFoundError ex) {
            Log.d(TAG + "::PlatformComponent", "No class definition found " + PlatformComponentClass, ex);
            return null;
        } catch (ClassNotFoundException ex) {
            Log.d(TAG + "PlatformComponent", "Class not found " + PlatformComponentClass, ex);
            return null;
        } catch (InstantiationException ex) {
            Log.d(TAG + "PlatformComponent", "Instantiation exception for class " + PlatformComponentClass, ex);
            return null;
        } catch (IllegalAccessException ex) {
            Log.d(TAG + "PlatformComponent", "Illegal access exception " + PlatformComponentClass, ex);
            return null;
        } catch (NoSuchMethodException ex) {
            Log.d(TAG + "PlatformComponent", "No such method for class " + PlatformComponentClass, ex);
            return null;
        } catch (InvocationTargetException ex) {
            Log.d(TAG + "PlatformComponent", "Invocation target exception for class" + PlatformComponentClass, ex);
            return null;
        }

        return component;
    }

    /**
     * Initializes the component with the context and shared reporter, then registers it with the
     * reporter: as event delegate when it implements ReporterEventDelegate, and in every case
     * through its uevent delegate. A class that cannot be instantiated is skipped without touching
     * the reporter.
     */
    private static void initializeComponent(String PlatformComponentClass, Context context) {
        PlatformComponent component = loadComponent(PlatformComponentClass);
        if (component == null) {
            return;
        }
        component.initialize(context, reporter);
        if (component instanceof ReporterEventDelegate) {
            reporter.setEventDelegate((ReporterEventDelegate) component);
        }
        ReporterUeventDelegate delegate = component.getUeventDelegate();
        reporter.addUeventDelegate(delegate);
        Log.d(TAG, PlatformComponentClass + " loaded");
    }

    /**
     * Obtains an instance through loadComponent and calls cleanup on it; classes that fail to load
     * are skipped.
     */
    private static void cleanupComponent(String PlatformComponentClass) {
        PlatformComponent component = loadComponent(PlatformComponentClass);
        if (component == null) {
            return;
        }
        component.cleanup();
    }

    /**
     * The context is stored before anything else, so getContext returns it even if a later step
     * throws.
     */
    public static void initialize(Context context) {
        Platform.context = context;
        try {
            // PlatformStorage is reached by name. When it or its static initialize(Context) cannot
            // be found or invoked, a warning is logged and setup continues; an exception thrown
            // inside that initialize arrives wrapped as InvocationTargetException.
            Class<?> platformStorageClass = Class.forName("co.belnetra.platform.PlatformStorage");
            Method initialize = platformStorageClass.getMethod("initialize", new Class[]{Context.class});
            initialize.invoke(null, context);
        } catch (NoClassDefFoundError exception) {
            Log.w(TAG, "vps: no class definition", exception);
        } catch (ClassNotFoundException exception) {
            Log.w(TAG, "vps: no class found", exception);
        } catch (NoSuchMethodException exception) {
            Log.w(TAG, "vps: no such method", exception);
        } catch (InvocationTargetException exception) {
            Log.w(TAG, "vps: invocation target exception", exception);
        } catch (IllegalAccessException exception) {
            Log.w(TAG, "vps: illegal access exception", exception);
        }

        Log.d(TAG, "Will request install of Google Play Service Cronet");
        // installProvider returns at once and the listener runs later, so isCronetReady can still
        // be false when initialize returns; a failed install only logs the task's exception.
        Task<Void> task = CronetProviderInstaller.installProvider(context);
        task.addOnCompleteListener(taskListener -> {
            if (taskListener.isSuccessful()) {
                isCronetLoaded = true;
                Log.d(TAG, "Using cronet as provided by Google Play Serice " + taskListener);
            } else {
                Log.w(TAG, "Unable to install cronet from Google Play Service " + taskListener, taskListener.getException());
            }
        });


        Log.d(TAG, "Will load native library belnetra-intelligence-platform.release.0.71.20");
        System.loadLibrary("belnetra-intelligence-platform.release.0.71.20");
        Log.d(TAG, "Will instanciate Belnetra Reporter");
        // Created after the native library is loaded and before the component loop, which needs it
        // non-null.
        reporter = Reporter.factory();
        for (String clca : COMPONENTS) {
            Log.d(TAG, "initializing " + clca);
            initializeComponent(clca, context);
        }
        Log.d(TAG, "Framework initialize completed");
    }

    public static void cleanup() {
        for (String clca : COMPONENTS) {
            cleanupComponent(clca);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Reporter getReporter() {
        return reporter;
    }


    public static boolean isCronetReady() {
        return isCronetLoaded;
    }

    private static String agentString = null;

    /**
     * Example result: "<http.agent> app/android/<package>/<versionName>
     * Belnetra/Player/<versionId>/<buildId>". Every call also logs the string.
     */
    public static String getUserAgent(Context ctx, String component) {
        // Only the first call builds the string, so ctx and component given to later calls are
        // ignored: a first call with Player fixes Belnetra/Player for every later caller.
        if (agentString == null) {
            // Stays ? when the package lookup fails, giving app/android/<package>/? in the result.
            String app_version = "?";
            PackageManager manager = ctx.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
                app_version = info.versionName;
            } catch (PackageManager.NameNotFoundException exception) {
                Log.w(TAG, "Package name cannot be found", exception);
            }
            try {
                //@formatter:off
                agentString = System.getProperty("http.agent") +
                        " app/android/" + ctx.getPackageName() + "/" + app_version +
                        " Belnetra/" + component + "/" + Reporter.getVersionId() +
                        "/" + Reporter.getBuildId();
                //@formatter:on
            } catch (UnsatisfiedLinkError ule) {
                // Reached when linking a native method fails while the string is built; the
                // fallback ends at Belnetra/<component>, without the version and build ids.
                Log.e(TAG, "ULE" + ule.getMessage(), ule);
                //@formatter:off
                agentString = System.getProperty("http.agent") +
                        " app/android/" + ctx.getPackageName() + "/" + app_version +
                        " Belnetra/" + component;
                //@formatter:on
            } catch (Exception e) {
                // Any other failure gives the same shortened string, so a failing Reporter call
                // does not stop the method from returning a string.
                Log.e(TAG, "Unable to build user agent string for player", e);
                //@formatter:off
                agentString = System.getProperty("http.agent") +
                        " app/android/" + ctx.getPackageName() + "/" + app_version +
                        " Belnetra/" + component;
                //@formatter:on

            }
        }
        Log.i(TAG, String.format("Init datasource with agent string %s", agentString));
        return agentString;
    }

    /**
     * Synchronized with the other factory getters so only one factory is built. The stack is
     * chosen while the cache is empty: Cronet when media3 can build an engine, otherwise
     * DefaultHttpDataSource with the same user agent. A first call that gets no Cronet engine
     * therefore keeps the default stack for all later calls.
     */
    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        String userAgent = getUserAgent(context, "Player");
        Context applicationContext = context.getApplicationContext();
        if (httpDataSourceFactory == null) {
            // CronetUtil.buildCronetEngine returns null when no Cronet provider can build an
            // engine, which sends the code to the default stack below.
            CronetEngine nativeCronetEngine = CronetUtil.buildCronetEngine(applicationContext);
            if (nativeCronetEngine != null) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                httpDataSourceFactory = new CronetCookieDataSourceFactory(userAgent, nativeCronetEngine, executor);
                Log.d(TAG, "Use cronet network stack as request execution context");
            } else {
                Log.w(TAG, "Unable to use cronet stack for player");
            }
        }
        if (httpDataSourceFactory == null) {
            Log.w(TAG, "Using default HTTP stack for player");
            httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
            Log.d(TAG, "Use built-in network stack as request execution context");
        } else {
            Log.d(TAG, "Having cronet stack, no fallback to default HTTP stack");
        }
        // Recorded so getCurrentDataSourceFactory can hand the factory out without a context.
        return currentDataSourceFactory = httpDataSourceFactory;
    }

    /**
     * Returns null until getHttpDataSourceFactory, directly or through getDataSourceFactory, has
     * run once.
     */
    public static synchronized DataSource.Factory getCurrentDataSourceFactory() {
        return currentDataSourceFactory;
    }

    /**
     * Built once. DefaultDataSource.Factory serves local URIs itself and delegates HTTP(S) to the
     * factory from getHttpDataSourceFactory; that factory is then passed to
     * DownloadUtil.buildReadOnlyCacheDataSource, whose result is used when the method can be
     * reached.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            Context applicationContext = context.getApplicationContext();
            DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(applicationContext, getHttpDataSourceFactory(applicationContext));
            try {
                Class<?> dataSourceClass = Class.forName("co.belnetra.platform.DownloadUtil");
                Method factory = dataSourceClass.getMethod("buildReadOnlyCacheDataSource", Context.class, DataSource.Factory.class);
                dataSourceFactory = (DataSource.Factory) factory.invoke(null, applicationContext, upstreamFactory);
                Log.d(TAG, "Use read-only cache datasource as request execution context");
            } catch (NoClassDefFoundError exception) {
                Log.w(TAG, "class definition not found", exception);
            } catch (ClassNotFoundException exception) {
                Log.w(TAG, "class not found", exception);
            } catch (NoSuchMethodException exception) {
                Log.w(TAG, "method not found", exception);
            } catch (InvocationTargetException exception) {
                Log.w(TAG, "invocation target exception", exception);
            } catch (IllegalAccessException exception) {
                Log.w(TAG, "illegal access exception", exception);
            } finally {
                // Runs after success and after every caught failure, so a missing DownloadUtil or
                // a null return leaves the plain upstream factory in place.
                if (dataSourceFactory == null) {
                    dataSourceFactory = upstreamFactory;
                }
            }
        }
        return dataSourceFactory;
    }
}
