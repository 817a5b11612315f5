package com.nortafen.m2m.internal.network;

/**
 * Notifies beacons of no known store: IBeaconNotifyNetTask on its wildcard path.
 */
public class IBeaconNotifyWildNetTask extends IBeaconNotifyNetTask {
    public IBeaconNotifyWildNetTask(IBeaconNotifyNetTask.Request request) {
        super(request);
        wildcard = true;
    }
}
