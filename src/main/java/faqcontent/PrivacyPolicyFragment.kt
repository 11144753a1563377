package faqcontent

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result

/**
 * The privacy policy, a section of the FAQ.
 */
class PrivacyPolicyFragment : FaqContentFragment() {

    override fun content(faq: Result): String = section(faq.privacyPolicy)

    companion object {
        fun newInstance() = PrivacyPolicyFragment()
    }
}
