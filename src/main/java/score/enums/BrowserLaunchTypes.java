package score.enums;

/**
 * How reports are opened: by the desktop, by a named browser program, or by the user.
 */
public enum BrowserLaunchTypes { IMPLICIT,EXPLICIT,MANUAL }
