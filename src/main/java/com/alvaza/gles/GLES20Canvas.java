package com.alvaza.gles;

public class GLES20Canvas {
}
