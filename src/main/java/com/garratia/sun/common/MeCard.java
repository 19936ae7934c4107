/*
 * String key constants for contact-card fields. Each value equals its constant's name except
 * TEL_AV, whose value uses a hyphen, TEL-AV, which a Java name cannot hold.
 */
package com.garratia.sun.common;

public interface MeCard {
	final static public String NICKNAME = "NICKNAME";

	final static public String SOUND = "SOUND";

	final static public String N = "N";

	final static public String HEAD_URL = "HEAD_URL";

	final static public String ADR = "ADR";

	final static public String TEL = "TEL";

	final static public String EMAIL = "EMAIL";

	final static public String ORG = "ORG";

	final static public String BDAY = "BDAY";

	final static public String TEL_AV = "TEL-AV";

	final static public String URL = "URL";

	final static public String NOTE = "NOTE";
}
