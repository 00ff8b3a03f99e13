package com.rd.xpkuisdk.ui;

public class DeviceFeatures {
}
