package com.rd.xpkuisdk;

public class LiveTouchHandler {
}
