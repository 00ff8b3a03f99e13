package com.alvaza.models.internal;

public class CoreConfig {
}
