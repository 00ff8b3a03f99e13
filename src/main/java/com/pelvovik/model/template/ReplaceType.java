package com.pelvovik.model.template;

/**
 * What a replaceable item of a template is: a scene, a picture-in-picture, the watermark, the
 * cover, a section title row of the list, the ending, or a text.
 */
public enum ReplaceType {
    TypeScene, TypePip, TypeWater, TypeCover, TypeTitle, TypeEnding, TypeWord
}
