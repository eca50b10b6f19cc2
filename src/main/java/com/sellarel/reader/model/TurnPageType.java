package com.sellarel.reader.model;

// 翻页
public enum TurnPageType {PRE, NEXT, NONE}
