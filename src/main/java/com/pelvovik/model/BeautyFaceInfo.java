package com.pelvovik.model;

public class BeautyFaceInfo {
}
