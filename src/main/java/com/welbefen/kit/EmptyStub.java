/*
 * Declares an empty public class with no fields or methods.
 */
package com.welbefen.kit;

public class EmptyStub {}
