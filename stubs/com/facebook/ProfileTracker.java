/*
 * Stand-in for the Facebook SDK's ProfileTracker: the code only names it.
 */
package com.facebook;

public abstract class ProfileTracker {
}
