package com.alvaza.gles;

public class BitmapTexture {
}
