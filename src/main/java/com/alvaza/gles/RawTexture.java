package com.alvaza.gles;

public class RawTexture {
}
