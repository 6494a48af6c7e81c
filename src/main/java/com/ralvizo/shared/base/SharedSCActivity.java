/*
 * Holds two private constants: four minutes, and one minute in milliseconds (1000 * 60 = 60000).
 */
package com.ralvizo.shared.base;

public class SharedSCActivity {

    private static final int MAXIMUM_AGE_OF_ACCEPTED_CALL_IN_MINUTES = 4;
    private static final Long MILLISECONDS_IN_MINUTES = 1000 * 60l;


}
