package md.gov.mai.invoicemonitor.model;

import java.io.Serializable;

import md.qsystems.android.fointeraction.domain.stub.Provider;
import md.qsystems.android.fointeraction.util.EqualsUtil;

/**
 * One subscription: an owner key (the VIN) with its provider. Stored through AnyPersistService as
 * JSON; two subscriptions are the same when key and provider GUID match.
 */
public class NotificationSubscribe implements Serializable {

	private String ownerKey;
	private Provider provider;

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	/**
	 * A missing provider counts as a null GUID, so two subscriptions with the same key and no
	 * provider are equal.
	 */
	private String getProviderGUID() {
		return provider == null ? null : provider.getGUID();
	}

	@Override
	public boolean equals(Object aThat) {
		if (this == aThat) {
			return true;
		}
		if (!(aThat instanceof NotificationSubscribe)) {
			return false;
		}
		NotificationSubscribe that = (NotificationSubscribe) aThat;
		return EqualsUtil.areEqual(this.ownerKey, that.ownerKey)
				&& EqualsUtil.areEqual(this.getProviderGUID(), that.getProviderGUID());
	}

	/**
	 * Uses the same two values as equals, so equal subscriptions hash alike; the provider's title,
	 * description and hint never count.
	 */
	@Override
	public int hashCode() {
		return (ownerKey == null ? 0 : ownerKey.hashCode()) * 31
				+ (getProviderGUID() == null ? 0 : getProviderGUID().hashCode());
	}
}
