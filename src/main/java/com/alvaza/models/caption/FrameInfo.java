package com.alvaza.models.caption;

public class FrameInfo {
}
