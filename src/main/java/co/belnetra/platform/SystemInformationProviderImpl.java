/*
 * Gathers device, network, version, location, locale and time details for reports, reading
 * everything through Platform.getContext(). The device record and application version are built
 * once in the constructor, so the platform context must be available before construction, and the
 * fetch methods then return those cached objects. A random device UUID is kept in shared
 * preferences so it survives restarts. Nonces are never stored as given: saveNonce keeps a SHA-256
 * hash bound to the device identity, and verifyNonce recomputes that hash and compares it.
 */
package co.belnetra.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import co.belnetra.platform.common.ApplicationVersion;
import co.belnetra.platform.common.ReportConnection;
import co.belnetra.platform.common.ReportDevice;
import co.belnetra.platform.common.SystemInformationProvider;
import co.belnetra.platform.common.UntamperableInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SystemInformationProviderImpl implements SystemInformationProvider {
    private static final String TAG = "belnetra.analytics";
    private ReportDevice device;
    private ApplicationVersion version;
    private static final String PREF_DEVICE_UUID = "device.uuid";

    public SystemInformationProviderImpl() {
        device = buildDevice();
        version = buildVersion();
    }

    /**
     * Each int is cast to a byte, so values above 127 wrap; for example 200 becomes -56.
     */
    public void setApplicationVersion(int major, int minor) {
        this.version = new ApplicationVersion((byte)major, (byte)minor);
    }

    @Override
    public ReportDevice fetchDevice() {
        return device;
    }

    private ReportDevice buildDevice() {
        Context context = co.belnetra.platform.Platform.getContext();
        SharedPreferences preferences = context.getSharedPreferences("co.belnetra.demoplayer", Context.MODE_PRIVATE);
        UUID uuid;
        String uuid_id = preferences.getString(PREF_DEVICE_UUID, null);

        // On the first run a random UUID is created and written with apply, which saves in the
        // background; later runs parse the stored string. A malformed stored value makes
        // UUID.fromString throw.
        if(uuid_id == null) {
            uuid = UUID.randomUUID();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_DEVICE_UUID, uuid.toString());
            editor.apply();
        } else {
            uuid = UUID.fromString(uuid_id);
        }
        // Gives, for example, "Google Pixel 7" for the name and "Android 34" for the OS.
        String name = Build.MANUFACTURER + " " + Build.MODEL;
        String os = "Android " + Build.VERSION.SDK_INT;
        return new ReportDevice(uuid.toString(), name, os);
    }

    @Override
    public ReportConnection fetchConnection() {
        ConnectivityManager cm = (ConnectivityManager)co.belnetra.platform.Platform.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        if(activeNetwork == null) return ReportConnection.NOT_CONNECTED;
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        if(caps == null) return ReportConnection.NOT_CONNECTED;
        // The checks run in priority order, so a network that has both Wi-Fi and cellular
        // transports is reported as WIFI.
        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return ReportConnection.WIFI;
        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return ReportConnection.DATA;
        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return ReportConnection.ETHERNET;
        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return ReportConnection.DATA;
        if(caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) return ReportConnection.BLUETOOTH;
        // Transports not listed above are logged and reported as NOT_CONNECTED.
        Log.w(TAG, "unknown connection " + caps);
        return ReportConnection.NOT_CONNECTED;
    }

    @Override
    public ApplicationVersion fetchVersion() {
        return version;
    }

    @Override
    public UntamperableInfo fetchUntamperableInfo() {
        PackageManager manager = co.belnetra.platform.Platform.getContext().getPackageManager();
        String packageName = co.belnetra.platform.Platform.getContext().getPackageName();
        // If the package lookup fails, the version stays "0.0" and the build number stays null.
        String version = "0.0";
        String buildnumber = null;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
            buildnumber = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException unf) {
            Log.e(TAG, "unable to find package version");
        }
        return new UntamperableInfo(packageName, version, buildnumber);
    }

    private ApplicationVersion buildVersion() {
        PackageManager manager = co.belnetra.platform.Platform.getContext().getPackageManager();
        String packageName = co.belnetra.platform.Platform.getContext().getPackageName();
        String version = "0.0";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException unf) {
            Log.e(TAG, "unable to find package version");
        }

        // Falls back to 0.0 unless both parts parse
        byte major = 0, minor = 0;
        try {
            String[] v = version.split("\\.");
            // Major is held in a temporary and assigned only after minor parses, so both fall back
            // together. For example, "2.13.4" yields 2.13, "2" fails on v[1] and gives 0.0, and
            // "300.1" overflows parseByte and gives 0.0.
            byte parsedMajor = Byte.parseByte(v[0]);
            minor = Byte.parseByte(v[1]);
            major = parsedMajor;
        } catch (Exception ignored) {}
        return new ApplicationVersion(major, minor);
    }

    private Location getLastKnownLocation(LocationManager manager) {
        Location bestLocation = null;
        // Only enabled providers are checked. The fix with the smallest accuracy radius wins, and
        // null is returned when no provider has a last fix.
        List<String> providers = manager.getProviders(true);
        for (String next: providers) {
            Location location = manager.getLastKnownLocation(next);
            if(location != null) {
                if(bestLocation == null) {
                    bestLocation = location;
                }
                else if (location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    @Override
    public HashMap<String, String> fetchLocation() {
        LocationManager mgr = (LocationManager) co.belnetra.platform.Platform.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Missing location permission surfaces as a SecurityException, which is treated the
            // same as having no fix.
            location = getLastKnownLocation(mgr);
        } catch (SecurityException se) {
            return null;
        }
        if(location == null) {
            return null;
        }
        HashMap<String, String> dict = new HashMap<>();
        // Locale.US keeps '.' as the decimal separator whatever the device locale is, and five
        // decimals round 52.379189 to "52.37919".
        dict.put("latitude", String.format(Locale.US, "%1$.5f", location.getLatitude()));
        dict.put("longitude", String.format(Locale.US, "%1$.5f", location.getLongitude()));
        if(location.hasAccuracy()) {
            dict.put("accuracy", String.format(Locale.US, "%1$.1f", location.getAccuracy()));
        }

        Geocoder geocoder = new Geocoder(co.belnetra.platform.Platform.getContext());
        List<Address> geo = null;
        // If the geocoder fails or finds nothing, only the coordinates and accuracy are returned.
        // Each address field is added only when it is present.
        try {
            geo = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ex) {
            Log.w(TAG, "unable to resolve location");
        }
        if(geo != null && !geo.isEmpty()) {
            Address a = geo.get(0);
            if(a.getCountryCode() != null) {
                dict.put("country", a.getCountryCode());
            }
            if(a.getPostalCode() != null) {
                dict.put("postalcode", a.getPostalCode());
            }
            if(a.getLocality() != null) {
                dict.put("locality", a.getLocality());
            }
        }
        return dict;
    }

    private String fetchLocale24(Context context) {
        // Takes the first configured locale as a BCP 47 tag, such as "en-US".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    private String fetchLocaleOld(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    @Override
    public String fetchLocale() {
        Context context = co.belnetra.platform.Platform.getContext();
        return fetchLocale24(context);
    }

    @Override
    public String formatIso8601date(long epoch) {
        // The epoch is in milliseconds and is shown in the device's zone; for example 0 in
        // Europe/Paris gives "1970-01-01T01:00:00+01:00[Europe/Paris]".
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zoned = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch), zoneId);
        DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
        return zoned.format(formatter);
    }


    private String hashData(String nonce) {
        ReportDevice device = fetchDevice();
        // The fields are joined with colons and end with a fixed suffix. Because the device fields
        // are part of the input, a hash saved under one device UUID will not verify after that
        // UUID changes.
        String c = nonce + ":" +
                device.getDeviceUid() + ":" +
                device.getDeviceType() + ":" +
                device.getDeviceOs() + ":" +
                "a8e.*-,iba++888.k";
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(c.getBytes());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("unable to save nonce");
        }

        // Each of the 32 digest bytes becomes two lowercase hex digits, including negative bytes,
        // giving a 64-character string.
        StringBuilder sb = new StringBuilder(2 * hash.length);
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void saveNonce(String key, String nonce) {
        Context context = co.belnetra.platform.Platform.getContext();
        SharedPreferences preferences = context.getSharedPreferences("co.belnetra.demoplayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the hash is stored under the key, never the raw nonce, and apply writes it in the
        // background.
        String data = hashData(nonce);
        editor.putString(key, data);
        editor.apply();
    }

    @Override
    public boolean verifyNonce(String key, String nonce) {
        Context context = co.belnetra.platform.Platform.getContext();
        SharedPreferences preferences = context.getSharedPreferences("co.belnetra.demoplayer", Context.MODE_PRIVATE);
        // A missing key reads as "", which can never equal a 64-character hash, so an unsaved
        // nonce always fails verification.
        String saved = preferences.getString(key, "");
        String data = hashData(nonce);
        return saved.equals(data);
    }

    private Display[] getDisplays(Context context) {
        DisplayManager manager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        return manager.getDisplays();
    }

    public String getDisplays() {
        Context context = co.belnetra.platform.Platform.getContext();
        Display[] displays = getDisplays(context);
        for(Display display : displays) {
            display.getState();
        }
        return null;
    }
}
