/*
 * Holds the FAQ response and exposes fixed positions inside the sections of its first entry: the
 * items of section 0 as the question list, section 1 as general conditions and section 2 as
 * privacy policy. Each getter reads only faq.get(0), so later entries in the faq list are never
 * reached.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.faq;

import java.util.ArrayList;

import utils.ListUtils;

import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {

    boolean dynamic;
    ArrayList<FAQResult> faq;

    /**
     * Returns a new empty list instead of null when ListUtils reports faq, the first sections list
     * or the first section's items empty, so callers can iterate the result directly.
     */
    public ArrayList<FAQSectionResult> getFAQ() {
        if (!ListUtils.isEmpty(faq) && !ListUtils.isEmpty(faq.get(0).sections) && !ListUtils.isEmpty(faq.get(0).sections.get(0).items))
            return faq.get(0).sections.get(0).items;
        return new ArrayList<>();
    }

    /**
     * Needs at least two sections; with fewer, it returns null and callers must check for it.
     */
    public FAQSectionResult getGeneralCondition() {
        if (!ListUtils.isEmpty(faq) && faq.get(0).sections.size() >= 2)
            return faq.get(0).sections.get(1);
        return null;
    }

    /**
     * Needs at least three sections; with two or fewer, it returns null.
     */
    public FAQSectionResult getPrivacyPolicy() {
        if (!ListUtils.isEmpty(faq) && faq.get(0).sections.size() >= 3)
            return faq.get(0).sections.get(2);
        return null;
    }

    class FAQResult {
        ArrayList<FAQSectionResult> sections;
    }

    /**
     * Sections and individual questions share this type, and items nests entries of the same type,
     * so a section's items are its questions.
     */
    public class FAQSectionResult {

        String name;
        String question;
        String response;
        ArrayList<FAQSectionResult> items = new ArrayList<>();

        public String getAnswer() {
            return response;
        }

        public ArrayList<FAQSectionResult> getChildren() {
            return items;
        }

        public String getName() {
            return name;
        }

        public String getQuestion() {
            return question;
        }
    }
}
