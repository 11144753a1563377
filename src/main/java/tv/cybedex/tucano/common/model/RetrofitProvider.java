/*
 * Holds one Retrofit instance and a list of listeners; each call to setRetrofitInstance stores the
 * instance, then calls OnInitialize on every listener registered at that moment, in registration
 * order. Listeners added afterwards are not called for an instance already set.
 */
package tv.cybedex.tucano.common.model;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public final class RetrofitProvider {
    private Retrofit retrofit;
    /**
     * Duplicates are allowed, so a listener added twice is called twice, and remove drops only one
     * occurrence.
     */
    private List<OnInitializeInstanceListener> listeners = new ArrayList<>();


    public final void addListener(OnInitializeInstanceListener listener) {
        this.listeners.add(listener);
    }

    public final Retrofit getRetrofitInstance() {
        return this.retrofit;
    }

    public final void removeListener(OnInitializeInstanceListener listener) {
        this.listeners.remove(listener);
    }

    public final void removeListeners() {
        this.listeners = new ArrayList();
    }

    public final void setRetrofitInstance(Retrofit retrofit) {
        this.retrofit = retrofit;
        // A listener that adds or removes listeners during this loop makes the ArrayList iterator
        // throw ConcurrentModificationException.
        for (OnInitializeInstanceListener it : this.listeners) {
            it.OnInitialize();
        }
    }

    public interface OnInitializeInstanceListener {
        void OnInitialize();
    }
}
