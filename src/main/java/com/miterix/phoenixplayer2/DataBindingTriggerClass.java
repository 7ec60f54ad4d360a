/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.miterix.phoenixplayer2;

public class DataBindingTriggerClass {
}
