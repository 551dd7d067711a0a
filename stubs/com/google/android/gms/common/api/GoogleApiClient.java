// Stand-in for Google Play services' GoogleApiClient: keeps the context it was built with, and
// connect() reports success to every connection callback at once, on the calling thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		for (ConnectionCallbacks callbacks : connectionCallbacks) {
			callbacks.onConnected(null);
		}
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		// Connecting never fails here, so the listener is never called.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
