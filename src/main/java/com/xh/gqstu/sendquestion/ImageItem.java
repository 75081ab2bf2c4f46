/*
 * Plain holder pairing an image path with its width and height.
 */
package com.xh.gqstu.sendquestion;

public class ImageItem{
    public String path;
    public int width, height;
}
