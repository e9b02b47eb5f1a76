// Plain stand-in for the Urban Airship SDK's PushManager (com.urbanairship.push), a push service that can't be had here:
// it keeps the tags it is given (in memory) and registers with nothing, so there is no channel id or GCM token.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager{

	private Set<String> _tags = new HashSet<String>();

	public void setChannelTagRegistrationEnabled(boolean enabled){
	}

	public void setTags(Set<String> tags){
		_tags = new HashSet<String>(tags);
	}

	// a copy: the caller may change it
	public Set<String> getTags(){
		return new HashSet<String>(_tags);
	}

	// nothing to register with
	public void updateRegistration(){
	}

	public String getChannelId(){
		return null;
	}

	public String getGcmToken(){
		return null;
	}
}
