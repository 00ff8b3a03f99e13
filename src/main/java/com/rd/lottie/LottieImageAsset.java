package com.rd.lottie;

/**
 * An image the composition's image layers refer to by id, with the size the layers draw it at
 * and the file it is read from (dirName + fileName below the images folder).
 */
public class LottieImageAsset {
    private final int width;
    private final int height;
    private final String id;
    private final String fileName;
    private final String dirName;

    public LottieImageAsset(int width, int height, String id, String fileName, String dirName) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }

    @Override
    public String toString() {
        return "LottieImageAsset{id=" + id + ", " + width + "*" + height + ", file=" + dirName + fileName + "}";
    }
}
