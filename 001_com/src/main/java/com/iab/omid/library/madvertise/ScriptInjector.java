package com.iab.omid.library.madvertise;

/**
 * Inject javascript into HTML
 */
public final class ScriptInjector {

    /**
     * Private and empty so the class can't be instantiated; only its static method is meant for
     * use.
     */
    private ScriptInjector() {

    }

    /**
     * Inject a script into a given webpage.
     *
     * @param html            The web page to inject the script into as a String
     * @param scriptSource The script content as a String
     * @return The injected webpage as a String
     */
    public static String injectScriptContentIntoHtml(String html, String scriptSource) {
        // Passes both arguments straight through with no null or empty check of its own.
        return c.b(html, scriptSource);
    }

}
