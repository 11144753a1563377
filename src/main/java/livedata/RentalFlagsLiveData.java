package livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * An event a screen acts on: whether an account action (logging out, deleting the account) has
 * gone through, or what to play.
 */
public class RentalFlagsLiveData<T> extends MutableLiveData<T> {
}
