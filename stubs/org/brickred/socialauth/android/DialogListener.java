// Stand-in for the SocialAuth Android adapter's DialogListener: told how a sign-in ended.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onBack();

	void onError(SocialAuthError error);

	void onCancel();
}
