package com.alvaza.models.caption;

public class CaptionAnimation {
}
