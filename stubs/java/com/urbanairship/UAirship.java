// Plain stand-in for the Urban Airship SDK's UAirship (com.urbanairship), a push service that can't be had here.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship{

	private static final UAirship INSTANCE = new UAirship();

	private final PushManager _pushManager = new PushManager();

	public static UAirship shared(){
		return INSTANCE;
	}

	public PushManager getPushManager(){
		return _pushManager;
	}
}
