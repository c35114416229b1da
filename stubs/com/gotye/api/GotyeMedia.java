// Stand-in for the Gotye IM SDK (com.gotye.api): the media (image, audio...) a message or user icon carries.
// path is the file that was sent, pathEx the local copy of this side, url a remote address when there is one.
package com.gotye.api;

import java.io.Serializable;

public class GotyeMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	private GotyeMediaType type = GotyeMediaType.GotyeMediaTypeText;
	private String path;
	private String pathEx;
	private String url;

	public GotyeMedia() {
	}

	GotyeMedia(GotyeMedia other) {
		type = other.type;
		path = other.path;
		pathEx = other.pathEx;
		url = other.url;
	}

	public GotyeMediaType getType() {
		return type;
	}

	public void setType(GotyeMediaType type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathEx() {
		return pathEx;
	}

	public void setPathEx(String pathEx) {
		this.pathEx = pathEx;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
