// Stand-in for the OM SDK's script injection used by ScriptInjector: the script goes in a <script> tag
// right after the opening <head>, else <body>, else <html> tag, else in front of the page.
package com.iab.omid.library.madvertise;

final class c {

    private c() {
    }

    static String b(String scriptContent, String html) {
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        String lower = html.toLowerCase();
        for (String tag : new String[]{"<head", "<body", "<html"}) {
            int start = lower.indexOf(tag);
            int end = start < 0 ? -1 : lower.indexOf('>', start);
            if (end >= 0) {
                return html.substring(0, end + 1) + script + html.substring(end + 1);
            }
        }
        return script + html;
    }
}
