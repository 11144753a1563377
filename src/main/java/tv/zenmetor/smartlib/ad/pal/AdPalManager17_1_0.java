package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;

/**
 * PAL SDK 17.1.0 has the NonceLoader, NonceRequest and ConsentSettings classes that the 22.1.0
 * manager drives, with the same methods.
 */
public class AdPalManager17_1_0 extends AdPalManager22_1_0 {
    public AdPalManager17_1_0(Context applicationContext) {
        super(applicationContext);
    }
}
