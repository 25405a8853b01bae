package com.melvetia.bean;

/** A sleep record read from the band; the sync managers only hold (empty) lists of it. */
public class BleSleepItem {

}
