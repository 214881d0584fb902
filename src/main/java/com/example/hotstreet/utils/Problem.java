/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.example.hotstreet.utils;

public class Problem {
}
