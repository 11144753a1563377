package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;

/**
 * PAL SDK 16.3.4, the last fallback. It has no NonceLoader: the 22.1.0 manager's reflective
 * lookups fail, which it prints, and no nonce is generated.
 */
public class AdPalManager16_3_4 extends AdPalManager22_1_0 {
    public AdPalManager16_3_4(Context applicationContext) {
        super(applicationContext);
    }
}
