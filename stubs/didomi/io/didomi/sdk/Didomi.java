/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk:android), which no registry serves; only what
 * the cmp plugin calls. There is no Didomi server here: the SDK is ready right after initialize;
 * the regulation comes from the country of the app's locale ("gdpr" in the EEA and the UK, else
 * "none"); the notice and the preferences are one plain dialog (agree to all, disagree to all);
 * under "gdpr" a choice is kept as an IAB TCF v2 core string with purposes 1-10 all given or all
 * refused; it makes no GPP string. Nothing is stored across starts.
 */
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Didomi {
    /** Work run once the SDK is ready. */
    public interface DidomiCallable {
        void call() throws Exception;
    }

    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ",
            "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI",
            "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK");
    private static Didomi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<DidomiCallable> waiting = new ArrayList<>();
    private boolean ready;
    private String regulation;
    private String country;
    private String language;
    private Instant created;
    private Instant updated;
    private boolean agreed;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) {
        if (parameters.apiKey == null || parameters.apiKey.isEmpty()) {
            throw new IllegalArgumentException("An API key is required");
        }
        String country = application.getResources().getConfiguration().getLocales().get(0).getCountry();
        main.post(() -> {
            synchronized (this) {
                this.country = country;
                regulation = GDPR_COUNTRIES.contains(country) ? "gdpr" : "none";
                language = parameters.languageCode;
                ready = true;
            }
            for (DidomiCallable callable : new ArrayList<>(waiting)) {
                run(callable);
            }
            waiting.clear();
        });
    }

    /** Runs the callable on the main thread once the SDK is ready. */
    public void onReady(DidomiCallable callable) {
        main.post(() -> {
            if (isReady()) {
                run(callable);
            } else {
                waiting.add(callable);
            }
        });
    }

    /** Work run if initializing fails; here initialize either throws or gets ready, so it never runs. */
    public void onError(DidomiCallable callable) {
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /** Shows the notice when the regulation asks for consent and none was given yet. */
    public void setupUI(FragmentActivity activity) {
        synchronized (this) {
            if (!"gdpr".equals(regulation) || created != null) {
                return;
            }
        }
        main.post(() -> showDialog(activity));
    }

    public synchronized void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
        return new CurrentUserStatus(created == null ? null : created.toString(), regulation,
                created != null && "gdpr".equals(regulation) ? consentString() : null, null);
    }

    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        if (!isReady()) {
            throw new DidomiNotReadyException();
        }
        main.post(() -> showDialog(activity));
    }

    private void showDialog(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Your consent")
                .setMessage("We and our partners use cookies and similar technologies.")
                .setPositiveButton("Agree to all", (dialog, which) -> choose(true))
                .setNegativeButton("Disagree to all", (dialog, which) -> choose(false))
                .setOnDismissListener(dialog -> {
                    for (EventListener listener : listeners()) {
                        listener.hideNotice(new HideNoticeEvent());
                    }
                })
                .show();
    }

    private void choose(boolean agree) {
        synchronized (this) {
            updated = Instant.now();
            if (created == null) {
                created = updated;
            }
            agreed = agree;
        }
        for (EventListener listener : listeners()) {
            listener.consentChanged(new ConsentChangedEvent());
        }
    }

    private synchronized List<EventListener> listeners() {
        return new ArrayList<>(listeners);
    }

    private void run(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            Log.e("Didomi", "Ready callback failed", e);
        }
    }

    /** The TCF v2 core string: fields in order, most significant bit first, base64url. */
    private String consentString() {
        StringBuilder bits = new StringBuilder();
        long createdDs = created.toEpochMilli() / 100;
        long updatedDs = updated.toEpochMilli() / 100;
        String lang = language == null || language.length() < 2 ? "EN" : language.substring(0, 2);
        String cc = country.length() == 2 ? country : "AA";
        add(bits, 2, 6);                          // version
        add(bits, createdDs, 36);
        add(bits, updatedDs, 36);
        add(bits, 0, 12);                         // CMP id, CMP version, consent screen
        add(bits, 1, 12);
        add(bits, 1, 6);
        letters(bits, lang);
        add(bits, 0, 12);                         // vendor list version
        add(bits, 2, 6);                          // policy version
        add(bits, 1, 1);                          // service specific
        add(bits, 0, 1 + 12);                     // non-standard texts, special features
        add(bits, agreed ? 0xFFC000 : 0, 24);     // purposes 1-10
        add(bits, 0, 24 + 1);                     // legitimate interests, purpose one
        letters(bits, cc);
        add(bits, 0, 16 + 1 + 16 + 1 + 12);       // no vendors, no restrictions
        byte[] bytes = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                bytes[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void letters(StringBuilder bits, String two) {
        String upper = two.toUpperCase(Locale.ROOT);
        add(bits, upper.charAt(0) - 'A', 6);
        add(bits, upper.charAt(1) - 'A', 6);
    }

    private static void add(StringBuilder bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            bits.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }
}
