/*
 * Holds the display data for one recommended app (title, summary, store link and image path) and
 * supplies a fixed list of eight such entries. Each call to getRecommendedApps builds a new array
 * of new objects, so changing an element's fields does not affect what later calls return. The
 * fields are public and mutable, with no validation anywhere.
 */
package com.ralvivex.skesl.apps.conversation.data.model;

public class CAppDataObject {

    public String app_title;
    public String app_summary;
    /**
     * Full https store listing URL, kept exactly as passed in.
     */
    public String app_url;
    /**
     * A relative asset path such as apps/app1.jpg, not a URL; the extension is .jpg for the first
     * entry and .png for the rest, so a loader must not assume one format.
     */
    public String app_image;

    /**
     * Copies the four references as given, with no null or format checks; all parameters are
     * String, so passing them in the wrong order still compiles.
     */
    public CAppDataObject(
            String _app_title, String _app_summary,
            String _app_url, String _app_image) {
        app_title = _app_title;
        app_summary = _app_summary;
        app_url = _app_url;
        app_image = _app_image;
    }

    /**
     * Returns the entries in the order written below; some summaries contain \n line breaks, so a
     * view showing them needs multi-line text.
     */
    public static CAppDataObject[] getRecommendedApps() {

        return	new CAppDataObject[] {
                new CAppDataObject("Learn to Speak English",
                        "Over 800 lessons and 8000 audio files.\nAll completely free!",
                        "https://play.google.com/store/apps/details?id=ralvivex.com.standard",
                        "apps/app1.jpg"),
                new CAppDataObject("English Vocabulary",
                        "Learn how to use words in sentences.\nLearn how to remember words.\nOver 40,000 audio files.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.englishvocab",
                        "apps/app2.png"),
                new CAppDataObject("English Listening",
                        "Improve your English listening with great lessons and fun quizzes.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.listening",
                        "apps/app3.png"),
                new CAppDataObject("English Listening Player",
                        "Listen to English conversations and English lessons.  Create playlists and listen for hours without clicking on sentences.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.player",
                        "apps/app4.png"),
                new CAppDataObject("Basic English for Beginners",
                        "Learn English step by step. Great for beginners and completely FREE!",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.beginner",
                        "apps/app5.png"),
                new CAppDataObject("Learn English for Kids",
                        "POPULAR: The best way to learn English using an app.  Thousands of pictures and audio files to help your child learn English.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.kids",
                        "apps/app6.png"),
                new CAppDataObject("English Grammar Book",
                        "Learn the structure of English with this English grammar app. Very simple and fun with over 130 grammar lessons.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.grammar",
                        "apps/app7.png"),
                new CAppDataObject("English Conversation",
                        "Great English conversation practice.  Excellent for speaking practice.",
                        "https://play.google.com/store/apps/details?id=com.ralvivex.conversation",
                        "apps/app8.png")

        };
    }
}
