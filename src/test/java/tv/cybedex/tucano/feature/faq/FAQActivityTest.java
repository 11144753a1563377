/*
 * Tests that a question listed in the FAQ opens its answer. The FAQ is started from the login
 * screen through FAQActivity's companion. The answer screen must show the question as its toolbar
 * title and the answer as its text.
 */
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

/** The FAQ, opened by FAQActivity's launcher from the login screen, and its answers. */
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
        // The companion only asks for the activity to start. screens.start then returns the FAQ
        // activity that was asked for.
        FAQActivity.companion.start(login, FAQActivity.FaqType.FAQ);
        FAQActivity faq = screens.start(FAQActivity.class);
        // Questions load asynchronously, so the test waits until the row with the text exists.
        waitFor(() -> AccountScreens.find(faq.findViewById(R.id.faq_questions), "How do I watch on my TV?") != null);

        AccountScreens.find(faq.findViewById(R.id.faq_questions), "How do I watch on my TV?").performClick();

        FAQAnswerActivity answer = screens.start(FAQAnswerActivity.class);
        assertEquals("How do I watch on my TV?", ((Toolbar) answer.findViewById(R.id.toolbar)).getTitle().toString());
        // The answer text is trimmed before it is compared, so any whitespace around it is
        // ignored.
        assertEquals("Log in with the same account.", ((TextView) answer.findViewById(R.id.answer_text)).getText().toString().trim());
    }

}
