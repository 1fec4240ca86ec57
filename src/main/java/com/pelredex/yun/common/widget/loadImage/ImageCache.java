package com.pelredex.yun.common.widget.loadImage;

/**
 * 图片缓存（仅作为MoreSettingsActivity中未使用字段的类型）
 */
public class ImageCache {
}
