package com.zalrorel.winkchat.model.beans;

public class CheckNickName {

  public String cc;
  public boolean exist;

}
