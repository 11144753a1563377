package tv.cybedex.tucano.feature.faq;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;

/** The FAQ and the service's pages, opened by FAQActivity's launcher from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    private TucanoScreens screens;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        login = screens.startLogin();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void aQuestionOpensItsAnswer() throws Exception {
        FAQActivity.companion.start(login, FAQActivity.FaqType.FAQ);
        FAQActivity faq = screens.start(FAQActivity.class);
        waitFor(() -> AccountScreens.find(faq.findViewById(R.id.faq_questions), "How many devices can I use?") != null);

        AccountScreens.find(faq.findViewById(R.id.faq_questions), "How many devices can I use?").performClick();

        FAQAnswerActivity answer = screens.start(FAQAnswerActivity.class);
        assertEquals("How many devices can I use?", ((Toolbar) answer.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Up to the number your offer allows.", ((TextView) answer.findViewById(R.id.answer_text)).getText().toString().trim());
        assertEquals("Remove a device from My devices to free its place. More",
                ((TextView) answer.findViewById(R.id.description_text)).getText().toString().trim());
    }

    @Test
    public void theTermsOfServiceShowTheirPage() throws Exception {
        FAQActivity.companion.start(login, FAQActivity.FaqType.TOS);
        FAQActivity faq = screens.start(FAQActivity.class);

        waitFor(() -> "Terms of service".contentEquals(((TextView) faq.findViewById(R.id.page_title)).getText()));
        assertEquals("The service is for private use only.", ((TextView) faq.findViewById(R.id.page_content)).getText().toString().trim());
    }
}
