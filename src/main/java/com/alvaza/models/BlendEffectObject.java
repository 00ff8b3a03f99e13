package com.alvaza.models;

public class BlendEffectObject {
}
