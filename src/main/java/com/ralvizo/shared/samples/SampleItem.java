/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.ralvizo.shared.samples;

public class SampleItem {}
