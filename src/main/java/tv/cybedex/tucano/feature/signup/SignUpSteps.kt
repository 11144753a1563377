package tv.cybedex.tucano.feature.signup

import com.calvaren.R

/**
 * The steps of the sign-up: the form, the code sent to the e-mail address, the offers.
 */
private const val SIGN_UP_STEPS = 3

/**
 * Shows under the form's title which step of the sign-up it is.
 */
internal fun SignUpFragment.setCurrentStep(step: Int) {
    binding.toolbar.subtitle = getString(R.string.sign_up_step, step, SIGN_UP_STEPS)
}
