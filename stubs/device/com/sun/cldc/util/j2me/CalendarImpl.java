/*
 * Stand-in for the CLDC reference implementation's calendar class, which MicroEmulator 2.0.4 lacks:
 * a lenient Gregorian calendar in the default time zone, set to now.
 */
package com.sun.cldc.util.j2me;

public class CalendarImpl extends java.util.GregorianCalendar {
    public CalendarImpl() {
        super();
    }
}
