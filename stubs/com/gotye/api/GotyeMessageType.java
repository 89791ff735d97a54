// Stands in for the Gotye IM SDK's GotyeMessageType (the real SDK is not served).
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage
}
