// Stand-in for the SocialAuth Android adapter: sign-in without any network. Whoever runs the app
// hands in the signed-in account beforehand with setSignedInProfile; authorize then succeeds at
// once for any provider, and fails when no account was handed in.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK, TWITTER, LINKEDIN, GOOGLEPLUS
	}

	private static volatile Profile signedInProfile;

	private final DialogListener dialogListener;
	private final Map<Provider, String> callbacks = new EnumMap<Provider, String>(Provider.class);
	private Provider currentProvider;

	public SocialAuthAdapter(DialogListener listener) {
		dialogListener = listener;
	}

	/** Hands in the account the next sign-ins give; null means no one is signed in. */
	public static void setSignedInProfile(Profile profile) {
		signedInProfile = profile;
	}

	public void addCallBack(Provider provider, String callBack) {
		callbacks.put(provider, callBack);
	}

	/** Calls the listener before returning: onComplete with the provider's name under "provider". */
	public void authorize(Context context, Provider provider) {
		currentProvider = provider;
		if (signedInProfile == null) {
			dialogListener.onError(new SocialAuthError("No account is signed in", null));
			return;
		}
		Bundle values = new Bundle();
		values.putString("provider", provider.name());
		dialogListener.onComplete(values);
	}

	public Profile getUserProfile() {
		return signedInProfile;
	}

	/** Calls the listener before returning, with the name of the provider last authorized. */
	public void getUserProfileAsync(SocialAuthListener<Profile> listener) {
		Profile profile = signedInProfile;
		if (profile == null) {
			listener.onError(new SocialAuthError("No account is signed in", null));
			return;
		}
		listener.onExecute(currentProvider == null ? null : currentProvider.name(), profile);
	}
}
