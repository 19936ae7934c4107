/*
 * Gives seconds between the default zone's raw offset (no daylight saving) and UTC+8 as text; UTC
 * yields "-28800".
 */
package com.garratia.util;

import java.util.TimeZone;

public class Timezonetool {
    public static String getBeijingTimeDiff(){
        String TimeDiff = "0";
        try{
            int diff = TimeZone.getDefault().getRawOffset()/1000 - (8*60*60);
            TimeDiff = String.valueOf(diff);
        }
        catch(Exception e){}
        return TimeDiff;
    }
}
