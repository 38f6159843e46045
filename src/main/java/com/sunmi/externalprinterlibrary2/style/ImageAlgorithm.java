package com.sunmi.externalprinterlibrary2.style;

/**
 * @param  BINARIZATION 二值化
 * @param  DITHERING 抖动
 */
public enum ImageAlgorithm {
    /**
     * Two ways of reducing an image to black-and-white dots.
     */
    BINARIZATION, DITHERING
}
