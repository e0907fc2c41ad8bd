/*
 * Holds the preference keys shared by both activities and the service, with their defaults: flash
 * and sound on, listening off.
 */
package net.galnero.phone.by.clap.finder;

public class mark_Utill {
    public static String Flash = "flash";
    public static boolean flashFlag = true;
    public static String ringTone = "ringtone";
    public static String screen = "screen";
    public static boolean screenflag = false;
    public static String Audio = "sound";
    public static boolean audioFlag = true;
    public static String VOLUME = "volume";
}
