package com.rd.xpkuisdk;

public interface OnProcessCallback {
}
