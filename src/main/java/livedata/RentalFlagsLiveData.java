package livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether an account action (logging out, deleting the account) has gone through.
 */
public class RentalFlagsLiveData extends MutableLiveData<Boolean> {
}
