/*
 * Groups four ShareInfo entries, one per share target, in a Serializable holder; each starts null
 * and the accessors only read or replace it.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the runtime computes one from the class shape, so changing
 * fields breaks reading older serialized copies.
 */
public class ShareConfig implements Serializable {

  private ShareInfo weibo;
  private ShareInfo weixin_friend;
  private ShareInfo qq_space;
  private ShareInfo weixin_friends;
  
  public ShareInfo getWeibo() {
    return weibo;
  }
  public void setWeibo(ShareInfo weibo) {
    this.weibo = weibo;
  }
  public ShareInfo getWeixin_friend() {
    return weixin_friend;
  }
  public void setWeixin_friend(ShareInfo weixin_friend) {
    this.weixin_friend = weixin_friend;
  }
  public ShareInfo getQq_space() {
    return qq_space;
  }
  public void setQq_space(ShareInfo qq_space) {
    this.qq_space = qq_space;
  }
  public ShareInfo getWeixin_friends() {
    return weixin_friends;
  }
  public void setWeixin_friends(ShareInfo weixin_friends) {
    this.weixin_friends = weixin_friends;
  }
}
