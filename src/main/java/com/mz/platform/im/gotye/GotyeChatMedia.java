/*
 * Wraps a GotyeMedia held in the inherited raw field so shared chat code can read and change it.
 * Getters return null and setters do nothing when raw is null; the name maps to the media URL and
 * the path to its PathEx value.
 */
package com.mz.platform.im.gotye;

import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMediaType;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.MessageType;

/**
 * gotye adapter of the media
 * 
 */
public class GotyeChatMedia extends ChatMedia
{
    public GotyeChatMedia(GotyeMedia m)
    {
        super(m);
    }
    
    @Override
    public String getPath()
    {
        if(raw == null)
            return null;
        return ((GotyeMedia)raw).getPathEx();
    }

    @Override
    public String getName()
    {
        if(raw == null)
            return null;
        return ((GotyeMedia)raw).getUrl();
    }

    @Override
    public void setPath(String path)
    {
        if(raw == null)
            return;
        ((GotyeMedia)raw).setPathEx(path);
    }

    @Override
    public void setType2(MessageType type)
    {
    	// Defaults to text, so any MessageType not listed keeps the text type; a null type throws
    	// NullPointerException at the switch, before raw is checked.
    	GotyeMediaType t = GotyeMediaType.GotyeMediaTypeText;
        switch(type)
        {
        	case MSG_TYPE_TXET :
        	{
        		t = GotyeMediaType.GotyeMediaTypeText;
        	}
        	break;
        	case MSG_TYPE_IMAGE :
        	{
        		t = GotyeMediaType.GotyeMediaTypeImage;
        	}
        	break;
        	case MSG_TYPE_AUDIO :
        	{
        		t = GotyeMediaType.GotyeMediaTypeAudio;
        	}
        	break;
        	case MSG_TYPE_USERDATA :
        	{
        		t = GotyeMediaType.GotyeMediaTypeUserData;
        	}
        	break;
        	case MSG_TYPE_USER_EXTRA :
        	{
        		t = GotyeMediaType.GotyeMediaTypeUserExtra;
        	}
        	break;
            default:
            break;
        }
        if(raw == null)
            return;
        ((GotyeMedia)raw).setType(t);
    }

    @Override
    public void setName(String url)
    {
        if(raw == null)
            return;
        ((GotyeMedia)raw).setUrl(url);
    }
}
