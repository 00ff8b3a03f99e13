// The live room's split-screen effect as a phone of the demo holds it (stubs/device/storage): the picture in four.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * 2.0));
}
