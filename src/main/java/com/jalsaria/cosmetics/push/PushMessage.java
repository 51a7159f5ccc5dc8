/*
 * Holds one push message as strings that PushDispatcher fills from the payload's JSON keys. type
 * and showType are later parsed as integers, foldId becomes a notification id, and text is parsed
 * as a nested JSON object by the sync and update handlers.
 */
package com.jalsaria.cosmetics.push;

import java.io.Serializable;

public class PushMessage implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps serialized copies readable after changes that leave the
     * fields compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String showType;
    private String type;    // 消息类型
    /**
     * What sourceId means depends on type: PushDispatcher passes it on as a course id, uid,
     * category id or makeup id extra.
     */
    private String sourceId; 
    private String foldId;  // 消息折叠id
    private String title;   // 通知栏标题
    private String content; // 通知栏内容
    private String text;    // 透传内容
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getSourceId() {
        return sourceId;
    }
    
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public String getShowType() {
        return showType;
    }
    
    public void setShowType(String showType) {
        this.showType = showType;
    }
    
    public String getFoldId() {
        return foldId;
    }
    
    public void setFoldId(String foldId) {
        this.foldId = foldId;
    }
}
