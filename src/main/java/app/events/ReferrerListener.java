/*
 * Install referrer callback that stores a non-empty referrer string in PrefsStore under
 * "referrer". EventHttpSender reads it from there into each report.
 */
package app.events;

import android.os.RemoteException;

import app.stats.PrefsStore;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public final class ReferrerListener implements InstallReferrerStateListener {
	public final InstallReferrerClient referrerClient;

	public ReferrerListener(InstallReferrerClient client) {
		this.referrerClient = client;
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		try {
			// Any other response code, and a disconnect, leave the stored referrer unchanged.
			if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
				// Each check calls getInstallReferrer again, and each such remote call may throw
				// RemoteException.
				if ((referrerClient.getInstallReferrer() != null)
						&& (referrerClient.getInstallReferrer().getInstallReferrer() != null)
						&& !referrerClient.getInstallReferrer().getInstallReferrer().isEmpty()) {
					PrefsStore.putValue("referrer", referrerClient.getInstallReferrer().getInstallReferrer());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
