package com.ralvizo.enli.shared.samples;

/**
 * A dummy item representing a piece of content.
 */
public class SampleItem {
}
