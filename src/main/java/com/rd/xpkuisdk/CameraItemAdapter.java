package com.rd.xpkuisdk;

public class CameraItemAdapter {
}
