/* Stand-in for the Google Tag Manager ContainerHolder. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

	private final Status status;
	private final Container container;

	ContainerHolder(Status status, Container container) {
		this.status = status;
		this.container = container;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public Container getContainer() {
		return container;
	}

	/** Values are read live from Container.values, so there is nothing to fetch. */
	public void refresh() {
	}
}
