/*
 * Declares a public class with no fields or methods.
 */
package com.renlania.whiteboard;

public class PreLoadShape {
	
}
