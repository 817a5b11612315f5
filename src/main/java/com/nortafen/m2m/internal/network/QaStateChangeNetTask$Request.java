package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.State;

public class QaStateChangeNetTask$Request extends NetworkTask$Request {
	public String  uuid;
	public String  instanceId;
	public String instanceSign;
	public IBeaconConsumerService.State lastState;
	public IBeaconConsumerService.State newState;

    /**
     * uuid is read from State here. It can therefore differ from the M2M_UUID header that run adds
     * later.
     */
    public QaStateChangeNetTask$Request(Context context, String instanceId, String instanceSign,  IBeaconConsumerService.State lastState,  IBeaconConsumerService.State newState) {
        super(context);
		this.instanceId = instanceId;
		this.instanceSign = instanceSign;
		this.lastState = lastState;
		this.newState = newState;
		this.uuid = State.getInstance().getDeviceUuid();
    }
}
