/*
 * Wraps an implementation media object in the public raw field and leaves the path, name and type
 * accessors to subclasses.
 */
package com.mz.platform.im.core;

public abstract class ChatMedia {
    public Object raw;

    public ChatMedia(Object raw) {
        this.raw = raw;
    }
    
    public abstract String getPath();
    
    public abstract String getName();
    
    public abstract void setName(String name);
    
    public abstract void setType2(MessageType type);
    
    public abstract void setPath(String path);
    
}
