/*
 * Declares Temp, an empty public class with no fields or methods.
 */
package com.soldetro.gamonic.fragments;

public class Temp {}
