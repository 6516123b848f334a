/*
 * Stand-in for the Facebook SDK's ProfilePictureView: the code only names it.
 */
package com.facebook.login.widget;

public class ProfilePictureView {
}
