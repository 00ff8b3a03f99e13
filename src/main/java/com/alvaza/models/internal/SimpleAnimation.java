package com.alvaza.models.internal;

public class SimpleAnimation {
}
