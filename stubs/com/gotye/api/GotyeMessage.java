// Stands in for the Gotye IM SDK's GotyeMessage (the real SDK is not served): a text or picture sent to a group.
package com.gotye.api;

public class GotyeMessage {
	private final GotyeUser sender;
	private final GotyeGroup receiver;
	private final GotyeMessageType type;
	private final String text;
	private final GotyeMedia media;

	private GotyeMessage(GotyeUser sender, GotyeGroup receiver, GotyeMessageType type, String text, GotyeMedia media) {
		this.sender = sender;
		this.receiver = receiver;
		this.type = type;
		this.text = text;
		this.media = media;
	}

	public static GotyeMessage createTextMessage(GotyeUser sender, GotyeGroup receiver, String text) {
		return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeText, text, null);
	}

	public static GotyeMessage createImageMessage(GotyeUser sender, GotyeGroup receiver, String imagePath) {
		return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeImage, null, new GotyeMedia(imagePath));
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeGroup getReceiver() {
		return receiver;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	/** Seconds since 1970. */
}
