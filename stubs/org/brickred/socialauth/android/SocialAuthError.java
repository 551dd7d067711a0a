// Stand-in for the SocialAuth Android adapter's SocialAuthError: why a sign-in or request failed.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

	public SocialAuthError(String message, Exception e) {
		super(message, e);
	}
}
