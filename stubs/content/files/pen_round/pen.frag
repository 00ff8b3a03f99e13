precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D penTexture;
uniform float progress;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec4 pen = texture2D(penTexture, fract(textureCoordinate * 8.0));
    gl_FragColor = textureCoordinate.x <= progress ? color : color * pen.a * 0.0;
}
