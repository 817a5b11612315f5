/*
 * Sends each consumer-service state change to the network by building a request from the
 * configured instance id and signature and running QaStateChangeNetTask. All instances compare
 * equal and share one hash code.
 */
package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.network.QaStateChangeNetTask;
import com.nortafen.m2m.internal.network.QaStateChangeNetTask$Request;

import java.util.Date;

public class QaStateChangeListener implements IBeaconConsumerService.OnStateChangeListener {
	private Context context = null;

	public QaStateChangeListener(Context context) {
		this.context = context;
	}

	@Override
	public void onStateChanged(Date date, IBeaconConsumerService.State stateFrom, IBeaconConsumerService.State stateTo) {
		// Without a context nothing is sent.
		if (context == null) {
			return;
		}
		// Config is loaded on each event rather than cached.
		M2MSvcConfig svcConfig = M2MSvcConfig.loadInstance(context);
		QaStateChangeNetTask$Request netTaskRequest = new QaStateChangeNetTask$Request(context, svcConfig.getInstanceId(), svcConfig.getInstanceIdSignature(), stateFrom, stateTo);
		ExecutorUtil.executeTaskNow(new QaStateChangeNetTask(netTaskRequest));
	}


	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		try {
			// Matches any QaStateChangeListener or subclass; null gives false.
			if (other != null && QaStateChangeListener.class.isAssignableFrom(other.getClass())) {
				// Any QaStateChangeListener is treated as equal to this one.
				isEqual = true;
			}
		} catch (Exception e) {
			/*
			 * Do nothing.
			 */
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// One constant for every instance, consistent with equals treating all of them as equal.
		return QaStateChangeListener.class.hashCode();
	}

}
