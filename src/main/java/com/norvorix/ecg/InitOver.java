/*
 * Declares InitOver, a class with no fields or methods.
 */
package com.norvorix.ecg;

public class InitOver {
}
