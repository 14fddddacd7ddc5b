/*
 * Decides from the file suffix alone whether a file name is an image.
 */
package com.garralin.base.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Arrays;
import java.util.List;

public class BaseUtil {
    private static final List<String> IMG_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");

    /**
     * 按后缀判断是否为图片
     */
    public static boolean isImg(String fileName) {
        // Lower-casing lets PHOTO.JPG match. A null name or a name with no suffix becomes empty,
        // so it is never an image.
        return IMG_SUFFIXES.contains(StrUtil.nullToEmpty(FileUtil.getSuffix(fileName)).toLowerCase());
    }
}
