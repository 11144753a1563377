/*
 * Splash activity that adds only a Reporter field, with no initializer, to its inherited splash
 * behaviour.
 */
package tv.cybedex.tucano.feature.splash;

import co.belnetra.platform.common.Reporter;

import startup.BaseSplashActivity;

public class SplashScreenActivity extends BaseSplashActivity {

    Reporter reporter;
}
