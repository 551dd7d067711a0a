// Stand-in for the SocialAuth Android adapter's SocialAuthListener: receives the result of an
// adapter request.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
