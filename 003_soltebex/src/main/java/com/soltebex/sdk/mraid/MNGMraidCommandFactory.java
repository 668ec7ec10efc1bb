package com.soltebex.sdk.mraid;

import java.util.Map;

//--------------------------------------------------------------------------------
// Mraid Command Factory
//--------------------------------------------------------------------------------
public class MNGMraidCommandFactory {

    /**
     *   Enum Type of MRAID commands
     */
    enum MraidJavascriptCommand {
        /**
         * Each constant holds the exact name sent by the creative. Matching is case-sensitive, so
         * "usecustomclose" must stay lowercase while the others are camel case.
         */
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        CLOSE("close"),
        EXPAND("expand"),
        USECUSTOMCLOSE("usecustomclose"),
        OPEN("open"),
        RESIZE("resize"),
        PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        UNSPECIFIED("");

        private String mCommand;

        // Initialise the command name to the String type
        MraidJavascriptCommand(String command) {
            mCommand = command;
        }

        // return  MraidJavascriptCommand corresponding to the passed in String command
        private static MraidJavascriptCommand fromString(String string) {
            // A null or unmatched name falls through to UNSPECIFIED instead of throwing.
            for (MraidJavascriptCommand command : values())
                if (command.mCommand.equals(string))
                    return command;
            return UNSPECIFIED;
        }

        // get command name
        String getCommand() {
            return mCommand;
        }
    }


    /**
     * Create  MRAID Javascript Command
     * @param command Command name
     * @param params  command parameters
     * @param view    reference to the web view
     * @return MNGMraidCommand object corresponding to the type passed in command parameter
     */
    public static MNGMraidCommand create(String command, Map<String, String> params, MNGMraidWebView view) {
        // Goes through the shared instance, so assigning a subclass to instance changes which
        // commands are built.
        return instance.internalCreate(command, params, view);
    }

    /**
     * Builds the command matching the given name.
     * @param command Command name
     * @param params  command parameters
     * @param view    reference to the web view
     * @return the matching MNGMraidCommand, or null for an unknown command
     */
    protected MNGMraidCommand internalCreate(String command, Map<String, String> params, MNGMraidWebView view) {
        // Unknown names yield null, so callers must check the result before using it.
        MraidJavascriptCommand mraidJavascriptCommand =  MraidJavascriptCommand.fromString(command);
        switch (mraidJavascriptCommand) {
            case CLOSE:                     return  new MNGMraidCommandClose(params, view);
            case EXPAND:                    return new MNGMraidCommandExpand(params, view);
            case USECUSTOMCLOSE:            return new MNGMraidCommandUseCustomClose(params, view);
            case OPEN:                      return new MNGMraidCommandOpen(params, view);
            case RESIZE:                    return new MNGMraidCommandResize(params, view);
            case PLAY_VIDEO:                return new MNGMraidCommandPlayVideo(params, view);
            case STORE_PICTURE:             return new MNGMraidCommandStorePicture(params, view);
            case CREATE_CALENDAR_EVENT:     return new MNGMraidCommandCreateCalendarEvent(params, view);
            case SET_ORIENTATION_PROPERTIES: return new MNGMraidCommandSetOrientationProperties(params, view);
            case UNSPECIFIED: return null;
        }
        // Java requires a return after a switch over an enum even when every constant is handled.
        return null;
    }
    //------------------------- members
    protected static MNGMraidCommandFactory instance = new MNGMraidCommandFactory();
}
