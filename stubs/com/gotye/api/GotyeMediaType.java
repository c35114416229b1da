// Stand-in for the Gotye IM SDK (com.gotye.api): a media's kind.
package com.gotye.api;

public enum GotyeMediaType {
	GotyeMediaTypeText, GotyeMediaTypeImage, GotyeMediaTypeAudio, GotyeMediaTypeUserData, GotyeMediaTypeUserExtra
}
